package com.melvoza.mingle;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvoza.mingle.activity.MainActivity;
import com.melvoza.mingle.util.GlobalUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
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
import org.robolectric.shadows.ShadowEnvironment;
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

    protected static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps a row of MainActivity's drawer. */
    protected static void drawerRow(MainActivity main, int row) {
        ListView rows = (ListView) main.findViewById(R.id.listv_drawer);
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        shadowOf(Looper.getMainLooper()).idle();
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

    /** The device's media store: its pictures, and its scan of a file (which answers the file's own Uri). */
    public static class MediaStoreProvider extends ContentProvider {
        File[] pictures = {};

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(projection);
            for (int i = 0; i < pictures.length; i++) {
                rows.newRow().add(MediaStore.Images.Media.DATA, pictures[i].getPath()).add(MediaStore.Images.Media._ID, i + 1);
            }
            return rows;
        }

        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** External storage is mounted, and the media store answers; returns the media store. */
    protected static MediaStoreProvider mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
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
