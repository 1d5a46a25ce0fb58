/*
 * Checks that the signed-in user's location reaches the server from the background by two paths.
 * In the first, the service MainActivity starts sends a fix at once and again every two minutes,
 * while ReceiverG's alarm restarts it when it is not running. In the second, the app's
 * fifteen-minute wakeup alarm wakes OnAlarmReceiver, which holds a wake lock while AppService
 * sends. Each test signs a user in, moves the simulated GPS, drives alarms, services and the main
 * looper by hand, and polls GetCustomerByID until the server holds the expected coordinates.
 */
package com.melvoza.mingle;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.melvoza.mingle.activity.MainActivity;
import com.melvoza.mingle.alarm.AppService;
import com.melvoza.mingle.alarm.OnAlarmReceiver;
import com.melvoza.mingle.util.ReceiverG;
import com.melvoza.mingle.webservices.Update_Location_in_background;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

public class BackgroundTest extends AppTest {

    /** Where the server has the user, as "latitude,longitude". */
    static String whereOnServer(String id) throws Exception {
        // Reads the user back as another device would; the answer's Message object carries the
        // stored Latitude and Longitude.
        JSONObject c = call("http://www.app.example/Customer/GetCustomerByID", "CustomerId", id).getJSONObject("Message");
        return c.getDouble("Latitude") + "," + c.getDouble("Longitude");
    }

    /** Waits until the server has the user where the device is (the app adds 0.01 to both). */
    static void sentFrom(String id, double latitude, double longitude) {
        // Both this string and whereOnServer's come from Double.toString, so they match only when
        // the server returns the very doubles the device sent after its offset.
        String expected = (latitude + 0.01) + "," + (longitude + 0.01);
        // Polls because the send runs on an AsyncTask thread and reaches the server some time
        // after the looper work that starts it.
        idleUntil(() -> {
            try {
                return whereOnServer(id).equals(expected);
            } catch (Exception e) {
                // The lambda cannot throw a checked exception, and a failing call ends the wait at
                // once instead of retrying until the 60-second timeout.
                throw new AssertionError(e);
            }
        });
    }

    /**
     * Every alarm the app sets through the system alarm service is kept by this shadow, where the
     * tests read and fire it.
     */
    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** What the next alarm will send. */
    Intent scheduled() {
        // The next alarm's PendingIntent keeps the broadcast intent it was made with, and its
        // component names the receiver the alarm will wake.
        return shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
    }

    /** MainActivity starts the service, which goes on after the user has left the app. */
    @Test
    public void mainActivityStartsLocationUpdatesNowAndOnceEveryTwoMinutesKeptScheduledByReceiverG() throws Exception {
        // The server starts with the user at 10.0,20.0, so a later match can only come from a
        // fresh send.
        String id = signedIn("Bo", "male", "01/02/1990", 10.0, 20.0);
        // The full lifecycle ends in destroy, so the service start it recorded is what outlives
        // the activity.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // Robolectric only records the start; the test builds the service itself from this intent
        // below.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Update_Location_in_background.class.getName(), started.getComponent().getClassName());

        AtomicInteger sends = new AtomicInteger();
        // Counts each AsyncTask handed to execute(), so each two-minute period can be checked to
        // make exactly one send.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            sends.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(task); // in order, as execute() does
        });
        // The fix is set before the service is created, so its first send carries it.
        moveDeviceTo(12.5, 77.6);
        // started as MainActivity starts it: in onCreate, onResume and onPause
        ServiceController<Update_Location_in_background> service = Robolectric.buildService(Update_Location_in_background.class, started)
                .create().startCommand(0, 1).startCommand(0, 2).startCommand(0, 3);
        // The first send needs no clock movement.
        sentFrom(id, 12.5, 77.6);
        assertEquals(ReceiverG.class.getName(), scheduled().getComponent().getClassName());
        // Each round moves one degree further, 13.5,78.6 and then 14.5,79.6, so a match cannot
        // come from an earlier send.
        for (int i = 1; i <= 2; i++) {
            moveDeviceTo(12.5 + i, 77.6 + i);
            // Cleared after moveDeviceTo, so only tasks run by the two minutes of clock below are
            // counted.
            sends.set(0);
            shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(2));
            sentFrom(id, 12.5 + i, 77.6 + i);
            assertEquals(1, sends.get());
        }
        // After destroy the same two minutes must launch nothing, which ties the repeat to the
        // service's life.
        service.destroy();
        sends.set(0);
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(0, sends.get());

        // ReceiverG's alarm: it schedules itself again, and starts the service only when it is not running
        shadowOf(app).clearStartedServices();
        // No running service is reported yet, so the alarm's receiver starts the service again.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        shadowOf(getMainLooper()).idle();
        assertEquals(Update_Location_in_background.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // ReceiverG sets its next alarm each time it fires.
        assertEquals(ReceiverG.class.getName(), scheduled().getComponent().getClassName());
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = started.getComponent();
        // The activity manager now lists the service as running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        shadowOf(getMainLooper()).idle();
        // No start is recorded this time.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(ReceiverG.class.getName(), scheduled().getComponent().getClassName());
    }

    /** The alarms the app has set for OnAlarmReceiver. */
    List<ShadowAlarmManager.ScheduledAlarm> onAlarmReceiverAlarms() {
        List<ShadowAlarmManager.ScheduledAlarm> set = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Only alarms whose saved intent targets OnAlarmReceiver count, which leaves out
            // ReceiverG's and any other.
            if (OnAlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
                set.add(alarm);
        }
        return set;
    }

    @Test
    public void theAppsAlarmWakesOnAlarmReceiverWhoseLockIsHeldUntilAppServiceHasSentTheLocation() throws Exception {
        String id = signedIn("Cy", "male", "01/02/1990", 10.0, 20.0);
        // Running the application's startup again sets the repeating alarm; exactly one must
        // exist, waking the device every fifteen minutes.
        app.onCreate();
        List<ShadowAlarmManager.ScheduledAlarm> set = onAlarmReceiverAlarms();
        assertEquals(1, set.size());
        assertEquals(AlarmManager.RTC_WAKEUP, set.get(0).getType());
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, set.get(0).getIntervalMs());

        moveDeviceTo(21.5, 31.6);
        // Once the looper idles, the receiver has taken a wake lock and recorded AppService's
        // start.
        alarms().fireAlarm(set.get(0));
        shadowOf(getMainLooper()).idle();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppService.class.getName(), started.getComponent().getClassName());

        // The service runs one start command from the recorded intent.
        Robolectric.buildService(AppService.class, started).create().startCommand(0, 1);
        // The lock's release marks the end of the send, so the server is read once without
        // polling.
        idleUntil(() -> !lock.isHeld());
        assertEquals((21.5 + 0.01) + "," + (31.6 + 0.01), whereOnServer(id));
    }
}
