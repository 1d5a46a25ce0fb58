/*
 * Robolectric tests that drive the sign-up, verification, sign-in, Facebook, forgot-password,
 * log-out and delete-account screens by typing and clicking. They then check toasts, dialog texts,
 * the next activity's intent and saved preferences. Accounts in a given state, such as verified or
 * still signed in on another device, are made by posting straight to the server with call, with
 * codes read from AppServer.verifyCode. Tests that sign in or sign up through the screens first
 * make a Firebase token, and fresh emails and numbers keep tests from sharing accounts.
 */
package com.melvoza.mingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.melvoza.mingle.activity.Email_Verification;
import com.melvoza.mingle.activity.ForgotPassword;
import com.melvoza.mingle.activity.Login;
import com.melvoza.mingle.activity.MainActivity;
import com.melvoza.mingle.activity.MobileVarification;
import com.melvoza.mingle.activity.SignUp;
import com.melvoza.mingle.util.GlobalUtils;
import com.melvoza.mingle.util.LocationGet;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

public class AccountTest extends AppTest {

    /**
     * Prefix for the verification and log-out calls posted straight to the server rather than
     * through the screens.
     */
    static final String SERVER = "http://www.app-server.example/";

    /** Firebase's part on first start: the token is made and handed to the app. */
    void firebaseMakesToken() {
        // Calling onTokenRefresh directly makes a token as on first start; without it sign-in
        // stops with "Please clear app data and try again.", as loginChecksShowTheirMessages
        // shows.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
    }

    void pickBirthday(SignUp signUp, int year, int month, int day) {
        click(signUp, R.id.tvBirthdayS);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so pickBirthday(signUp, 1995, 4, 20) picks 20 May
        // 1995; idling the main looper applies the OK click before returning.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static String number() {
        // counter.incrementAndGet gives a fresh value on each call, so a value of 5 gives
        // "610000005" and the mobile numbers never repeat.
        return "6" + (10000000 + counter.incrementAndGet());
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String dialogMessage() {
        // Reads the message of the dialog last held in GlobalUtils.dialog, so a dialog must have
        // been shown already or this throws.
        return ((TextView) GlobalUtils.dialog.findViewById(R.id.txtv_alertMessage)).getText().toString();
    }

    static void screenIs(Class<? extends Activity> screen, Intent intent) {
        // Compares the started intent's component class, so the intent must name an explicit
        // activity.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Someone signs up by email on another device (still signed in there); returns the answer. */
    static JSONObject account(String email, boolean verified, boolean signedOut) throws Exception {
        // DeviceSerialNo "other device" makes the new account count as signed in elsewhere until
        // the optional log-out below; the Message object carries its CustomerId.
        JSONObject account = call("http://www.app.example/Customer/SaveCustomer_v1", "FirstName", "Kim", "EmailId", email,
                "Password", "secret1", "Gender", "female", "DOB", "03/04/1990", "DeviceSerialNo", "other device",
                "UserNameType", "emailid").getJSONObject("Message");
        String id = account.getString("CustomerId");
        // Verifies with the code AppServer reports for this email, as the verification screen
        // would.
        if (verified)
            call(SERVER + "customer/ValidateEmailCode", "CustomerId", id, "VerifyCode", AppServer.verifyCode(email));
        if (signedOut)
            call(SERVER + "Customer/Logout", "CustomerId", id);
        return account;
    }

    /** Signs in by email from a third device; returns the server's answer. */
    static JSONObject signInElsewhere(String email) throws Exception {
        // A third device tells whether the account is free: failure while another device holds it,
        // success once that device has logged out.
        return call("http://api.datingapp.example/Customer/ValidateUserCustomer_v1", "EmailId", email, "Password", "secret1",
                "DeviceSerialNo", "third device", "UserNameType", "emailid");
    }

    Login signIn(String email, String number, String password) {
        Login login = start(Login.class, null);
        // A null email means sign-in by number, typed into the mobile field; otherwise the email
        // goes into the username field.
        type(login, email == null ? R.id.ed_cellNumber : R.id.edUsername, email == null ? number : email);
        type(login, R.id.edPswd, password);
        ((CheckBox) login.findViewById(R.id.chk_termsAndConditions)).setChecked(true);
        click(login, R.id.btnSignIn);
        return login;
    }

    static String clickForToast(Activity screen, int id) {
        // Counting toasts before the click and waiting for a new one skips any earlier toast with
        // the same text and waits for the server's answer.
        int shown = ShadowToast.shownToastCount();
        click(screen, id);
        idleUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    SignUp signUpScreen(String name, int field, String emailOrNumber) {
        SignUp signUp = start(SignUp.class, null);
        type(signUp, R.id.edFullNameS, name);
        type(signUp, field, emailOrNumber);
        type(signUp, R.id.edPasswordS, "secret1");
        return signUp;
    }

    @Test
    public void tokenIsKeptOnFirstStartAndSentOnceSignedIn() throws Exception {
        firebaseMakesToken();
        // On first start the token is saved in the ApplicationId preferences file under the same
        // key.
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                app.getSharedPreferences("ApplicationId", 0).getString("ApplicationId", ""));

        // the service's answer, then MainActivity's
        signedIn("Tom", "male", "01/01/1990", 40.4, -3.7);
        firebaseMakesToken();
        // Waiting for the first log before starting MainActivity means the second entry can come
        // only from MainActivity.
        idleUntil(() -> ShadowLog.getLogsForTag("UPDATE APPLICATION ID").size() == 1);
        start(MainActivity.class, null);
        idleUntil(() -> ShadowLog.getLogsForTag("UPDATE APPLICATION ID").size() == 2);
        // Every send must have been accepted by the server.
        for (ShadowLog.LogItem sent : ShadowLog.getLogsForTag("UPDATE APPLICATION ID"))
            assertTrue(sent.msg, sent.msg.contains("Application Id updated."));
    }

    @Test
    public void signUpByEmailVerifyThenSignInEndsInMainActivity() {
        firebaseMakesToken();
        moveDeviceTo(40.4, -3.7);
        String email = unique("ann");
        SignUp signUp = signUpScreen("Ann Lee", R.id.edEmailS, email);
        pickBirthday(signUp, 1995, 4, 20);
        click(signUp, R.id.btnSignUp);
        Intent next = nextActivity(signUp);
        // An email sign-up goes on to Email_Verification, whose intent carries the email shown on
        // that screen.
        screenIs(Email_Verification.class, next);

        Email_Verification verify = start(Email_Verification.class, next);
        assertEquals(email, text(verify, R.id.txtv_emailId));
        // A wrong code first, to check the rejection toast, then the code issued for this email.
        type(verify, R.id.ed_code, "0000");
        click(verify, R.id.btnsubmit);
        assertEquals("Invalid verification code.", toast());
        type(verify, R.id.ed_code, AppServer.verifyCode(email));
        click(verify, R.id.btnsubmit);
        screenIs(MainActivity.class, nextActivity(verify));

        Login login = signIn(email, null, "secret1");
        screenIs(MainActivity.class, nextActivity(login));
        // FirstName keeps the whole typed name, not just its first word.
        assertEquals("Ann Lee", prefs.getString("FirstName", ""));
    }

    @Test
    public void signUpByMobileVerifyThenSignInEndsInMainActivity() {
        firebaseMakesToken();
        moveDeviceTo(40.4, -3.7);
        String number = number();
        SignUp signUp = signUpScreen("Bo Day", R.id.ed_cellNumber, number);
        pickBirthday(signUp, 1990, 1, 2);
        click(signUp, R.id.btnSignUp);
        Intent next = nextActivity(signUp);
        // A number sign-up goes to MobileVarification instead.
        screenIs(MobileVarification.class, next);

        MobileVarification verify = start(MobileVarification.class, next);
        // On this screen the code field has the id ed_cellNumber.
        type(verify, R.id.ed_cellNumber, "0000");
        click(verify, R.id.btnsubmit);
        assertEquals("Invalid verification code.", toast());
        type(verify, R.id.ed_cellNumber, AppServer.verifyCode(number));
        click(verify, R.id.btnsubmit);
        screenIs(MainActivity.class, nextActivity(verify));

        Login login = signIn(null, number, "secret1");
        screenIs(MainActivity.class, nextActivity(login));
        // MobileNo keeps the number exactly as typed.
        assertEquals(number, prefs.getString("MobileNo", ""));
    }

    @Test
    public void signUpChecksShowTheirMessages() {
        firebaseMakesToken();
        // Each fix uncovers the next check: the one-letter name "A" is refused as not a full name
        // while "Al" passes, and the empty email comes next.
        SignUp signUp = signUpScreen("A", R.id.edEmailS, "");
        click(signUp, R.id.btnSignUp);
        assertEquals("Please enter full name.", toast());
        type(signUp, R.id.edFullNameS, "Al");
        click(signUp, R.id.btnSignUp);
        assertEquals("Please enter Email Id or Mobile number.", toast());
        type(signUp, R.id.edEmailS, "al@");
        click(signUp, R.id.btnSignUp);
        assertEquals("Invalid Email ID.", toast());
        type(signUp, R.id.edEmailS, unique("al"));
        // Five characters fail with a dialog rather than a toast; six pass, leaving only the
        // missing birth date.
        type(signUp, R.id.edPasswordS, "12345");
        click(signUp, R.id.btnSignUp);
        assertEquals("Password should contain minimum 6 characters.", dialogMessage());
        type(signUp, R.id.edPasswordS, "123456");
        click(signUp, R.id.btnSignUp);
        assertEquals("Please select your Birth Date.", toast());
    }

    @Test
    public void loginChecksShowTheirMessages() {
        // Checks run in this order: empty username, email format, password, terms, Firebase token,
        // location; each step fixes one to reach the next.
        Login login = start(Login.class, null);
        click(login, R.id.btnSignIn);
        assertEquals("Please enter Email Id or Mobile number.", toast());
        type(login, R.id.edUsername, "bo@");
        click(login, R.id.btnSignIn);
        assertEquals("Invalid Email ID.", toast());
        type(login, R.id.edUsername, unique("bo"));
        click(login, R.id.btnSignIn);
        assertEquals("Please enter password", toast());
        type(login, R.id.edPswd, "secret1");
        click(login, R.id.btnSignIn);
        assertEquals("You must accept terms and conditions before proceeding.", dialogMessage());
        ((CheckBox) login.findViewById(R.id.chk_termsAndConditions)).setChecked(true);
        click(login, R.id.btnSignIn);
        // No token exists yet because this test has not called firebaseMakesToken.
        assertEquals("Please clear app data and try again.", dialogMessage());
        firebaseMakesToken();
        LocationGet.mLastLocation = null; // the device has no fix yet
        click(login, R.id.btnSignIn);
        assertEquals("Unable to get your location, Please check.", toast());
    }

    @Test
    public void serverAnswersToSignIn() throws Exception {
        firebaseMakesToken();
        moveDeviceTo(40.4, -3.7);
        String unknown = unique("new");
        // An email the server does not know opens SignUp with that email filled in.
        Intent next = nextActivity(signIn(unknown, null, "secret1"));
        screenIs(SignUp.class, next);
        assertEquals(unknown, text(start(SignUp.class, next), R.id.edEmailS));

        String elsewhere = unique("busy");
        // Verified but still signed in on the other device, so sign-in is refused with a dialog.
        account(elsewhere, true, false);
        signIn(elsewhere, null, "secret1");
        // The dialog appears only after the server answers, so the test waits for it.
        idleUntil(() -> GlobalUtils.dialog != null);
        assertEquals("You have already login from another device.", dialogMessage());

        // A wrong password gives a toast instead.
        signIn(elsewhere, null, "wrong1");
        assertEquals("Invalid Email Id or Password.", toast());

        String unverified = unique("late");
        // Signed out but never verified, so sign-in leads back to Email_Verification.
        account(unverified, false, true);
        screenIs(Email_Verification.class, nextActivity(signIn(unverified, null, "secret1")));
    }

    @Test
    public void facebookSignIn() throws Exception {
        firebaseMakesToken();
        moveDeviceTo(40.4, -3.7);
        String email = unique("fay");
        account(email, true, true);
        Login login = start(Login.class, null);
        click(login, R.id.btn_fb_ref);
        shadowOf(getMainLooper()).idle();
        // Before any device account is set, the button shows no dialog and starts nothing.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
        try {
            // With a device account whose email the server knows, sign-in ends in MainActivity and
            // saves that email.
            LoginManager.setDeviceAccount("Fay Fox", email);
            login = start(Login.class, null);
            click(login, R.id.btn_fb_ref);
            screenIs(MainActivity.class, nextActivity(login));
            assertEquals(email, prefs.getString("EmailId", ""));

            String unknown = unique("gus");
            LoginManager.setDeviceAccount("Gus Gray", unknown);
            login = start(Login.class, null);
            click(login, R.id.btn_fb_ref);
            Intent next = nextActivity(login);
            // An unknown email opens SignUp with the account's name and email filled in.
            screenIs(SignUp.class, next);
            SignUp signUp = start(SignUp.class, next);
            assertEquals("Gus Gray", text(signUp, R.id.edFullNameS));
            assertEquals(unknown, text(signUp, R.id.edEmailS));
        } finally {
            // Cleared in finally so later tests start without a device account even if an
            // assertion fails.
            LoginManager.setDeviceAccount(null, null);
        }
    }

    @Test
    public void forgotPasswordByEmailAndByNumber() throws Exception {
        Login login = start(Login.class, null);
        click(login, R.id.txtvforgotPwd);
        ForgotPassword forgot = start(ForgotPassword.class, nextActivity(login));
        // Both fields empty gives this toast.
        assertEquals("Please enter either Email ID or Phone Number.", clickForToast(forgot, R.id.btn_send));

        String email = unique("flo");
        account(email, true, true);
        type(forgot, R.id.ed_email, email);
        assertEquals("Password sent successfully to your Email Id.", clickForToast(forgot, R.id.btn_send));

        String number = number();
        // Made by number with the prefix read from the screen's country code, so it matches what
        // the screen will send.
        call("http://www.app.example/Customer/SaveCustomer_v1", "FirstName", "Flo", "Password", "secret1", "DOB", "03/04/1990",
                "MobilePrefix", text(forgot, R.id.txtCountryCode), "MobileNo", number, "UserNameType", "mobileno");
        type(forgot, R.id.ed_cellNumber, number); // the email typed above gives way to the number
        assertEquals("", text(forgot, R.id.ed_email));
        // With the email cleared, the number is used and the toast names the mobile number.
        assertEquals("Password sent successfully to your Mobile number.", clickForToast(forgot, R.id.btn_send));
    }

    /** The signed-in user's MainActivity, with its drawer row clicked. */
    MainActivity mainWithDrawerRow(int row) {
        MainActivity main = start(MainActivity.class, null);
        // drawerRow clicks the row at this index; row 6 opens the log-out confirmation and row 2
        // the screen with the delete button, as the tests below use them.
        drawerRow(main, row);
        return main;
    }

    @Test
    public void logOutAfterConfirmingEndsOnLoginSignedOut() throws Exception {
        String email = unique("lou");
        // Putting the CustomerId in prefs makes MainActivity act for this account without the
        // sign-in screens; the account stays signed in on the other device, so the sign-in below
        // fails until the log-out reaches the server.
        prefs.edit().putString("CustomerId", account(email, true, false).getString("CustomerId")).commit();
        assertEquals("failure", signInElsewhere(email).getString("Status"));
        MainActivity main = mainWithDrawerRow(6);
        assertEquals("Are you sure that you want to Log out?", dialogMessage());
        // Confirming sends the log-out; afterwards prefs are cleared and the third device can sign
        // in.
        GlobalUtils.dialog.findViewById(R.id.btn_alertOk).performClick();
        screenIs(Login.class, nextActivity(main));
        assertEquals("", prefs.getString("CustomerId", ""));
        assertEquals("success", signInElsewhere(email).getString("Status"));
    }

    @Test
    public void deleteAccountAfterConfirmingEndsOnLoginAndItCanNoLongerSignIn() throws Exception {
        String email = unique("del");
        // Here the account is already signed out, so only the deletion decides whether it can
        // still sign in.
        prefs.edit().putString("CustomerId", account(email, true, true).getString("CustomerId")).commit();
        MainActivity main = mainWithDrawerRow(2);
        main.findViewById(R.id.btn_deleteAccount).performClick();
        assertEquals("Do you want to delete your min.gle Account?", dialogMessage());
        GlobalUtils.dialog.findViewById(R.id.btn_alertOk).performClick();
        screenIs(Login.class, nextActivity(main));
        assertEquals("", prefs.getString("CustomerId", ""));
        // After deletion the server no longer finds the email.
        assertEquals("Email Id not found.", signInElsewhere(email).getString("Message"));
    }
}
