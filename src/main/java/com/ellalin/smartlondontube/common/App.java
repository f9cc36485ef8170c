/*
 * Keeps process-wide app state in one Application subclass: the current and previous day-of-week
 * codes, the day-mode flag, references to the main activities, and the selected stations. The
 * static station fields are shared by every caller without going through an instance. The route
 * list and the database helper are both created lazily on first request and then reused for the
 * life of the process.
 */
package com.ellalin.smartlondontube.common;

import android.app.Application;
import android.database.Cursor;

import com.ellalin.smartlondontube.FavoriteActivity;
import com.ellalin.smartlondontube.MainActivity;
import com.ellalin.smartlondontube.MyMenuActivity;
import com.ellalin.smartlondontube.TripSelectActivity;
import com.ellalin.smartlondontube.item.RouteItem;
import com.ellalin.smartlondontube.item.StationItem;

import java.util.ArrayList;

public class App extends Application {

    private static App sInstance;
    private DbHelper mDBHelper;
    private ArrayList<RouteItem> mRouteItemList;
    public static int systemBarHeight = 0;
    private int yesterdayDayOfWeek;

    public MyMenuActivity myMenuActivity;
    public MainActivity mainActivity;
    public FavoriteActivity favoriteActivity;
    public TripSelectActivity tripSelectActivity;

    /**
     * Static, so one from, to and current station are shared across all activities.
     */
    public static StationItem sStationFrom, sStationTo, sStation;
    public boolean isFirstStationClick = true;

    private int mDayOfWeek;

    private boolean mDayMode;


    /**
     * Returns the static sInstance field as it stands when called.
     */
    public static App get()
    {
        return sInstance;
    }

    public int getYesterdayDayOfWeek(){
        return yesterdayDayOfWeek;
    }

    public void setYesterdayDayOfWeek(int dw){
        yesterdayDayOfWeek = dw;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.mDayOfWeek = dayOfWeek;
    }

    public int getDayOfWeek() {
        return this.mDayOfWeek;
    }

    public void setDayMode(boolean mDayMode) {
        this.mDayMode = mDayMode;
    }

    public boolean isDayMode() {
        return mDayMode;
    }

    /**
     * Built only on the first call; later calls return the same cached list, so an empty result is
     * also cached and never reloaded.
     */
    public ArrayList<RouteItem> getRouteItemList()
    {
        if(mRouteItemList == null) {
            mRouteItemList = new ArrayList<>();
            // Reads route_id, route_text_color, route_color and route_short_name from each row,
            // keeping the order of the query.
            Cursor cursor = getDBHelper().getColorOrderedRouteListCursor();
            while (cursor.moveToNext()){
                String routeId = cursor.getString(cursor.getColumnIndex("route_id"));
                String textColor = cursor.getString(cursor.getColumnIndex("route_text_color"));
                String routeColor = cursor.getString(cursor.getColumnIndex("route_color"));
                String shortName = cursor.getString(cursor.getColumnIndex("route_short_name"));
                RouteItem routeItem = new RouteItem();
                routeItem.route_id = routeId;
                routeItem.route_text_color = textColor;
                routeItem.route_color = routeColor;
                routeItem.route_short_name = shortName;
                mRouteItemList.add(routeItem);
            }
            // Closed once all rows are copied, so the cached list does not depend on the cursor.
            cursor.close();
        }
        return mRouteItemList;
    }

    public DbHelper getDBHelper() {
        // Uses the application context so the helper does not hold onto an activity.
        if(mDBHelper == null)
            mDBHelper = DbHelper.getInstance(getApplicationContext());

        return mDBHelper;
    }

}
