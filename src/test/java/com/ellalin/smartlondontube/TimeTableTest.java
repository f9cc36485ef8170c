/*
 * Opens the timetable from the station screen and checks its hour rows, hour index, line badges
 * and day popup. openTimeTable starts the app and can first run raw SQL on the app's database
 * file, named by the "dbName" preference, to shape the data. It then puts the station near a map
 * point into App.sStation, presses the timetable button and builds the screen that button started.
 * Loads happen in background tasks. awaitLoad and reload use the left terminus text as a signal
 * that a load has finished. The last test holds one load back through the AsyncTask executor to
 * check that scrolling during a load keeps the rows shown.
 */
package com.ellalin.smartlondontube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellalin.smartlondontube.common.App;
import com.ellalin.smartlondontube.common.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;

/** Job 8: the station screen's timetable button shows the station's departures by hour. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TimeTableTest extends AppTestBase {

    /** Starts the app, picks the station at a map point as a map tap does and taps its timetable button. */
    private TimeTableActivity openTimeTable(int x, int y, String... sql) throws Exception {
        Intent main = startApp();
        // With no SQL the database is left as it is.
        if (sql.length > 0) {
            // Flags 0 is OPEN_READWRITE; the file is the one named by the "dbName" preference.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(PreferenceManager
                    .getDefaultSharedPreferences(app).getString("dbName", null)).getPath(), null, 0);
            for (String s : sql) db.execSQL(s);
            // Closed before MainActivity starts, so the app opens it afresh and sees the changes.
            db.close();
        }
        Robolectric.buildActivity(MainActivity.class, main).setup();
        idle();
        // Sets the station directly instead of tapping the map, with 400 as the search range.
        App.sStation = DbHelper.getInstance(app).getNearStation(x, y, 400, true);
        // Built without an intent; the screen reads the station from App.sStation.
        StationActivity station = Robolectric.buildActivity(StationActivity.class).setup().get();
        station.findViewById(R.id.station_btn_timetable).performClick();
        Intent next = shadowOf(station).getNextStartedActivity();
        TimeTableActivity activity = Robolectric.buildActivity(TimeTableActivity.class, next).setup().get();
        awaitLoad(activity);
        return activity;
    }

    /** Each load ends by setting the termini: clear them before a reload, then wait for them. */
    private static void awaitLoad(final TimeTableActivity a) throws InterruptedException {
        idleUntil(() -> !text(a, R.id.time_table_destination_left).isEmpty());
        // One more idle flushes work posted after the termini were set, such as list updates.
        idle();
    }

    /**
     * The text is cleared first; otherwise awaitLoad would return at once on the old terminus.
     */
    private static void reload(TimeTableActivity a, View badge) throws InterruptedException {
        ((TextView) a.findViewById(R.id.time_table_destination_left)).setText("");
        badge.performClick();
        awaitLoad(a);
    }

    private static String text(View parent, int id) {
        // Collapsing whitespace lets wrapped or padded cells compare as single-spaced strings.
        return ((TextView) parent.findViewById(id)).getText().toString().replaceAll("\\s+", " ").trim();
    }

    private static String text(TimeTableActivity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The row of the given hour as the list shows it: left minutes | hour | right minutes. */
    private static String row(TimeTableActivity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.time_table_list);
        // A null convertView builds a fresh row for any position, whether or not it is scrolled
        // into view.
        View v = list.getAdapter().getView(position, null, list);
        // trim drops the trailing space when the right column is empty: "02 … | 08 | " becomes "02
        // … | 08 |".
        return (text(v, R.id.item_time_table_txt_left) + " | " + text(v, R.id.item_time_table_hour) + " | " + text(v, R.id.item_time_table_txt_right)).trim();
    }

    private static void touch(View v, int action, float y) {
        // x is fixed at 10; only y matters to the vertical index and list.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static boolean marked(LinearLayout index, int position) {
        // Assumes a ColorDrawable background; the marked entry uses colour B8.
        return ((ColorDrawable) index.getChildAt(position).getBackground()).getColor() == index.getResources().getColor(R.color.B8);
    }

    @Test
    public void timetableButtonShowsDeparturesByHourAndSwitchesLines() throws Exception {
        // Warren Street is served by two lines, Victoria first and Northern second.
        TimeTableActivity a = openTimeTable(850, 600); // Warren Street, Victoria and Northern
        String[] days = a.getResources().getStringArray(R.array.day);
        // Calendar counts Sunday as 1, so (day + 5) % 7 puts Monday at 0 and Sunday at 6.
        // Wednesday, 4, gives 9 % 7 = 2.
        assertEquals(days[(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7], text(a, R.id.time_table_layout_tab));
        assertEquals("Green Park", text(a, R.id.time_table_destination_left));
        assertEquals("Highbury & Islington", text(a, R.id.time_table_destination_right));
        ListView list = (ListView) a.findViewById(R.id.time_table_list);
        // One row per hour, 00 to 23, so row 8 is hour 08.
        assertEquals(24, list.getAdapter().getCount());
        assertEquals("06 16 26 36 46 56 | 08 | 09 19 29 39 49 59", row(a, 8));

        // The hour index: one entry an hour; a touch scrolls the list, scrolling moves the mark.
        LinearLayout index = (LinearLayout) a.findViewById(R.id.timetable_layout_index);
        assertEquals(24, index.getChildCount());
        assertEquals("AM 12", ((TextView) index.getChildAt(0)).getText().toString());
        assertEquals("PM 12", ((TextView) index.getChildAt(12)).getText().toString());
        // Both terms are ints, so the division truncates before the float is stored. A height of
        // 1000 with 16 px padding gives 968 / 24 = 40, not 40.33.
        float unit = (index.getHeight() - 2 * a.getResources().getDimensionPixelOffset(R.dimen.material_1)) / 24;
        // Half-unit offsets aim at the middle of an entry, so rounding keeps the touch inside it;
        // the drag ends on entry 10.
        touch(index, MotionEvent.ACTION_DOWN, unit * 3.5f);
        touch(index, MotionEvent.ACTION_MOVE, unit * 10.5f);
        touch(index, MotionEvent.ACTION_UP, unit * 10.5f);
        idle();
        assertEquals(10, list.getFirstVisiblePosition());
        assertTrue(marked(index, 10));
        // Scrolling the list by code also moves the mark, the other way round from the touch
        // above.
        list.setSelection(5);
        idle();
        assertTrue(marked(index, 5) && !marked(index, 10));

        // Line badges switch the line, and again and again.
        LinearLayout badges = (LinearLayout) a.findViewById(R.id.time_table_layout_bottom);
        // Badge 1 is the Northern line.
        reload(a, badges.getChildAt(1));
        assertEquals("Waterloo", text(a, R.id.time_table_destination_left));
        assertEquals("Warren Street", text(a, R.id.time_table_destination_right));
        // Warren Street is the Northern's terminus: trains ending here do not depart from here.
        assertEquals(24, list.getAdapter().getCount());
        // No departures to the right at this hour; trim leaves the row ending in "|".
        assertEquals("02 12 22 32 42 52 | 08 |", row(a, 8));
        // Switching back and forth checks that each badge press reloads.
        reload(a, badges.getChildAt(0));
        assertEquals("Green Park", text(a, R.id.time_table_destination_left));
        reload(a, badges.getChildAt(1));
        assertEquals("Waterloo", text(a, R.id.time_table_destination_left));
    }

    @Test
    public void dayPopupPicksCalendarDayAndOnlyOtherTerminiAreNamed() throws Exception {
        // Weekday lists as the real data has them: Sunday (1) has no trains; a short trip ends at Warren Street.
        TimeTableActivity a = openTimeTable(750, 900,
                "UPDATE STR_LONDON_DAYS_OF_WEEK_LISTS SET Vals = '234567'",
                "INSERT INTO STR_LONDON_DAYS_OF_WEEK_LISTS VALUES (2, '1')",
                "INSERT INTO PATTERNS VALUES (7, '0;GPK,120;OXC,240;WST', 1)",
                "INSERT INTO STOP_TIMES VALUES ('V', 1, 18000, 7)");
        a.findViewById(R.id.time_table_layout_tab).performClick();
        // The day popup's list, taken from the app's most recent popup window.
        ListView days = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list);
        String[] names = a.getResources().getStringArray(R.array.day);
        // Positions follow the day array order, where Monday is 0.
        for (int position : new int[]{6, 0}) { // Sunday, Monday
            ((TextView) a.findViewById(R.id.time_table_destination_left)).setText("");
            // The view argument can be null; position and id are both the row index.
            days.performItemClick(null, position, position);
            awaitLoad(a);
            assertEquals(names[position], text(a, R.id.time_table_layout_tab));
            // The fragment keeps the picked day in Calendar numbering, not the popup position.
            assertEquals(position == 6 ? Calendar.SUNDAY : Calendar.MONDAY, ((com.ellalin.smartlondontube.fragment.TimeTableFragment)
                    a.getSupportFragmentManager().findFragmentById(R.id.viewpager)).mDayValue);
            boolean trains = position != 6;
            assertEquals(trains, a.findViewById(R.id.time_table_list).getVisibility() == View.VISIBLE);
            // A day without trains shows the empty text in place of the list.
            assertEquals(!trains, a.findViewById(R.id.text_empty).getVisibility() == View.VISIBLE);
        }
        // Oxford Circus at 05: the trip ending at Warren Street names its terminus, the line's termini are not named.
        assertEquals("08 18 28 38 48 58 | 05 | 02 Warren Street 07 17 27 37 47 57", row(a, 5));
    }

    @Test
    public void scrollingWhileAnotherDayLoadsKeepsTheShownRows() throws Exception {
        // Sunday (1) has a single trip, through Oxford Circus at 05:08.
        TimeTableActivity a = openTimeTable(750, 900,
                "UPDATE STR_LONDON_DAYS_OF_WEEK_LISTS SET Vals = '234567'",
                "INSERT INTO STR_LONDON_DAYS_OF_WEEK_LISTS VALUES (2, '1')",
                "INSERT INTO STOP_TIMES VALUES ('V', 2, 18000, 1)");
        a.findViewById(R.id.time_table_layout_tab).performClick();
        ListView days = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list);
        ((TextView) a.findViewById(R.id.time_table_destination_left)).setText("");
        // Monday loads first, so there are rows to scroll before Sunday's load starts.
        days.performItemClick(null, 0, 0); // Monday
        awaitLoad(a);
        ListView list = (ListView) a.findViewById(R.id.time_table_list);
        assertEquals(24, list.getAdapter().getCount());

        // Sunday's load waits in the background while a finger drags the list to earlier hours.
        list.setSelection(10);
        idle();
        ArrayList<Runnable> background = new ArrayList<>();
        // Background tasks are queued here instead of run, so Sunday's load waits until the test
        // runs it.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ((TextView) a.findViewById(R.id.time_table_destination_left)).setText("");
        // Picking Sunday queues its load; the rows on screen are still Monday's.
        days.performItemClick(null, 6, 6);
        touch(list, MotionEvent.ACTION_DOWN, 100);
        touch(list, MotionEvent.ACTION_MOVE, 400);
        touch(list, MotionEvent.ACTION_UP, 400);
        idle();
        // The held load runs now; a second drag follows before its result is awaited.
        background.remove(0).run();
        touch(list, MotionEvent.ACTION_DOWN, 100);
        touch(list, MotionEvent.ACTION_MOVE, 400);
        touch(list, MotionEvent.ACTION_UP, 400);
        awaitLoad(a);
        // After the drags, the list holds only Sunday's single hour row.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("08 | 05 |", row(a, 0));
    }
}
