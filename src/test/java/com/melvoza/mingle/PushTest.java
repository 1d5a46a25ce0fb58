/*
 * Tests that a chat push handed to the Firebase messaging service posts a notification, opens the
 * one-to-one chat, and updates screens that are already open. Each push is preceded by
 * ChatTest.send, so the server already holds the message the push announces. push runs
 * onMessageReceived and then idles the main looper, so work the service posted there is done
 * before any assertion. deviceShows sets the task that ActivityManager reports on top, which the
 * tests set before pushing. Both notification readers look only at notification id 0.
 */
package com.melvoza.mingle;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.melvoza.mingle.activity.Chat_one_one_v2;
import com.melvoza.mingle.activity.MainActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PushTest extends AppTest {

    NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    String shownText() {
        // Only id 0 is read, so these assertions depend on the app posting its chat notification
        // under that id.
        return shadowOf(notificationManager()).getNotification(0).extras.getString(Notification.EXTRA_TEXT);
    }

    Intent shownOpens() {
        // The shadow of the contentIntent keeps the Intent it was built from, which is what
        // tapping the notification would start.
        return shadowOf(shadowOf(notificationManager()).getNotification(0).contentIntent).getSavedIntent();
    }

    static void push(Map<String, String> data, String notificationBody) {
        // messageAndPush passes a null notificationBody, and the first test's second push passes
        // one, so both shapes reach the same handler.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data, notificationBody));
        // Without idling, notifications and list updates the service posted to the main thread
        // would not exist yet when the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    /** The device's top task, as ActivityManager reports it to the app. */
    void deviceShows(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = task.topActivity = new ComponentName(packageName, packageName + ".Main");
        // setTasks replaces the whole task list with this single task, whose base and top activity
        // are both in the given package.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Someone sends a message, and its push comes as a JSON string under "message". */
    static void messageAndPush(String by, String byName, String to, String text) throws Exception {
        ChatTest.send(by, to, text, "");
        // The whole payload is serialised into the single "message" data entry, carrying sender id
        // and name, the notification text and an empty photopath.
        JSONObject message = new JSONObject().put("flag", "NewChatMessage").put("message", "You have 1 new message")
                .put("CustomerIdBy", by).put("CustomerNameBy", byName).put("photopath", "");
        Map<String, String> data = new HashMap<String, String>();
        data.put("message", message.toString());
        push(data, null);
    }

    @Test
    public void pushInBothShapesNotifiesOpensTheChatAndTheOpenChatFetchesIt() throws Exception {
        // First half: the launcher is on top when the push comes, and the notification's Intent
        // must name Chat_one_one_v2 and the sender's name, with the unread count at 1.
        String me = signedIn("Fay", "female", "04/20/1995", 40.4, -3.7);
        String gus = otherUser("Gus", "male", "01/02/1990", 40.4, -3.7);
        deviceShows("com.android.launcher");
        messageAndPush(gus, "Gus", me, "hi Fay");
        assertEquals("You have 1 new message", shownText());
        Intent open = shownOpens();
        assertEquals(Chat_one_one_v2.class.getName(), open.getComponent().getClassName());
        assertEquals("Gus", open.getStringExtra("CustomerName"));
        assertEquals(1, prefs.getInt("unreadMessages", 0));

        // Starting the chat from the notification's own Intent checks that its extras are enough
        // to load the conversation.
        Chat_one_one_v2 chat = start(Chat_one_one_v2.class, open);
        ListView list = (ListView) chat.findViewById(R.id.listv_chat);
        idleUntil(() -> list.getCount() == 1);
        deviceShows(app.getPackageName());
        // Cancelling first means shownText and shownOpens read the second push's notification
        // rather than the first.
        notificationManager().cancelAll();
        ChatTest.send(gus, me, "still there?", "");
        // The flat shape puts each field in its own data entry; the shown text is "You have new
        // messages", not the body passed in, and the Intent's CustomerIdTo carries the sender's
        // id.
        Map<String, String> data = new HashMap<String, String>();
        data.put("CustomerIdBy", gus);
        data.put("CustomerNameBy", "Gus");
        data.put("CustomerIdTo", me);
        data.put("chatContent", "still there?");
        data.put("FlagsAttribute", "NewChatMessage");
        data.put("ImagePath", "");
        push(data, "You have 2 new messages");
        assertEquals("You have new messages", shownText());
        assertEquals(gus, shownOpens().getStringExtra("CustomerIdTo"));
        idleUntil(() -> list.getCount() == 2);
        assertEquals("still there?", ChatTest.text(ChatTest.row(list, 1), R.id.txtV_MyChatmsg));
    }

    @Test
    public void pushShowsWhenTheAppHasNoTask() throws Exception {
        String me = signedIn("Joy", "female", "04/20/1995", 40.4, -3.7);
        String kim = otherUser("Kim", "male", "01/02/1990", 40.4, -3.7);
        // deviceShows is never called here, so the task list keeps Robolectric's default.
        messageAndPush(kim, "Kim", me, "hi Joy");
        assertEquals("You have 1 new message", shownText());
        assertEquals(1, prefs.getInt("unreadMessages", 0));
    }

    @Test
    public void pushCountsOnBadgeOffTheMessagesListReloadsItThereAndIsSilentWhenNotificationsOff() throws Exception {
        String me = signedIn("Hal", "male", "04/20/1995", 40.4, -3.7);
        String ivy = otherUser("Ivy", "female", "01/02/1990", 40.4, -3.7);
        deviceShows(app.getPackageName());
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        TextView badge = (TextView) main.findViewById(R.id.badge);
        messageAndPush(ivy, "Ivy", me, "hello Hal");
        // The badge counts each push: 1 after the first, 2 after the second.
        assertEquals("1", badge.getText().toString());
        messageAndPush(ivy, "Ivy", me, "Hal?");
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        ChatTest.drawerRow(main, 3);
        ListView list = (ListView) main.findViewById(R.id.listv_chat_list);
        // Two messages from one sender give one conversation row.
        idleUntil(() -> list.getCount() == 1);
        ChatTest.row(list, 0).findViewById(R.id.linearL_chats).performClick();
        // The order mirrors Android opening a screen and coming back: main pauses, the chat is
        // created from the Intent main started, main stops, then the chat pauses and main restarts
        // and resumes before the chat is destroyed, leaving main resumed for the next push.
        screen.pause();
        ActivityController<Chat_one_one_v2> chat = Robolectric.buildActivity(Chat_one_one_v2.class, nextActivity(main)).setup();
        screen.stop();
        chat.pause();
        screen.restart().resume();
        chat.stop().destroy();
        messageAndPush(ivy, "Ivy", me, "back?");
        idleUntil(() -> text(ChatTest.row(list, 0), R.id.ChatContent).equals("back?"));
        // While the messages list is shown, the push reloads the row and leaves the badge hidden.
        assertEquals(View.GONE, badge.getVisibility());

        ChatTest.drawerRow(main, 2);
        ((CompoundButton) main.findViewById(R.id.switchNotification)).setChecked(false);
        // Clearing first lets a size of 0 prove that the last push posted nothing.
        notificationManager().cancelAll();
        messageAndPush(ivy, "Ivy", me, "bye");
        assertEquals(0, shadowOf(notificationManager()).size());
    }
}
