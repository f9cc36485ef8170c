/*
 * Tests the station search screen: typing filters stations, an empty field lists recently picked
 * stations, and a pick returns to the main screen, which centres the map on that station and opens
 * its station screen. Rows are read as "name|badge|badge" strings from the list's attached
 * children. The field main must be set by startMain before openSearch or pick, since both act on
 * it; pick feeds the search screen's own intent back to main as the result.
 */
package com.ellalin.smartlondontube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ellalin.smartlondontube.common.App;
import com.ellalin.smartlondontube.common.DbHelper;
import com.ellalin.smartlondontube.common.WritableDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 11: the search screen, its station history and the map move it leads to. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchTest extends AppTestBase {
    ActivityController<MainActivity> main;

    /** Opens the search screen from the main screen's top bar, as the user does. */
    SearchActivity openSearch() throws InterruptedException {
        // Cycles the main screen through pause and resume before the top-bar tap, as when the user
        // comes back to it.
        main.pause().resume();
        main.get().findViewById(R.id.main_top_bar_search).performClick();
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        idle();
        return search;
    }

    /** Each row as "name|badge|badge". */
    static List<String> rows(SearchActivity search) {
        // Only attached children are read, so rows are those laid out at the screen size fixed by
        // @Config.
        ListView list = search.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            StringBuilder text = new StringBuilder();
            for (int j = 0; j < row.getChildCount(); j++)
                text.append(j == 0 ? "" : "|").append(((TextView) row.getChildAt(j)).getText());
            rows.add(text.toString());
        }
        return rows;
    }

    static void type(SearchActivity search, String text, List<String> expected) throws InterruptedException {
        ((EditText) search.findViewById(R.id.search_edit)).setText(text);
        // The filter may update the list after setText, so the test waits for the rows to match
        // instead of asserting once.
        idleUntil(() -> rows(search).equals(expected));
    }

    /** Taps a row, then hands the result to the main screen as Android does. */
    void pick(SearchActivity search, int position) {
        ListView list = search.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // Results are not routed between activities here, so the search screen's intent is passed
        // as the request, with null data.
        shadowOf(main.get()).receiveResult(search.getIntent(), Activity.RESULT_OK, null);
    }

    void startMain() throws InterruptedException {
        Intent start = startApp();
        shadowOf(app).clearNextStartedActivities();
        main = Robolectric.buildActivity(MainActivity.class, start).setup();
    }

    @Test
    public void typedPickOpensStationOnMapAndHistoryListsIt() throws Exception {
        startMain();
        SearchActivity search = openSearch();
        type(search, "King's", Arrays.asList("King's Cross St. Pancras|V"));
        assertEquals("Stations", ((TextView) search.findViewById(R.id.search_txt_list_header)).getText());
        pick(search, 0);
        // Clears the station-screen start queued by the first pick so the second pick's start is
        // read next.
        shadowOf(app).clearNextStartedActivities();

        search = openSearch();
        type(search, "warren", Arrays.asList("Warren Street|V|N"));
        pick(search, 0);
        // The map puts Warren Street at the middle, a third down, and the station screen opens.
        assertEquals("Warren Street", App.sStation.getName());
        Intent station = shadowOf(app).getNextStartedActivity();
        assertEquals(StationActivity.class.getName(), station.getComponent().getClassName());
        MainActivity activity = main.get();
        // In the image matrix, m[0] and m[4] are the x and y scales and m[2] and m[5] the
        // translations, so crd times scale plus translation gives the station's screen position.
        float[] m = new float[9];
        activity.mTouchImageView.getImageMatrix().getValues(m);
        Point crd = App.sStation.getCrd();
        // The station must sit at half the view's width and at the height sent as stationPointH,
        // each within 1 pixel.
        assertEquals(activity.mTouchImageView.mViewPort.width() / 2, crd.x * m[0] + m[2], 1);
        assertEquals(station.getIntExtra("stationPointH", -1), crd.y * m[4] + m[5], 1);

        // The empty field lists the history, newest first; a pick from it opens that station.
        search = openSearch();
        // History lists the newest pick first.
        assertEquals(Arrays.asList("Warren Street|V|N", "King's Cross St. Pancras|V"), rows(search));
        pick(search, 1);
        assertEquals("King's Cross St. Pancras", App.sStation.getName());
        assertEquals(StationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Picking from history moves King's Cross back to the top.
        assertEquals(Arrays.asList("King's Cross St. Pancras|V", "Warren Street|V|N"), rows(openSearch()));
    }

    @Test
    public void historyKeepsFiveNewestMovesRepeatToTopAndStaysPickable() throws Exception {
        startMain();
        DbHelper db = DbHelper.getInstance(app);
        WritableDbHelper history = WritableDbHelper.getInstance(app);
        String[] ids = {"HBY", "KXX", "EUS", "WST", "OXC", "GPK"};
        // More picks than the database has station rows, so history row ids pass every station's.
        for (int i = 0; i < 24; i++)
            history.insertHistoryStation(db.getStationByCrd(db.getCrdByStationId(ids[i % 6], true), true));
        // After 24 picks that cycle the six ids four times, GPK is newest; repeating EUS moves
        // Euston to the top and five are kept, so HBY drops out.
        history.insertHistoryStation(db.getStationByCrd(db.getCrdByStationId("EUS", true), true));
        assertEquals(Arrays.asList("Euston|V", "Green Park|V|J", "Oxford Circus|V", "Warren Street|V|N", "King's Cross St. Pancras|V"), rows(openSearch()));

        // Row 2 is Oxford Circus; picking from history still yields the right station although
        // history row ids are larger than any station's.
        pick(openSearch(), 2);
        assertEquals("Oxford Circus", App.sStation.getName());
    }
}
