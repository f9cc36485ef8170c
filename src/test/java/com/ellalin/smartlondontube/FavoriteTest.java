/*
 * Exercises the favourites screen end to end. Stations and trips are inserted straight into the
 * writable database, the screen is opened from the main screen's top-bar button, and rows are read
 * back as the user sees them. Helpers drive real touch gestures for drag reordering and the
 * delete-mode confirmation dialog. The screen is then destroyed and reopened to show that order,
 * deletions and the last tab persist. A final tap on a row checks what each tab hands on: a
 * station result to MainActivity, or a trip intent to TripSelectActivity.
 */
package com.ellalin.smartlondontube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellalin.smartlondontube.common.App;
import com.ellalin.smartlondontube.common.WritableDbHelper;
import com.ellalin.smartlondontube.item.FavoriteTripItem;
import com.woxthebox.draglistview.DragListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 12: the favourites screen, its two tabs and the order they keep. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FavoriteTest extends AppTestBase {
    /**
     * Both fields are filled by startMain, which every test calls before inserting favourites or
     * opening the screen.
     */
    ActivityController<MainActivity> main;
    WritableDbHelper user;

    void startMain() throws InterruptedException {
        main = openMainScreen();
        user = WritableDbHelper.getInstance(app);
    }

    ActivityController<FavoriteActivity> openFavorites() throws InterruptedException {
        main.pause().resume();
        main.get().findViewById(R.id.main_top_bar_favorite).performClick();
        // The tap is handled asynchronously, so the next started activity is polled for rather
        // than read at once.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Robolectric only records the intent; the favourites screen is built from it by hand, so
        // its extras reach onCreate.
        ActivityController<FavoriteActivity> favorites = Robolectric.buildActivity(FavoriteActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle();
        return favorites;
    }

    static RecyclerView list(FavoriteActivity favorites, int tab) {
        // Each tab page's root view is a DragListView; the rows live in its inner RecyclerView,
        // which is what adapter positions refer to.
        return ((DragListView) favorites.mPagerAdapter.getPage(tab).getView()).getRecyclerView();
    }

    /** Each row's shown texts joined by "|". */
    static List<String> rows(RecyclerView list) {
        // Idling first lets pending layout finish, so findViewHolderForAdapterPosition has a
        // holder for every row.
        idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            rows.add(texts(list.findViewHolderForAdapterPosition(i).itemView));
        return rows;
    }

    static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        if (!(view instanceof ViewGroup)) return "";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            // Hidden children contribute nothing, and empty parts add no separator, so a row reads
            // like "Warren Street|V|N" with only visible texts.
            String part = child.getVisibility() == View.VISIBLE ? texts(child) : "";
            if (!part.isEmpty()) text.append(text.length() == 0 ? "" : "|").append(part);
        }
        return text.toString();
    }

    /** Drags a row by its move handle onto another row, as a finger does. */
    static void drag(RecyclerView list, int from, int to, int handleId) {
        // The touches go to the DragListView parent, which handles the drag, so all coordinates
        // are made relative to it.
        View dragList = (View) list.getParent();
        View handle = list.findViewHolderForAdapterPosition(from).itemView.findViewById(handleId);
        int[] origin = new int[2], at = new int[2];
        dragList.getLocationInWindow(origin);
        handle.getLocationInWindow(at);
        float x = at[0] - origin[0] + handle.getWidth() / 2f, y = at[1] - origin[1] + handle.getHeight() / 2f;
        // The end point is (to - from) handle heights away plus a quarter height more. For
        // example, moving 0 to 2 with a 48-pixel handle ends 108 pixels lower, and a negative
        // distance drags upward.
        float endY = y + (to - from) * handle.getHeight() + handle.getHeight() / 4f;
        long t = SystemClock.uptimeMillis();
        dragList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 20 ms apart, each followed by an idle, let the drag library follow the finger
        // and swap rows step by step.
        for (int i = 1; i <= 10; i++) {
            dragList.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + (endY - y) * i / 10, 0));
            idle();
        }
        dragList.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, endY, 0));
        idle();
    }

    /** Turns delete mode on, taps a row's delete button and confirms the dialog. */
    static void delete(FavoriteActivity favorites, RecyclerView list, int position, int deleteId) {
        // The option button turns on delete mode, which is what makes the per-row delete buttons
        // tappable.
        favorites.findViewById(R.id.favorite_btn_option).performClick();
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(deleteId).performClick();
        // The test reads favorite_layout_bg visible before OK and gone after it as the
        // confirmation opening and closing.
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.favorite_layout_bg).getVisibility());
        favorites.findViewById(R.id.dialog_del_btn_ok).performClick();
        assertEquals(View.GONE, favorites.findViewById(R.id.favorite_layout_bg).getVisibility());
    }

    @Test
    public void stationTabReordersDeletesAndOpensStation() throws Exception {
        startMain();
        for (String id : new String[]{"KXX", "WST", "WLO"}) user.insertFavoriteStation(station(id));
        ActivityController<FavoriteActivity> favorites = openFavorites();
        RecyclerView list = list(favorites.get(), 0);
        // The stations were inserted as KXX, WST, WLO, and the list shows them in the reverse
        // order.
        assertEquals(Arrays.asList("Waterloo|N|J", "Warren Street|V|N", "King's Cross St. Pancras|V"), rows(list));

        drag(list, 0, 2, R.id.item_favorite_station_img_move);
        assertEquals(Arrays.asList("Warren Street|V|N", "King's Cross St. Pancras|V", "Waterloo|N|J"), rows(list));
        delete(favorites.get(), list, 0, R.id.item_favorite_station_btn_del);
        assertEquals(Arrays.asList("King's Cross St. Pancras|V", "Waterloo|N|J"), rows(list));
        // Destroying and reopening shows that the new order and the deletion were written to the
        // database, not only held by the adapter.
        favorites.pause().stop().destroy();

        favorites = openFavorites();
        list = list(favorites.get(), 0);
        assertEquals(Arrays.asList("King's Cross St. Pancras|V", "Waterloo|N|J"), rows(list));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(favorites.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(favorites.get()).getResultCode());
        // The result is delivered to MainActivity by hand; it then sets the chosen station and
        // starts StationActivity.
        shadowOf(main.get()).receiveResult(favorites.getIntent(), Activity.RESULT_OK, null);
        assertEquals("Waterloo", App.sStation.getName());
        assertEquals(StationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tripTabReordersDeletesOpensJourneySearchAndIsRemembered() throws Exception {
        startMain();
        user.insertTrip(true, station("EUS"), station("WLO"), 480, FavoriteTripItem.MODE_DEPARTURE);
        user.insertTrip(true, station("KXX"), station("BST"), 1020, FavoriteTripItem.MODE_ARRIVAL);
        user.insertTrip(true, station("OXC"), station("SWK"), -1, FavoriteTripItem.MODE_DEPARTURE);
        ActivityController<FavoriteActivity> favorites = openFavorites();
        // The trip tab is chosen here so the reopened screen can be checked for remembering it.
        favorites.get().mTabLayout.getTabAt(1).performClick();
        idle();
        RecyclerView list = list(favorites.get(), 1);
        assertEquals(Arrays.asList("Oxford Circus|→|Southwark", "King's Cross St. Pancras|→|Baker Street", "Euston|→|Waterloo"), rows(list));

        drag(list, 2, 0, R.id.item_favorite_trip_img_move);
        assertEquals(Arrays.asList("Euston|→|Waterloo", "Oxford Circus|→|Southwark", "King's Cross St. Pancras|→|Baker Street"), rows(list));
        delete(favorites.get(), list, 1, R.id.item_favorite_trip_btn_del);
        favorites.pause().stop().destroy();

        // The trip tab comes back, in the dragged order, and a tap plans that trip.
        favorites = openFavorites();
        assertEquals(1, favorites.get().mViewPager.getCurrentItem());
        list = list(favorites.get(), 1);
        assertEquals(Arrays.asList("Euston|→|Waterloo", "King's Cross St. Pancras|→|Baker Street"), rows(list));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent trip = shadowOf(app).getNextStartedActivity();
        assertEquals(TripSelectActivity.class.getName(), trip.getComponent().getClassName());
        // The second remaining row is the King's Cross to Baker Street trip, so its stored 1020
        // and arrival mode must reach TripSelectActivity unchanged.
        assertEquals(1020, trip.getIntExtra("tripTime", 0));
        assertEquals(FavoriteTripItem.MODE_ARRIVAL, trip.getIntExtra("tripMode", 0));
        assertEquals("King's Cross St. Pancras", App.sStationFrom.getName());
        assertEquals("Baker Street", App.sStationTo.getName());
    }
}
