package com.ellalin.smartlondontube;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.ellalin.smartlondontube.common.DbHelper;
import com.ellalin.smartlondontube.common.LondonDBHelper;
import com.ellalin.smartlondontube.common.WritableDbHelper;
import com.ellalin.smartlondontube.item.StationItem;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;

import servers.StubServers;

/** Shared steps: the stub servers, a device location, and the start through IntroActivity. */
public abstract class AppTestBase {
    protected StubServers servers;
    protected Application app;

    @Before
    public void startServers() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The helpers are process-wide singletons; each test starts with a fresh app folder.
        for (Class<?> helper : new Class<?>[]{DbHelper.class, LondonDBHelper.class, WritableDbHelper.class}) {
            Field field = helper.getDeclaredField("mDBHelper");
            field.setAccessible(true);
            field.set(null, null);
        }
        FirebaseRemoteConfig.getInstance().setDefaults(new HashMap<String, Object>());
        servers = StubServers.start();
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    /** Grants location and sets the device's last known position. */
    protected void setLocation(double lat, double lon) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Runs the main looper and the background tasks until the condition holds (10 s at most). */
    protected static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Starts the app and opens the main screen with the intent IntroActivity hands on. */
    protected ActivityController<MainActivity> openMainScreen() throws InterruptedException {
        Intent start = startApp();
        shadowOf(app).clearNextStartedActivities();
        return Robolectric.buildActivity(MainActivity.class, start).setup();
    }

    /** A station as the map finds it, by its station id. */
    protected StationItem station(String id) {
        DbHelper db = DbHelper.getInstance(app);
        return db.getStationByCrd(db.getCrdByStationId(id, true), true);
    }

    /** Launches IntroActivity as the launcher does and returns the intent it starts MainActivity with. */
    protected Intent startApp() throws InterruptedException {
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
        final IntroActivity activity = intro.get();
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(activity).peekNextStartedActivity()) != null);
        return next[0];
    }
}
