package com.ellalin.smartlondontube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ellalin.smartlondontube.common.App;
import com.ellalin.smartlondontube.common.WritableDbHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 9 and 10: the journeys from From to To, and one journey in detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class JourneyTest extends AppTestBase {

    /** From and To chosen as StationActivity hands them on; extra is empty, or {time, mode} as a history re-plan passes. */
    private TripSelectActivity open(String from, String to, int... extra) throws Exception {
        openMainScreen();
        App.sStationFrom = station(from);
        App.sStationTo = station(to);
        Intent intent = new Intent(app, TripSelectActivity.class).putExtra("stationToTrip", true);
        if (extra.length > 0) intent.putExtra("tripTime", extra[0]).putExtra("tripMode", extra[1]);
        TripSelectActivity a = Robolectric.buildActivity(TripSelectActivity.class, intent).setup().get();
        ListView list = a.findViewById(android.R.id.list);
        idleUntil(() -> list.getAdapter() != null);
        idle();
        return a;
    }

    /** The chosen stations are static; TripSelectActivity clears them when it is destroyed. */
    @After
    public void clearStations() {
        App.sStationFrom = App.sStationTo = null;
    }

    /** Opens the list, then searches again through the time picker. */
    private TripSelectActivity search(String from, String to, int hour, int minute, boolean arriveBy) throws Exception {
        TripSelectActivity a = open(from, to);
        a.findViewById(R.id.trip_select_btn_time).performClick();
        if (arriveBy) a.findViewById(R.id.time_picker_layout_checkbox_end).performClick();
        TimePicker picker = a.findViewById(R.id.time_picker);
        picker.setHour(hour);
        picker.setMinute(minute);
        ListView list = a.findViewById(android.R.id.list);
        ListAdapter before = list.getAdapter();
        String shownBefore = shown(list);
        a.findViewById(R.id.time_picker_btn_ok).performClick();
        // Laid out while the search runs, the list still shows the journeys found before.
        layOut(list);
        assertEquals(shownBefore, shown(list));
        idleUntil(() -> list.getAdapter() != before);
        idle();
        return a;
    }

    /** Taps the journey row and opens TripActivity with the intent the slide-out starts. */
    private TripActivity detail(TripSelectActivity a, int row) throws Exception {
        ListView list = a.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(row), row, 0);
        Intent[] trip = new Intent[1];
        idleUntil(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(TripActivity.class.getName())) trip[0] = i;
            return trip[0] != null;
        });
        TripActivity t = Robolectric.buildActivity(TripActivity.class, trip[0]).setup().get();
        idle();
        return t;
    }

    /** A layout pass of v at its size, as when it asks for one. */
    private static void layOut(View v) {
        v.requestLayout();
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }

    private static void tapAndWait(TripActivity t, int id) throws Exception {
        t.findViewById(id).performClick();
        layOut(t.findViewById(R.id.trip_expanded_list));
        idleUntil(() -> t.findViewById(R.id.trip_select_layout_progress).getVisibility() == View.GONE);
        idle();
    }

    /** The visible texts under v, in screen order, one space apart. */
    private static String shown(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            sb.append(shown(((ViewGroup) v).getChildAt(i)));
        return sb.toString().replaceAll("\\s+", " ");
    }

    private static String row(TripSelectActivity a, int row) {
        return shown(((ListView) a.findViewById(android.R.id.list)).getChildAt(row));
    }

    private static boolean marked(TripSelectActivity a, int row, int id) {
        return ((ListView) a.findViewById(android.R.id.list)).getChildAt(row).findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String legs(TripActivity t) {
        return shown((View) t.findViewById(R.id.trip_txt_time).getParent()) + "/ " + shown(t.findViewById(R.id.trip_expanded_list));
    }

    @Test
    public void journeysListedAtPickedTimeWithBestMarkedFavouriteAndHistory() throws Exception {
        TripSelectActivity a = search("OXC", "WLO", 10, 0, false);
        assertEquals(2, ((ListView) a.findViewById(android.R.id.list)).getCount());
        // Each journey keeps the departure of its own first train.
        assertEquals("10:07 – 10:20 13 min 1 changes 9 stops V N ", row(a, 0));
        assertEquals("10:08 – 10:21 13 min 1 changes 5 stops V J ", row(a, 1));
        assertTrue(marked(a, 0, R.id.item_trip_select_min_check) && marked(a, 1, R.id.item_trip_select_min_check));
        assertTrue(marked(a, 0, R.id.item_trip_select_trans_check) && marked(a, 1, R.id.item_trip_select_trans_check));
        assertFalse(marked(a, 0, R.id.item_trip_select_stops_check));
        assertTrue(marked(a, 1, R.id.item_trip_select_stops_check));

        WritableDbHelper user = WritableDbHelper.getInstance(app);
        assertEquals("OXC WLO", user.getTripList(false).get(0).getFromId() + " " + user.getTripList(false).get(0).getToId());
        a.findViewById(R.id.trip_select_favorite).performClick();
        assertTrue(user.isTrip(true, "OXC", "WLO"));
        assertEquals(36000, user.getTripList(true).get(0).getTime());
        a.findViewById(R.id.trip_select_favorite).performClick();
        assertFalse(user.isTrip(true, "OXC", "WLO"));
    }

    @Test
    public void arriveBySearchListsTheLatestJourneyAndOpensIt() throws Exception {
        // Both trains start where they are boarded: the Jubilee at Southwark, the Northern at Waterloo.
        TripSelectActivity a = search("SWK", "EMB", 10, 0, true);
        assertEquals("9:49 – 9:59 10 min 1 changes 4 stops J N ", row(a, 0));
        TripActivity t = detail(a, 0);
        assertEquals("10 min 1 changes 4 stops / 09:49 J Southwark 1 min 0 stops 09:50 J Waterloo Change to N Northbound "
                + "Get off at the back of the train 09:57 N Waterloo 2 min 0 stops 09:59 N Embankment ", legs(t));
        // The map rides both lines: no walk is drawn, and the from and to pins are there.
        assertEquals(2, t.mMap.polylines.size());
        assertEquals(5, t.mMap.markers.size());
        // Earlier gives the trip arriving just before this one.
        tapAndWait(t, R.id.trip_btn_prev);
        assertTrue(legs(t), legs(t).startsWith("10 min 1 changes 4 stops / 09:39 J Southwark"));
        // Later gives the trip arriving next.
        tapAndWait(t, R.id.trip_btn_next);
        assertTrue(legs(t), legs(t).startsWith("10 min 1 changes 4 stops / 09:49 J Southwark"));
    }

    @Test
    public void arriveByOneLineJourneyHasNeighboursToo() throws Exception {
        // The whole ride is one run of stops on one train, and the search keeps its patterns.
        TripActivity t = detail(open("OXC", "GPK", 36000, 1), 0);
        assertTrue(legs(t), legs(t).startsWith("2 min 0 changes 2 stops / 09:48 V Oxford Circus"));
        tapAndWait(t, R.id.trip_btn_next);
        assertTrue(legs(t), legs(t).startsWith("2 min 0 changes 2 stops / 09:58 V Oxford Circus"));
    }

    @Test
    public void journeyDetailShowsLegsStopsChangeMapAndNeighbours() throws Exception {
        TripActivity t = detail(search("GST", "BDS", 10, 0, false), 0);
        assertEquals("23 min 1 changes 10 stops / 10:03 N Goodge Street 7 min 4 stops 10:10 N Waterloo Change to J Northbound "
                + "10:20 J Waterloo 6 min 2 stops 10:26 J Bond Street ", legs(t));
        // A tap on the boarding row opens the ride to its stops.
        View board = ((ViewGroup) t.findViewById(R.id.trip_expanded_list)).getChildAt(0);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            board.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
        idle();
        assertTrue(legs(t), legs(t).contains("Goodge Street Tottenham Court Road Leicester Square Charing Cross Embankment 10:10 N Waterloo"));

        t.findViewById(R.id.trip_map).performClick();
        assertEquals(View.VISIBLE, t.mMapFragment.getView().getVisibility());
        assertEquals(View.VISIBLE, t.findViewById(R.id.trip_list).getVisibility());
        GoogleMap map = t.mMap;
        assertEquals(8, map.polylines.size());
        assertEquals(11, map.markers.size());
        // The camera fits the route (Goodge Street north, Westminster south, Bond Street west, Waterloo east),
        // close enough to show the stops.
        assertEquals((51.5205 + 51.5010) / 2, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals((-0.1494 - 0.1143) / 2, map.getCameraPosition().target.longitude, 1e-9);
        assertTrue(map.getCameraPosition().zoom > 13);
        for (Marker marker : map.markers) assertTrue(marker.visible);

        tapAndWait(t, R.id.trip_btn_next);
        assertTrue(legs(t), legs(t).contains("/ 10:13 N Goodge Street"));
        tapAndWait(t, R.id.trip_btn_prev);
        assertTrue(legs(t), legs(t).contains("/ 10:03 N Goodge Street"));
    }

    @Test
    public void timesAreThoseOfTheTrainsRiddenAndTheDoorForTheChange() throws Exception {
        // Green Park is where this Victoria train ends: it still leaves Oxford Circus two minutes before.
        assertEquals("10:08 – 10:10 2 min 0 changes 2 stops V ", row(search("OXC", "GPK", 10, 0, false), 0));
        // Southwark is where the Jubilee train ends: it leaves Waterloo at 10:21, not at its arrival.
        TripActivity t = detail(search("EMB", "SWK", 10, 0, false), 0);
        assertEquals("14 min 1 changes 4 stops / 10:08 N Embankment 2 min 0 stops 10:10 N Waterloo Change to J Southbound "
                + "Get off at the front of the train 10:21 J Waterloo 2 min 0 stops 10:23 J Southwark ", legs(t));
    }

    @Test
    public void arriveByTellsApartTrainsLeavingTwoStationsAtOnce() throws Exception {
        // Into Bond Street, one Jubilee train leaves Baker Street as the other leaves Green Park.
        assertEquals("9:54 – 9:56 2 min 0 changes 2 stops J ", row(open("BST", "BDS", 36000, 1), 0));
    }

    @Test
    public void earlierOnTheDaysFirstTrainKeepsIt() throws Exception {
        TripActivity t = detail(open("OXC", "GPK", 0, 0), 0);
        tapAndWait(t, R.id.trip_btn_prev);
        assertTrue(legs(t), legs(t).startsWith("2 min 0 changes 2 stops / 00:08 V Oxford Circus"));
    }

    @Test
    public void arriveByJustAfterMidnightFindsTheLastTrains() throws Exception {
        TripSelectActivity a = open("OXC", "GPK", 600, 1);
        assertEquals("23:58 – 24:00 2 min 0 changes 2 stops V ", row(a, 0));
    }

    @Test
    public void noJourneyShowsTheEmptyViewAndKeepsNoHistory() throws Exception {
        // At 23:50 Highbury & Islington has no Northern line train left to change to.
        TripSelectActivity a = open("HBY", "GST", 85800, 0);
        assertEquals(0, ((ListView) a.findViewById(android.R.id.list)).getCount());
        assertEquals(View.VISIBLE, a.findViewById(android.R.id.empty).getVisibility());
        assertTrue(WritableDbHelper.getInstance(app).getTripList(false).isEmpty());
    }
}
