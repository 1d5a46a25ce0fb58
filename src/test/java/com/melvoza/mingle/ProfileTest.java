/*
 * Robolectric tests of Edit_Profile: editing the name and status, changing the profile photo from
 * the gallery or the camera, and uploading, opening and deleting pictures through
 * Multiple_Images_selector. They also cover a failed upload, the selector's wake lock and
 * Get_Profile_data. Before each test, mediaStore is set from mountStorage, which gives the
 * selector its gallery. A chooser alert picks the camera with its positive button or the gallery
 * with its neutral one. The started intent is answered with receiveResult, and results are checked
 * on screen, in the customer record fetched back from the server, and in the preferences.
 */
package com.melvoza.mingle;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvoza.mingle.activity.Edit_Profile;
import com.melvoza.mingle.activity.MainActivity;
import com.melvoza.mingle.activity.Picture;
import com.melvoza.mingle.adapter.Multiple_Images_selector;
import com.melvoza.mingle.model.UsersData;
import com.melvoza.mingle.webservices.Get_Profile_data;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTest {

    /**
     * The gallery the selector lists; a test replaces its pictures array to choose what is
     * offered.
     */
    MediaStoreProvider mediaStore;

    @Before
    public void storage() {
        mediaStore = mountStorage();
    }


    /**
     * A blank ARGB_8888 bitmap; the tests tell pictures apart only by their width.
     */
    static Bitmap image(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * try-with-resources closes the stream before the file is returned, so whoever reads it sees
     * the whole JPEG.
     */
    static File write(Bitmap bitmap, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Returns the "Message" object of the server's reply, which is the customer record.
     */
    static JSONObject server(String id) throws Exception {
        return call("http://www.app.example/Customer/GetCustomerByID", "CustomerId", id).getJSONObject("Message");
    }

    /** The user taps the drawer's header in MainActivity; returns the Edit_Profile it opens. */
    ActivityController<Edit_Profile> openFromDrawer() {
        // Each call builds a new MainActivity, clicks its header and launches Edit_Profile with
        // the exact intent it started.
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.nav_header);
        Intent next = nextActivity(main);
        assertEquals(Edit_Profile.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(Edit_Profile.class, next).setup();
    }

    /** The width of the picture the view shows, once Picasso has handed out its loads (in batches). */
    static int shownWidth(ImageView view) {
        // A missing or non-bitmap drawable throws here, so callers that poll this must let time
        // pass first.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    /** The screen the activity started for a result (Robolectric lists it with the plain starts too). */
    static ShadowActivity.IntentForResult startedForResult(Activity from) {
        shadowOf(from).getNextStartedActivity();
        // The first entry is the plain-start copy, which is discarded so that this returns the
        // request with its result.
        return shadowOf(from).getNextStartedActivityForResult();
    }

    /** The user comes back from the app that the screen started, with its result. */
    static void returnTo(ActivityController<?> screen, ShadowActivity.IntentForResult request, Intent result) {
        // The request's own intent is sent back with RESULT_OK; restart().resume() then replays
        // the return from the other app. Callers pause and stop the screen first so the lifecycle
        // matches.
        shadowOf(screen.get()).receiveResult(request.intent, Activity.RESULT_OK, result);
        screen.restart().resume();
    }

    void chooseInAlert(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs the work the button click posted to the main looper.
        shadowOf(getMainLooper()).idle();
    }

    /** Waits for the AsyncTask's progress dialog to go. */
    static void settled() {
        // Settled when no dialog was ever shown or the latest one is hidden.
        idleUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The pictures' list as the app keeps it in its preferences. */
    static String stored(JSONArray pictures) throws Exception {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < pictures.length(); i++)
            list.add(pictures.getString(i));
        // Java's List.toString form, "[a, b]", which is the form compared against the "ImageList"
        // preference.
        return list.toString();
    }

    @Test
    public void nameAndStatusAreEditedFromTheDrawersHeader() throws Exception {
        String id = signedIn("Eve", "female", "01/02/1990", 40.0, -3.0);
        Edit_Profile edit = openFromDrawer().get();
        TextView name = (TextView) edit.findViewById(R.id.ed_name);
        assertEquals("Eve", name.getText().toString());

        click(edit, R.id.linear_edit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.ed_customDialog)).setText("  ");
        dialog.findViewById(R.id.btnUpdate).performClick();
        assertEquals("Please fill the field.", toast());
        ShadowToast.reset();
        ((TextView) dialog.findViewById(R.id.ed_customDialog)).setText("Eva");
        dialog.findViewById(R.id.btnUpdate).performClick();
        assertEquals("Profile updated.", toast());
        assertEquals("Eva", name.getText().toString());
        // The new name is checked on screen and in the server record, and is found again after
        // reopening.
        assertEquals("Eva", server(id).getString("FirstName"));

        ShadowToast.reset();
        click(edit, R.id.linear_editStatus);
        dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edStatus)).setText("Out hiking");
        dialog.findViewById(R.id.btnUpdate).performClick();
        assertEquals("Profile updated.", toast());
        assertEquals("Out hiking", ((TextView) edit.findViewById(R.id.ed_status)).getText().toString());
        assertEquals("Out hiking", server(id).getString("StatusLine"));

        Edit_Profile again = openFromDrawer().get();
        assertEquals("Eva", ((TextView) again.findViewById(R.id.ed_name)).getText().toString());
        assertEquals("Out hiking", ((TextView) again.findViewById(R.id.ed_status)).getText().toString());
    }

    @Test
    public void photoFromGalleryOrCameraIsSentShownAndKept() throws Exception {
        String id = signedIn("Ida", "female", "01/02/1990", 40.0, -3.0);
        ActivityController<Edit_Profile> screen = openFromDrawer();
        Edit_Profile edit = screen.get();
        ImageView header = (ImageView) edit.findViewById(R.id.layout_header_image);

        click(edit, R.id.Edit_icon_toHide);
        // The neutral button is the gallery: an ACTION_PICK is expected.
        chooseInAlert(DialogInterface.BUTTON_NEUTRAL);
        ShadowActivity.IntentForResult pick = startedForResult(edit);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        screen.pause().stop();
        // A 40-pixel-wide picture returned as the picked file's Uri.
        File picked = write(image(40, 30), new File(app.getCacheDir(), "picked.jpg"));
        returnTo(screen, pick, new Intent().setData(Uri.fromFile(picked)));
        assertEquals("Profile updated.", toast());
        String photo = server(id).getString("PhotoPath");
        assertTrue(photo.startsWith("http"));
        assertEquals(photo, prefs.getString("PhotoPath", ""));
        assertEquals(40, shownWidth(header));

        ShadowToast.reset();
        click(edit, R.id.Edit_icon_toHide);
        // The positive button is the camera, which writes to the EXTRA_OUTPUT Uri; the result
        // therefore carries no data.
        chooseInAlert(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult capture = startedForResult(edit);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        screen.pause().stop();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // 24 pixels wide, so the header can be told apart from the earlier 40-pixel photo.
        write(image(24, 36), new File(output.getPath()));
        returnTo(screen, capture, null);
        assertEquals("Profile updated.", toast());
        String photo2 = server(id).getString("PhotoPath");
        // Each upload gets a new PhotoPath, which the preferences follow.
        assertNotEquals(photo, photo2);
        assertEquals(photo2, prefs.getString("PhotoPath", ""));
        for (int i = 0; i < 8; i++) { // a load of the old photo, had one started, would land meanwhile
            Thread.sleep(100);
            shownWidth(header);
        }
        assertEquals(24, shownWidth(header));

        ImageView again = (ImageView) openFromDrawer().get().findViewById(R.id.layout_header_image);
        // A freshly opened screen shows the latest photo too.
        idleUntil(() -> shownWidth(again) == 24);
    }

    @Test
    public void picturesFromCameraAndGalleryAreUploadedShownOpenedAndDeleted() throws Exception {
        String id = signedIn("Pia", "female", "01/02/1990", 40.0, -3.0);
        Edit_Profile edit = start(Edit_Profile.class, null);
        click(edit, R.id.imgbtn_editPictures);
        chooseInAlert(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult capture = startedForResult(edit);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // A camera result whose "data" extra is the thumbnail; Edit_Profile finishes and starts
        // anew with the next intent.
        shadowOf(edit).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("data", image(30, 20)));
        Intent next = nextActivity(edit);
        assertTrue(edit.isFinishing());
        edit = start(Edit_Profile.class, next);
        assertEquals(1, ((ViewGroup) edit.findViewById(R.id.linear_layout_images)).getChildCount());
        assertEquals(1, server(id).getJSONArray("ImageList").length());
        assertEquals(stored(server(id).getJSONArray("ImageList")), prefs.getString("ImageList", ""));

        mediaStore.pictures = new File[5];
        for (int i = 0; i < 5; i++) {
            // Four small pictures, plus a fifth at 2000×1500 that must be scaled before upload.
            mediaStore.pictures[i] = write(i < 4 ? image(10 + i, 10) : image(2000, 1500), new File(app.getCacheDir(), "gallery" + i + ".jpg"));
        }
        click(edit, R.id.imgbtn_editPictures);
        chooseInAlert(DialogInterface.BUTTON_NEUTRAL);
        Multiple_Images_selector selector = start(Multiple_Images_selector.class, nextActivity(edit));
        RecyclerView grid = (RecyclerView) selector.findViewById(R.id.recyGallery);
        idleUntil(() -> grid.findViewHolderForAdapterPosition(4) != null);
        click(selector, R.id.selectBtn);
        // Pressing select with nothing ticked only toasts.
        assertEquals("Please select atleast 1 image.", toast());
        for (int i = 0; i < 5; i++) {
            grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.itemCheckBox).performClick();
        }
        // The fifth tick is refused, because at most four may be chosen.
        assertEquals("Cannot select more than 4 images.", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        // Unticking 0 and then ticking 4 raises no toast, leaving 1 to 4 chosen; with the camera
        // picture that makes 5 on the server.
        for (int i : new int[]{0, 4}) { // at four, one is unticked, and then another can be ticked
            grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.itemCheckBox).performClick();
        }
        assertEquals(toasts, ShadowToast.shownToastCount());
        click(selector, R.id.selectBtn);
        edit = start(Edit_Profile.class, nextActivity(selector));
        assertTrue(selector.isFinishing());
        JSONArray onServer = server(id).getJSONArray("ImageList");
        assertEquals(5, onServer.length());
        assertEquals(stored(onServer), prefs.getString("ImageList", ""));
        try (InputStream big = new URL(onServer.getString(4)).openStream()) { // the big gallery picture went as decoded to fit
            assertEquals(1000, ImageIO.read(big).getWidth());
        }
        ViewGroup strip = (ViewGroup) edit.findViewById(R.id.linear_layout_images);
        assertEquals(5, strip.getChildCount());

        View picture = ((ViewGroup) strip.getChildAt(2)).getChildAt(0);
        picture.performClick();
        Intent open = nextActivity(edit);
        assertEquals(Picture.class.getName(), open.getComponent().getClassName());
        int index = open.getIntExtra("imgIndex", -1);
        // imgIndex locates the clicked picture's tag in the "image" list.
        assertEquals(picture.getTag(), open.getStringArrayListExtra("image").get(index));
        ActivityController<Picture> pictures = Robolectric.buildActivity(Picture.class, open).setup();
        ViewPager pager = (ViewPager) pictures.get().findViewById(R.id.pager);
        assertEquals(index, pager.getCurrentItem());
        pictures.pause().stop().destroy(); // back to the strip

        // Deleting the third picture removes it from the strip and from the server.
        strip.getChildAt(2).findViewById(R.id.imgv_delete).performClick();
        settled();
        assertEquals(4, strip.getChildCount());
        onServer = server(id).getJSONArray("ImageList");
        assertEquals(4, onServer.length());
        assertFalse(onServer.toString().contains((String) picture.getTag()));
        // The list is rebuilt after the deletion, so the index still leads to the clicked
        // picture's tag.
        View after = ((ViewGroup) strip.getChildAt(2)).getChildAt(0); // the one that came after it
        after.performClick();
        open = nextActivity(edit);
        assertEquals(after.getTag(), open.getStringArrayListExtra("image").get(open.getIntExtra("imgIndex", -1)));
        // A fresh screen reads back four pictures.
        assertEquals(4, start(Edit_Profile.class, null).<ViewGroup>findViewById(R.id.linear_layout_images).getChildCount());
    }

    @Test
    public void aFailedUploadIsToldAndTheScreenStays() throws Exception {
        String id = signedIn("Rea", "female", "01/02/1990", 40.0, -3.0);
        Edit_Profile edit = start(Edit_Profile.class, null);
        // Deleting the customer makes the next upload fail.
        call("http://www.app.example/Customer/DeleteCustomer", "CustomerId", id); // gone, from another device
        click(edit, R.id.imgbtn_editPictures);
        chooseInAlert(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult capture = startedForResult(edit);
        shadowOf(edit).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("data", image(30, 20)));
        assertEquals("Upload failed, please try again.", toast());
        assertFalse(edit.isFinishing());
        // After the failure, nothing is started and the screen stays open.
        assertNull(shadowOf(edit).getNextStartedActivity());
    }

    @Test
    public void theGallerysWakeLockIsLetGoEvenWithItsDialogGone() throws Exception {
        mediaStore.pictures = new File[]{write(image(10, 10), new File(app.getCacheDir(), "one.jpg"))};
        // Only create runs, and the progress dialog is dismissed before loading ends; the wake
        // lock must still be released once the adapter is set.
        Multiple_Images_selector selector = Robolectric.buildActivity(Multiple_Images_selector.class).create().get();
        ShadowDialog.getLatestDialog().dismiss();
        RecyclerView grid = (RecyclerView) selector.findViewById(R.id.recyGallery);
        idleUntil(() -> grid.getAdapter() != null);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void anotherCustomersProfileIsLoadedByTheirId() throws Exception {
        signedIn("Uma", "female", "01/02/1990", 40.0, -3.0);
        String vic = otherUser("Vic", "male", "01/02/1990", 41.0, -3.0);
        // A one-element array lets the handler's lambda store the loaded user.
        UsersData[] loaded = new UsersData[1];
        // The handler runs on the main looper, so the result arrives only as the test idles it.
        new Get_Profile_data(start(Edit_Profile.class, null), vic, new Handler(getMainLooper(), message -> {
            loaded[0] = (UsersData) message.getData().getSerializable("userdata");
            return true;
        })).execute();
        idleUntil(() -> loaded[0] != null);
        assertEquals("Vic", loaded[0].getFirstName());
    }
}
