/*
 * Tests the preference, settings, help and blocked-users screens reached from MainActivity's
 * drawer: their choices persist on reopening and change what the map and the server return. open
 * switches drawer rows and returns the shown fragment's view, and markerTitles reads what the home
 * fragment placed on the map. Calls made with call query or change server state directly, beside
 * the app. Choreographer frames are paused before each test.
 */
package com.melvoza.mingle;

import static com.melvoza.mingle.HomeTest.dob;
import static com.melvoza.mingle.HomeTest.field;
import static com.melvoza.mingle.HomeTest.nextMarkers;
import static com.melvoza.mingle.HomeTest.shown;
import static com.melvoza.mingle.HomeTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;

import com.google.android.gms.maps.model.Marker;
import com.melvoza.mingle.activity.BlockedUsers;
import com.melvoza.mingle.activity.HomeFragment;
import com.melvoza.mingle.activity.MainActivity;
import com.melvoza.mingle.activity.Privacy_Policy;
import com.melvoza.mingle.activity.TermsOfService;

import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

    @Before
    public void framesWithTheClock() {
        // With frames paused, Choreographer callbacks run only as the Robolectric clock advances.
        ShadowChoreographer.setPaused(true);
    }

    /** Opens a drawer row and returns its screen's view. */
    static View open(MainActivity main, int row) {
        drawerRow(main, row);
        return shown(main).getView();
    }

    static String markerTitles(MainActivity main) {
        Map<Marker, ?> markers = nextMarkers((HomeFragment) shown(main));
        StringBuilder titles = new StringBuilder();
        // Titles and snippets are joined with no separator between markers, so each expected
        // string like "Jon 11 km Away" also asserts that exactly one marker is shown.
        for (Marker marker : markers.keySet())
            titles.append(field(marker, "title")).append(' ').append(field(marker, "snippet"));
        return titles.toString();
    }

    @Test
    public void searchPreferencesAreKeptAndUsedByTheNextSearch() throws Exception {
        // Lea is at 50,150. Jon is 0.1° north, about 11.1 km away, shown as "11 km". Ken is 0.4°
        // north, about 44 km, which is beyond 30 km. Lou is 40 and above the age cap of 30. Mia is
        // a woman. After the changes below, only Jon matches.
        signedIn("Lea", "female", dob(30), 50, 150);
        otherUser("Jon", "male", dob(25), 50.1, 150);
        otherUser("Ken", "male", dob(25), 50.4, 150);
        otherUser("Lou", "male", dob(40), 50.1, 150);
        otherUser("Mia", "female", dob(25), 50.1, 150);
        moveDeviceTo(50, 150);
        MainActivity main = start(MainActivity.class, null);
        View prefsScreen = open(main, 1);
        SeekBar distance = (SeekBar) prefsScreen.findViewById(R.id.seekDistance);
        assertEquals(50, distance.getProgress());
        assertEquals(100, distance.getMax());
        assertEquals("50 km", text(prefsScreen, R.id.txtvDistance));
        SeekBar age = (SeekBar) prefsScreen.findViewById(R.id.seekAge);
        // The age bar runs 0 to 72 over ages 18 to 90: progress 72 gives 90, and progress 12 below
        // gives 18 + 12 = 30.
        assertEquals("18-90 at 72 of 72", text(prefsScreen, R.id.txtvAges) + " at " + age.getProgress() + " of " + age.getMax());
        distance.setProgress(30);
        age.setProgress(12);
        ((CompoundButton) prefsScreen.findViewById(R.id.radioMen)).setChecked(true);
        assertEquals("30 km", text(prefsScreen, R.id.txtvDistance));
        assertEquals("18 - 30", text(prefsScreen, R.id.txtvAges));

        // Reopening the screen builds it afresh, so the values read back come from what was
        // stored.
        prefsScreen = open(main, 1);
        assertEquals(30, ((SeekBar) prefsScreen.findViewById(R.id.seekDistance)).getProgress());
        assertEquals(12, ((SeekBar) prefsScreen.findViewById(R.id.seekAge)).getProgress());
        assertTrue(((CompoundButton) prefsScreen.findViewById(R.id.radioMen)).isChecked());
        open(main, 0);
        assertEquals("Jon 11 km Away", markerTitles(main));
    }

    /** The women Pat's own device finds near him. */
    static String nearPat(String pat) throws Exception {
        // Asks for women near Pat within 50 km and up to age 90, and returns the raw JSON text,
        // which is searched for Ona's id.
        return call("http://api.datingapp.example/Customer/GetCustomerNearBy", "CustomerId", pat, "DistanceType", "km",
                "Gender", "female", "DistanceLimit", "50", "MaxAge", "90", "Latitude", "55", "Longitude", "155").toString();
    }

    @Test
    public void theOnlineSwitchTellsTheServerAndAnOfflineUserIsNotFound() throws Exception {
        String me = signedIn("Ona", "female", dob(30), 55, 155);
        // Pat is 0.01° away, about 1.1 km, so only Ona's online state can keep her out of his
        // results.
        String other = otherUser("Pat", "male", dob(30), 55.01, 155);
        MainActivity main = start(MainActivity.class, null);
        CompoundButton offline = (CompoundButton) open(main, 1).findViewById(R.id.switchOffline);
        assertFalse(offline.isChecked());
        offline.setChecked(true);
        // The default given to getBoolean is the opposite of the awaited value, so the wait ends
        // only once the switch's handler has stored "online" with the new value.
        waitFor(() -> !prefs.getBoolean("online", true));
        assertFalse(nearPat(other).contains("\"CustomerId\":\"" + me + "\""));
        offline.setChecked(false);
        waitFor(() -> prefs.getBoolean("online", false));
        assertTrue(nearPat(other).contains("\"CustomerId\":\"" + me + "\""));
    }

    @Test
    public void milesAreUsedByTheDistanceTextsAndNotificationsAreKept() throws Exception {
        // Rae is 0.1° north, about 11.1 km or 6.9 miles, shown as "7 miles".
        signedIn("Quin", "male", dob(30), 60, 160);
        otherUser("Rae", "female", dob(30), 60.1, 160);
        moveDeviceTo(60, 160);
        MainActivity main = start(MainActivity.class, null);
        View settings = open(main, 2);
        assertEquals("Km", text(settings, R.id.txtv_meter));
        settings.findViewById(R.id.btn_meter).performClick();
        assertEquals("Mi", text(settings, R.id.txtv_meter));
        CompoundButton notifications = (CompoundButton) settings.findViewById(R.id.switchNotification);
        assertTrue(notifications.isChecked());
        notifications.setChecked(false);
        assertEquals("Notification Off", ShadowToast.getTextOfLatestToast());

        settings = open(main, 2);
        assertEquals("Mi", text(settings, R.id.txtv_meter));
        assertFalse(((CompoundButton) settings.findViewById(R.id.switchNotification)).isChecked());
        View prefsScreen = open(main, 1);
        // The bar's maximum follows the unit, 100 with km and 82 with miles, while the kept
        // progress of 50 is now read as miles.
        assertEquals(82, ((SeekBar) prefsScreen.findViewById(R.id.seekDistance)).getMax());
        assertEquals("50 miles", text(prefsScreen, R.id.txtvDistance));
        open(main, 0);
        assertEquals("Rae 7 miles Away", markerTitles(main));

        open(main, 2).findViewById(R.id.btn_Kilometer).performClick();
        // Switching back is stored in prefs as lowercase "km" under DistanceType.
        assertEquals("km", prefs.getString("DistanceType", ""));
    }

    @Test
    public void privacyPolicyTermsAndHelpShowTheirText() throws Exception {
        signedIn("Vic", "male", dob(30), 62, 162);
        MainActivity main = start(MainActivity.class, null);
        open(main, 2).findViewById(R.id.txtv_privacyPolicy).performClick();
        // started(main, X) gives the Intent main started for that activity class, and starting it
        // shows the matching string resource.
        Privacy_Policy policy = start(Privacy_Policy.class, started(main, Privacy_Policy.class));
        assertEquals(app.getString(R.string.privacy_policy), text(policy.getWindow().getDecorView(), R.id.txtv_pageText));
        // The settings fragment is still shown behind the policy, so the terms link is clicked
        // without reopening it.
        shown(main).getView().findViewById(R.id.txtv_terms_ofService).performClick();
        TermsOfService terms = start(TermsOfService.class, started(main, TermsOfService.class));
        assertEquals(app.getString(R.string.terms_of_service), text(terms.getWindow().getDecorView(), R.id.txtv_pageText));

        ListView help = (ListView) open(main, 4).findViewById(R.id.listv_help);
        assertEquals(12, help.getAdapter().getCount());
        View last = help.getAdapter().getView(11, null, help);
        // The expected title keeps its trailing space.
        assertEquals("Can I unblock someone? ", text(last, R.id.txtv_title));
        assertEquals("Yes, in the same setting as block or report you can unblock as well.", text(last, R.id.txtv_content));
    }

    @Test
    public void blockedUsersAreListedAndUnblockRemovesThem() throws Exception {
        String me = signedIn("Sam", "female", dob(30), 65, 165);
        // Both blocks are made on the server before the app starts, so the list must come from
        // server state.
        for (String name : new String[]{"Tom", "Uma"})
            call("http://www.app-server.example/Customer/BlockUnblock", "CustomerIdBy", me, "CustomerIdTo",
                    otherUser(name, "male", dob(30), 65, 165), "IsBlock", "1");
        MainActivity main = start(MainActivity.class, null);
        open(main, 2).findViewById(R.id.txtv_blockedUsers).performClick();
        BlockedUsers blocked = start(BlockedUsers.class, started(main, BlockedUsers.class));
        ListView list = (ListView) blocked.findViewById(R.id.listv_blockList);
        // getChildCount counts rows that have been laid out, so this waits for the list to load
        // and lay out both rows.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Tom", text(list.getChildAt(0), R.id.txtv_blockedName));
        assertEquals("Uma", text(list.getChildAt(1), R.id.txtv_blockedName));
        list.getChildAt(0).findViewById(R.id.btnUnblock).performClick();
        waitFor(() -> "User unblocked successfully.".equals(ShadowToast.getTextOfLatestToast()) && list.getChildCount() == 1);
        assertEquals("Uma", text(list.getChildAt(0), R.id.txtv_blockedName));
        // The server's own block list confirms that the unblock was sent, not just that the row
        // was removed.
        JSONArray left = call("http://www.app-server.example/Customer/GetBlockList", "CustomerId", me).getJSONArray("Message");
        assertEquals(1, left.length());
        assertEquals("Uma", left.getJSONObject(0).getString("CustomerNameTo"));

        list.getChildAt(0).findViewById(R.id.btnUnblock).performClick();
        // A second toast marks that the last unblock has finished, so reopening the screen finds
        // no one blocked and shows its empty-state text.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        shown(main).getView().findViewById(R.id.txtv_blockedUsers).performClick();
        blocked = start(BlockedUsers.class, started(main, BlockedUsers.class));
        View none = blocked.findViewById(R.id.txtv_noUserBlocked);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
    }
}
