package com.melvoza.mingle;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.melvoza.mingle.util.GlobalUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

/**
 * A device with the app installed, its location permission granted (the app targets SDK 25) and
 * the stand-in servers running; with helpers that act as its user and as the outside world.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    static final AtomicInteger counter = new AtomicInteger();

    protected Application app;
    protected SharedPreferences prefs;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        prefs = app.getSharedPreferences("minglePrefs", Context.MODE_PRIVATE);
        GlobalUtils.dialog = null;
    }

    /** Idles the main looper, while AsyncTasks work on their threads, until the condition holds. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Like idleUntil, but moves the clock a frame at a time, so that layouts (and what waits on them) happen. */
    protected static void waitFor(BooleanSupplier condition) {
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** Waits for the activity to start another one, and returns that intent. */
    protected static Intent nextActivity(Activity from) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for a toast and returns its text. */
    protected static String toast() {
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        assertNotNull(screen.findViewById(id));
        screen.findViewById(id).performClick();
    }

    /** A new fix from the device's GPS. */
    protected void moveDeviceTo(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An address or number no other test uses. */
    protected static String unique(String name) {
        return name + counter.incrementAndGet() + "@example.com";
    }

    /** Calls the app's servers as another user's device would, and returns the answer. */
    protected static JSONObject call(String url, String... namesAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
                    .append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            GlobalUtils.copyStream(in, body);
        }
        return new JSONObject(body.toString("UTF-8"));
    }

    /**
     * Someone else signs up by email on their own device and verifies it; returns the CustomerId.
     */
    protected static String otherUser(String name, String gender, String dob, double latitude, double longitude)
            throws Exception {
        String email = unique(name.toLowerCase());
        JSONObject account = call("http://www.app.example/Customer/SaveCustomer_v1", "FirstName", name,
                "EmailId", email, "Password", "secret1", "Gender", gender, "DOB", dob, "ApplicationId", "token-" + email,
                "Latitude", "" + latitude, "Longitude", "" + longitude, "DeviceSerialNo", email, "DeviceType", "android",
                "MobilePrefix", "+1", "MobileNo", "", "UserNameType", "emailid").getJSONObject("Message");
        String id = account.getString("CustomerId");
        call("http://www.app-server.example/customer/ValidateEmailCode", "CustomerId", id, "VerifyCode",
                AppServer.verifyCode(email));
        return id;
    }

    /** The app's user is signed in as someone else made: the preferences LoginService leaves. */
    protected String signedIn(String name, String gender, String dob, double latitude, double longitude)
            throws Exception {
        String id = otherUser(name, gender, dob, latitude, longitude);
        prefs.edit().putString("CustomerId", id).putString("FirstName", name).putInt("distance", 50)
                .putInt("maxAge", 90).commit();
        return id;
    }
}
