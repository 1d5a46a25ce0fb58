/*
 * Tests the chat features through HTTP calls to the app's servers: the conversation list in
 * MainActivity's drawer and the one-to-one chat screen. Other users and their messages are made
 * with call(), as their devices would make them, before the signed-in user's screens open; checks
 * then read the views or ask the chat server directly. The second test walks one conversation
 * through paging, sending text and pictures from the gallery and the camera by way of the crop
 * screen, deleting, reporting and blocking, and each step relies on the list count the one before
 * it left.
 */
package com.melvoza.mingle;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import com.melvoza.mingle.activity.Chat_one_one_v2;
import com.melvoza.mingle.activity.MainActivity;
import com.melvoza.mingle.activity.OtherProfile;
import com.melvoza.mingle.model.UsersData;
import com.melvoza.mingle.util.GlobalUtils;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends AppTest {

    /**
     * SaveChat and GetChatListV1 are appended to this base.
     */
    static final String CHAT = "http://www.chatapp.example/Chat/";

    /** Someone's device sends a chat message (a picture when image is base64, else text). */
    static JSONObject send(String by, String to, String text, String image) throws Exception {
        // ImagePath is always sent; the tests pass an empty string with text, or a base64 string
        // with empty text for a picture.
        return call(CHAT + "SaveChat", "ChatId", "0", "CustomerIdBy", by, "CustomerIdTo", to, "ChatContent", text,
                "ImagePath", image);
    }

    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new view, so rows off screen can be read as
        // well.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void messagesListShowsConversationsFiltersAndOpensThem() throws Exception {
        // Ann gets two texts from Bob and a picture from Cara, and sends one to Cara; Cara's
        // unread count of 1 leaves out Ann's own message, and Bob's is 2.
        String me = signedIn("Ann", "female", "04/20/1995", 40.4, -3.7);
        String bob = otherUser("Bob", "male", "01/02/1990", 40.4, -3.7);
        String cara = otherUser("Cara", "female", "01/02/1991", 40.4, -3.7);
        send(bob, me, "hi Ann", "");
        send(bob, me, "are you there?", "");
        send(me, cara, "hello Cara", "");
        send(cara, me, "", "iVBORw0KGgo=");

        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        // Drawer row 3 opens the messages list, which loads on its own thread.
        drawerRow(main, 3);
        ListView list = (ListView) main.findViewById(R.id.listv_chat_list);
        idleUntil(() -> list.getCount() == 2);
        assertEquals("Cara", text(row(list, 0), R.id.CustomerName));
        // A picture-only message shows as the word Image.
        assertEquals("Image", text(row(list, 0), R.id.ChatContent));
        assertEquals("1", text(row(list, 0), R.id.unreadCount));
        assertEquals("Bob", text(row(list, 1), R.id.CustomerName));
        assertEquals("are you there?", text(row(list, 1), R.id.ChatContent));
        assertEquals("2", text(row(list, 1), R.id.unreadCount));
        // Accepts either form of time: two-digit hour and minute with a word after them, or a
        // two-digit day, a word and a four-digit year.
        assertTrue(text(row(list, 1), R.id.ChatTime).matches("\\d\\d:\\d\\d \\S+|\\d\\d \\S+ \\d{4}"));

        click(main, R.id.imgbtn_toggle_view);
        type(main, R.id.autoText_Search, "bo");
        // The filter applies at once, with no idling, and "bo" keeps only Bob.
        assertEquals(1, list.getAdapter().getCount());
        // The one row view serves both taps: its body opens the chat and its photo opens the
        // profile.
        View bobRow = row(list, 0);
        bobRow.findViewById(R.id.linearL_chats).performClick();
        Intent chat = nextActivity(main);
        assertEquals(Chat_one_one_v2.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob, chat.getStringExtra("CustomerIdTo"));
        assertEquals("Bob", chat.getStringExtra("CustomerName"));

        bobRow.findViewById(R.id.PhotoPath).performClick();
        Intent profile = nextActivity(main);
        assertEquals(OtherProfile.class.getName(), profile.getComponent().getClassName());
        // The profile screen receives the whole user as a serialized UsersData.
        assertEquals("Bob", ((UsersData) profile.getSerializableExtra("data")).getFirstName());

        // The device turns while the list shows: the activity and its fragments are made anew.
        MainActivity turned = screen.recreate().get();
        // On the recreated activity the messages row is tapped again, and the list must reload the
        // same two conversations.
        drawerRow(turned, 3);
        ListView turnedList = (ListView) turned.findViewById(R.id.listv_chat_list);
        idleUntil(() -> turnedList.getCount() == 2);
    }

    /** Taps the add-picture button, then the gallery or camera button of the popup it shows. */
    static ShadowActivity.IntentForResult addPicture(Activity chat, int button) {
        // Only a touch-down at 5,5 inside the button is dispatched, and the popup must open from
        // it alone.
        chat.findViewById(R.id.btnAddImage).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A second of clock lets the popup appear before it is looked up.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        PopupWindow popup = shadowOf(chat.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(button).performClick();
        // The chosen button starts either the gallery pick or the camera for a result.
        return shadowOf(chat).getNextStartedActivityForResult();
    }

    /** The crop screen as the chat starts it, saved; its result handed back. */
    static void cropAndSend(Activity chat) {
        // The chat started the crop screen for a result once it got the picture.
        ShadowActivity.IntentForResult crop = shadowOf(chat).getNextStartedActivityForResult();
        CropImage cropScreen = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        ArrayList<View> save = new ArrayList<View>();
        // The Save button is found by its text, as the test has no id for it.
        cropScreen.getWindow().getDecorView().findViewsWithText(save, "Save", View.FIND_VIEWS_WITH_TEXT);
        save.get(0).performClick();
        // Handing the crop screen's result back is what makes the chat send the picture.
        shadowOf(chat).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
    }

    /** Picks an item of the chat's option menu and confirms. */
    static void menu(Activity chat, int item) {
        // Cleared so that toast() waits for this action's toast rather than return an earlier one.
        ShadowToast.reset();
        click(chat, R.id.imgbtn_openOptionMenu);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        // GlobalUtils.dialog holds the confirmation dialog, and device() clears it before each
        // test.
        GlobalUtils.dialog.findViewById(R.id.btn_alertOk).performClick();
    }

    @Test
    public void chatLoadsPagesSendsDeletesBlocksAndReports() throws Exception {
        String me = signedIn("Dee", "female", "04/20/1995", 40.4, -3.7);
        String eve = otherUser("Eve", "female", "01/02/1990", 40.4, -3.7);
        // Twelve messages make one page of ten leave out the two oldest.
        for (int i = 1; i <= 12; i++)
            send(eve, me, "message " + i, "");
        Chat_one_one_v2 chat = start(Chat_one_one_v2.class, new Intent(app, Chat_one_one_v2.class)
                .putExtra("CustomerIdTo", eve).putExtra("CustomerName", "Eve").putExtra("PhotoPath", ""));
        ListView list = (ListView) chat.findViewById(R.id.listv_chat);
        // The first page holds messages 3 to 12, so row 0 shows message 3.
        idleUntil(() -> list.getCount() == 10);
        assertEquals("message 3", text(row(list, 0), R.id.txtV_MyChatmsg));
        list.setSelection(0);
        shadowOf(getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // From the top of the list, a downward drag from y 5 to 200 asks for the older page, after
        // which row 0 is message 1.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 200, 0));
        idleUntil(() -> list.getCount() == 12);
        assertEquals("message 1", text(row(list, 0), R.id.txtV_MyChatmsg));

        click(chat, R.id.btnSend);
        // An empty message gets only this toast and no new row.
        assertEquals("Please type something.", toast());
        type(chat, R.id.edMessage, "Hello Eve");
        click(chat, R.id.btnSend);
        idleUntil(() -> list.getCount() == 13);
        // The new message is added at the end, position 12.
        assertEquals("Hello Eve", text(row(list, 12), R.id.txtV_MyChatmsg));

        // A 40 by 30 PNG serves as both the gallery pick and the camera shot.
        File picture = new File(app.getCacheDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // With storage mounted, the media store answers the app's queries about the picked file.
        mountStorage();
        ShadowActivity.IntentForResult pick = addPicture(chat, R.id.btn_gallary);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        cropAndSend(chat);
        idleUntil(() -> list.getCount() == 14);
        JSONArray atEve = call(CHAT + "GetChatListV1", "CustomerIdBy", eve, "CustomerIdTo", me, "PageNumber", "0")
                .getJSONArray("Message");
        // Read from Eve's side, the newest message's ImagePath is a URL, so the picture was stored
        // on the server.
        assertTrue(atEve.getJSONObject(atEve.length() - 1).getString("ImagePath").startsWith("http"));

        ShadowActivity.IntentForResult camera = addPicture(chat, R.id.btn_capture);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera names its output file; copying the picture there stands for the shot, and the
        // result carries no data.
        Files.copy(picture.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
        cropAndSend(chat);
        idleUntil(() -> list.getCount() == 15);

        ShadowToast.reset();
        list.setSelection(11);
        shadowOf(getMainLooper()).idle();
        // Position 11 holds message 12 among the 15 rows; getChildAt counts only visible children,
        // so the position is offset by the first visible one.
        list.getChildAt(11 - list.getFirstVisiblePosition()).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button deletes, and row 11 then shows Hello Eve.
        assertEquals("Message deleted successfully.", toast());
        idleUntil(() -> list.getCount() == 14);
        assertEquals("Hello Eve", text(row(list, 11), R.id.txtV_MyChatmsg));

        menu(chat, R.id.reportrAbuse);
        assertEquals("Reported successfully.", toast());
        menu(chat, R.id.blockThisPerson);
        assertEquals("User blocked successfully.", toast());
        // Once blocked, Eve's messages to Dee are refused with Status failure.
        assertEquals("failure", send(eve, me, "hey", "").getString("Status"));
        ShadowToast.reset();
        // The refused message leaves the list while it scrolls to it, and the scroll then asks for
        // frames forever: frames come only as the clock moves (waitFor).
        ShadowChoreographer.setPaused(true);
        // Dee's own message to Eve is refused too, and the list falls back to 14 rows.
        type(chat, R.id.edMessage, "Eve?");
        click(chat, R.id.btnSend);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("You can not send messages to this user.", ShadowToast.getTextOfLatestToast());
        waitFor(() -> list.getCount() == 14);
    }
}
