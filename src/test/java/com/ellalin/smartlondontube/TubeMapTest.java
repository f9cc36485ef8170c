/*
 * Tests the map screen: a tap opens the nearest station, plus the top bar, the From/To bar and the
 * rate dialog. It also holds the helpers that StationScreenTest reuses: the station points,
 * resetApp, openMap, tapMap and startedClass. tapMap turns an image point into screen coordinates
 * through the map's image matrix and sends a short down/up pair. It then idles until the tap is
 * confirmed and returns the station screen intent, checked against request code 11. Tests share
 * the controller field and the App station statics, so each test starts from resetApp.
 */
package com.ellalin.smartlondontube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.diegocarloslima.byakugallery.lib.TouchImageView;
import com.ellalin.smartlondontube.common.App;
import com.ellalin.smartlondontube.fragment.RateDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;


/** Job 3, the tube map: a tap opens the nearest station, the top bar, the From/To bar, the rate dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TubeMapTest extends AppTestBase {
    // Map points (day_x, day_y) of the SQL's stations.
    static final int[] OXC = {750, 900}, GPK = {750, 1150}, HBY = {1750, 150};

    ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        resetApp();
    }

    /** The sandbox keeps statics between tests: no station is chosen at the start. */
    static void resetApp() {
        // A chained assignment clears all three statics at once.
        App.sStation = App.sStationFrom = App.sStationTo = null;
    }

    /** Starts the app as the launcher does, located at (lat, lon), and opens the map screen. */
    static ActivityController<MainActivity> openMap(AppTestBase test, double lat, double lon) throws InterruptedException {
        // The location is set before the app starts, so the map can use it at launch.
        test.setLocation(lat, lon);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, test.startApp()).setup();
        idle();
        // Consumes that start so later lookups see only what the tests trigger.
        shadowOf(c.get()).getNextStartedActivityForResult(); // IntroActivity's start of this screen
        return c;
    }

    /** Taps the map at image point (x, y); returns the station screen intent it started, or null. */
    static Intent tapMap(MainActivity main, int x, int y) {
        TouchImageView map = main.findViewById(R.id.main_subway_map);
        float[] p = {x, y};
        // mapPoints applies the image matrix (screen = image × scale + translation), so image
        // points stay valid however the map is placed.
        map.getImageMatrix().mapPoints(p);
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        // Down and up 50 ms apart count as a single tap; the tap is confirmed only after the
        // double-tap timeout, which the idles let pass.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
        idle(); // tap confirm, blink, then the top bar slides away and the screen opens
        idle();
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        if (next == null) return null;
        // 11 is the request code the map uses to start the station screen.
        assertEquals(11, next.requestCode);
        return next.intent;
    }

    static Class<?> startedClass(Activity a) throws ClassNotFoundException {
        return Class.forName(shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapOnStationOpensItsScreen() throws Exception {
        controller = openMap(this, 51.5152, -0.1415);
        // A tap 20 image px off each axis still finds Oxford Circus.
        Intent station = tapMap(controller.get(), OXC[0] + 20, OXC[1] - 20);
        assertEquals(StationActivity.class.getName(), station.getComponent().getClassName());
        assertEquals("Oxford Circus", App.sStation.getName());
    }

    /** The search range is 400 screen px: 266 image px at this screen's scale 1.5. */
    @Test
    public void tapFindsStationWithin400ScreenPixels() throws Exception {
        controller = openMap(this, 51.5460, -0.1040);
        // At scale 1.5, 275 image px is 412.5 screen px, beyond 400, so there is no station and no
        // screen.
        assertNull(tapMap(controller.get(), HBY[0], HBY[1] + 275));
        assertNull(App.sStation);
        // 260 image px is 390 screen px, inside the range.
        assertTrue(tapMap(controller.get(), HBY[0], HBY[1] + 260) != null);
        assertEquals("Highbury & Islington", App.sStation.getName());
    }

    @Test
    public void topBarOpensItsScreens() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, startApp()).setup();
        MainActivity main = controller.get();
        // Consumes the intro's start; this test never calls openMap.
        shadowOf(main).getNextStartedActivity();
        idle();
        int[] buttons = {R.id.main_top_bar_search, R.id.main_top_bar_favorite, R.id.main_top_bar_alert,
                R.id.main_top_bar_my, R.id.main_top_bar_near};
        Class<?>[] screens = {SearchActivity.class, FavoriteActivity.class, NoticeActivity.class,
                MyMenuActivity.class, NearStationActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // The Near button first asks for location permission with request code 2. Only the
            // click after the grant opens the screen.
            if (buttons[i] == R.id.main_top_bar_near) {
                main.findViewById(buttons[i]).performClick();
                idle();
                // Only the permission request starts, not the screen.
                assertNull(shadowOf(main).getNextStartedActivity().getComponent());
                assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode);
                shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            main.findViewById(buttons[i]).performClick();
            idle();
            assertEquals(screens[i], startedClass(main));
            // Pause and resume bring the map back to the front before the next button.
            controller.pause().resume();
        }
    }

    @Test
    public void chosenFromShowsInBarAndCancelClearsIt() throws Exception {
        controller = openMap(this, 51.5152, -0.1415);
        MainActivity main = controller.get();
        Intent intent = tapMap(main, OXC[0], OXC[1]);
        StationActivity station = Robolectric.buildActivity(StationActivity.class, intent).setup().get();
        station.findViewById(R.id.station_btn_from).performClick();
        idle();
        assertTrue(station.isFinishing());
        controller.pause();
        // The request intent is the one tapMap returned, so the result answers that start.
        shadowOf(main).receiveResult(intent, shadowOf(station).getResultCode(), shadowOf(station).getResultIntent());
        controller.resume();

        View bar = main.findViewById(R.id.main_selected_layout);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Oxford Circus", ((TextView) main.findViewById(R.id.main_selected_txt)).getText().toString());
        // Cancel hides the bar and also clears the stored From station.
        main.findViewById(R.id.main_btn_selected_cancel).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        assertNull(App.sStationFrom);
    }

    @Test
    public void seventhVisitShowsRateDialog() throws Exception {
        // With six visits stored, the next start is the seventh.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("visitCnt", 6).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, startApp()).setup().get();
        idle();
        // The dialog is found on the platform fragment manager under the tag "dialog".
        RateDialogFragment dialog = (RateDialogFragment) main.getFragmentManager().findFragmentByTag("dialog");
        assertTrue(dialog.getDialog().isShowing());
    }
}
