/*
 * Drives the station screen under Robolectric: a tap on the map picks a station and starts
 * StationActivity, then each test presses its buttons or switches its three ViewPager tabs. setUp
 * clears the static App station fields, pins local time to noon and opens the map at a fixed
 * location, and restoreZone undoes the zone change afterwards. The helpers build on one another:
 * open turns a map tap into a running station screen, choose presses From or To and hands the
 * screen's result back to the map, and page and notices select a tab and wait for its fragment.
 * The main and stationController fields and the App statics are shared state, so every test starts
 * from resetApp.
 */
package com.ellalin.smartlondontube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ellalin.smartlondontube.common.App;
import com.ellalin.smartlondontube.common.WritableDbHelper;
import com.ellalin.smartlondontube.fragment.MapFragment;
import com.ellalin.smartlondontube.item.ServiceItem;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Jobs 4 to 7 and 19: the station screen opened by a tap on the map, its buttons and its three tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StationScreenTest extends AppTestBase {
    /**
     * The map screen from openMap; choose pauses and resumes it around each delivered result.
     */
    ActivityController<MainActivity> main;
    /**
     * Set by each call to open; only the timetable test drives its lifecycle directly.
     */
    ActivityController<StationActivity> stationController;
    /**
     * The JVM default zone before setUp replaced it; restoreZone puts it back so later tests don't
     * run at a fake noon.
     */
    TimeZone zone;

    /** Local time is set to 12:00 now, so the next departures are known. */
    @Before
    public void setUp() throws Exception {
        // Statics outlive a test in the sandbox, so a From or To chosen earlier would otherwise
        // change what the buttons do.
        TubeMapTest.resetApp();
        zone = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        // The offset is noon minus the UTC time of day, which makes local time 12:00 at this
        // instant. At 09:30 UTC, now % 86400000 is 34200000, so the offset is +9000000 ms (2.5 h).
        // At 15:00 UTC it is -3 h. The offset always stays within ±12 h, so the int cast cannot
        // overflow.
        TimeZone.setDefault(new SimpleTimeZone((int) (43200000L - now % 86400000L), "noon"));
        // The same location TubeMapTest uses for its Oxford Circus taps.
        main = TubeMapTest.openMap(this, 51.5152, -0.1415);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * point is an image point such as TubeMapTest.OXC; setup runs the screen through create, start
     * and resume, and idle lets its posted work finish.
     */
    StationActivity open(int[] point) {
        stationController = Robolectric.buildActivity(StationActivity.class,
                TubeMapTest.tapMap(main.get(), point[0], point[1])).setup();
        idle();
        return stationController.get();
    }

    /** Presses From or To; when the screen closes, hands its result back to the map. */
    void choose(StationActivity station, int button) {
        station.findViewById(button).performClick();
        idle();
        // From and To close the station screen with a result instead of starting another screen.
        assertTrue(station.isFinishing());
        // Pausing before the result and resuming after it mirrors a screen coming back to the
        // front, so the map handles the result before it resumes.
        main.pause();
        shadowOf(main.get()).receiveResult(new Intent(main.get(), StationActivity.class),
                shadowOf(station).getResultCode(), shadowOf(station).getResultIntent());
        main.resume();
    }

    /**
     * Reads from the whole window, so ids of any fragment or tab can be used.
     */
    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * id must name a TextView under root, or the cast fails.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    <T extends Fragment> T page(StationActivity station, int position, Class<T> type) {
        ((ViewPager) station.findViewById(R.id.station_viewpager)).setCurrentItem(position);
        // Lets the pager create and attach the selected page's fragment before the fragments are
        // searched.
        idle();
        // The pager also keeps neighbouring pages alive, so the fragment is matched by class, not
        // by position.
        for (Fragment f : station.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        // A missing page fails the test here rather than with a null pointer later.
        throw new AssertionError(type + " not shown");
    }

    @Test
    public void screenShowsNameZoneAndFavouriteStar() {
        StationActivity station = open(TubeMapTest.OXC);
        assertEquals("Oxford Circus", text(station, R.id.station_txt_station));
        assertEquals("Zone 1", text(station, R.id.text_zone));
        // The star writes through the writable helper, so its state is read back from the database
        // rather than from the button.
        WritableDbHelper db = WritableDbHelper.getInstance(app);
        station.findViewById(R.id.station_btn_favorite).performClick();
        assertTrue(db.isFavoriteStation("OXC"));
        // A second press removes the favourite, so the star toggles.
        station.findViewById(R.id.station_btn_favorite).performClick();
        assertFalse(db.isFavoriteStation("OXC"));
    }

    @Test
    public void fromThenToOpensJourneySearch() {
        // From alone returns to the map, which then shows the selected bar.
        choose(open(TubeMapTest.OXC), R.id.station_btn_from);
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.main_selected_layout).getVisibility());
        StationActivity station = open(TubeMapTest.GPK);
        station.findViewById(R.id.station_btn_to).performClick();
        // With From already set, To starts the journey search from the station screen itself, not
        // through the map.
        Intent trip = shadowOf(station).getNextStartedActivity();
        assertEquals(TripSelectActivity.class.getName(), trip.getComponent().getClassName());
        assertTrue(trip.getBooleanExtra("stationToTrip", false));
        // Both ends are held in App statics for the journey search to read.
        assertEquals("Oxford Circus", App.sStationFrom.getName());
        assertEquals("Green Park", App.sStationTo.getName());
        assertTrue(station.isFinishing());
    }

    /** From and To on the same station open no journey: the earlier end is dropped. */
    @Test
    public void sameStationTwiceKeepsOnlyTheLastEnd() {
        choose(open(TubeMapTest.OXC), R.id.station_btn_from);
        StationActivity station = open(TubeMapTest.OXC);
        choose(station, R.id.station_btn_to);
        // The map reads the "data" extra; 0 is the default, so 1 proves the extra was set.
        assertEquals(1, shadowOf(station).getResultIntent().getIntExtra("data", 0));
        assertNull(App.sStationFrom);
        // The map's bar now shows the end that remains.
        assertEquals("Oxford Circus", text(main.get(), R.id.main_selected_txt));
    }

    @Test
    public void timetableButtonOpensTimetableAndBackCloses() {
        StationActivity station = open(TubeMapTest.OXC);
        station.findViewById(R.id.station_btn_timetable).performClick();
        assertEquals(TimeTableActivity.class.getName(), shadowOf(station).getNextStartedActivity().getComponent().getClassName());
        // Pausing and resuming the station screen stands in for a return from the timetable before
        // back is pressed.
        stationController.pause().resume();
        station.onBackPressed();
        idle();
        assertTrue(station.isFinishing());
    }

    /** Victoria at Oxford Circus: southbound at :x8 to Green Park, northbound at :x7 to Highbury. */
    @Test
    public void arrivalsShowNextTwoDeparturesEachWay() throws Exception {
        StationActivity station = open(TubeMapTest.OXC);
        final View tab = station.findViewById(R.id.layout_progress);
        // The progress layout hides when the arrivals load ends; asserting earlier would race the
        // background fetch.
        idleUntil(() -> tab.getVisibility() == View.GONE);
        View south = station.findViewById(R.id.arrivals_widget_S), north = station.findViewById(R.id.arrivals_widget_N);
        assertEquals("Green Park", text(station, R.id.arrivals_txt_S_terminus));
        // At noon, :x8 departures give 12:08 and 12:18.
        assertEquals("12:08 Green Park 12:18 Green Park", rows(south));
        assertEquals("Highbury & Islington", text(station, R.id.arrivals_txt_N_terminus));
        assertEquals("12:07 Highbury & Islington 12:17 Highbury & Islington", rows(north));
    }

    /**
     * Both direction widgets reuse the _S_ ids inside, so scoping the lookup to a widget reads
     * that widget's rows, north included.
     */
    static String rows(View widget) {
        return text(widget, R.id.arrivals_txt_S_1_time) + " " + text(widget, R.id.arrivals_txt_S_1_name) + " "
                + text(widget, R.id.arrivals_txt_S_2_time) + " " + text(widget, R.id.arrivals_txt_S_2_name);
    }

    /** Green Park opens on Victoria, whose southbound trains end there; Jubilee runs both ways. */
    @Test
    public void tappingAnotherBadgeSwitchesLine() throws Exception {
        StationActivity station = open(TubeMapTest.GPK);
        final View progress = station.findViewById(R.id.layout_progress);
        idleUntil(() -> progress.getVisibility() == View.GONE);
        // Southbound Victoria trains end at Green Park, so the southbound section stays hidden.
        assertEquals(View.GONE, station.findViewById(R.id.arrivals_layout_S).getVisibility());
        // The north widget is read through its inner _S_ ids, as rows does.
        assertEquals("12:05 Highbury & Islington", text(station.findViewById(R.id.arrivals_widget_N), R.id.arrivals_txt_S_1_time)
                + " " + text(station.findViewById(R.id.arrivals_widget_N), R.id.arrivals_txt_S_1_name));
        ((android.view.ViewGroup) station.findViewById(R.id.arrivals_layout_lines)).getChildAt(1).performClick();
        // Clicking a badge starts a new load, so the test waits on the same progress layout again.
        idleUntil(() -> progress.getVisibility() == View.GONE);
        // The shared station record switches to the chosen line's route code.
        assertEquals("J", App.sStation.getRoute());
        assertEquals(View.VISIBLE, station.findViewById(R.id.arrivals_layout_S).getVisibility());
        assertEquals("Southwark", text(station, R.id.arrivals_txt_S_terminus));
        assertEquals("Baker Street", text(station, R.id.arrivals_txt_N_terminus));
    }

    @Test
    public void mapTabShowsEntrancesAndOpensStreetView() {
        StationActivity station = open(TubeMapTest.OXC);
        // A one-slot array lets the callback store the map, because an anonymous class can only
        // capture effectively final locals.
        final GoogleMap[] map = new GoogleMap[1];
        // The assertions read map[0] at once, so they rely on getMapAsync calling back before it
        // returns.
        page(station, 1, MapFragment.class).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // Five markers in all; the first is the station itself.
        assertEquals(5, map[0].markers.size());
        assertEquals("Oxford Circus", map[0].markers.get(0).getTitle());
        Marker entrance = map[0].markers.get(1);
        assertEquals("Oxford Circus(Oxford Street north side, east of Regent Street)", entrance.getTitle());

        // The info window built by the adapter shows the entrance's title.
        assertEquals(entrance.getTitle(), text(map[0].infoWindowAdapter.getInfoWindow(entrance), R.id.mapBalloonStationName));
        // Clicking the info window starts Street View for that entrance.
        map[0].clickInfoWindow(entrance);
        Intent intent = shadowOf(station).getNextStartedActivity();
        // The Street View screen is built from the intent the click produced.
        Activity streetView = Robolectric.buildActivity(StreetViewActivity.class, intent).setup().get();
        final StreetViewPanorama[] panorama = new StreetViewPanorama[1];
        ((SupportStreetViewPanoramaFragment) ((StreetViewActivity) streetView).getSupportFragmentManager()
                .findFragmentById(R.id.near_station_streetviewpanorama)).getStreetViewPanoramaAsync(p -> panorama[0] = p);
        // LatLng equality compares exact doubles, so the position must match to the last digit.
        assertEquals(new LatLng(51.5155, -0.1413), panorama[0].position);
        streetView.findViewById(R.id.trip_btn_back).performClick();
        assertTrue(streetView.isFinishing());
    }

    @Test
    public void noticeTabShowsStatusOfStationLines() throws Exception {
        // The fake TrackerNet server reports both lines, but only one group is expected on Oxford
        // Circus's tab.
        servers.trackerNet.setStatus("Victoria", "Minor Delays", "Signal failure at Brixton");
        servers.trackerNet.setStatus("Jubilee", "Part Closure", "No service");
        ExpandableListView list = notices(open(TubeMapTest.OXC));
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        ServiceItem item = (ServiceItem) list.getExpandableListAdapter().getGroup(0);
        assertEquals("Victoria Minor Delays Signal failure at Brixton", item.name + " " + item.getStatus() + " " + item.text);
    }

    @Test
    public void noticeTabShowsEmptyTextWithoutStatus() throws Exception {
        // The server goes away, the proxy setting stays: the fetch fails locally.
        String port = System.getProperty("http.proxyPort");
        // After stop, the proxy properties are set again from the port read beforehand, so the
        // fetch goes to a local port where nothing listens.
        servers.stop();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        StationActivity station = open(TubeMapTest.OXC);
        notices(station);
        // A failed fetch shows the empty text instead of a list.
        assertEquals(View.VISIBLE, station.findViewById(R.id.text_empty).getVisibility());
    }

    /**
     * Selects the third tab (position 2) and waits until its own progress view hides, which marks
     * the end of the notice load.
     */
    ExpandableListView notices(final StationActivity station) throws InterruptedException {
        final View progress = page(station, 2, com.ellalin.smartlondontube.fragment.NoticeFragment.class)
                .getView().findViewById(R.id.fragment_notice_progress);
        idleUntil(() -> progress.getVisibility() == View.GONE);
        return station.findViewById(R.id.notice_list);
    }
}
