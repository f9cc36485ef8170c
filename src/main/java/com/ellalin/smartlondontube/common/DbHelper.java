/*
 * Answers every query the app makes against a prebuilt SQLite file of London tube data: stations,
 * routes, per-line timetables, train patterns, run start times, transfers, entrances and track
 * shapes. One shared instance comes from getInstance, which opens the file named in the default
 * SharedPreferences. Most methods follow the same steps: build SQL with String.format, run
 * rawQuery on the readable database, copy rows into item objects, lists or maps, and close the
 * cursor. Timetable methods add each stop's offset from a PATTERNS row to a run's start time from
 * STOP_TIMES, giving absolute seconds of the day. Map coordinates come as day or night pairs,
 * chosen by isDay, and getDestination writes its result into the shared App.sStation.
 */
package com.ellalin.smartlondontube.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Point;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.ellalin.smartlondontube.al.item.HYStopNode;
import com.ellalin.smartlondontube.item.EntranceItem;
import com.ellalin.smartlondontube.item.NextTimeTableItem;
import com.ellalin.smartlondontube.item.StationItem;
import com.ellalin.smartlondontube.item.StationLineItem;
import com.ellalin.smartlondontube.item.TimeTableItem;
import com.ellalin.smartlondontube.item.TimeTableItem2;
import com.ellalin.smartlondontube.item.TrainPatternItem;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

/**
 * The helper only reads; the schema and data must already exist in the database file it opens.
 */
public class DbHelper extends SQLiteOpenHelper {
	/**
	 * Kept so that TimeTableItem and NextTimeTableItem can be built with a Context.
	 */
	private Context mContext;

	/**
	 * Creates the instance lazily on the first call and keeps the first caller's Context. Later
	 * calls ignore ctx and return the same object, so the stored name and version are read only
	 * once per process.
	 */
	public static DbHelper getInstance(Context ctx) {
		if(mDBHelper == null) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
			String dbName = pref.getString(Constants.PREF_DB_NAME, null);
			// The version defaults to 0 when nothing is stored, and SQLiteOpenHelper requires a
			// version of at least 1, so the preference must be written before the first call.
			int dbVer = pref.getInt(Constants.PREF_DB_VER, 0);

			// A missing name is only logged, and construction goes ahead with a null name, which
			// SQLiteOpenHelper treats as an in-memory database.
			if(dbName == null) { Debug.HooLog(ctx.getClass(), "getInstance", "db empty err"); }

			mDBHelper = new DbHelper(ctx, dbName, null, dbVer);
		}
		return mDBHelper; 
	}

	public DbHelper(Context ctx, String name, SQLiteDatabase.CursorFactory factory, int version) { 
		super(ctx, name, factory, version);
		mContext = ctx;
	} 

	/**
	 * Left empty because the tables come with the shipped file; an empty database gets no tables
	 * here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Left empty, so a new stored version number does not change the schema or data.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {

	}


	/**
	 * group_concat joins the route ids of each colour into one comma string, and the outer ORDER
	 * BY sorts those strings. Splitting them back keeps routes of one colour next to each other;
	 * for example, rows "A,B" (red) and "C" (blue) give [A, B, C].
	 */
	public ArrayList<String> getColorOrderedRouteList() {
		String query = String.format("SELECT group_concat(%s) FROM %s GROUP BY %s ORDER BY group_concat(%s)", ROUTES_ROUTE_ID, TABLE_ROUTES, ROUTES_ROUTE_COLOR, ROUTES_ROUTE_ID);

		System.out.println("colorlist Query = " + query);

		Cursor c = getReadableDatabase().rawQuery(query, null);

		ArrayList<String> res = new ArrayList<String>();


		while(c.moveToNext()) {
			for(String route : c.getString(0).split(","))
				res.add(route);
		}

		c.close();

		return res;
	}

	/**
	 * Returns every GTFS_ROUTES row without any ORDER BY, and the caller owns the cursor and must
	 * close it.
	 */
	public Cursor getColorOrderedRouteListCursor() {
		String query = String.format("SELECT * FROM %s", TABLE_GTFS_ROUTES);

		Cursor c = getReadableDatabase().rawQuery(query, null);

		return c;
	}


	/**
	 * Substring search on station name. Grouping by the day map coordinate gives one row per map
	 * point, with column 0 listing the routes there. Rows whose name starts with the text rank
	 * first: for "bank", "Bank" comes before "Embankment", because SQLite LIKE ignores ASCII case.
	 * The caller must close the returned cursor.
	 */
	public Cursor getStationName(String name) {
		// Doubling each quote keeps a name such as King's Cross inside the quoted LIKE literal.
		if (name.contains("'")) name = name.replace("'", "''");
		String sql = String.format(Locale.US,
				"SELECT GROUP_CONCAT(%s), * FROM %s WHERE %s LIKE '%%%s%%' GROUP BY %s, %s ORDER BY " +
						"CASE WHEN %s LIKE '%s%%' THEN 1 ELSE 2 END, %s",
				ROUTES_ROUTE_ID, TABLE_STATION,
				STATION_STATION_NAME, name,
				STATION_DAY_X, STATION_DAY_Y,
				STATION_STATION_NAME, name,
				STATION_STATION_NAME);

		System.out.println("sql = " + sql);

		return getReadableDatabase().rawQuery(sql, null);
	}


	/**
	 * Returns the name from the first matching row, or null when the id is unknown.
	 */
	public String getStationNameByStationId(String stationId) {
		String query = String.format("SELECT * FROM %s WHERE %s = '%s'", TABLE_STATION, STATION_STATION_ID, stationId);

		Cursor c = getReadableDatabase().rawQuery(query, null);

		String stationName = null;
		if(c.moveToFirst())
			stationName = c.getString(c.getColumnIndex(STATION_STATION_NAME));

		c.close();

		return stationName;
	}


	/**
	 * Returns (0,0) when no row has this _id, because the Point starts at its default values.
	 */
	public Point getStationById(long _id, boolean isDay) {
		String crdX = isDay ? STATION_DAY_X : STATION_NIGHT_X;
		String crdY = isDay ? STATION_DAY_Y : STATION_NIGHT_Y;

		String query = String.format(Locale.US, "SELECT * FROM %s WHERE %s = %d", TABLE_STATION, STATION_ID, _id);

		Cursor c = getReadableDatabase().rawQuery(query, null);

		Point crd = new Point();

		if(c.moveToFirst()) {
			crd.x = c.getInt(c.getColumnIndex(crdX));
			crd.y = c.getInt(c.getColumnIndex(crdY));
		}

		c.close();

		return crd;
	}


	/**
	 * Collects every STATIONS row at one map point, one row per line through it. The borough and
	 * coordinate are set again on each row, so the last row's borough is the one kept. With no
	 * rows the item comes back with an empty line list.
	 */
	public StationItem getStationByCrd(Point crd, boolean isDay) {
		StationItem info = new StationItem();

		String crdX = isDay ? STATION_DAY_X : STATION_NIGHT_X;
		String crdY = isDay ? STATION_DAY_Y : STATION_NIGHT_Y;

		String query = String.format(Locale.US,
				"SELECT * FROM %s WHERE %s = %d AND %s = %d",
				TABLE_STATION, crdX, crd.x, crdY, crd.y);

		Cursor c = getReadableDatabase().rawQuery(query, null);

		while(c.moveToNext()) {
			info.setCrd(c.getInt(c.getColumnIndex(crdX)), c.getInt(c.getColumnIndex(crdY)));

			String station_id = c.getString(c.getColumnIndex(STATION_STATION_ID));
			String name = c.getString(c.getColumnIndex(STATION_STATION_NAME));
			String line = c.getString(c.getColumnIndex(STATION_ROUTE_ID));
			LatLng latlng = new LatLng(c.getDouble(c.getColumnIndex(STATION_LAT)), c.getDouble(c.getColumnIndex(STATION_LON)));

			info.setBorough(c.getString(c.getColumnIndex("borough")));

			// A line item is added for the first row, or when the line differs from the entry at
			// info.size() - 1, so only adjacent repeats of a line are merged.
			if(c.isFirst() || !line.equals(info.getLineItem().get(info.size() - 1).getLine()))
				info.getLineItem().add(new StationLineItem(station_id, name, line, latlng));
		}
		c.close();

		return info;
	}

	/**
	 * Runs the same lookup and line merge as getStationByCrd and also prints the query.
	 */
	public StationItem getStationByCrdId(Point crd, boolean isDay, String clickedStationId) {
		StationItem info = new StationItem();

		String crdX = isDay ? STATION_DAY_X : STATION_NIGHT_X;
		String crdY = isDay ? STATION_DAY_Y : STATION_NIGHT_Y;

		String query = String.format(Locale.US, "SELECT * FROM %s WHERE %s = %d AND %s = %d", TABLE_STATION, crdX, crd.x, crdY, crd.y);
		System.out.println("select query = " + query);

		Cursor c = getReadableDatabase().rawQuery(query, null);

		while(c.moveToNext()) {
			info.setCrd(c.getInt(c.getColumnIndex(crdX)), c.getInt(c.getColumnIndex(crdY)));

			String station_id = c.getString(c.getColumnIndex(STATION_STATION_ID));
			String name = c.getString(c.getColumnIndex(STATION_STATION_NAME));
			String line = c.getString(c.getColumnIndex(STATION_ROUTE_ID));

			LatLng latlng = new LatLng(c.getDouble(c.getColumnIndex(STATION_LAT)), c.getDouble(c.getColumnIndex(STATION_LON)));

			info.setBorough(c.getString(c.getColumnIndex("borough")));

			if(c.isFirst() || !line.equals(info.getLineItem().get(info.size() - 1).getLine()))
				info.getLineItem().add(new StationLineItem(station_id, name, line, latlng));
		}
		c.close();

		return info;
	}


	/**
	 * Reads only the first matching row, so the result has at most one line item and no borough.
	 * An unknown id gives an empty item.
	 */
	public StationItem getStationByUniqueId(String unique_station_id, boolean isDay) {
		String crdX = isDay ? STATION_DAY_X : STATION_NIGHT_X;
		String crdY = isDay ? STATION_DAY_Y : STATION_NIGHT_Y;

		String query = String.format("SELECT * FROM %s WHERE %s = '%s'", TABLE_STATION, STATION_STATION_UNIQUE_ID, unique_station_id);

		Cursor c = getReadableDatabase().rawQuery(query, null);

		StationItem info = new StationItem();

		if(c.moveToFirst()) {
			info.setCrd(c.getInt(c.getColumnIndex(crdX)), c.getInt(c.getColumnIndex(crdY)));

			String station_id = c.getString(c.getColumnIndex(STATION_STATION_ID));
			String name = c.getString(c.getColumnIndex(STATION_STATION_NAME));
			String line = c.getString(c.getColumnIndex(STATION_ROUTE_ID));
			LatLng latlng = new LatLng(c.getDouble(c.getColumnIndex(STATION_LAT)), c.getDouble(c.getColumnIndex(STATION_LON)));

			info.getLineItem().add(new StationLineItem(station_id, name, line, latlng));
		}

		c.close();

		return info;
	}


	/**
	 * Finds the closest station to a tapped map point within searchRange map units. Squared
	 * distances are compared so no square root is needed: for a tap at (100,200) and range 30, a
	 * station at (110,220) scores 100 + 400 = 500, which is below 900, so it qualifies. ORDER BY
	 * with LIMIT 1 keeps the nearest one.
	 */
	public StationItem getNearStation(int mnX, int mnY, int searchRange, boolean isDay) {
		StationItem info = new StationItem();

		String crdX = isDay ? STATION_DAY_X : STATION_NIGHT_X;
		String crdY = isDay ? STATION_DAY_Y : STATION_NIGHT_Y;

		String sqlCondition = String.format(Locale.US,
				"(%s - %d) * (%s - %d) + (%s - %d) * (%s - %d)",
				crdX, mnX, crdX, mnX, crdY, mnY, crdY, mnY);

		String query = String.format(Locale.US,
				"SELECT * FROM %s WHERE %s < %d ORDER BY %s LIMIT 1",
				TABLE_STATION, sqlCondition, searchRange * searchRange, sqlCondition);

		Cursor c = getReadableDatabase().rawQuery(query, null);

		System.out.println("query xxx =" + c.getCount() + "// sql = " + query);

		if(c.moveToFirst()) {
			Point crd = new Point(c.getInt(c.getColumnIndex(crdX)), c.getInt(c.getColumnIndex(crdY)));

			// The full item is rebuilt through getStationByCrd, so every line at that point is
			// included, not only the nearest row's line.
			info = getStationByCrd(crd, isDay);

			info.setBorough(c.getString(c.getColumnIndex("borough")));
		}

		c.close();

		return info;
	}


	/**
	 * Picks the up and down terminus columns for day or night service and the given day type. It
	 * reads them from the ROUTES row of line, and when several rows match, the last row read wins.
	 * It then stores the resolved names on the line item at App.sStation's current index.
	 * App.sStation and its index must be set before the call. A ROUTES row must exist, because
	 * otherwise both ids stay null when they reach getTerminalName.
	 */
	public void getDestination(boolean isDay, String line, int day_type) {
		String udStationId = null, ddStationId = null;
		String up = null, down = null;

		if (isDay) {
			switch (day_type) {
			case Constants.DAY_WEEK:
				up = ROUTES_WKD_DAY_UP;
				down = ROUTES_WKD_DAY_DN;
				break;
			case Constants.DAY_SAT:
				up = ROUTES_SAT_DAY_UP;
				down = ROUTES_SAT_DAY_DN;
				break;
			case Constants.DAY_HOLIDAY:
				up = ROUTES_SUN_DAY_UP;
				down = ROUTES_SUN_DAY_DN;
				break;
			}
		} else {
			switch (day_type) {
			case Constants.DAY_WEEK:
				up = ROUTES_WKD_NIGHT_UP;
				down = ROUTES_WKD_NIGHT_DN;
				break;
			case Constants.DAY_SAT:
				up = ROUTES_SAT_NIGHT_UP;
				down = ROUTES_SAT_NIGHT_DN;
				break;
			case Constants.DAY_HOLIDAY:
				up = ROUTES_SUN_NIGHT_UP;
				down = ROUTES_SUN_NIGHT_DN;
				break;
			}
		}

		String query = String.format("SELECT * FROM %s WHERE %s = '%s'", TABLE_ROUTES, ROUTES_ROUTE_ID, line);

		Cursor c = getReadableDatabase().rawQuery(query, null);

		while (c.moveToNext()) {
			udStationId = c.getString(c.getColumnIndex(up));
			ddStationId = c.getString(c.getColumnIndex(down));
		}

		c.close();

		App.sStation.getLineItem().get(App.sStation.getIndex()).setTerminalUp(getTerminalName(udStationId));
		App.sStation.getLineItem().get(App.sStation.getIndex()).setTerminalDown(getTerminalName(ddStationId));
	}

	/**
	 * A terminus value may hold two unique ids joined by "/", and then both names are joined the
	 * same way, so "X/Y" gives "NameX/NameY". Only the first two parts are used, and an unknown id
	 * adds an empty name.
	 */
	String getTerminalName(String idName) {
		String name = "";


		if(idName.contains("/")) {
			name = getStationNameByUniqueId(idName.split("/")[0]) + "/";
			name += getStationNameByUniqueId(idName.split("/")[1]);
		}
		else
			name = getStationNameByUniqueId(idName);

		return name;
	}

	/**
	 * Returns an empty string for an unknown id, unlike getStationNameByStationId, which returns
	 * null.
	 */
	public String getStationNameByUniqueId(String unique_station_id) {
		String query = String.format("SELECT * FROM %s WHERE %s = '%s'", TABLE_STATION, STATION_STATION_UNIQUE_ID, unique_station_id);

		Cursor c = getReadableDatabase().rawQuery(query, null);

		String stationName = "";
		if(c.moveToFirst())
			stationName = c.getString(c.getColumnIndex(STATION_STATION_NAME));

		c.close();

		return stationName;
	}


	/**
	 * Each line has its own TIME_SHEET_ table with one column per station id that holds seconds,
	 * and values of -1 or below are skipped. The query takes today's rows with times below 86400,
	 * plus the previous day type's rows at 86400 or later, which run past midnight. It maps each
	 * time to an hour of the day, so 90000 becomes 3600 and then hour 1. GROUP BY keeps each hour
	 * once.
	 */
	public ArrayList<Integer> getHourGroupInTimeTable(String line, String station_id, int wkd_date, int wkd_date_m1d) {
		ArrayList<Integer> hours = new ArrayList<Integer>();

		String query = String.format(
				"SELECT ( \"%s\" %% 86400 ) / 3600 FROM " +
						" %s " +
						"WHERE ( %s = %s AND -1 < \"%s\" AND \"%s\" < 86400 ) OR " +
						"( %s = %s AND 86400 <= \"%s\") " +
						"GROUP BY ( \"%s\" %% 86400 ) / 3600 ",
						station_id,
						TABLE_TIME_SHEET + line,
						TIME_SHEET_COLUMN_DATE, wkd_date, station_id, station_id,
						TIME_SHEET_COLUMN_DATE, wkd_date_m1d, station_id,
						station_id);

		Cursor c = getReadableDatabase().rawQuery(query, null);

		while (c.moveToNext()) {
			hours.add(c.getInt(0));
		}

		c.close();

		return hours;
	}

	/**
	 * Uses the same row selection as getHourGroupInTimeTable but returns each call as a time of
	 * day, with its day type, direction and headsign index. It sorts by time modulo 86400, so a
	 * late run at 88200 (00:30) sorts before a 05:00 run.
	 */
	public ArrayList<TimeTableItem> getTimeTable(String line, String source_station_id, int m_date, int m1d_date) {
		ArrayList<TimeTableItem> timeTableItems = new ArrayList<TimeTableItem>();
		String query = String.format("SELECT \"%s\" %% 86400,%s,%s,%s FROM %s WHERE ( %s = %s AND -1 < \"%s\" AND \"%s\" < 86400 ) OR ( %s = %s AND 86400 <= \"%s\") ORDER BY \"%s\"  %% 86400 ",
				source_station_id,
				TIME_SHEET_COLUMN_DATE, TIME_SHEET_COLUMN_DIRE, TIME_SHEET_COLUMN_DESTINATION,
				TABLE_TIME_SHEET + line,
				TIME_SHEET_COLUMN_DATE, m_date, source_station_id, source_station_id,
				TIME_SHEET_COLUMN_DATE, m1d_date, source_station_id,
				source_station_id);

		Debug.byunLog(query);

		Cursor c = getReadableDatabase().rawQuery(query, null);
		while(c.moveToNext()) {
			int arrive_time = c.getInt(0);
			int day_type = c.getInt(c.getColumnIndex(TIME_SHEET_COLUMN_DATE));
			int dire = c.getInt(c.getColumnIndex(TIME_SHEET_COLUMN_DIRE));
			int head_sign_idx = c.getInt(c.getColumnIndex(TIME_SHEET_COLUMN_DESTINATION));

			TimeTableItem item = new TimeTableItem(mContext, day_type, dire, head_sign_idx, arrive_time);

			timeTableItems.add(item);
		}
		c.close();

		return timeTableItems;
	}

	/**
	 * Builds the next two departures from station_id in the given direction that are at or after the
	 * current wall-clock second. Each one is paired with the name of the last stop of its pattern.
	 */
	public NextTimeTableItem getNextTimeTable(String line, String station_id, int dayOfWeek, int direction) {
		// Starts empty; the first and second times are set only when at least one or two
		// departures are found.
		NextTimeTableItem result = new NextTimeTableItem(mContext);
		Calendar cal = Calendar.getInstance();
		int nowHour = cal.get(Calendar.HOUR_OF_DAY);
		int nowMin = cal.get(Calendar.MINUTE);
		int nowSec = cal.get(Calendar.SECOND);

		// Seconds since midnight: 14:05:30 gives 50730.
		int nowTime = nowHour * 3600 + nowMin * 60 + nowSec;


		ArrayList<TimeTableItem2> timeTableItems = new ArrayList<TimeTableItem2>();

		//station 이 포함되어있는 패턴을 가져오자.
		HashMap<Integer, TrainPatternItem> dicTrainPattern = new HashMap<>(); //<key:index, value:dire/time>

		// Finds every pattern in the requested direction whose text contains station_id. Each
		// entry in a pattern is a "seconds;stationId" pair.
		String query = String.format("SELECT * FROM %s WHERE %s LIKE '%%%s%%' and dire=%d", TABLE_PATTERNS, COL_PATTERN, station_id, direction);
		Cursor c = getReadableDatabase().rawQuery(query, null);

		while(c.moveToNext()) {
			int index = c.getInt(c.getColumnIndex(COL_ID));
			String pattern = c.getString(c.getColumnIndex(COL_PATTERN));
			int dire = c.getInt(c.getColumnIndex(COL_BOUND));

			String[] patterns = pattern.split(",");
			for(String prePattern : patterns) {
				// This is a substring test, so a station id that appears inside a longer id also
				// matches. If the station appears more than once, the last entry's offset replaces
				// the earlier one for that pattern index.
				if(prePattern.contains(station_id)) {
					int bTime = Integer.parseInt(prePattern.split(";")[0]);
					dicTrainPattern.put(index, new TrainPatternItem(dire, bTime, patterns[patterns.length-1].split(";")[1]));
				}
			}
		}

		// Joins the day-type indexes into an OR chain such as "day_type=1 or day_type=3". The list
		// needs at least one index, because otherwise the WHERE clause is left empty.
		ArrayList<Integer> dayIndexList = getDayTypeIdxs(dayOfWeek);
		String strCondition = "";
		for(int day_i=0; day_i<dayIndexList.size(); day_i++) {
			if(day_i == 0) {
				strCondition += COL_DAY_TYPE + "=" + "" + String.valueOf(dayIndexList.get(day_i));
			} else {
				strCondition += " or " + COL_DAY_TYPE + "=" + "" + String.valueOf(dayIndexList.get(day_i));
			}
		}

		query = String.format(Locale.US, "SELECT * FROM %s WHERE  %s", TABLE_STOP_TIMES,  strCondition);
		System.out.println("time query = " + query);
		c.close();
		c = getReadableDatabase().rawQuery(query, null);
		System.out.println("time query = " + c.getCount());

		// Scans every STOP_TIMES run of those day types. A run counts only if its pattern stops
		// here, and its time here is the run start plus the stop's offset: 30000 + 120 gives
		// 30120.
		while(c.moveToNext()) {
			int start_time = c.getInt(c.getColumnIndex(COL_START_TIME));
			int pattern_idx = c.getInt(c.getColumnIndex(COL_PATTERN_IDX));

			if(dicTrainPattern.containsKey(pattern_idx)) {
				TrainPatternItem patternItem = dicTrainPattern.get(pattern_idx);

				TimeTableItem2 item = new TimeTableItem2(patternItem.getmBound(), patternItem.getmTime() + start_time);
				item.dayType = c.getInt(c.getColumnIndex(COL_DAY_TYPE));
				item.routeId = c.getString(c.getColumnIndex(COL_ROUTE_ID));
				item.startTime = patternItem.getmTime();
				item.patternIdx = pattern_idx;
				// Keeps only departures at or after the current second. Times are not wrapped at
				// midnight, so runs stored past 86400 remain above nowTime.
				if(item.getTime() >= nowTime) {
					timeTableItems.add(item);
				}
			}
		}

		System.out.println("timeTalbeItems.size = " + timeTableItems.size());
		c.close();


		// Sorts the departures in ascending order of absolute seconds, so index 0 is the soonest.
		Comparator<TimeTableItem2> item2Comparator = new Comparator<TimeTableItem2>() {
			Collator collator = Collator.getInstance();

			@Override
			public int compare(TimeTableItem2 lhs, TimeTableItem2 rhs) {
				return lhs.getTime() - rhs.getTime();
			}

		};
		Collections.sort(timeTableItems, item2Comparator);

		// Loads the pattern again to take the station id of its last entry, then looks up that
		// station's name as the destination. Both lookups assume a row exists.
		if(timeTableItems.size() > 0) {
			TimeTableItem2 item =  timeTableItems.get(0);
			query = String.format("SELECT * FROM %s where _id=%s", TABLE_PATTERNS, item.patternIdx);
			c = getReadableDatabase().rawQuery(query, null);
			c.moveToFirst();
			String pattern = c.getString(c.getColumnIndex(COL_PATTERN));
			String[] patterns = pattern.split(",");
			String stop_id = patterns[patterns.length-1].split(";")[1];
			c.close();

			query = String.format("SELECT * FROM %s  where station_id='%s'", TABLE_STATION, stop_id);
			c = getReadableDatabase().rawQuery(query, null);
			c.moveToFirst();
			String stop_name = c.getString(c.getColumnIndex(STATION_STATION_NAME));
			c.close();

			// Formats the time as zero-padded hours and minutes: 51000 gives 14 and 10, so
			// "14:10". A time past midnight such as 87000 prints as "24:10".
			int hour = item.getTime() / 3600;
			int min = item.getTime() % 3600 / 60;
			String hourStr;
			if(hour < 10) {
				hourStr = "0" + hour;
			} else {
				hourStr = "" + hour;
			}
			String minStr;
			if(min < 10) {
				minStr = "0" + min;
			} else {
				minStr = "" + min;
			}

			result.setFirstTime(String.format("%s:%s", hourStr, minStr), stop_name);
			System.out.println("setNextTimeout 1");
		}

		// Same steps as the first departure, applied to the second-soonest one.
		if(timeTableItems.size() > 1) {
			TimeTableItem2 item =  timeTableItems.get(1);
			query = String.format("SELECT * FROM %s where _id=%s", TABLE_PATTERNS, item.patternIdx);
			c = getReadableDatabase().rawQuery(query, null);
			c.moveToFirst();
			String pattern = c.getString(c.getColumnIndex(COL_PATTERN));
			String[] patterns = pattern.split(",");
			String stop_id = patterns[patterns.length-1].split(";")[1];
			c.close();

			query = String.format("SELECT * FROM %s  where station_id='%s'", TABLE_STATION, stop_id);
			c = getReadableDatabase().rawQuery(query, null);
			c.moveToFirst();
			String stop_name = c.getString(c.getColumnIndex(STATION_STATION_NAME));
			c.close();

			int hour = item.getTime() / 3600;
			int min = item.getTime() % 3600 / 60;
			String hourStr;
			if(hour < 10) {
				hourStr = "0" + hour;
			} else {
				hourStr = "" + hour;
			}
			String minStr;
			if(min < 10) {
				minStr = "0" + min;
			} else {
				minStr = "" + min;
			}

			result.setSecondTime(String.format("%s:%s", hourStr, minStr), stop_name);
			System.out.println("setNextTimeout 2");

		}

		return result;
	}

	/**
	 * Returns the latest arrival at station_id before pre_time on route line. Only patterns that
	 * contain station_id and later preStation are considered. With no match pre_time itself is
	 * returned.
	 */
	public int getPreTime(String line, String station_id, String preStation, int dayOfWeek, int pre_time) {
		new NextTimeTableItem(mContext);
		Calendar cal = Calendar.getInstance();
		cal.get(Calendar.HOUR_OF_DAY);
		cal.get(Calendar.MINUTE);
		cal.get(Calendar.SECOND);


		ArrayList<TimeTableItem2> timeTableItems = new ArrayList<TimeTableItem2>();

		//station 이 포함되어있는 패턴을 가져오자.
		HashMap<Integer, TrainPatternItem> dicTrainPattern = new HashMap<>(); //<key:index, value:dire/time>
		// The LIKE pattern requires station_id to appear somewhere before preStation in the
		// pattern text. There is no direction filter, so patterns in either direction can match.
		String query = String.format("SELECT * FROM %s WHERE %s LIKE '%%%s%%%%%s%%' ", TABLE_PATTERNS, COL_PATTERN, station_id, preStation);
		Cursor c = getReadableDatabase().rawQuery(query, null);

		while(c.moveToNext()) {
			int index = c.getInt(c.getColumnIndex(COL_ID));
			String pattern = c.getString(c.getColumnIndex(COL_PATTERN));
			int dire = c.getInt(c.getColumnIndex(COL_BOUND));

			String[] patterns = pattern.split(",");
			for(String prePattern : patterns) {
				if(prePattern.contains(station_id)) {
					int bTime = Integer.parseInt(prePattern.split(";")[0]);
					dicTrainPattern.put(index, new TrainPatternItem(dire, bTime, patterns[patterns.length-1].split(";")[1]));
				}
			}
		}

		ArrayList<Integer> dayIndexList = getDayTypeIdxs(dayOfWeek);

		String strCondition = "";
		for(int day_i=0; day_i<dayIndexList.size(); day_i++) {
			if(day_i == 0) {
				strCondition += COL_DAY_TYPE + "=" + "" + String.valueOf(dayIndexList.get(day_i));
			} else {
				strCondition += " or " + COL_DAY_TYPE + "=" + "" + String.valueOf(dayIndexList.get(day_i));
			}
		}

		query = String.format(Locale.US, "SELECT * FROM %s WHERE  %s", TABLE_STOP_TIMES,  strCondition);
		
		c.close();
		c = getReadableDatabase().rawQuery(query, null);
		while(c.moveToNext()) {
			int start_time = c.getInt(c.getColumnIndex(COL_START_TIME));
			int pattern_idx = c.getInt(c.getColumnIndex(COL_PATTERN_IDX));

			if(dicTrainPattern.containsKey(pattern_idx)) {
				TrainPatternItem patternItem = dicTrainPattern.get(pattern_idx);

				TimeTableItem2 item = new TimeTableItem2(patternItem.getmBound(), patternItem.getmTime() + start_time);
				item.dayType = c.getInt(c.getColumnIndex(COL_DAY_TYPE));
				item.routeId = c.getString(c.getColumnIndex(COL_ROUTE_ID));
				item.startTime = patternItem.getmTime();
				item.patternIdx = pattern_idx;
				// Keeps runs on route line that reach station_id strictly before pre_time.
				if(item.getTime() < pre_time && (item.routeId.equals(line))) {
					timeTableItems.add(item);
				}
			}
		}

		c.close();

		Comparator<TimeTableItem2> item2Comparator = new Comparator<TimeTableItem2>() {
			Collator collator = Collator.getInstance();

			@Override
			public int compare(TimeTableItem2 lhs, TimeTableItem2 rhs) {
				return lhs.getTime() - rhs.getTime();
			}

		};
		Collections.sort(timeTableItems, item2Comparator);

		int preStationTime = 0;
		if(timeTableItems.isEmpty()) return pre_time;
		// After the ascending sort the last item is the latest, so times 30000 and 30300 with
		// pre_time 30500 give 30300.
		TimeTableItem2 item =  timeTableItems.get(timeTableItems.size()-1);
		preStationTime = item.getTime();


		return preStationTime;
	}

	/**
	 * Returns null when no HEADSIGN row has this _id.
	 */
	public String getHeadSign(int _id) {
		String headSign = null;

		String query = String.format(Locale.US, "SELECT * FROM %s WHERE %s = %d", TABLE_HEAD_SIGN, HEAD_SIGN_COL_ID, _id);

		Cursor c = getReadableDatabase().rawQuery(query, null);

		if(c.moveToFirst())
			headSign = c.getString(c.getColumnIndex(HEAD_SIGN_COL_TRIP_HEAD_SIGN));

		c.close();

		return headSign;
	}


	/**
	 * Groups rows by latitude and longitude, so each physical site is one row and column 0 lists
	 * its routes. Location.distanceBetween gives metres from the given point. Sites within 600 m
	 * are returned; if there are none, every site within 1000 m is returned instead. For example,
	 * sites at 450 m and 800 m give only the 450 m one, while a single site at 800 m is still
	 * returned. Results follow row order, not distance.
	 */
	public ArrayList<StationItem> getStationListByGps(LatLng latlng, boolean isDay) {
		String crdX = isDay ? STATION_DAY_X : STATION_NIGHT_X;
		String crdY = isDay ? STATION_DAY_Y : STATION_NIGHT_Y;

		String query = String.format("SELECT GROUP_CONCAT(%s),* FROM %s GROUP BY %s, %s",
				STATION_ROUTE_ID, TABLE_STATION,
				STATION_LAT, STATION_LON);

		Cursor c = getReadableDatabase().rawQuery(query, null);

		ArrayList<StationItem> gpsList = new ArrayList<>();

		ArrayList<StationItem> minList = new ArrayList<>();

		while(c.moveToNext()) {
			double lat = c.getDouble(c.getColumnIndex(STATION_LAT));
			double lng = c.getDouble(c.getColumnIndex(STATION_LON));

			float[] result = new float[1];
			Location.distanceBetween(latlng.latitude, latlng.longitude, lat, lng, result);
			// Sites farther than 1000 m are dropped before any item is built.
			if(result[0] > 1000) continue;

			Point crd = new Point(c.getInt(c.getColumnIndex(crdX)), c.getInt(c.getColumnIndex(crdY)));

			String station_id = c.getString(c.getColumnIndex(STATION_STATION_ID));
			String name = c.getString(c.getColumnIndex(STATION_STATION_NAME));
			String borough = c.getString(c.getColumnIndex("borough"));
			String[] lines = c.getString(0).split(",");
			LatLng latlng2 = new LatLng(c.getDouble(c.getColumnIndex(STATION_LAT)), c.getDouble(c.getColumnIndex(STATION_LON)));
			int distance = (int)result[0];
			StationItem info = new StationItem();
			info.setCrd(crd.x, crd.y);
			info.setBorough(borough);
			// Each route at the site becomes its own line item with the same id, name, position
			// and rounded distance.
			for(String line : lines) {
				info.getLineItem().add(new StationLineItem(station_id, name, line, latlng2));
				info.getLineItem().get(info.getLineItem().size()-1).setDistance(distance);
			}
			// Only one of the two lists is returned, so both may hold the same item.
			if(result[0] < 600) gpsList.add(info);
			minList.add(info);
		}
		c.close();

		if(gpsList.isEmpty()) gpsList = minList;

		return gpsList;
	}


	/**
	 * Assumes the route exists. The result of moveToFirst is not checked, so an unknown line makes
	 * the getString call fail on an empty cursor.
	 */
	public String getLineColor(String line) {
		String query = String.format("SELECT * FROM %s WHERE %s = '%s'", TABLE_ROUTES, ROUTES_ROUTE_ID, line);

		Cursor c = getReadableDatabase().rawQuery(query, null);

		c.moveToFirst();

		String color = c.getString(c.getColumnIndex(ROUTES_ROUTE_COLOR));

		c.close();

		return color;
	}


	/**
	 * Same precondition as getLineColor: the station id must exist. The coordinate is read from
	 * the first matching row.
	 */
	public Point getCrdByStationId(String id, boolean isDay) {
		Point crd = new Point();

		String crdX = isDay ? STATION_DAY_X : STATION_NIGHT_X;
		String crdY = isDay ? STATION_DAY_Y : STATION_NIGHT_Y;

		String query = String.format("SELECT * FROM %s WHERE %s = '%s'", TABLE_STATION, STATION_STATION_ID, id);

		Cursor c = getReadableDatabase().rawQuery(query, null);

		c.moveToFirst();

		crd.set(c.getInt(c.getColumnIndex(crdX)), c.getInt(c.getColumnIndex(crdY)));

		c.close();

		return crd;
	}


	/**
	 * Any TRANSFERS row linking the two ids, in either direction, counts as the same station.
	 */
	public boolean isSameStation(String previousId, String nextId) {
		boolean sameStation = false;

		String query = String.format("SELECT * FROM %s WHERE (%s = '%s' AND %s = '%s') OR (%s = '%s' AND %s = '%s')",
				TABLE_TRANSFERS,
				GTFS_TRANS_FROM_STOP_ID, previousId,
				GTFS_TRANS_TO_STOP_ID, nextId,
				GTFS_TRANS_FROM_STOP_ID, nextId,
				GTFS_TRANS_TO_STOP_ID, previousId);

		Cursor c = getReadableDatabase().rawQuery(query, null);

		if(c.moveToFirst())
			sameStation = true;

		c.close();

		return sameStation;
	}


	/**
	 * Accepts shape rows stored in either direction between the two stations and returns their
	 * points in seq order. Returns an empty list when no shape exists.
	 */
	public ArrayList<LatLng> getStationShape(String sourceStation, String destiStation) {
		ArrayList<LatLng> result = new ArrayList<LatLng>();

		//순서대로 안되어 있울수 있으니 꼭 시퀀스 순으로 정렬해야함.
		String query =  String.format(
				"SELECT %s,%s FROM %s WHERE " +
						" ( %s = '%s' AND %s = '%s' )" +
						" OR ( %s = '%s' AND %s = '%s' )" +
						" ORDER BY %s",
				STATIONS_SHAPES_SHAPE_PT_LAT, STATIONS_SHAPES_SHAPE_PT_LON, TABLE_STATIONS_SHAPES,
				STATIONS_SHAPES_FROM_STATION, sourceStation, STATIONS_SHAPES_TO_STATION, destiStation,
				STATIONS_SHAPES_FROM_STATION, destiStation, STATIONS_SHAPES_TO_STATION, sourceStation,
				STATIONS_SHAPES_SEQ);

		Cursor c = getReadableDatabase().rawQuery(query, null);

		while(c.moveToNext()) {
			result.add(new LatLng(c.getDouble(c.getColumnIndex(STATIONS_SHAPES_SHAPE_PT_LAT)),
					c.getDouble(c.getColumnIndex(STATIONS_SHAPES_SHAPE_PT_LON))));
		}

		c.close();

		return result;
	}


	/**
	 * GROUP BY gives one entry per station_id, with the name taken from one of that station's
	 * rows.
	 */
	public HashMap<String, String> getStationNmDic () {
		HashMap<String, String> dic = new HashMap<>();

		String query = String.format("SELECT %s,%s FROM %s GROUP BY %s",
				STATION_STATION_ID, STATION_STATION_NAME, TABLE_STATION, STATION_STATION_ID);

		Cursor c = getReadableDatabase().rawQuery(query, null);

		while(c.moveToNext()) {
			String station_id = c.getString(c.getColumnIndex(STATION_STATION_ID));
			String name = c.getString(c.getColumnIndex(STATION_STATION_NAME));

			dic.put(station_id, name);
		}

		c.close();

		return dic;
	}


	/**
	 * If a route_id appears in more than one row, the last row read sets its colour.
	 */
	public HashMap<String, String> getRouteColorDic() {
		HashMap<String, String> dic = new HashMap<>();

		String query = String.format("SELECT %s,%s FROM %s", ROUTES_ROUTE_ID, ROUTES_ROUTE_COLOR, TABLE_ROUTES);

		Cursor c = getReadableDatabase().rawQuery(query, null);

		while(c.moveToNext()) {
			String route = c.getString(c.getColumnIndex(ROUTES_ROUTE_ID));
			String color = c.getString(c.getColumnIndex(ROUTES_ROUTE_COLOR));

			dic.put(route, color);
		}

		c.close();

		return dic;
	}


	/**
	 * One latitude per station_id, taken from one of its grouped rows.
	 */
	public HashMap<String, Double> getStationLatitudeDic() {
		HashMap<String, Double> dic = new HashMap<>();

		String query = String.format("SELECT %s,%s FROM %s GROUP BY %s",
				STATION_STATION_ID, STATION_LAT, TABLE_STATION, STATION_STATION_ID);

		Cursor c = getReadableDatabase().rawQuery(query, null);

		while(c.moveToNext()) {
			String station = c.getString(c.getColumnIndex(STATION_STATION_ID));
			double latitude = c.getDouble(c.getColumnIndex(STATION_LAT));

			dic.put(station, latitude);
		}

		c.close();

		return dic;
	}


	/**
	 * Built the same way as getStationLatitudeDic, but holds longitudes.
	 */
	public HashMap<String, Double> getStationLongitudeDic() {
		HashMap<String, Double> dic = new HashMap<>();

		String query = String.format("SELECT %s,%s FROM %s GROUP BY %s",
				STATION_STATION_ID, STATION_LON, TABLE_STATION, STATION_STATION_ID);

		Cursor c = getReadableDatabase().rawQuery(query, null);

		while(c.moveToNext()) {
			String station = c.getString(c.getColumnIndex(STATION_STATION_ID));
			double longitude = c.getDouble(c.getColumnIndex(STATION_LON));

			dic.put(station, longitude);
		}

		c.close();

		return dic;
	}


	/**
	 * The stations column is matched as a substring, so an entrance listing a longer id that
	 * contains stationId is also returned.
	 */
	public ArrayList<EntranceItem> getEntranceList(String stationId) {
		String query = String.format("SELECT * FROM %s WHERE %s LIKE '%%%s%%'",
				TABLE_ENTRANCE,
				ENTRANCE_STATIONS, stationId);

		Cursor c = getReadableDatabase().rawQuery(query, null);

		ArrayList<EntranceItem> items = new ArrayList<EntranceItem>();

		while(c.moveToNext()) {
			String name = c.getString(c.getColumnIndex(ENTRANCE_NAME));
			String desc = c.getString(c.getColumnIndex(ENTRANCE_DESC));
			String route = c.getString(c.getColumnIndex(ENTRANCE_ROUTES));
			Double lon = c.getDouble(c.getColumnIndex(ENTRANCE_LON));
			Double lat = c.getDouble(c.getColumnIndex(ENTRANCE_LAT));
			String stations = c.getString(c.getColumnIndex(ENTRANCE_STATIONS));

			items.add(new EntranceItem(name, desc, route, lon, lat, stations));
		}

		c.close();

		return items;
	}

	/**
	 * Compares the row ids of the two stations.
	 *
	 * @return 1 if the source row id is not below the destination row id, 0 otherwise,
	 *         -1 if either station is not found
	 */
	public int getTripDirection(String srcStationId, String destStationId) {
		int direction = -1;
		int srcStationRowId = -1, destiStationRowId = -1;

		String query = String.format("SELECT %s,%s FROM %s WHERE %s='%s' OR %s='%s'",
				STATION_ID, STATION_STATION_UNIQUE_ID, TABLE_STATION,
				STATION_STATION_UNIQUE_ID, srcStationId,
				STATION_STATION_UNIQUE_ID, destStationId);

		Debug.byunLog(query);

		Cursor c = getReadableDatabase().rawQuery(query, null);

		// A row whose unique id equals srcStationId sets the source row id, and every other row
		// sets the destination. For example, rows 120 and 85 give a result of 1. If both ids are
		// equal, the destination stays -1 and the result is -1.
		while(c.moveToNext()) {
			String stationId = c.getString(c.getColumnIndex(STATION_STATION_UNIQUE_ID));

			if(stationId.equals(srcStationId))
				srcStationRowId = c.getInt(c.getColumnIndex(STATION_ID));
			else
				destiStationRowId = c.getInt(c.getColumnIndex(STATION_ID));
		}

		c.close();

		if(srcStationRowId == -1 || destiStationRowId == -1)
			direction = -1;
		else
			direction = (srcStationRowId >= destiStationRowId) ? 1 : 0;

		return direction;
	}


	/**
	 * Needs an exact match on all four stop ids. If several rows match, the last one read wins;
	 * with no match it returns null.
	 */
	public String getTransPosition(String prev, String trans1, String trans2, String nxt) {
		String result = null;

		String query = String.format("SELECT %s FROM %s WHERE %s='%s' AND %s='%s' AND %s='%s' AND %s='%s'",
				TRANS_INFO_POSITION,
				TABLE_TRANS_INFO,
				TRANS_INFO_BEFORE_FROM_STOP_ID, prev,
				TRANS_INFO_FROM_STOP_ID, trans1,
				TRANS_INFO_TO_STOP_ID, trans2,
				TRANS_INFO_AFTER_TO_STOP_ID, nxt);

		Cursor c = getReadableDatabase().rawQuery(query, null);

		while(c.moveToNext()) {
			result = c.getString(c.getColumnIndex(TRANS_INFO_POSITION));
		}

		c.close();

		Debug.byunLog(result + " / " + query);

		return result;
	}

	/**
	 * Splits the route into runs of consecutive nodes on the same line; each node's stop_id reads
	 * "line_station". When the line changes, it estimates the run's base time from the run's first
	 * arrival and the pattern offset, then calls findBestPatternTime. It merges the returned
	 * "line_stop" to "time;pattern" entries into dic. It then rewrites every node's arrival_time
	 * and patternId in place and returns the same nodes in a new list. The route needs at least
	 * two nodes.
	 */
	public ArrayList<HYStopNode> getPrevNextTrip(ArrayList<HYStopNode> route, int date, boolean isNextTrip) {

		getDayTypeIdxs(date);

		int plusMinus = isNextTrip ? 1 : -1;

		ArrayList<HYStopNode> result = new ArrayList<HYStopNode>();

		int time = route.get(0).arrival_time + plusMinus;

		HashMap<String, String> dic = new HashMap<>();
		int preIndex = 0;
		String preLine = "";
		int preTime = 0;
		ArrayList<String> preList = new ArrayList<>();
		for(int i = 0 ; i < route.size(); i++) {

			String curStationId = route.get(i).stop_id.split("_")[1];
			String curLine = route.get(i).stop_id.split("_")[0];
			int curTime = route.get(i).arrival_time;
			int index = route.get(i).patternId;

			// The first node opens the first run and records its pattern, line and arrival.
			if(preLine.equals("")) {
				preIndex = index;
				preLine = curLine;
				preList.add(curStationId);
				preTime = curTime;
			} else if(!preLine.equals(curLine)) {
				//해당하는 패턴을 가져와서 시간을 체크하자.
				String query = String.format("SELECT * FROM %s where _id=%s", TABLE_PATTERNS, preIndex);
				Cursor c = getReadableDatabase().rawQuery(query, null);
				c.moveToFirst();
				String pattern = c.getString(c.getColumnIndex(COL_PATTERN));
				String[] patterns = pattern.split(",");
				for (int k = 0; k < patterns.length; k++) {
					String stop_id = patterns[k].split(";")[1];
					int timeL = Integer.parseInt(patterns[k].split(";")[0]);
					if(curStationId.equals(stop_id)) {
						preTime = preTime - timeL;
					}
				}


				c.close();

				dic.putAll(findBestPatternTime(preList, preLine, preTime, isNextTrip));
				preLine = curLine;
				preTime = curTime;
				preIndex = index;
				preList.clear();
				preList.add(curStationId);

			} else {
				preList.add(curStationId);
			}
			// The final run uses the previous node's pattern and arrival time to compute its base
			// time, because its end is not marked by a line change.
			if(i == route.size()-1) {
				index = route.get(i-1).patternId;

				String query = String.format("SELECT * FROM %s where _id=%s", TABLE_PATTERNS, index);
				Log.i("parkIndPattern", "findPatternSql xx loast = " + query);
				Cursor c = getReadableDatabase().rawQuery(query, null);
				c.moveToFirst();
				String pattern = c.getString(c.getColumnIndex(COL_PATTERN));
				String[] patterns = pattern.split(",");
				for (int k = 0; k < patterns.length; k++) {
					String stop_id = patterns[k].split(";")[1];
					int timeL = Integer.parseInt(patterns[k].split(";")[0]);
					if(curStationId.equals(stop_id)) {
						preTime = route.get(i - 1).arrival_time - timeL;
					}
				}
				c.close();

				dic.putAll(findBestPatternTime(preList, preLine, preTime, isNextTrip));
			}

		}


		for(int i = 0; i < route.size(); i++) {

			HYStopNode stopNode = route.get(i);

			// Every stop_id in the route must have a dic entry. For the value "30120;7", the node
			// gets arrival 30120 and pattern 7.
			int bestPattern = Integer.valueOf(dic.get(stopNode.stop_id).split(";")[1]);
			int bestTime = Integer.valueOf(dic.get(stopNode.stop_id).split(";")[0]);
			stopNode.arrival_time = bestTime;
			stopNode.patternId = bestPattern;
			result.add(stopNode);

		}

		return result;
	}

	/**
	 * Finds the earliest STOP_TIMES run on preLine that starts after preTime (the latest before it
	 * when isNextTrip is false) and whose pattern holds every station of preList in order. It
	 * returns a map from "line_stopId" to "time;patternIdx" for every entry of that pattern.
	 * preList must be non-empty, and a run must exist, or the cursor reads fail.
	 */
	public HashMap<String, String> findBestPatternTime (ArrayList<String> preList, String preLine, int preTime, boolean isNextTrip) {
		HashMap<String, String> result = new HashMap<>();

		String sql = null;
		// Builds one LIKE literal that requires the stations in order. For ["A","B"] it yields
		// '%%A%%B%%'. The doubled percent signs survive because a format argument is not parsed
		// again, and in LIKE they act the same as a single %.
		for(int i = 0; i < preList.size(); i++) {
			String preStation = preList.get(i);
			if(sql == null) {
				sql = String.format("'%%%%%s%%%%", preStation);
			} else {
				sql +=  String.format("%s%%%%", preStation);
			}
		}
		sql += "'";

		// The LEFT JOIN combined with "b._id is Not null" keeps only runs whose pattern matched.
		// It uses a strict comparison against preTime, and the sort direction together with limit
		// 1 chooses the nearest run after or before it.
		String findPatternSql = String.format("SELECT a.*,a.pattern_idx as patId,  b._id ,b.pattern as pat\n" +
				"                FROM (Select * from stop_times) as a\n" +
				"                LEFT JOIN (Select * from patterns where pattern like %s ) as b ON a.pattern_idx = b._id where b._id is Not null and a.route_id='%s' and start_time%s%s order by start_time %s limit 1", sql, preLine, isNextTrip ? ">" : "<", preTime, isNextTrip ? "asc" : "desc");

		System.out.println("patternFindSql = " + findPatternSql);
		Cursor c = getReadableDatabase().rawQuery(findPatternSql, null);
		c.moveToFirst();
		int patternIndex = c.getInt(c.getColumnIndex("patId"));
		int startTime = c.getInt(c.getColumnIndex("start_time"));

		String pattern = c.getString(c.getColumnIndex("pat"));
		String[] patterns = pattern.split(",");

		// Each stop's time is its pattern offset plus the found run's start time. For offset 120
		// and start 30000 the value is "30120;7" when the pattern index is 7.
		for (int k = 0; k < patterns.length; k++) {
			String stop_id = patterns[k].split(";")[1];
			int timeL = Integer.parseInt(patterns[k].split(";")[0]);
			result.put(preLine + "_" + stop_id, String.valueOf(timeL + startTime) + ";" + patternIndex);
			timeL = timeL + startTime;
		}

		c.close();
		return result;
	}



	public ArrayList<HYStopNode> getPrevNextReverseTrip(ArrayList<HYStopNode> route, int date, boolean isNextTrip) {
		// The first segment searches in the requested direction; every later segment switches to
		// the latest run at or before its time limit.
		String sort = isNextTrip ? "ASC" : "DESC";
		String prevnext = isNextTrip ? ">=" : "<=";
		int plusMinus = isNextTrip ? 1 : -1;

		ArrayList<HYStopNode> result = new ArrayList<HYStopNode>();

		int startIndex = route.size() - 1;
		// The search time starts one second past the last node's departure, forward or backward,
		// so the current run is not picked again.
		int time = route.get(startIndex).departure_time + plusMinus;

		boolean first = true;
		// Walks the route from its end toward its start. A segment ends at a transfer node or at
		// index 0, and covers startIndex down to destiIndex.
		for(int i = route.size() - 1 ; i > -1; i--) {
			if(route.get(i).isTransFer || i == 0) {
				int destiIndex = (i == 0) ? i : i + 1;

				String line = route.get(startIndex).stop_id.split("_")[0];
				String srcStation = route.get(startIndex).stop_id.split("_")[1];
				String destiStation = route.get(destiIndex).stop_id.split("_")[1];

				Cursor c;

				if(first) {
					first = false;
				} else {
					sort = "DESC";
					prevnext = "<=";

					// For the later segments, the time limit is the departure of the node most
					// recently added minus the minimum transfer time between the stop after this
					// segment and its source. For example, 36000 minus 180 gives 35820. A
					// TRANSFERS row for that pair must exist.
					String query = String.format("SELECT * FROM %s WHERE %s = '%s' AND %s = '%s'",
							TABLE_TRANSFERS,
							GTFS_TRANS_FROM_STOP_ID, route.get(startIndex + 1).stop_id.split("_")[1],
							GTFS_TRANS_TO_STOP_ID, srcStation);

					c = getReadableDatabase().rawQuery(query, null);

					c.moveToFirst();

					time = result.get(result.size()-1).departure_time -
							c.getInt(c.getColumnIndex(GTFS_MIN_TRANSFER_TIME));
					c.close();
				}

				String query = String.format("SELECT * FROM %s",
						TABLE_TIME_SHEET + line);

				c = getReadableDatabase().rawQuery(query, null);

				// The direction is read from the order of the station columns in the line's table:
				// source column 5 and destination column 9 give direction 1, and the reverse gives
				// 0.
				int srcColumn = c.getColumnIndex(srcStation);
				int destiColumn = c.getColumnIndex(destiStation);

				int direction = (srcColumn > destiColumn) ? 0 : 1;
				c.close();

				// Picks the nearest run on this date and direction that serves the destination,
				// which must not be -1. It compares the source column with the time limit and
				// orders by the source column.
				query = String.format(Locale.US,
						"SELECT * FROM %s WHERE %s = %d AND %s = %d AND \"%s\" %s %d AND \"%s\" != -1 ORDER BY \"%s\" %s LIMIT 1",
						TABLE_TIME_SHEET + line,
						TIME_SHEET_COLUMN_DATE, date,
						TIME_SHEET_COLUMN_DIRE, direction,
						srcStation, prevnext, time,
						destiStation,
						srcStation, sort);

				c = getReadableDatabase().rawQuery(query, null);

				if(c.moveToFirst()) {
					Debug.HooLog(getClass(), "i", i);

					// Fills departure times from the chosen row for startIndex down to destiIndex,
					// reading the column named by each node's station id.
					for(int j = startIndex; j > destiIndex - 1; j--) {
						HYStopNode node = new HYStopNode();
						node.isTransFer = route.get(j).isTransFer;
						node.stop_id = route.get(j).stop_id;
						node.departure_time = c.getInt(c.getColumnIndex(node.stop_id.split("_")[1]));


						result.add(node);
					}

					c.close();
				} else {
					c.close();
					// One segment without a run makes the whole result null.
					return null;
				}

				// the next segment ends where this one started
				startIndex = i;
			}
		}

		// Nodes were added from the end of the route backward, so reversing the list puts them
		// back in route order.
		Collections.reverse(result);

		return result;
	}


	/**
	 * Scans every station and keeps the map coordinate of the one nearest to location, where index
	 * 0 is the latitude and index 1 the longitude. On a tie the first row read is kept, and an
	 * empty table gives (0,0).
	 */
	public Point getCrdByLatLng(double[] location, boolean isDay) {
		String crdX = isDay ? STATION_DAY_X : STATION_NIGHT_X;
		String crdY = isDay ? STATION_DAY_Y : STATION_NIGHT_Y;

		String query = String.format("SELECT * FROM %s", TABLE_STATION);

		Cursor c = getReadableDatabase().rawQuery(query, null);

		float minVal = Float.MAX_VALUE;
		Point crd = new Point();

		while(c.moveToNext()) {
			double lat = c.getDouble(c.getColumnIndex(STATION_LAT));
			double lng = c.getDouble(c.getColumnIndex(STATION_LON));

			float[] result = new float[1];
			Location.distanceBetween(location[0], location[1], lat, lng, result);

			if(minVal > result[0]) {
				minVal = result[0];
				crd.x = c.getInt(c.getColumnIndex(crdX));
				crd.y = c.getInt(c.getColumnIndex(crdY));
			}
		}

		c.close();

		return crd;
	}

	public ArrayList<TimeTableItem2> getTimeTable2(String line, String srcStation, int day) {
		//station 이 포함되어있는 패턴을 가져오자.
		HashMap<Integer, TrainPatternItem> dicTrainPattern = new HashMap<>(); //<key:index, value:dire/time>
		ArrayList<TimeTableItem2> timeTableItems = new ArrayList<TimeTableItem2>();
		
		// The match is prefixed with ";", so only the station part of each "seconds;stationId"
		// entry is tested. It is still a substring test, so a longer id that starts with
		// srcStation also matches.
		String query = String.format(Locale.US, "SELECT * FROM %s WHERE %s LIKE '%%%s%%'", TABLE_PATTERNS, COL_PATTERN, ";" + srcStation);
		Cursor c = getReadableDatabase().rawQuery(query, null);

		while(c.moveToNext()) {
			int index = c.getInt(c.getColumnIndex(COL_ID));
			String pattern = c.getString(c.getColumnIndex(COL_PATTERN));
			int dire = c.getInt(c.getColumnIndex(COL_BOUND));

			String[] patterns = pattern.split(",");
			for(String prePattern : patterns) {
				if(prePattern.contains(";" + srcStation)) {
					int bTime = Integer.parseInt(prePattern.split(";")[0]);
					dicTrainPattern.put(index, new TrainPatternItem(dire, bTime, patterns[patterns.length-1].split(";")[1]));
				}
			}
		}

		//pattern 들에게서 부터 시작기준 시각을 알아옴.
		query = String.format(Locale.US, "SELECT * FROM %s WHERE %s = '%s' AND %s = %d", TABLE_STOP_TIMES,  COL_ROUTE_ID, line, COL_DAY_TYPE, day);
		c.close();
		c = getReadableDatabase().rawQuery(query, null);

		while(c.moveToNext()) {
			int start_time = c.getInt(c.getColumnIndex(COL_START_TIME));
			int pattern_idx = c.getInt(c.getColumnIndex(COL_PATTERN_IDX));

			if(dicTrainPattern.containsKey(pattern_idx)) {
				TrainPatternItem patternItem = dicTrainPattern.get(pattern_idx);
				timeTableItems.add(new TimeTableItem2(patternItem.getmBound(), patternItem.getmTime() + start_time));
			}
		}

		c.close();

		return timeTableItems;
	}

	/**
	 * Returns the index of every day row whose value is 0 or contains localDayType as a substring.
	 */
	public ArrayList<Integer> getDayTypeIdxs(int localDayType) {

		ArrayList<Integer> result = new ArrayList<>();

		String query = String.format("SELECT * FROM %s WHERE %s = '%s' OR %s LIKE '%%%s%%'", LondonDBHelper.TBL_DAY,
				LondonDBHelper.CLM_DAY_VAL, 0,
				LondonDBHelper.CLM_DAY_VAL, localDayType);

		// The query runs on the static mDBHelper rather than on this instance, so getInstance must
		// already have created it.
		Cursor c = mDBHelper.getReadableDatabase().rawQuery(query, null);

		while (c.moveToNext()) {
			result.add(c.getInt(c.getColumnIndex(LondonDBHelper.CLM_IDX)));
		}
		c.close();
		return result;
	}

	/**
	 * Shared instance set by getInstance and used directly by getDayTypeIdxs.
	 */
	private static DbHelper mDBHelper = null;

	private final String TABLE_ROUTES = "ROUTES";
	private final String TABLE_STATION = "STATIONS";
	/**
	 * Prefix joined with a line id to name that line's timetable table, which has one column per
	 * station id.
	 */
	private final String TABLE_TIME_SHEET = "TIME_SHEET_";
	private final String TABLE_HEAD_SIGN = "HEADSIGN";
	private final String TABLE_STATIONS_SHAPES = "STATIONS_SHAPES";
	private final String TABLE_ENTRANCE = "ENTRANCE";
	private final String TABLE_TRANSFERS = "TRANSFERS";
	private final String TABLE_TRANS_INFO = "TRANS_INFO";
	private final String TABLE_GTFS_ROUTES = "GTFS_ROUTES";

	//routes table
	public static final String ROUTES_ROUTE_ID = "route_id";
	private final String ROUTES_UNIQUE_ROUTE_ID = "unique_station_id";

	/**
	 * These columns hold terminus unique ids, which getTerminalName may find joined by "/".
	 */
	private final String ROUTES_WKD_DAY_UP = "wkd_day_up";
	private final String ROUTES_WKD_NIGHT_UP = "wkd_night_up";
	private final String ROUTES_SAT_DAY_UP = "sat_day_up";
	private final String ROUTES_SAT_NIGHT_UP = "sat_night_up";
	private final String ROUTES_SUN_DAY_UP = "sun_day_up";
	private final String ROUTES_SUN_NIGHT_UP = "sun_night_up";

	private final String ROUTES_WKD_DAY_DN = "wkd_day_dn";
	private final String ROUTES_WKD_NIGHT_DN = "wkd_night_dn";
	private final String ROUTES_SAT_DAY_DN = "sat_day_dn";
	private final String ROUTES_SAT_NIGHT_DN = "sat_night_dn";
	private final String ROUTES_SUN_DAY_DN = "sun_day_dn";
	private final String ROUTES_SUN_NIGHT_DN = "sun_night_dn";

	public static final String ROUTES_ROUTE_COLOR = "route_color";
	public static final String ROUTES_ROUTE_TEXT_COLOR = "route_text_color";
	public static final String ROUTES_SHORT_NAME = "route_short_name";


	//station table
	public static final String STATION_ID = "_id";
	public static final String STATION_ROUTE_ID = "route_id";
	public static final String STATION_STATION_ID = "station_id";
	public static final String STATION_STATION_UNIQUE_ID = "unique_station_id";
	public static final String STATION_STATION_NAME = "station_name";

	/**
	 * Each station has separate day and night map coordinates, and every lookup picks one pair by
	 * isDay.
	 */
	private final String STATION_DAY_X = "day_x";
	private final String STATION_DAY_Y = "day_y";
	private final String STATION_NIGHT_X = "night_x";
	private final String STATION_NIGHT_Y = "night_y";
	private final String STATION_LAT = "station_lat";
	private final String STATION_LON = "station_lon";

	//time_sheet table
	private final String TIME_SHEET_COLUMN_DATE = "date";
	private final String TIME_SHEET_COLUMN_DIRE = "dire";
	/**
	 * Read from each timetable row and passed to TimeTableItem.
	 */
	private final String TIME_SHEET_COLUMN_DESTINATION = "trip_headsign_idx";


	//HEAD SIGN table
	private final String HEAD_SIGN_COL_ID = "_id";
	private final String HEAD_SIGN_COL_TRIP_HEAD_SIGN = "trip_headsign";

	//ENTRANCE table
	private final String ENTRANCE_NAME = "name";
	private final String ENTRANCE_DESC = "desc";
	private final String ENTRANCE_ROUTES = "routes";
	private final String ENTRANCE_LON = "lon";
	private final String ENTRANCE_LAT = "lat";
	private final String ENTRANCE_STATIONS = "stations";

	//STATIONS_SHAPES table
	private final String STATIONS_SHAPES_FROM_STATION = "fromStation";
	private final String STATIONS_SHAPES_TO_STATION = "toStation";
	private final String STATIONS_SHAPES_SHAPE_PT_LAT = "shape_pt_lat";
	private final String STATIONS_SHAPES_SHAPE_PT_LON = "shape_pt_lon";
	private final String STATIONS_SHAPES_SEQ = "seq";

	//TRANSFERS table
	private final String GTFS_TRANS_FROM_STOP_ID = "from_stop_id";
	private final String GTFS_TRANS_TO_STOP_ID = "to_stop_id";
	private final String GTFS_MIN_TRANSFER_TIME = "min_transfer_time";


	//TRANS_INFO table
	private final String TRANS_INFO_BEFORE_FROM_STOP_ID = "before_from_stop_id";
	private final String TRANS_INFO_FROM_STOP_ID = "from_stop_id";
	private final String TRANS_INFO_TO_STOP_ID = "to_stop_id";
	private final String TRANS_INFO_AFTER_TO_STOP_ID = "after_to_stop_id";
	private final String TRANS_INFO_POSITION = "position";


	//stoptimes, pattern table
	final String TABLE_STOP_TIMES = "STOP_TIMES";
	final String COL_ROUTE_ID = "route_id";
	/** 当天类型Int值, 参照STR_LONDON_DAYS_OF_WEEK_LISTS表 */
	final String COL_DAY_TYPE = "day_type";
	/**
	 * Seconds of day at which a run starts; adding a pattern offset to it gives the time at each
	 * stop.
	 */
	final String COL_START_TIME = "start_time";
	final String COL_PATTERN_IDX = "pattern_idx";

	/** 路线信息表名称 */
	final String TABLE_PATTERNS = "PATTERNS";
	/** 行索引 */
	final String COL_ID = "_id";
	/** 路线站台信息, 格式如下: (*时间*;*站台Id*,*时间*;*站台Id*,...,*时间*;*站台Id*)*/
	final String COL_PATTERN = "pattern";
	/** 行车方向 (1 or 0) */
	final String COL_BOUND = "dire";
	final String CLM_UP_TERMINUS = "upTerminus";
	final String CLM_DN_TERMINUS = "dnTerminus";

}
