/*
 * Launches the app the way a device launcher would, by resolving the manifest's launch intent to
 * its activity class. It then checks that the application is MingleApp and that the first screen
 * is Login with its sign-in fields, the country code spinner and the terms text.
 */
package com.melvoza.mingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvoza.mingle.activity.Login;
import com.melvoza.mingle.activity.MingleApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** Starts the launcher activity that the manifest names, as the device's launcher would. */
    static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the named launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume, so the views are shown
        // before the assertions run.
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void appStartsOnLoginWithItsFields() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MingleApp);
        Activity login = launch();
        assertTrue(login instanceof Login);
        assertTrue(login.findViewById(R.id.edUsername).isShown());
        assertTrue(login.findViewById(R.id.edPswd).isShown());
        assertTrue(login.findViewById(R.id.btnSignIn).isShown());
        Spinner countries = (Spinner) login.findViewById(R.id.spnr_countryCode);
        String[] codes = login.getResources().getStringArray(R.array.CountryCodes);
        // The spinner has one entry for each CountryCodes string.
        assertEquals(codes.length, countries.getAdapter().getCount());
        // The default selection is the third comma-separated field of the first entry.
        assertEquals(codes[0].split(",")[2], countries.getSelectedItem());
        String terms = ((TextView) login.findViewById(R.id.txtv_termsAndConditions)).getText().toString();
        assertEquals("I agree to Mingle Terms and Conditions and Privacy Policy.", terms);
    }
}
