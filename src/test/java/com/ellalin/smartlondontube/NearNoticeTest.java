/*
 * Covers three screens reached from the main screen's top bar: nearby stations with their map
 * markers, line status notices, and one notice's detail list. Helpers turn views into strings
 * (list rows, map markers, expandable groups) so each assertion compares one ordered list. The
 * device position comes from setLocation before start and from fix while the near screen runs,
 * with each fix first advancing the main looper ten minutes. Line status comes from
 * servers.trackerNet and is set before the notice screen is opened or returned to.
 */
package com.ellalin.smartlondontube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellalin.smartlondontube.common.App;
import com.ellalin.smartlondontube.item.ServiceItem;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 13-15: near stations, line status and notice detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NearNoticeTest extends AppTestBase {

    /**
     * Discards activity starts queued during app start, then builds the main screen from the start
     * intent.
     */
    MainActivity startMain() throws InterruptedException {
        Intent start = startApp();
        shadowOf(app).clearNextStartedActivities();
        return Robolectric.buildActivity(MainActivity.class, start).setup().get();
    }

    /** Taps a top-bar button and returns the request the main screen makes. */
    static ShadowActivity.IntentForResult tap(final MainActivity main, int button) throws InterruptedException {
        // tap waits on the activity's for-result queue, which only startActivityForResult fills.
        main.findViewById(button).performClick();
        idleUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** A device fix through Android's LocationManager (at most one per 10 minutes). */
    void fix(double lat, double lon) {
        // Advancing the looper ten minutes first lets consecutive fixes through the rate limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // Wall time and elapsed-realtime are both set to now so the fix reads as current.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Robolectric's LocationManager shadow delivers this fix to the registered listeners.
        shadowOf((LocationManager) app.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    /** Each row as "name|badge...|distance". */
    static List<String> rows(NearStationActivity near) {
        ListView list = near.findViewById(R.id.near_station_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Views are built through the adapter rather than read from attached children, so rows
            // beyond the visible area are included too.
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder text = new StringBuilder(((TextView) row.findViewById(R.id.near_item_name)).getText());
            ViewGroup badges = row.findViewById(R.id.near_item_line_layout);
            for (int j = 0; j < badges.getChildCount(); j++)
                text.append('|').append(((TextView) badges.getChildAt(j)).getText());
            rows.add(text.append('|').append(((TextView) row.findViewById(R.id.item_near_distance)).getText()).toString());
        }
        return rows;
    }

    /**
     * Returns the map only if getMapAsync calls back before returning; otherwise the array slot
     * stays null.
     */
    static GoogleMap map(NearStationActivity near) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) near.getSupportFragmentManager().findFragmentById(R.id.near_station_map))
                .getMapAsync(m -> map[0] = m);
        return map[0];
    }

    /** "title@lat,lon" of each marker; the current position has no title. */
    static List<String> markers(GoogleMap map) {
        List<String> out = new ArrayList<>();
        // Markers are read in the order they were added; the first is the device position, whose
        // missing title prints as "null".
        for (Marker m : map.markers)
            out.add(m.getTitle() + "@" + m.getPosition().latitude + "," + m.getPosition().longitude);
        return out;
    }

    @Test
    public void nearStationListsMarksAndOpensTheChosenStation() throws Exception {
        // The same point is set before start and given again as a fix; it lies at Warren Street,
        // so that row's distance prints 0m.
        setLocation(51.5247, -0.1384);
        MainActivity main = startMain();
        ShadowActivity.IntentForResult request = tap(main, R.id.main_top_bar_near);
        // Code 14 marks the near-station request; the station screen later opened by main uses
        // code 11.
        assertEquals(14, request.requestCode);
        NearStationActivity near = Robolectric.buildActivity(NearStationActivity.class, request.intent).setup().get();
        fix(51.5247, -0.1384);
        // With Warren Street at 0 m, only stations within 600 m appear, nearest first: Euston at
        // 507 m, then Goodge Street at 533 m.
        assertEquals(Arrays.asList("Warren Street|V|N|0m", "Euston|V|507m", "Goodge Street|N|533m"), rows(near));
        GoogleMap map = map(near);
        assertEquals(Arrays.asList("null@51.5247,-0.1384", "Warren Street@51.5247,-0.1384",
                "Euston@51.5282,-0.1337", "Goodge Street@51.5205,-0.1347"), markers(map));

        // A station's info window shows its name, the current position has none; a tap opens Street View.
        Marker euston = map.markers.get(2);
        // Euston is markers index 2, after the position marker and Warren Street.
        euston.showInfoWindow();
        assertEquals("Euston", ((TextView) euston.infoWindow.findViewById(R.id.mapBalloonStationName)).getText());
        map.markers.get(0).showInfoWindow();
        // The position marker has no title, so showInfoWindow leaves its infoWindow null.
        assertNull(map.markers.get(0).infoWindow);
        map.clickInfoWindow(euston);
        Intent street = shadowOf(near).getNextStartedActivity();
        assertEquals(StreetViewActivity.class.getName(), street.getComponent().getClassName());
        // The Street View intent carries the clicked marker's coordinates, compared within 1e-9.
        assertEquals(51.5282, street.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(-0.1337, street.getDoubleExtra("lon", 0), 1e-9);

        // A row closes the screen with its station; the main screen opens that station's screen.
        ListView list = near.findViewById(R.id.near_station_list);
        // Position 0 is Warren Street, the nearest row.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(near.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(near).getResultCode());
        // Results are not routed between activities here, so the near screen's result is handed to
        // main by hand, with null data.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult station = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(StationActivity.class.getName(), station.intent.getComponent().getClassName());
        assertEquals(11, station.requestCode);
        StationActivity screen = Robolectric.buildActivity(StationActivity.class, station.intent).setup().get();
        assertEquals("Warren Street", ((TextView) screen.findViewById(R.id.station_txt_station)).getText().toString());
        assertEquals("Zone 1", ((TextView) screen.findViewById(R.id.text_zone)).getText().toString());
        // Warren Street's two line badges, V and N, come back joined by a comma.
        assertEquals("V,N", App.sStation.getLineArrToString());
    }

    @Test
    public void nearListTakes600mElse1000mNearestFirstAndFollowsTheDevice() throws Exception {
        setLocation(51.5152, -0.1415);
        startApp();
        // Built without an intent, since this test does not go through the main screen.
        NearStationActivity near = Robolectric.buildActivity(NearStationActivity.class).setup().get();
        // Tottenham Court Road (~730 m) and Green Park (~950 m) are left out while one is within 600 m.
        fix(51.5152, -0.1415);
        assertEquals(Arrays.asList("Oxford Circus|V|0m", "Bond Street|J|559m"), rows(near));
        // None within 600 m: those within 1000 m, nearest first (the database holds Westminster first).
        fix(51.5000, -0.1380);
        assertEquals(Arrays.asList("Green Park|V|J|816m", "Westminster|J|881m"), rows(near));
        // Markers follow the new position; 51.5000 prints as 51.5 and -0.1380 as -0.138, since
        // Java's double-to-string drops trailing zeros.
        assertEquals(Arrays.asList("null@51.5,-0.138", "Green Park@51.5067,-0.1428", "Westminster@51.501,-0.1254"),
                markers(map(near)));
    }

    /** Each group as "name|status|colour|arrow shown|expanded". */
    static List<String> groups(ExpandableListView list) {
        // Each group view is built through the adapter; the name colour prints as ARGB hex, for
        // example ff0098d4 for Victoria, while expansion is read from the list.
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            View v = adapter.getGroupView(g, false, null, list);
            TextView name = v.findViewById(R.id.item_notice_name);
            out.add(name.getText() + "|" + ((TextView) v.findViewById(R.id.item_notice_status)).getText() + "|"
                    + Integer.toHexString(name.getCurrentTextColor()) + "|"
                    + (v.findViewById(R.id.arrowImg).getVisibility() == View.VISIBLE) + "|" + list.isGroupExpanded(g));
        }
        return out;
    }

    @Test
    public void noticeListsEveryLineInItsColourAndExpandsOnlyDetails() throws Exception {
        // Victoria gets a status with detail text, Central one with empty detail; the asserts read
        // the other lines as Good Service.
        servers.trackerNet.setStatus("Victoria", "Minor Delays", "Signal failure at Oxford Circus.");
        servers.trackerNet.setStatus("Central", "Part Closure", "");
        MainActivity main = startMain();
        ShadowActivity.IntentForResult request = tap(main, R.id.main_top_bar_alert);
        assertEquals(NoticeActivity.class.getName(), request.intent.getComponent().getClassName());
        ActivityController<NoticeActivity> notice = Robolectric.buildActivity(NoticeActivity.class, request.intent).setup();
        final ExpandableListView list = notice.get().findViewById(R.id.list_notice);
        // The adapter is set only once status has been read, so the test waits for it.
        idleUntil(() -> list.getExpandableListAdapter() != null);
        // A tap on each group: only one with details opens, and shows them.
        for (int g = 0; g < 11; g++) {
            // Flat positions shift as groups open, so each group's position is recomputed just
            // before its tap.
            int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
            list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        }
        // Of 11 groups only Victoria ends expanded; Central shows its arrow but stays closed with
        // empty detail.
        List<String> groups = groups(list);
        assertEquals(11, groups.size());
        assertEquals("Bakerloo|Good Service|ff212121|false|false", groups.get(0));
        assertEquals("Central|Part Closure|ff212121|true|false", groups.get(1));
        assertEquals("Jubilee|Good Service|ffa0a5a9|false|false", groups.get(5));
        assertEquals("Northern|Good Service|ff000000|false|false", groups.get(7));
        assertEquals("Victoria|Minor Delays|ff0098d4|true|true", groups.get(9));
        View child = list.getExpandableListAdapter().getChildView(9, 0, true, null, list);
        assertEquals("Signal failure at Oxford Circus.", ((TextView) child.findViewById(R.id.text_notice_child)).getText().toString());

        // Back on the screen the status is read again, each line once.
        servers.trackerNet.setStatus("Victoria", "Good Service", "");
        // The first adapter is kept so the wait below can tell when a new one replaces it.
        final ExpandableListAdapter first = list.getExpandableListAdapter();
        // Stop then restart runs the screen through onRestart and onResume, as on return from
        // another screen.
        notice.pause().stop().restart().start().resume();
        idleUntil(() -> list.getExpandableListAdapter() != first);
        groups = groups(list);
        assertEquals(11, groups.size());
        // With no detail now, Victoria's arrow hides and the group stays closed.
        assertEquals("Victoria|Good Service|ff0098d4|false|false", groups.get(9));
    }

    @Test
    public void noticeDetailListsTheSectionsOfItsHtml() {
        ServiceItem item = new ServiceItem();
        item.text = "<div class=\"x\"><span class=\"TitleDelay\">Delays</span><br>Minor delays [1].</div>"
                + "<div class=\"plannedWorkDetail\"><span class=\"TitlePlannedWork\">Planned work</span><br>Closed Sunday.<br><br></div>";
        // The extra travels as Android hands it between screens, through a Parcel.
        Intent intent = new Intent(app, NoticeDetailActivity.class).putExtra("serviceItem", item);
        // Writing and reading the intent through a Parcel makes ServiceItem go through its parcel
        // code rather than travelling as an in-memory extra.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        // The class loader is set so the extras can unmarshal ServiceItem.
        intent.setExtrasClassLoader(ServiceItem.class.getClassLoader());
        parcel.recycle();
        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, intent).setup().get();
        ListView list = detail.findViewById(R.id.notice_detail_listview);
        // The HTML splits into two sections, each starting at a title span; text before the first
        // span is dropped.
        assertEquals(2, list.getAdapter().getCount());
        // The first section runs up to the next title span, so it ends with the closing div and
        // the next div's opening tag; the marker [1] becomes an img of noti_1.png.
        assertEquals("<span class=\"TitleDelay\">Delays</span><br>Minor delays "
                + "<img src=\"file:///android_res/drawable/noti_1.png\"/>.</div><div class=\"plannedWorkDetail\">",
                list.getAdapter().getItem(0));
        assertEquals("<span class=\"TitlePlannedWork\">Planned work</span><br>Closed Sunday.<br><br></div>",
                list.getAdapter().getItem(1));
    }
}
