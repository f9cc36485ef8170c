/*
 * Checks the bundled SQLite asset and the queries made on it. The first start must copy the asset
 * into the app's database folder and record its name and version in the default preferences.
 * Lookups on the installed copy must then find the right station by map point. Every test goes
 * through startApp first, so the copy has finished before any DbHelper query runs.
 */
package com.ellalin.smartlondontube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.diegocarloslima.byakugallery.lib.TouchImageView;
import com.ellalin.smartlondontube.common.DbHelper;
import com.ellalin.smartlondontube.item.StationItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The bundled database: installed by the start, and read by the map's nearest-station rules. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest extends AppTestBase {

    @Test
    public void startInstallsDatabaseOnce() throws Exception {
        startApp();
        File db = app.getDatabasePath("London_161130_040.sqlite");
        // A byte length equal to the asset under target/assets shows the whole file was copied.
        assertEquals(new File("target/assets/London_161130_040.sqlite").length(), db.length());
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("London_161130_040.sqlite", pref.getString("dbName", null));
        assertEquals(40, pref.getInt("dbVersion", 0));

        // Version 40 is stored: the next start does not copy the asset again.
        assertTrue(db.delete());
        // Deleting the file while the preferences still hold version 40 separates the two signals
        // for a second start.
        startApp();
        // The file staying absent shows the install decision reads the stored version, not the
        // file on disk.
        assertTrue(!db.exists());
    }

    @Test
    public void mainOpensAtNearestStationsMapPoint() throws Exception {
        setLocation(51.5150, -0.1420); // by Oxford Circus, map point (750, 900)
        MainActivity main = Robolectric.buildActivity(MainActivity.class, startApp()).setup().get();
        idle();
        TouchImageView map = (TouchImageView) main.findViewById(R.id.main_subway_map);
        float[] m = new float[9];
        map.getImageMatrix().getValues(m);
        // In the image matrix, m[0] scales x and m[2] translates it, so map point 750 lands at
        // 750*m[0]+m[2]. Matching half the viewport width within one pixel means the map is
        // centred on that station; y does the same with m[4] and m[5].
        assertEquals(map.mViewPort.width() / 2, 750 * m[0] + m[2], 1);
        assertEquals(map.mViewPort.height() / 2, 900 * m[4] + m[5], 1);
    }

    @Test
    public void nearStationOnlyWithinRange() throws Exception {
        startApp();
        DbHelper helper = DbHelper.getInstance(app);
        // The query point is offset by 10 on each axis from the station at (750, 900). It is found
        // with a range of 400 but not with a range of 10, where an empty item comes back.
        StationItem found = helper.getNearStation(760, 910, 400, true);
        assertEquals(750, found.getCrd().x);
        assertEquals(900, found.getCrd().y);
        assertTrue(helper.getNearStation(760, 910, 10, true).isEmpty());
    }
}
