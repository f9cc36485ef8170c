/*
 * Drives the my-menu screen and the settings screen against the writable user database. Tests seed
 * trips with insertTrip, open the menu through the main screen's top-bar button, and read list
 * rows back as "departure>arrival" strings, so each assertion compares a whole ordered list. The
 * fields main and user are filled by startMain, which must run before openMyMenu because
 * openMyMenu resumes and clicks on main. The last test works on the database alone and keeps its
 * own local helper.
 */
package com.ellalin.smartlondontube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellalin.smartlondontube.common.App;
import com.ellalin.smartlondontube.common.WritableDbHelper;
import com.ellalin.smartlondontube.item.FavoriteTripItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 16 and 17: my menu's trip history, and the map mode setting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyMenuSettingTest extends AppTestBase {
    /**
     * Main screen controller set by startMain; openMyMenu cycles it before each tap, and the
     * map-mode test resumes it to see the stored mode take effect.
     */
    ActivityController<MainActivity> main;
    WritableDbHelper user;

    void startMain() throws InterruptedException {
        main = openMainScreen();
        // Taken only after openMainScreen returns, so tests seed trips and check favourites
        // through it.
        user = WritableDbHelper.getInstance(app);
    }

    MyMenuActivity openMyMenu() throws InterruptedException {
        // Cycles the main screen through pause and resume before the top-bar tap, as when the user
        // comes back to it.
        main.pause().resume();
        main.get().findViewById(R.id.main_top_bar_my).performClick();
        // Waits until the tap has queued a start intent; peek leaves it in place so the next line
        // can take it.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Robolectric does not launch a started activity by itself, so the menu is built and set
        // up from the captured intent.
        MyMenuActivity menu = Robolectric.buildActivity(MyMenuActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        return menu;
    }

    static List<String> rows(ListView list) {
        idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.item_history_trip_txt_departure)).getText() + ">"
                    + ((TextView) row.findViewById(R.id.item_history_trip_txt_arrival)).getText());
        }
        return rows;
    }

    @Test
    public void historyReplansDeletesStarsAndLeadsToSettingsAndMail() throws Exception {
        startMain();
        user.insertTrip(false, station("EUS"), station("WLO"), 480, FavoriteTripItem.MODE_DEPARTURE);
        user.insertTrip(false, station("KXX"), station("BST"), 1020, FavoriteTripItem.MODE_ARRIVAL);
        user.insertTrip(false, station("OXC"), station("SWK"), -1, FavoriteTripItem.MODE_DEPARTURE);
        MyMenuActivity menu = openMyMenu();
        ListView list = menu.findViewById(android.R.id.list);
        // Rows come newest first: the last inserted trip, Oxford Circus to Southwark, heads the
        // list and the first inserted ends it.
        assertEquals(Arrays.asList("Oxford Circus>Southwark", "King's Cross St. Pancras>Baker Street", "Euston>Waterloo"), rows(list));

        // The star adds the trip to the favourites and takes it out again.
        View star = list.getChildAt(1).findViewById(R.id.item_history_trip_img_favorite);
        // Row 1 is King's Cross to Baker Street; each click flips its favourite state, checked in
        // the database with isTrip(true, ...).
        star.performClick();
        assertTrue(user.isTrip(true, "KXX", "BST"));
        star.performClick();
        assertFalse(user.isTrip(true, "KXX", "BST"));

        // A long press asks first; OK deletes the trip.
        assertTrue(list.getChildAt(0).performLongClick());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.my_menu_layout_dialog).getVisibility());
        // Confirming removes both the row and the history record, leaving the two older trips in
        // their order.
        menu.findViewById(R.id.dialog_del_btn_ok).performClick();
        assertEquals(Arrays.asList("King's Cross St. Pancras>Baker Street", "Euston>Waterloo"), rows(list));
        assertFalse(user.isTrip(false, "OXC", "SWK"));

        menu.findViewById(R.id.my_menu_btn_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The bottom layout sends a SENDTO intent whose data is a mailto address.
        menu.findViewById(R.id.my_menu_layout_bottom).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());

        // A tap plans that trip again.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        // After the delete, position 1 is Euston to Waterloo, stored with time 480, so that value
        // returns as the tripTime extra and the two stations land in App's static fields.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent trip = shadowOf(app).getNextStartedActivity();
        assertEquals(TripSelectActivity.class.getName(), trip.getComponent().getClassName());
        assertEquals(480, trip.getIntExtra("tripTime", 0));
        assertEquals("Euston", App.sStationFrom.getName());
        assertEquals("Waterloo", App.sStationTo.getName());
        // The menu finishes itself once the trip is handed on to trip selection.
        assertTrue(menu.isFinishing());
    }

    @Test
    public void mapModeIsStoredShownAndReloadsTheMainMap() throws Exception {
        startMain();
        MyMenuActivity menu = openMyMenu();
        menu.findViewById(R.id.my_menu_btn_setting).performClick();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TextView mode = setting.findViewById(R.id.setting_txt_mode);
        // With no mapMode preference stored yet the label reads Day.
        assertEquals("Day", mode.getText());

        setting.findViewById(R.id.setting_layout_select_map_mode).performClick();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.setting_action_sheet_bg).getVisibility());
        setting.findViewById(R.id.setting_action_sheet_night_mode).performClick();
        assertEquals("Night", mode.getText());
        // Night is stored as 1 under mapMode in the default shared preferences.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("mapMode", 0));

        // Back on the main screen the map is loaded again, which clears a chosen station.
        App.sStationFrom = station("EUS");
        // A station is set just before, so the effect of the reload on it can be seen after
        // resuming.
        main.pause().resume();
        assertEquals(1, main.get().mMapMode);
        assertEquals(null, App.sStationFrom);
    }

    @Test
    public void tripHistoryKeepsTwentyNewestAndMovesRepeatToTop() throws Exception {
        // Uses startApp rather than startMain because only the database is exercised.
        startApp();
        WritableDbHelper user = WritableDbHelper.getInstance(app);
        String[] ids = {"HBY", "KXX", "EUS", "WST", "OXC", "GPK", "GST", "TCR", "LSQ", "CHX", "EMB", "WLO", "BST", "BDS", "WMS", "SWK"};
        // Adds 21 trips with times 0 to 20; below 16 the pair is ids[i] to ids[i+1], and at i = 16
        // the arrival index is (1 + 17) % 16 = 2, giving HBY to EUS. Trip 2 is EUS to WST.
        for (int i = 0; i < 21; i++)
            user.insertTrip(false, station(ids[i % 16]), station(ids[(i / 16 + i + 1) % 16]), i, 0);
        // Repeating EUS to WST drops its older entry and puts it on top with time 99; trip 0
        // already fell off past 20, so the oldest left is trip 1, KXX to EUS.
        user.insertTrip(false, station("EUS"), station("WST"), 99, 0);
        List<FavoriteTripItem> trips = user.getTripList(false);
        assertEquals(20, trips.size());
        assertEquals("EUSWST99", trips.get(0).getFromId() + trips.get(0).getToId() + trips.get(0).getTime());
        assertEquals("KXXEUS", trips.get(19).getFromId() + trips.get(19).getToId());
    }
}
