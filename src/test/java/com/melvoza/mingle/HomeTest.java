/*
 * Robolectric tests of MainActivity's home screen: the drawer's rows, the map markers for nearby
 * users, the place search, the grid of nearby users and another user's profile. Places shadows
 * Geocoder, so searches and reverse lookups are answered from a static list of places that tests
 * fill. The @Before method pauses the choreographer before every test, so animation frames come
 * only as the looper clock moves. The static helpers read private fields by reflection, idle the
 * main looper until a fragment or a delayed fetch has landed, and check the class of the next
 * activity started.
 */
package com.melvoza.mingle;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.melvoza.mingle.activity.Chat_List;
import com.melvoza.mingle.activity.Chat_one_one_v2;
import com.melvoza.mingle.activity.Fragment_help;
import com.melvoza.mingle.activity.GridView_Friends;
import com.melvoza.mingle.activity.HomeFragment;
import com.melvoza.mingle.activity.MainActivity;
import com.melvoza.mingle.activity.OtherProfile;
import com.melvoza.mingle.activity.Picture;
import com.melvoza.mingle.activity.Search_Prefs;
import com.melvoza.mingle.activity.Setting_Fragment;
import com.melvoza.mingle.model.UsersData;
import com.melvoza.mingle.util.GlobalUtils;
import com.melvoza.mingle.util.TransparentProgressDialog;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Installs Places in place of Geocoder for every test in this class.
 */
@Config(shadows = HomeTest.Places.class)
public class HomeTest extends AppTest {

    /** The device's geocoder, which knows the places a test adds. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Both lookups scan every place here in insertion order, and return an empty list when
         * nothing matches.
         */
        static final List<Address> known = new ArrayList<Address>();

        /**
         * Builds a US-locale Address whose feature name and first address line are both the given
         * name, so a name search and a reverse lookup of its coordinates both find it.
         */
        static void add(String name, double latitude, double longitude) {
            Address place = new Address(Locale.US);
            place.setFeatureName(name);
            place.setAddressLine(0, name);
            place.setLatitude(latitude);
            place.setLongitude(longitude);
            known.add(place);
        }

        /**
         * Returns every place whose feature name starts with the typed text, case-sensitively and
         * ignoring max: "North" finds "Northville", while "north" finds nothing.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<Address>();
            for (Address place : known)
                if (place.getFeatureName().startsWith(name))
                    found.add(place);
            return found;
        }

        /**
         * Matches places within 0.1 degrees in both latitude and longitude, ignoring max. For
         * example, a user at (40.03, 140.02) resolves to Eastport at (40, 140), which is how a
         * profile's city gets filled.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            List<Address> found = new ArrayList<Address>();
            for (Address place : known)
                if (Math.abs(place.getLatitude() - latitude) < 0.1 && Math.abs(place.getLongitude() - longitude) < 0.1)
                    found.add(place);
            return found;
        }
    }

    /** Frames come only as the clock moves, so the endless searching animation lets the looper idle. */
    @Before
    public void framesWithTheClock() {
        ShadowChoreographer.setPaused(true);
    }

    /**
     * getDeclaredField looks only at the exact runtime class, not its superclasses. A missing
     * field or an access failure becomes an AssertionError, so the test fails with the cause
     * attached.
     */
    static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A birthday that makes someone this old today. */
    static String dob(int age) {
        // The extra six months keep the computed age at the requested number whichever side of the
        // anniversary the app's clock falls. For example, dob(30) gives a birthday 30 and a half
        // years ago, in MM/dd/yyyy form.
        return LocalDate.now(ZoneOffset.UTC).minusYears(age).minusMonths(6).format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
    }

    static Fragment shown(MainActivity main) {
        // A 50 ms idle lets pending fragment transactions run before the container is read, so the
        // fragment returned is the one now showing.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    static Intent started(Activity from, Class<?> screen) {
        // If nothing was started, next is null and the following line throws instead of failing
        // the assertion.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The markers of the next fetch of the people nearby (HomeFragment waits 1.5 s first). */
    @SuppressWarnings("unchecked")
    static Map<Marker, UsersData> nextMarkers(HomeFragment home) {
        // The map object is compared by identity, so this relies on each fetch assigning a new map
        // rather than filling the old one. Idling 2 s passes the 1.5 s delay, then the wait lasts
        // until the field holds a different object.
        Object before = field(home, "haspMap");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> field(home, "haspMap") != before);
        return (Map<Marker, UsersData>) field(home, "haspMap");
    }

    static String picture() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 8×6 black JPEG; the profile test later looks for a bitmap 8 pixels wide to know that
        // this picture was loaded.
        ImageIO.write(new java.awt.image.BufferedImage(8, 6, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        return Base64.getEncoder().encodeToString(jpeg.toByteArray());
    }

    @Test
    public void drawerRowsOpenTheirScreens() throws Exception {
        signedIn("Dora", "female", dob(30), 10, 110);
        MainActivity main = start(MainActivity.class, null);
        assertTrue(shown(main) instanceof HomeFragment);
        Class<?>[] screens = {HomeFragment.class, Search_Prefs.class, Setting_Fragment.class, Chat_List.class,
                Fragment_help.class};
        // Walking from row 4 down to 0 makes each click change the screen, and the last click, row
        // 0, proves that Home can be reached again after leaving it.
        for (int row = 4; row >= 0; row--) {
            drawerRow(main, row);
            assertEquals(screens[row], shown(main).getClass());
        }
        // Row 5 opens no fragment; it starts a plain-text ACTION_SEND share.
        drawerRow(main, 5);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hey check out this app named Min.gle."));
        // Row 6 shows a logout confirmation through the shared GlobalUtils.dialog rather than
        // changing screens.
        drawerRow(main, 6);
        assertTrue(GlobalUtils.dialog.isShowing());
        assertEquals("Are you sure that you want to Log out?",
                ((TextView) GlobalUtils.dialog.findViewById(R.id.txtv_alertMessage)).getText().toString());
    }

    @Test
    public void peopleNearbyAreMarkersThatOpenTheirProfileAndTheGrid() throws Exception {
        // Fay is 0.05 degrees north of Eve, about 5.6 km, which is shown rounded as "6 km Away".
        // Gil stands at the same spot, yet only one marker is expected.
        signedIn("Eve", "male", dob(30), 20, 120);
        String fay = otherUser("Fay", "female", dob(28), 20.05, 120);
        otherUser("Gil", "male", dob(28), 20.05, 120);
        moveDeviceTo(20, 120);
        MainActivity main = start(MainActivity.class, null);
        HomeFragment home = (HomeFragment) shown(main);
        Map<Marker, UsersData> markers = nextMarkers(home);
        GoogleMap map = (GoogleMap) field(home, "googleMap");
        // The camera is centred on the device's latitude of 20.
        assertEquals(20, ((CameraPosition) field(map, "cameraPosition")).target.latitude, 0);
        assertEquals(1, markers.size());
        Marker marker = markers.keySet().iterator().next();
        assertEquals("Fay", field(marker, "title"));
        assertEquals("6 km Away", field(marker, "snippet"));
        // The most recent dialog is the searching progress dialog, which is already hidden once
        // the markers have arrived.
        Dialog searching = ShadowDialog.getLatestDialog();
        assertTrue(searching instanceof TransparentProgressDialog);
        assertFalse(searching.isShowing());
        View pulse = searching.findViewById(R.id.LayoutcenterImage);
        // Over the next 2 s, in 100 ms steps, the pulse view's scale stays at 1, so no new
        // animation round starts on the hidden dialog.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000)); // its round under way ends
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(1, pulse.getScaleX(), 0);
        }

        ((GoogleMap.OnMarkerClickListener) field(map, "onMarkerClickListener")).onMarkerClick(marker);
        // The marker's click listener opens OtherProfile with the user under the "data" extra.
        UsersData shownUser = (UsersData) started(main, OtherProfile.class).getSerializableExtra("data");
        assertEquals(fay, shownUser.getCustomerId());

        click(main, R.id.imgbtn_toggle_view);
        // started checks the class of the activity started and hands its intent on, so the grid
        // runs with exactly what MainActivity sent.
        GridView_Friends grid = start(GridView_Friends.class, started(main, GridView_Friends.class));
        AdapterView<?> cells = (AdapterView<?>) grid.findViewById(R.id.gridViewFriends);
        assertEquals(1, cells.getAdapter().getCount());
        // Asks the adapter for the cell directly, with no layout pass, so its text can be read
        // straight away.
        View cell = cells.getAdapter().getView(0, null, cells);
        assertEquals("Fay", ((TextView) cell.findViewById(R.id.txtv_first_name)).getText().toString());
        // The grid shows the same rounded distance, without the word "Away".
        assertEquals("6 km", ((TextView) cell.findViewById(R.id.txtv_km_away)).getText().toString());
        cell.findViewById(R.id.gridview_profilePic).performClick();
        assertEquals(fay, ((UsersData) started(grid, OtherProfile.class).getSerializableExtra("data")).getCustomerId());
    }

    @Test
    public void aSearchedPlaceMovesTheMapThereAndFetchesThePeopleNearIt() throws Exception {
        // The device sits at (25, 125), far from Northville at (30, 130); Nia is 0.02 degrees from
        // Northville, so she can only appear after the map moves there.
        Places.add("Northville", 30, 130);
        signedIn("Ida", "male", dob(30), 25, 125);
        otherUser("Nia", "female", dob(28), 30.02, 130);
        moveDeviceTo(25, 125);
        MainActivity main = start(MainActivity.class, null);
        HomeFragment home = (HomeFragment) shown(main);
        AutoCompleteTextView search = (AutoCompleteTextView) main.findViewById(R.id.autoText_location);
        search.setText("North");
        // The suggestions fill asynchronously, so the test waits until the prefix "North" has
        // produced exactly one.
        waitFor(() -> search.getAdapter().getCount() == 1);
        assertEquals("Northville", search.getAdapter().getItem(0));
        // The listener is called with null views and position 0, which is the only suggestion.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // The camera is already on the place's coordinates before the next fetch, which then finds
        // the people near it.
        CameraPosition camera = (CameraPosition) field(field(home, "googleMap"), "cameraPosition");
        assertEquals(30, camera.target.latitude, 0);
        assertEquals(130, camera.target.longitude, 0);
        Map<Marker, UsersData> markers = nextMarkers(home);
        assertEquals(1, markers.size());
        assertEquals("Nia", field(markers.keySet().iterator().next(), "title"));
    }

    @Test
    public void theGridWithNoOneNearbyToastsAndCloses() throws Exception {
        signedIn("Jan", "male", dob(30), 35, 135);
        moveDeviceTo(35, 135);
        MainActivity main = start(MainActivity.class, null);
        // With no other user signed up, the first fetch yields no markers at all.
        assertEquals(0, nextMarkers((HomeFragment) shown(main)).size());
        click(main, R.id.imgbtn_toggle_view);
        GridView_Friends grid = start(GridView_Friends.class, started(main, GridView_Friends.class));
        // Opening the grid with no one nearby toasts and finishes GridView_Friends at once.
        assertEquals("No NearBy user Exist.", ShadowToast.getTextOfLatestToast());
        assertTrue(grid.isFinishing());
    }

    @Test
    public void aProfileShowsTheUserAndOpensTheirPicturesAndChat() throws Exception {
        // Eastport matches Hana's coordinates within 0.1 degrees, so her profile's city resolves
        // to it.
        Places.add("Eastport", 40, 140);
        signedIn("Kai", "male", dob(30), 40, 140);
        String hana = otherUser("Hana", "female", dob(31), 40.03, 140.02);
        // Hana's profile picture and status line are set before the device opens the app.
        call("http://www.app-server.example/Customer/UpdateProfile", "CustomerId", hana, "Image", picture(),
                "StatusLine", "Out for coffee");
        // Message[0] of the first upload's reply is kept as that picture's URL, to be found in the
        // strip later.
        String first = call("http://www.app-server.example/Customer/UploadCustomerPhotos", "CustomerId", hana,
                "ImageList", picture()).getJSONArray("Message").getString(0);
        call("http://www.app-server.example/Customer/UploadCustomerPhotos", "CustomerId", hana, "ImageList", picture());
        moveDeviceTo(40, 140);
        MainActivity main = start(MainActivity.class, null);
        HomeFragment home = (HomeFragment) shown(main);
        Marker marker = nextMarkers(home).keySet().iterator().next();
        ((GoogleMap.OnMarkerClickListener) field(field(home, "googleMap"), "onMarkerClickListener")).onMarkerClick(marker);

        OtherProfile profile = start(OtherProfile.class, started(main, OtherProfile.class));
        ListView list = (ListView) profile.findViewById(R.id.layout_listview);
        TextView city = (TextView) profile.findViewById(R.id.txtv_city);
        ImageView photo = (ImageView) profile.findViewById(R.id.layout_header_image);
        // The list has two rows once loaded, and the city comes from the reverse lookup of Hana's
        // coordinates.
        waitFor(() -> list.getChildCount() == 2 && city.getText().toString().equals("Eastport"));
        // The name cell joins the first name and the age with a comma; 31 comes from dob(31).
        assertEquals("Hana,31", ((TextView) profile.findViewById(R.id.txtv_name)).getText().toString());
        // The header is complete only when its bitmap is 8 pixels wide, which is the uploaded
        // JPEG.
        waitFor(() -> {
            Drawable image = photo.getDrawable();
            return image instanceof BitmapDrawable && ((BitmapDrawable) image).getBitmap().getWidth() == 8;
        });
        View row = list.getChildAt(1);
        assertEquals("Out for coffee", ((TextView) row.findViewById(R.id.ed_status)).getText().toString());
        // "just now" because the status was set moments before, during this test.
        assertEquals("just now", ((TextView) row.findViewById(R.id.StatusLastUpdatedOn)).getText().toString());
        LinearLayout strip = (LinearLayout) row.findViewById(R.id.linear_layout_images);
        assertEquals(2, strip.getChildCount());

        // The view with id 1 inside the strip's second child carries, as its tag, the URL of the
        // first upload.
        View second = strip.getChildAt(1).findViewById(1);
        assertEquals(first, second.getTag());
        second.performClick();
        Intent open = started(profile, Picture.class);
        // imgIndex points into the "image" list at the clicked picture, and the Picture pager
        // opens on item 1.
        assertEquals(first, open.getStringArrayListExtra("image").get(open.getIntExtra("imgIndex", -1)));
        Picture pictures = start(Picture.class, open);
        assertEquals(1, ((ViewPager) pictures.findViewById(R.id.pager)).getCurrentItem());

        click(profile, R.id.imgv_message);
        // The message icon opens the chat with Hana's id under "CustomerIdTo".
        assertEquals(hana, started(profile, Chat_one_one_v2.class).getStringExtra("CustomerIdTo"));
    }

    @Test
    public void aUserTheMapCannotPlaceLeavesTheOthersTheirMarkers() throws Exception {
        signedIn("Lev", "male", dob(30), 45, 145);
        moveDeviceTo(45, 145);
        MainActivity main = start(MainActivity.class, null);
        HomeFragment home = (HomeFragment) shown(main);
        // Waiting for the first real fetch keeps its answer from replacing haspMap after the
        // crafted message below.
        nextMarkers(home);
        // Three users: Ada's latitude is empty, Bea's distance is not a number, and only Cleo has
        // an ImageList.
        JSONArray users = new JSONArray()
                .put(new JSONObject().put("FirstName", "Ada").put("PhotoPath", "").put("Latitude", "").put("Longitude", "145").put("KmAway", "1"))
                .put(new JSONObject().put("FirstName", "Bea").put("PhotoPath", "").put("Latitude", "45.01").put("Longitude", "145").put("KmAway", "n/a"))
                .put(new JSONObject().put("FirstName", "Cleo").put("PhotoPath", "").put("Latitude", "45.02").put("Longitude", "145").put("KmAway", "2")
                        .put("ImageList", new JSONArray()));
        Bundle answer = new Bundle();
        answer.putString("data", new JSONObject().put("Status", "success").put("Message", users).toString());
        // Three null bitmaps, one for each user in the list.
        answer.putParcelableArrayList("list", new ArrayList<Bitmap>(Arrays.asList(null, null, null)));
        Message message = new Message();
        message.setData(answer);
        // Feeds the crafted answer straight to the fragment's handler, without any network call.
        home._handler.handleMessage(message);
        List<String> placed = new ArrayList<String>();
        for (Marker marker : ((Map<Marker, ?>) field(home, "haspMap")).keySet())
            placed.add(field(marker, "title") + " " + field(marker, "snippet"));
        // Sorting makes the check independent of the map's iteration order.
        Collections.sort(placed);
        // Ada, who cannot be placed, is dropped while the others keep their markers, and Bea's
        // snippet keeps the raw "n/a".
        assertEquals(Arrays.asList("Bea n/a km Away", "Cleo 2 km Away"), placed);
    }
}
