/*
 * Turns incoming Firebase pushes into a broadcast, an unread count and a system notification.
 * onMessageReceived accepts two payload shapes: data whose message entry is a JSON string with
 * flag, sender and text fields, or a notification body with the same details as separate data
 * entries. Both paths follow the same order. A NewChatMessage flag first broadcasts
 * BROADCAST_GETUNREAD. Then, if the Notifications preference is on (default true), the unread
 * counter in minglePrefs grows when the app is not in front, and generateNotification shows a
 * notification that opens the chat with the sender or, for any other flag, MainActivity.
 */
package com.melvoza.mingle;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.melvoza.mingle.activity.Chat_one_one_v2;
import com.melvoza.mingle.activity.MainActivity;
import com.melvoza.mingle.util.GlobalContstans;
import com.melvoza.mingle.util.GlobalUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Static, so every instance of the service shares the last preferences handle opened in
     * onMessageReceived.
     */
    static SharedPreferences sp;
    SharedPreferences.Editor editor;
    /**
     * Flag value that marks a chat message; only it triggers the unread broadcast and the
     * chat-screen intent.
     */
    final static String newMsg = "NewChatMessage";

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        Log.e("NOTIFICATION ARRIVED", "--------------------------------");
        try {
            if (remoteMessage.getData().containsKey("message")) {


                // The message entry is itself JSON; a parse failure or a missing flag throws and
                // the outer catch only logs, so nothing is broadcast or shown.
                JSONObject jobj = new JSONObject(remoteMessage.getData().get("message"));

                String flag = jobj.getString("flag");
                sp = getSharedPreferences("minglePrefs", Context.MODE_PRIVATE);
                editor = sp.edit();

                Intent updateUnreadmsg = null;

                if (flag.equals(newMsg)) {
                    updateUnreadmsg = new Intent(GlobalContstans.BROADCAST_GETUNREAD);
                    // Sent regardless of the Notifications preference, so listeners such as the
                    // chat list can refresh their data.
                    sendBroadcast(updateUnreadmsg);

                }


                String msgShow = jobj.optString("message");

                if (sp.getBoolean("Notifications", true)) {
                    if (!is_Application_active(this)) {

                        // The counter only counts pushes that arrive while another app's task, or
                        // none, is on top; the chat list resets it to zero when it resumes.
                        editor.putInt("unreadMessages", sp.getInt("unreadMessages", 0) + 1);
                        editor.commit();
                    }

                    if (flag.equals(newMsg)) {
                        Intent notificationIntent = new Intent(this, Chat_one_one_v2.class);
                        // The sender becomes the chat partner: CustomerIdBy is passed on as
                        // CustomerIdTo.
                        notificationIntent.putExtra("CustomerIdTo", jobj.getString("CustomerIdBy"));
                        notificationIntent.putExtra("CustomerName", GlobalUtils.getNotNullString(jobj.optString("CustomerNameBy"), "min.gle"));
                        notificationIntent.putExtra("PhotoPath", GlobalUtils.getNotNullString(jobj.optString("photopath"), ""));
                        notificationIntent.putExtra("notification", true);
                        // Text like "You have 2 new messages" becomes "You have new messages";
                        // every occurrence of " 2 new" is replaced.
                        generateNotification(this, msgShow.replace(" 2 new", " new"), notificationIntent);
                    } else {
                        Intent notificationIntent = new Intent(this, MainActivity.class);
                        generateNotification(this, msgShow.replace(" 2 new", " new"), notificationIntent);
                    }


                }
            } else {
                try {
                    // getNotification() is null for a push carrying only data, so here the
                    // resulting exception is caught below and the push is dropped.
                    String messageBody = remoteMessage.getNotification().getBody();

                    String CustomerIdBy = remoteMessage.getData().get("CustomerIdBy");
                    String CustomerName = remoteMessage.getData().get("CustomerNameBy");
                    String customerIdTo = remoteMessage.getData().get("CustomerIdTo");
                    String chatContent = remoteMessage.getData().get("chatContent");
                    // If FlagsAttribute is absent, flag is null and flag.equals throws before any
                    // broadcast, so such a push is only logged.
                    String flag = remoteMessage.getData().get("FlagsAttribute");
                    String ImagePath = remoteMessage.getData().get("ImagePath");
                    sp = this.getSharedPreferences("minglePrefs", Context.MODE_PRIVATE);
                    editor = sp.edit();
                    Intent updateUnreadmsg = null;
                    if (flag.equals(newMsg)) {
                        updateUnreadmsg = new Intent(GlobalContstans.BROADCAST_GETUNREAD);
                        sendBroadcast(updateUnreadmsg);
                    }
                    if (sp.getBoolean("Notifications", true)) {
                        if (!is_Application_active(this)) {

                            editor.putInt("unreadMessages", sp.getInt("unreadMessages", 0) + 1);
                            editor.commit();
                        }

                        if (flag.equals(newMsg)) {
                            Intent notificationIntent = new Intent(this, Chat_one_one_v2.class);
                            notificationIntent.putExtra("CustomerIdTo", CustomerIdBy);
                            notificationIntent.putExtra("CustomerName", GlobalUtils.getNotNullString(CustomerName, "min.gle"));
                            // Unlike the JSON path, the image path goes in as is, so PhotoPath may
                            // be null.
                            notificationIntent.putExtra("PhotoPath", ImagePath);
                            notificationIntent.putExtra("notification", true);
                            generateNotification(this, messageBody.replace(" 2 new", " new"), notificationIntent);
                        } else {
                            Intent notificationIntent = new Intent(this, MainActivity.class);
                            generateNotification(this, messageBody.replace(" 2 new", " new"), notificationIntent);
                        }


                    }
                } catch (Exception e) {
                    Log.e("GCM INTENT SERVICE", e.toString());
                }


            }
        } catch (Exception e) {
            Log.e("GCM INTENT SERVICE", e.toString());
        }
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void generateNotification(Context context, String message, Intent notificationIntent) {
        int icon = R.drawable.mingle_main_icon;
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String title = "Mingle";

            // NEW_TASK is required to start an activity from a service context; CLEAR_TASK removes
            // the activities already in that task, so the chosen screen opens alone.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per target activity
            // and overwrites its extras with the newest ones.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);


            // Falls back from the notification tone to the ringtone and then the alarm sound when
            // the earlier default is null.
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            if (alarmSound == null) {
                alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

                if (alarmSound == null) {
                    alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                }
            }


            Notification.Builder notificationBuilder = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(icon).setLights(Color.BLUE, 20, 80).setAutoCancel(true).setSound(alarmSound);


            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(
                    notificationBuilder);

            bigTextStyle
                    .bigText(message);
            Notification not = bigTextStyle.build();

            // Only reached when none of the three default sounds exists; then the system default
            // sound and vibration are requested instead.
            if (alarmSound == null) {
                not.defaults |= Notification.DEFAULT_SOUND;

                not.defaults |= Notification.DEFAULT_VIBRATE;
            }

            // A fixed id of 0 means each new notification replaces the one before it.
            notificationManager.notify(0, not);


        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * getRunningTasks(1) returns only the top task. Its root activity's package decides whether
     * this app counts as active; with no task at all it is not.
     */
    public boolean is_Application_active(Context con) {

        ActivityManager am = (ActivityManager) con.getSystemService(con.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (taskInfo.isEmpty()) {
            return false;
        }
        ComponentName rootActivity = taskInfo.get(0).baseActivity;
        return rootActivity.getPackageName().equalsIgnoreCase("com.melvoza.mingle");


    }

    public boolean is_chat_activity_active(Context con) {
        ActivityManager am = (ActivityManager) con.getSystemService(con.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (taskInfo.isEmpty()) {
            return false;
        }
        ComponentName componentInfo = taskInfo.get(0).topActivity;
        return componentInfo.getClassName().equals("com.melvoza.mingle.activity.Chat_one_one_v2");

    }

}
