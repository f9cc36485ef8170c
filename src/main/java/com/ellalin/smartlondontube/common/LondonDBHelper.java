/*
 * Opens a single shared SQLite connection to the London timetable database and answers station,
 * route and timetable lookups from it. The database file name and version are read from default
 * SharedPreferences the first time getInstance runs. The create and upgrade hooks do nothing, so
 * the tables must already exist in that file. Timetables are built in three steps: patterns
 * passing the station are parsed into offsets; matching day-type ids come from the day table; and
 * stop-time rows for the route add their start time to each offset. The results are then sorted by
 * time.
 */
package com.ellalin.smartlondontube.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;

import com.ellalin.smartlondontube.item.NextTimeTableItem;
import com.ellalin.smartlondontube.item.TimeTableItem2;
import com.ellalin.smartlondontube.item.TrainPatternItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class LondonDBHelper extends SQLiteOpenHelper
{
	// 테이블명
	public static final String TBL_STN = "STATIONS";
	public static final String TBL_PAT = "PATTERNS";
	public static final String TBL_STOP_TIME = "STOP_TIMES";
	public static final String TBL_RT = "ROUTES";
	public static final String TBL_GT_RT = "GTFS_ROUTES";
	public static final String TBL_DAY = "STR_LONDON_DAYS_OF_WEEK_LISTS";
	
	// 공통 컬럼명
	public static final String CLM_IDX = "_id";

	// STATIONS 컬럼명
    public static final String CLM_STN_ID = "station_id";
    public static final String CLM_STN_NAME = "station_name";

	// PATTERNS 컬럼명    
    public static final String CLM_PAT = "pattern";
    /**
     * Holds the bound (direction) of a pattern, carried into each timetable entry and used as a
     * filter by getNextTimeTable.
     */
    public static final String CLM_DIR = "dire";
    
    // STOP_TIMES 컬럼명
    public static final String CLM_RT_ID = "route_id";
    /**
     * Links a STOP_TIMES row to the _id of a PATTERNS row.
     */
    public static final String CLM_PAT_IDX = "pattern_idx";
    public static final String CLM_START_TIME = "start_time";
    public static final String CLM_DAY_TYPE = "day_type";

    // ROUTES 컬럼명
    public static final String CLM_RT_COLOR = "route_color";

    // GTFS_ROUTES 컬럼명
    public static final String CLM_RT_SHORT_NAME = "route_short_name";

    // DAY 컬럼명
    public static final String CLM_DAY_VAL = "Vals";

	
	
	/**
	 * Created once by getInstance and reused for every later call.
	 */
	private static LondonDBHelper mDBHelper = null;
	public static Context mContext;
	/**
	 * The context and preferences are consulted only on the first call. With no stored name, the
	 * helper is built with a null name, which SQLiteOpenHelper treats as an in-memory database.
	 */
	public static LondonDBHelper getInstance(Context context) 
	{
		if(mDBHelper == null) {

			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			String dbName = pref.getString(Constants.PREF_DB_NAME, null);
			int dbVersion = pref.getInt(Constants.PREF_DB_VER, 0);

			if(dbName == null)
				Debug.HooLog(context.getClass(), "getInstance", "db empty err");

			mDBHelper = new LondonDBHelper(context, dbName, null, dbVersion);
		}

		return mDBHelper;
	}

	public LondonDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}

	/**
	 * Empty, so a file lacking the expected tables gets none created here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
	
	/**
	 * Returns an open cursor that the caller must close; the search "bank" becomes the pattern
	 * "%bank%".
	 */
	public Cursor getStationName(String name)
	{
		// the search text is bound as an argument so quotes in station names stay valid
		String query = String.format(Locale.US, "SELECT * FROM %s WHERE %s LIKE ? ORDER BY %s",
				TBL_STN, CLM_STN_NAME, CLM_STN_NAME);
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(query, new String[]{"%" + name + "%"});
		return c;
	}

	/**
	 * Returns route_id from the first GTFS_ROUTES row with that short name, or null when no row
	 * matches.
	 */
	public String getRouteId(String shortName)
	{
		String query = String.format("SELECT * FROM %s WHERE %s = '%s'",
				TBL_GT_RT, CLM_RT_SHORT_NAME, shortName);
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(query, null);
		if(c.moveToFirst()){
			String result = c.getString(c.getColumnIndex(CLM_RT_ID));
			c.close();
			return result;
		}
		c.close();
		return null;
	}

	/**
	 * Returns the colour value from the first ROUTES row for the id, or null when no row matches.
	 */
	public String getRouteColor(String routeId)
	{
		String query = String.format("SELECT * FROM %s WHERE %s = '%s'",
				TBL_RT, CLM_RT_ID, routeId);
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(query, null);
		if(c.moveToFirst()){
			String result = c.getString(c.getColumnIndex(CLM_RT_COLOR));
			c.close();
			return result;
		}
		c.close();
		return null;
	}

	/**
	 * Looks up by the row _id and returns the station_id column, or null when no row has that _id.
	 */
	public String getStnId(long idx)
	{
		String query = String.format(Locale.US, "SELECT * FROM %s WHERE %s = %d",
				TBL_STN, CLM_IDX, idx);
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(query, null);
		if(c.moveToFirst()){
			String result = c.getString(c.getColumnIndex(CLM_STN_ID));
			c.close();
			return result;
		}
		c.close();
		return null;
	}
	/**
	 * Same lookup as getStnId, but returns the station name column.
	 */
	public String getStnName(long idx)
	{
		String query = String.format(Locale.US, "SELECT * FROM %s WHERE %s = %d",
				TBL_STN, CLM_IDX, idx);
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(query, null);
		if(c.moveToFirst()){
			String result = c.getString(c.getColumnIndex(CLM_STN_NAME));
			c.close();
			return result;
		}
		c.close();
		return null;
	}

	/**
	 * 해당 역을 지나가는 Bound패턴 정보를 얻음
	 * */
	public ArrayList<TimeTableItem2> getTimeTable(String stnId, String rtId, int dayOfWeek)
	{

        // Holds one entry for each stop-time row whose pattern passes the station.
        ArrayList<TimeTableItem2> list = new ArrayList<>();

        // Keyed by the pattern row _id, so each pattern keeps at most one parsed item.
        SparseArray<TrainPatternItem> array = new SparseArray<>();
        // 해당 역을 지나가는 Bound 패턴 정보를 얻음
        String query = String.format("SELECT * FROM %s WHERE %s LIKE '%%%s%%'",
				TBL_PAT, CLM_PAT, stnId);
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(query, null);
        
        while(c.moveToNext()) {
        	int idx = c.getInt(c.getColumnIndex(CLM_IDX));
        	int dire = c.getInt(c.getColumnIndex(CLM_DIR));
        	String stopTimes = c.getString(c.getColumnIndex(CLM_PAT));
			// A pattern is comma-separated entries whose first ';' field is a time offset. For
			// example, "0;A,120;B,300;C" with stnId B yields offset 120.
			String[] temp = stopTimes.split(",");
			// Stops one short of the end, so the last entry, which is the terminal, is never
			// matched as the station.
			for (int i = 0; i < temp.length - 1; i++) {
				String aTemp = temp[i];
				if (aTemp.contains(stnId)) {
					String[] temp2 = aTemp.split(";");
					int curTime = Integer.parseInt(temp2[0]);
					// The destination is the stop id in the last entry, which is C in the example
					// above.
					String stopId = temp[temp.length - 1].split(";")[1];
					// If several entries contain stnId, each put replaces the last, so the final
					// match wins.
					array.put(idx, new TrainPatternItem(dire, curTime, stopId));
				}
			}
		}
        
        // Selects day rows whose Vals text is '0' or contains the day number; dayOfWeek 3 matches
        // any Vals containing "3".
        query = String.format("SELECT * FROM %s WHERE %s = '%s' OR %s LIKE '%%%s%%'",
    						TBL_DAY, CLM_DAY_VAL, 0, CLM_DAY_VAL, dayOfWeek);
        c.close();
        c = db.rawQuery(query, null);
        // The first row is read without checking, so at least one day row must match.
        c.moveToFirst();
        int dayTpe = c.getInt(c.getColumnIndex(CLM_IDX));
        // Row ids 1 and 4 give "day_type = 1 OR day_type = 4".
        String dayCond = CLM_DAY_TYPE + " = " + String.valueOf(dayTpe);
        while(c.moveToNext()) {
        	dayTpe = c.getInt(c.getColumnIndex(CLM_IDX));
        	dayCond += " OR " + CLM_DAY_TYPE + " = " + dayTpe; 
        }
        
    	query = String.format(Locale.US, "SELECT * FROM %s WHERE %s = '%s' AND (%s)",
    			TBL_STOP_TIME, CLM_RT_ID, rtId, dayCond);
        c.close();
        c = db.rawQuery(query, null);
        while (c.moveToNext())
		{
        	int startTime = c.getInt(c.getColumnIndex(CLM_START_TIME));
        	int curIdx = c.getInt(c.getColumnIndex(CLM_PAT_IDX));
        	// Only stop times whose pattern passed the station become entries.
        	if(array.indexOfKey(curIdx) >= 0) {
        		TrainPatternItem item = array.get(curIdx);

                // The entry's time is the pattern offset plus the trip start time, for example 120
                // + 28800 = 28920.
                TimeTableItem2 ti = new TimeTableItem2(item.getmBound(), item.getmTime() + startTime);
                ti.terminalId = item.getDestID();
                ti.dayType = c.getInt(c.getColumnIndex(CLM_DAY_TYPE));
                ti.routeId = c.getString(c.getColumnIndex(CLM_RT_ID));
                // Set to the station's offset within the pattern, not to the trip start.
                ti.startTime = item.getmTime();// 시작 시간
                // Looks up the terminal's name and expects the station id to exist, because the
                // first row is read without checking.
                String destQury = String.format("SELECT * FROM %s WHERE %s = '%s'", TBL_STN, CLM_STN_ID, ti.terminalId);
                Cursor curv = db.rawQuery(destQury, null);
                curv.moveToFirst();
                // 목적지명
                ti.terminalName = curv.getString(curv.getColumnIndex(CLM_STN_NAME));
                curv.close();

                list.add(ti);
        	}
		}
        c.close();
        
        Comparator<TimeTableItem2> compartor = new Comparator<TimeTableItem2>()
        {
			@Override
			public int compare(TimeTableItem2 lhs, TimeTableItem2 rhs) {
				return lhs.getTime() - rhs.getTime();
			}
		};
		
		// Orders entries by their combined time, earliest first.
		Collections.sort(list, compartor);
		return list;
	}

    /**
     * Finds the next two departures from now at the station for one route and direction.
     */
    public NextTimeTableItem getNextTimeTable(String rtId, String stnId, int dayOfWeek, int direction)
    {
    	NextTimeTableItem nextTimeTableItem = new NextTimeTableItem(mContext);
        ArrayList<TimeTableItem2> list = new ArrayList<>();
        SparseArray<TrainPatternItem> array = new SparseArray<>();

        // Real Time
		Calendar calendar = Calendar.getInstance();
		int HOUR = calendar.get(Calendar.HOUR_OF_DAY);
		int MIN = calendar.get(Calendar.MINUTE);
		int SEC = calendar.get(Calendar.SECOND);
		// Counts seconds since local midnight, for example 08:15:30 gives 8*3600 + 15*60 + 30 =
		// 29730.
		int timeSec = (HOUR * 3600) + (MIN * 60) + (SEC);


		// 해당 역을 지나가는 Bound 패턴 정보를 얻음
        String query = String.format(Locale.US, "SELECT * FROM %s WHERE %s LIKE '%%%s%%' and %s = %d",
				TBL_PAT, CLM_PAT, stnId , CLM_DIR, direction);
        // Unlike getTimeTable, patterns are also filtered to the requested direction value.
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(query, null);

        while (c.moveToNext()) {
			int idx = c.getInt(c.getColumnIndex(CLM_IDX));
			String stopTimes = c.getString(c.getColumnIndex(CLM_PAT));
			int dire = c.getInt(c.getColumnIndex(CLM_DIR));
			String[] temp = stopTimes.split(",");
			for (int i=0; i<temp.length; i++) {
				String aTemp = temp[i];
				// Skips the terminal entry and stops at the first match, so here the first
				// matching entry wins.
				if (aTemp.contains(stnId) && i!=temp.length-1) {
					String[] temp2 = aTemp.split(";");
					int curTime = Integer.parseInt(temp2[0]);
					String stopId = temp[temp.length - 1].split(";")[1];
					array.put(idx, new TrainPatternItem(dire, curTime, stopId));
					break;
				}
			}
		}

        // Same day-type selection as in getTimeTable, with the same need for at least one matching
        // row.
        query = String.format("SELECT * FROM %s WHERE %s = '%s' OR %s LIKE '%%%s%%'",
    						TBL_DAY, CLM_DAY_VAL, 0, CLM_DAY_VAL, dayOfWeek);
        c.close();
        c = db.rawQuery(query, null);
        c.moveToFirst();
        int dayTpe = c.getInt(c.getColumnIndex(CLM_IDX));
        String dayCond = CLM_DAY_TYPE + " = " + String.valueOf(dayTpe);
        while(c.moveToNext()) {
        	dayTpe = c.getInt(c.getColumnIndex(CLM_IDX));
        	dayCond += " OR " + CLM_DAY_TYPE + " = " + dayTpe;
        }

        query = String.format(Locale.US, "SELECT * FROM %s WHERE %s = '%s' AND (%s) order by start_time asc",
    			TBL_STOP_TIME, CLM_RT_ID, rtId, dayCond);
		c.close();
		c = db.rawQuery(query, null);
		while (c.moveToNext())
		{
			int startTime = c.getInt(c.getColumnIndex(CLM_START_TIME));
			int curIdx = c.getInt(c.getColumnIndex(CLM_PAT_IDX));
			if(array.indexOfKey(curIdx) >= 0) {

				TrainPatternItem item = array.get(curIdx);
				android.util.Log.i("dev log value = ", "dev time log xx =  " + item.getmTime());
                TimeTableItem2 ti = new TimeTableItem2(item.getmBound(), item.getmTime() + startTime);
                ti.terminalId = item.getDestID();
                ti.dayType = c.getInt(c.getColumnIndex(CLM_DAY_TYPE));
                ti.routeId = c.getString(c.getColumnIndex(CLM_RT_ID));


				// Drops departures earlier than the current second.
				if(ti.getTime() >= timeSec)
					list.add(ti);
        	}
		}
        c.close();

        Comparator<TimeTableItem2> compartor = new Comparator<TimeTableItem2>()
        {
			@Override
			public int compare(TimeTableItem2 lhs, TimeTableItem2 rhs) {
				return (lhs.getTime() - rhs.getTime());
			}
		};

		// The sort is by combined time, not by start_time, so the two earliest departures come
		// first.
		Collections.sort(list, compartor);

		for(int i=0; i<list.size(); i++) {
			TimeTableItem2 tmp = list.get(i);
		}


		// The first slot is filled only when at least one departure remains; otherwise the item is
		// returned as constructed.
		if(list.size() > 0)
		{
			TimeTableItem2 n1 = list.get(0);

			android.util.Log.i("devTime check = ", "time sort = " + n1.getTime());

			String destQury = String.format("SELECT * FROM %s WHERE %s = '%s'", TBL_STN, CLM_STN_ID, n1.terminalId);
			Cursor curv = db.rawQuery(destQury, null);
			curv.moveToFirst();
			// 목적지명
			String terminalName = curv.getString(curv.getColumnIndex(CLM_STN_NAME));
			curv.close();

			nextTimeTableItem.setFirstTime(n1.clockTime, terminalName);
		}

		// The second slot is filled only when a second departure exists.
		if(list.size() > 1)
		{
			TimeTableItem2 n2 = list.get(1);

			String destQury2 = String.format("SELECT * FROM %s WHERE %s = '%s'", TBL_STN, CLM_STN_ID, n2.terminalId);
			Cursor curv2 = db.rawQuery(destQury2, null);
			curv2.moveToFirst();
			// 목적지명
			String terminalName2 = curv2.getString(curv2.getColumnIndex(CLM_STN_NAME));
			curv2.close();

			nextTimeTableItem.setSecondTime(n2.clockTime, terminalName2);

			Debug.HooLog(getClass(), "clockTime", n2.clockTime);
			Debug.HooLog(getClass(), "terminalName", terminalName2);
		}

		return nextTimeTableItem;
    }

	/**
	 * Returns the _id of the day row whose Vals exactly equals name, and requires such a row to
	 * exist.
	 */
	public int getDayIndex(String name)
	{
		String query = String.format("SELECT * FROM %s WHERE %s = '%s'",
				TBL_DAY, CLM_DAY_VAL, name);
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		int result = c.getInt(c.getColumnIndex(CLM_IDX));
		c.close();
		return result;
	}

	/**
	 * Uses the same '0'-or-contains filter as the timetable methods but returns an empty list when
	 * nothing matches.
	 */
	public ArrayList<Integer> getDayTypeIdxs(int dayOfWeek){
		ArrayList<Integer> array = new ArrayList<>();
		String query = String.format("SELECT * FROM %s WHERE %s = '%s' OR %s LIKE '%%%s%%'",
				TBL_DAY, CLM_DAY_VAL, 0, CLM_DAY_VAL, dayOfWeek);
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(query, null);

		while(c.moveToNext()){
			int idx = c.getInt(c.getColumnIndex(CLM_IDX));
			array.add(idx);
		}
		c.close();
		return array;
	}
}
