/*
 * Keeps the user's favorite stations, favorite trips, recent trips and recently viewed stations in
 * four SQLite tables created by onCreate. Callers share one instance from getInstance and call its
 * insert, delete and query methods, each of which builds SQL with String.format and runs it on the
 * helper's database. Recent trip and station inserts first remove any row with the same ids, then
 * insert, then trim the oldest row past a limit (20 trips, 5 stations). Every list query orders by
 * the autoincrement _id descending, so the most recently inserted row comes first.
 */
package com.ellalin.smartlondontube.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ellalin.smartlondontube.item.FavoriteItem;
import com.ellalin.smartlondontube.item.FavoriteTripItem;
import com.ellalin.smartlondontube.item.StationItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Helper for the user database of favorite and recent stations and trips.
 */

public class WritableDbHelper extends SQLiteOpenHelper {

    static private final String DB_NAME = "UserDatabase";

    /**
     * Shared instance, built on the first getInstance call and kept for the life of the process.
     */
    static private WritableDbHelper mDBHelper = null;

    /**
     * Only the first call's context is used to build the helper; contexts passed on later calls
     * are ignored.
     */
    static public WritableDbHelper getInstance(Context context) {

        if (mDBHelper == null) {
            // The version comes from Constants.WRITABLE_DB_VER; because onUpgrade does nothing,
            // raising it leaves existing tables and rows as they are.
            mDBHelper = new WritableDbHelper(context, DB_NAME, null, Constants.WRITABLE_DB_VER);
        }

        return mDBHelper;
    }

    /**
     * COLUMN_STATION_ID and HISTORY_STATION_ID are both "station_id", so the favorite and history
     * station tables use the same column name for the id.
     */
    private final String TABLE_FAVORITE_STATION = "FAVORITE_STATION";
    private final String COLUMN_INDEX = "_id";
    private final String FAVORITE_STATION_NAME = "name";
    private final String FAVORITE_STATION_LINE = "line";
    private final String FAVORITE_STATION_FAVORITE_LINE = "favorite_line";

    private final String TABLE_FAVORITE_TRIP = "FAVORITE_TRIP";
    private final String TABLE_HISTORY_TRIP = "HISTORY_TRIP";
    private final String TRIP_FROM = "from_name";
    private final String TRIP_TO = "to_name";
    private final String TRIP_TIME = "time";
    private final String TRIP_MODE = "mode";

    private final String TABLE_HISTORY_STATION = "HISTORY_STATION";
    private final String HISTORY_STATION_ID = "station_id";
    /**
     * These two names are public so callers that read the cursor from getHistoryStationList can
     * look up its columns.
     */
    static public final String HISTORY_STATION_NAME = "station_name";
    static public final String HISTORY_STATION_LINES = "station_lines";

    private final String COLUMN_CRD_X = "crd_x";
    private final String COLUMN_CRD_Y = "crd_y";

    private final String COLUMN_FROM_CRD_X = "from_crd_x";
    private final String COLUMN_FROM_CRD_Y = "from_crd_y";
    private final String COLUMN_TO_CRD_X = "to_crd_x";
    private final String COLUMN_TO_CRD_Y = "to_crd_y";

    private final String COLUMN_STATION_ID = "station_id";
    private final String COLUMN_FROM_STATION_ID = "from_station_id";
    private final String COLUMN_TO_STATION_ID = "to_station_id";

    private Context mContext;

    public WritableDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {

        super(context, name, factory, version);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // In every table _id is AUTOINCREMENT, so a newer row always gets a larger _id; the list
        // and trim queries rely on this to sort by recency.
        String strQuery = String.format("CREATE TABLE %s(%s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, %s TEXT, %s TEXT, %s TEXT)",
                TABLE_FAVORITE_STATION, COLUMN_INDEX, COLUMN_STATION_ID, FAVORITE_STATION_NAME, FAVORITE_STATION_LINE);
        db.execSQL(strQuery);

        strQuery = String.format("CREATE TABLE %s(%s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, %s TEXT, %s TEXT, %s TEXT)",
                TABLE_HISTORY_STATION, COLUMN_INDEX, HISTORY_STATION_ID, HISTORY_STATION_NAME, HISTORY_STATION_LINES);
        db.execSQL(strQuery);

        // Favorite and history trips share one schema, which lets the trip methods switch tables
        // with only the isFavorite flag; time and mode are stored as integers.
        strQuery = String.format("CREATE TABLE %s(%s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s INTEGER)",
                TABLE_FAVORITE_TRIP, COLUMN_INDEX, COLUMN_FROM_STATION_ID, COLUMN_TO_STATION_ID, TRIP_FROM, TRIP_TO, TRIP_TIME, TRIP_MODE);
        db.execSQL(strQuery);

        strQuery = String.format("CREATE TABLE %s(%s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s INTEGER)",
                TABLE_HISTORY_TRIP, COLUMN_INDEX, COLUMN_FROM_STATION_ID, COLUMN_TO_STATION_ID, TRIP_FROM, TRIP_TO, TRIP_TIME, TRIP_MODE);
        db.execSQL(strQuery);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    public void insertFavoriteStation(StationItem item) {

        String strStationName = item.getName();

        // Doubling each single quote keeps the name valid inside a quoted SQL literal, e.g. King's
        // Cross becomes 'King''s Cross'.
        if (strStationName.contains("'")) {
            strStationName = strStationName.replace("'", "''");
        }
        // The line list is stored as the single string that getLineArrToString returns;
        // getFavoriteStationList passes that string back unchanged to FavoriteItem.
        String strQuery = String.format("INSERT INTO %s(%s, %s, %s) VALUES('%s', '%s', '%s')",
                TABLE_FAVORITE_STATION, COLUMN_STATION_ID, FAVORITE_STATION_NAME, FAVORITE_STATION_LINE, item.getId(), strStationName, item.getLineArrToString());
        getWritableDatabase().execSQL(strQuery);
    }

    public void deleteFavoriteStation(String stationId) {

        // Removes every favorite row with this id, so duplicates inserted earlier go at the same
        // time.
        String strQuery = String.format("DELETE FROM %s WHERE %s = '%s'",
                TABLE_FAVORITE_STATION, COLUMN_STATION_ID, stationId);
        getWritableDatabase().execSQL(strQuery);
    }

    public void replaceAllFavoriteStationsTbl(ArrayList<FavoriteItem> src) {

        // The table is emptied first, so the result holds exactly the items in src, in src order.
        String strQuery = String.format("DELETE FROM  %s", TABLE_FAVORITE_STATION);
        getWritableDatabase().execSQL(strQuery);

        // Inserting from last to first gives src.get(0) the largest _id, so the descending read
        // keeps the caller's order: src [A, B, C] is inserted C, B, A and read back A, B, C.
        for (int i=src.size()-1; i>=0; i--) {

            FavoriteItem favoriteItem = src.get(i);
            String strStationName = favoriteItem.getName();

            if (strStationName.contains("'")) {
                strStationName = strStationName.replace("'", "''");
            }

            strQuery = String.format("INSERT INTO %s(%s, %s, %s) VALUES('%s', '%s', '%s')",
                    TABLE_FAVORITE_STATION, COLUMN_STATION_ID, FAVORITE_STATION_NAME, FAVORITE_STATION_LINE, favoriteItem.getStationID(), strStationName, favoriteItem.getLineByComma());
            getWritableDatabase().execSQL(strQuery);
        }
    }

    public ArrayList<FavoriteItem> getFavoriteStationList() {

        ArrayList<FavoriteItem> favoriteItemArrayList = new ArrayList<FavoriteItem>();
        // Descending _id puts the most recently inserted favorite first.
        String strQuery = String.format("SELECT * FROM %s ORDER BY %s DESC", TABLE_FAVORITE_STATION, COLUMN_INDEX);
        Cursor c = getReadableDatabase().rawQuery(strQuery, null);

        while (c.moveToNext()) {

            // strQuery is reused here to hold the station id of the current row.
            strQuery = c.getString(c.getColumnIndex(COLUMN_STATION_ID));
            String strStation = c.getString(c.getColumnIndex(FAVORITE_STATION_NAME));
            String strLine= c.getString(c.getColumnIndex(FAVORITE_STATION_LINE));

            FavoriteItem item = new FavoriteItem(strQuery, strStation, strLine);
            favoriteItemArrayList.add(item);
        }

        c.close();

        return favoriteItemArrayList;
    }

    /**
     * For history, removing an existing row with the same from/to pair before inserting moves that
     * trip to the top instead of storing it twice; favorite inserts skip this check.
     */
    public void insertTrip(boolean isFavorite, StationItem fromItem, StationItem toItem, int time, int mode) {

        if (!isFavorite) {
            if (isTrip(false, fromItem.getId(), toItem.getId())) {
                deleteTrip(false, fromItem.getId(), toItem.getId());
            }
        }

        String strQuery;
        String strTable;

        if (isFavorite) {
            strTable = TABLE_FAVORITE_TRIP;
        } else {
            strTable = TABLE_HISTORY_TRIP;
        }

        // Locale.US keeps the %d numbers as ASCII digits whatever the device locale; both names
        // have their quotes doubled for the SQL literal.
        strQuery = String.format(Locale.US, "INSERT INTO %s(%s, %s, %s, %s, %s, %s) VALUES('%s', '%s', '%s', '%s', %d, %d)",
                strTable, COLUMN_FROM_STATION_ID, COLUMN_TO_STATION_ID, TRIP_FROM, TRIP_TO, TRIP_TIME, TRIP_MODE, fromItem.getId(), toItem.getId(),
                fromItem.getName().replace("'", "''"), toItem.getName().replace("'", "''"), time, mode);
        getWritableDatabase().execSQL(strQuery);

        // Trimming runs only after a history insert, so the new row is counted and is never the
        // one removed.
        if (!isFavorite) {
            deleteTripHistoryElse();
        }
    }

    /**
     * Same flow as the StationItem overload, but the ids and names come from a FavoriteTripItem
     * and are passed as bound arguments.
     */
    public void insertTrip(boolean isFavorite, FavoriteTripItem tripItem) {

        if (!isFavorite) {
            if (isTrip(false, tripItem.getFromId(), tripItem.getToId())) {
                deleteTrip(false, tripItem.getFromId(), tripItem.getToId());
            }
        }

        String strQuery;
        String strTable;

        if (isFavorite) {
            strTable = TABLE_FAVORITE_TRIP;
        } else {
            strTable = TABLE_HISTORY_TRIP;
        }

        // ids and names are bound as arguments so names with quotes stay valid SQL
        strQuery = String.format(Locale.US, "INSERT INTO %s(%s, %s, %s, %s, %s, %s) VALUES(?, ?, ?, ?, %d, %d)",
                strTable, COLUMN_FROM_STATION_ID, COLUMN_TO_STATION_ID, TRIP_FROM, TRIP_TO, TRIP_TIME, TRIP_MODE,
                tripItem.getTime(), tripItem.getMode());
        getWritableDatabase().execSQL(strQuery, new Object[] {tripItem.getFromId(), tripItem.getToId(),
                tripItem.getFromName(), tripItem.getToName()});

        if (!isFavorite) {
            deleteTripHistoryElse();
        }
    }

    /**
     * Clears all favorite trips, then rebuilds them from src in reverse so src.get(0) ends up
     * first in getTripList(true).
     */
    public void replaceAllFavoriteTrips(ArrayList<FavoriteTripItem> src) {

        String strQuery = String.format("DELETE FROM  %s", TABLE_FAVORITE_TRIP);
        getWritableDatabase().execSQL(strQuery);

        FavoriteTripItem favoriteTripItem;

        for (int i=src.size()-1; i>=0; i--) {

            favoriteTripItem = src.get(i);

            Debug.byunLog(favoriteTripItem.getFromName());

            // With isFavorite true, insertTrip skips both the duplicate removal and the trimming,
            // so every item in src is stored.
            insertTrip(true, favoriteTripItem);
        }
    }

    /**
     * Removes every row in the chosen table whose from and to ids both match.
     */
    public void deleteTrip(boolean isFavorite, String fromId, String toId) {

        String strTable;

        if (isFavorite) {
            strTable = TABLE_FAVORITE_TRIP;
        } else {
            strTable = TABLE_HISTORY_TRIP;
        }

        String strQuery = String.format("DELETE FROM %s WHERE %s = '%s' AND %s = '%s'",
                strTable, COLUMN_FROM_STATION_ID, fromId, COLUMN_TO_STATION_ID, toId);
        getWritableDatabase().execSQL(strQuery);
    }

    /**
     * Positions count from 0 in newest-first order, so position 20 is the 21st newest row. With 21
     * rows the oldest is deleted, leaving 20. Only one row is removed per call, which holds the
     * limit because each history insert adds one row and then calls this once. The row is deleted
     * by its id pair, so any other rows with that pair go too.
     */
    private void deleteTripHistoryElse() {

        String strQuery = String.format("SELECT * FROM %s ORDER BY %s DESC", TABLE_HISTORY_TRIP, COLUMN_INDEX);
        Cursor c = getReadableDatabase().rawQuery(strQuery, null);

        if (c.getCount() > 20) {

            c.moveToPosition(20);
            deleteTrip(false, c.getString(c.getColumnIndex(COLUMN_FROM_STATION_ID)), c.getString(c.getColumnIndex(COLUMN_TO_STATION_ID)));
        }

        c.close();
    }

    /**
     * True when at least one row in the chosen table has both ids; moveToFirst fails on an empty
     * result.
     */
    public boolean isTrip(boolean isFavorite, String fromId, String toId) {

        String strTable;

        if (isFavorite) {
            strTable = TABLE_FAVORITE_TRIP;
        } else {
            strTable = TABLE_HISTORY_TRIP;
        }

        String strQuery = String.format("SELECT * FROM %s WHERE %s = '%s' AND %s = '%s'",
                strTable, COLUMN_FROM_STATION_ID, fromId, COLUMN_TO_STATION_ID, toId);
        Cursor c = getReadableDatabase().rawQuery(strQuery, null);

        boolean isExist = c.moveToFirst();

        c.close();
        return isExist;
    }

    /**
     * True when at least one favorite station row has this id.
     */
    public boolean isFavoriteStation(String stationId) {

        String strQuery = String.format("SELECT * FROM %s WHERE %s = '%s'",
                TABLE_FAVORITE_STATION, COLUMN_STATION_ID, stationId);
        Cursor c = getReadableDatabase().rawQuery(strQuery, null);

        boolean isExist = c.moveToFirst();

        c.close();
        return isExist;
    }

    /**
     * Rebuilds each row into a FavoriteTripItem, newest first.
     */
    public ArrayList<FavoriteTripItem> getTripList(boolean isFavorite) {

        String strTable;

        if (isFavorite) {
            strTable = TABLE_FAVORITE_TRIP;
        } else {
            strTable = TABLE_HISTORY_TRIP;
        }

        ArrayList<FavoriteTripItem> itemArrayList = new ArrayList<FavoriteTripItem>();
        String strQuery = String.format("SELECT * FROM %s ORDER BY %s DESC", strTable, COLUMN_INDEX);
        Cursor c = getReadableDatabase().rawQuery(strQuery, null);

        while (c.moveToNext()) {

            String strFromId = c.getString(c.getColumnIndex(COLUMN_FROM_STATION_ID));
            String strToId = c.getString(c.getColumnIndex(COLUMN_TO_STATION_ID));
            String strFrom = c.getString(c.getColumnIndex(TRIP_FROM));
            String strTo = c.getString(c.getColumnIndex(TRIP_TO));
            int time = c.getInt(c.getColumnIndex(TRIP_TIME));
            int mode = c.getInt(c.getColumnIndex(TRIP_MODE));

            itemArrayList.add(new FavoriteTripItem(strFromId, strToId, strFrom, strTo, time, mode));
        }

        c.close();

        return itemArrayList;
    }

    /**
     * An existing entry for this station is removed first, so viewing it again moves it to the top
     * instead of duplicating it.
     */
    public void insertHistoryStation(StationItem stationItem) {

        if (isHistoryStation(stationItem.getId())) {
            deleteHistoryStation(stationItem.getId());
        }

        String stnName = stationItem.getName();

        if (stnName.contains("'")) {
            stnName = stnName.replace("'", "''");
        }

        String query = String.format("INSERT INTO %s(%s, %s, %s) VALUES('%s', '%s', '%s')",
                TABLE_HISTORY_STATION, HISTORY_STATION_ID, HISTORY_STATION_NAME, HISTORY_STATION_LINES, stationItem.getId(), stnName, stationItem.getLineArrToString());

        getWritableDatabase().execSQL(query);

        // Runs after the insert, so the newly added station counts toward the limit of 5.
        deleteHistoryStationElse();
    }

    public void deleteHistoryStation(String stationId) {

        String strQuery = String.format("DELETE FROM %s WHERE %s = '%s'",
                TABLE_HISTORY_STATION, HISTORY_STATION_ID, stationId);
        getWritableDatabase().execSQL(strQuery);
    }

    /**
     * True when at least one history row has this station id.
     */
    private boolean isHistoryStation(String stationId) {

        String strQuery = String.format("SELECT * FROM %s WHERE %s = '%s'",
                TABLE_HISTORY_STATION, HISTORY_STATION_ID, stationId);
        Cursor c = getReadableDatabase().rawQuery(strQuery, null);

        boolean isExist = c.moveToFirst();

        c.close();
        return isExist;
    }

    /**
     * Same trimming as deleteTripHistoryElse with a limit of 5: position 5 is the sixth newest
     * row, removed by station id when a sixth row exists.
     */
    private void deleteHistoryStationElse() {

        String strQuery = String.format("SELECT * FROM %s ORDER BY %s DESC", TABLE_HISTORY_STATION, COLUMN_INDEX);
        Cursor c = getReadableDatabase().rawQuery(strQuery, null);

        if (c.getCount() > 5) {

            c.moveToPosition(5);
            deleteHistoryStation(c.getString(c.getColumnIndex(HISTORY_STATION_ID)));
        }

        c.close();
    }

    /**
     * The cursor is returned open, newest first; the caller must close it and can read its columns
     * through HISTORY_STATION_NAME and HISTORY_STATION_LINES.
     */
    public Cursor getHistoryStationList() {

        String strQuery = String.format("SELECT * FROM %s ORDER BY %s DESC", TABLE_HISTORY_STATION, COLUMN_INDEX);
        Cursor c = getReadableDatabase().rawQuery(strQuery, null);

        return c;
    }

    /**
     * Position counts from 0 in the same newest-first order as getHistoryStationList, so 0 is the
     * most recently viewed station. Position must lie between 0 and count minus 1; otherwise
     * moveToPosition leaves the cursor off a row and getString fails.
     */
    public String getHistoryStation(int position) {

        String strQuery = String.format("SELECT * FROM %s ORDER BY %s DESC", TABLE_HISTORY_STATION, COLUMN_INDEX);
        Cursor c = getReadableDatabase().rawQuery(strQuery, null);

        String result;

        c.moveToPosition(position);
        result = c.getString(c.getColumnIndex(HISTORY_STATION_ID));

        c.close();

        return result;
    }
}
