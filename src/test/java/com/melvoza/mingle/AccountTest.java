package com.melvoza.mingle;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import com.melvoza.mingle.activity.Email_Verification;
import com.melvoza.mingle.activity.Login;
import com.melvoza.mingle.activity.MainActivity;
import com.melvoza.mingle.activity.SignUp;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;

public class AccountTest extends AppTest {

    /** Firebase's part on first start: the token is made and handed to the app. */
    void firebaseMakesToken() {
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
    }

    void pickBirthday(SignUp signUp, int year, int month, int day) {
        click(signUp, R.id.tvBirthdayS);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void signUpByEmailVerifyThenSignInEndsInMainActivity() {
        firebaseMakesToken();
        moveDeviceTo(40.4, -3.7);
        String email = unique("ann");
        SignUp signUp = start(SignUp.class, null);
        type(signUp, R.id.edFullNameS, "Ann Lee");
        type(signUp, R.id.edEmailS, email);
        type(signUp, R.id.edPasswordS, "secret1");
        pickBirthday(signUp, 1995, 4, 20);
        click(signUp, R.id.btnSignUp);
        Intent next = nextActivity(signUp);
        assertEquals(Email_Verification.class.getName(), next.getComponent().getClassName());

        Email_Verification verify = start(Email_Verification.class, next);
        type(verify, R.id.ed_code, AppServer.verifyCode(email));
        click(verify, R.id.btnsubmit);
        assertEquals(MainActivity.class.getName(), nextActivity(verify).getComponent().getClassName());

        Login login = start(Login.class, null);
        type(login, R.id.edUsername, email);
        type(login, R.id.edPswd, "secret1");
        ((CheckBox) login.findViewById(R.id.chk_termsAndConditions)).setChecked(true);
        click(login, R.id.btnSignIn);
        assertEquals(MainActivity.class.getName(), nextActivity(login).getComponent().getClassName());
        assertEquals("Ann Lee", prefs.getString("FirstName", ""));
    }
}
