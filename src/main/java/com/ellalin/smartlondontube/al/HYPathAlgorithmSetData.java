/*
 * Finds journeys between two stations over timetable data read through DbHelper: earliest arrivals
 * in forward mode, latest departures in reverse mode, keeping at most three labels per stop.
 * loadStops fills the stop and station maps and then chains into loadTrans and loadTimes.
 * loadTimes expands each trip's pattern string into stop-to-stop time edges inside a window built
 * from start_time, finish_time, day_type and isReverseMode, so those fields must be set first, as
 * setTrip does before findResult. The search runs in rounds: goRoute relaxes ride edges from stops
 * changed in the last round, goTrans adds station transfers only after a round with no change, and
 * the loop ends when neither changes anything. Each finished label is walked back through
 * pathTracker by printPath or R_printPath, which rebuild the end times from pattern offsets and
 * return the stop list.
 */
package com.ellalin.smartlondontube.al;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.ellalin.smartlondontube.al.item.HYStop;
import com.ellalin.smartlondontube.al.item.HYStopNode;
import com.ellalin.smartlondontube.al.item.HYStopNodeResult;
import com.ellalin.smartlondontube.al.item.HYTime;
import com.ellalin.smartlondontube.al.item.HYTrans;
import com.ellalin.smartlondontube.common.DbHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class HYPathAlgorithmSetData
{
	/**
	 * Shared database helper used by every load and path-printing query; it stays null with the
	 * no-argument constructor or when getInstance throws.
	 */
	DbHelper mDBHelper;
	
	 public Date initTime;
	 /**
	  * Station ids, compared with the second underscore-separated part of a stop id, since stop
	  * ids have the form route_station.
	  */
	 public String start_station_id;
	 public String finish_station_id;
	 /**
	  * Times are seconds as formatted by convertTimeFromInteger. Both bound the edges loadTimes
	  * reads and are then tightened during the search: renewFromStopNode lowers finish_time and
	  * R_renewFromStopNode raises start_time.
	  */
	 public int start_time;
	 public int finish_time;
	 /**
	  * Parsed with Integer.parseInt in loadTimes; a non-numeric value throws inside its try block,
	  * so no time edges are loaded.
	  */
	 public String day_type;
	    
	 /**
	  * stationsDic maps a station id to the ids of its stops, one per route; stopsDic maps a stop
	  * id to its HYStop, which holds that stop's search labels.
	  */
	 public HashMap<String, ArrayList<String>> stationsDic;
	 public HashMap<String, HYStop> stopsDic;
	 public HashMap<String, String> routeDic;
	 /**
	  * transDic is keyed by TRANSFERS.from_stop_id, a station id. timesDic holds one HYTime per
	  * pair of consecutive stops on a loaded trip, keyed by the from stop in forward mode and by
	  * the to stop in reverse mode, so each search reads the edges of the stop it expands.
	  */
	 public HashMap<String, ArrayList<HYTrans>> transDic;
	 public HashMap<String, ArrayList<HYTime>> timesDic;
	    
	    
	 /**
	  * Search round number. goRoute and R_goRoute expand a stop only when its renew_count equals
	  * this value, and the renew methods set an improved stop to the next round.
	  */
	 int cur_renew_count;
	 /**
	  * Set when a stop gets its first label or a new label moves ahead of an older one; the search
	  * loops end once a route round and a transfer round both leave it false.
	  */
	 public boolean isRenewed;
	 public boolean isReverseMode; // true: 도착시간부터 맞춰서 역방향으로 계산, false: 출발시간부터 맞춰서 정방향으로 계산
	 
	 /**
	  * Optional earlier route from setPreRoute. When non-empty, loadTimes loads only patterns
	  * matching it and pathFind seeds only the start stop equal to its first node.
	  */
	 ArrayList<HYStopNode> mOriStopNodeResult = new ArrayList<HYStopNode>(); 

	public HYPathAlgorithmSetData() {
	        init();
	}

	/**
	 * If DbHelper.getInstance throws, the exception is printed and mDBHelper stays null.
	 */
	public HYPathAlgorithmSetData(Context mContext) {
		init();
		try {
			mDBHelper = DbHelper.getInstance(mContext);
		} catch(Exception ex) {
			ex.printStackTrace();
			System.out.println("exception error");
		}
	}

	/**
	 * Replaces each map with an empty one; the loaders only add to these maps and never clear
	 * them.
	 */
	public void init() {
		stationsDic = new HashMap<String, ArrayList<String>>();
		stopsDic = new HashMap<String, HYStop>();
		routeDic = new HashMap<String, String>();
		transDic = new HashMap<String, ArrayList<HYTrans>>();
		timesDic = new HashMap<String, ArrayList<HYTime>>();
	}

	/**
	 * Reads STATIONS into stopsDic and stationsDic, each stop with an empty label list, then calls
	 * loadTrans, which calls loadTimes, so this one call loads all search data.
	 */
	public void loadStops()
	{
		String selectSql = "SELECT _id, unique_station_id, station_name from STATIONS";
		Cursor cursor = mDBHelper.getReadableDatabase().rawQuery(selectSql, null);

		while(cursor.moveToNext()) {
			HYStop stop = new HYStop();
			stop.stop_id = cursor.getString(cursor.getColumnIndex("unique_station_id"));  // 정류장 고유id(unique_station_id)
			stop.stop_name = cursor.getString(cursor.getColumnIndex("station_name")); // 스테이션명(station_name)
			stop.result_node = new ArrayList<HYStopNode>();
			stop.renew_count = 0;

			stopsDic.put(stop.stop_id, stop);

			// unique_station_id must contain an underscore, because get_station_id takes the part
			// after it.
			String station_id = get_station_id(stop.stop_id);
			if(stationsDic.get(station_id) == null) {
                stationsDic.put(station_id, new ArrayList<String>());
			}
			stationsDic.get(station_id).add(stop.stop_id);
		}

		cursor.close();

		String logLoadStops = String.valueOf(System.currentTimeMillis());
		System.out.println("loadLoadStops = " + logLoadStops);
		loadTrans();
	}

	public void loadTrans() {
		String selectSql = "SELECT _id,from_stop_id, to_stop_id, transfer_type, min_transfer_time FROM TRANSFERS ORDER BY from_stop_id";
		Cursor cursor = mDBHelper.getReadableDatabase().rawQuery(selectSql, null);

		while(cursor.moveToNext()) {
			HYTrans trans = new HYTrans();

			trans.from_stop_id = cursor.getString(cursor.getColumnIndex("from_stop_id"));
			trans.to_stop_id = cursor.getString(cursor.getColumnIndex("to_stop_id"));
			trans.transfer_type = cursor.getInt(cursor.getColumnIndex("transfer_type"));
			trans.min_transfer_time = cursor.getInt(cursor.getColumnIndex("min_transfer_time"));

			// A stored transfer time of 0 becomes 60 seconds, so goTrans always adds time for a
			// transfer.
			if(trans.min_transfer_time == 0)
				trans.min_transfer_time = 60;

			if(transDic.get(trans.from_stop_id) == null) {
				transDic.put(trans.from_stop_id, new ArrayList<HYTrans>());
			}
			transDic.get(trans.from_stop_id).add(trans);
		}

		cursor.close();

		String logLoadTrans = String.valueOf(System.currentTimeMillis());
		System.out.println("loadLoadTrans = " + logLoadTrans);
		// loadTimes runs here, so by the time loadStops returns all three loaders have run.
		loadTimes();
		System.out.println("loadTransSize = " + transDic.size());
	}

	/**
	 * Reads pattern bodies, then the STOP_TIMES trips for the day types and time window, and
	 * expands each trip into timesDic edges. Any exception is printed and leaves timesDic with the
	 * edges added so far.
	 */
	public void loadTimes() {
		HashMap<Integer, String> patternList = new HashMap<Integer, String>();
		ArrayList<String> containRoute = new ArrayList<String>();

		try {
			String routeWhere = null;

			if(mOriStopNodeResult.size() > 0) {

				ArrayList<String> likeString = new ArrayList<String>();

				int tempPatternId = 0;

				String likeSql = null;

				// Consecutive pre-route nodes with the same patternId form one LIKE string of
				// their stations in order. For stations A, B on pattern 5 and C on pattern 7,
				// "%%%%" formats to "%%", giving '%%A%%B%%' and '%%C%%', which match patterns
				// naming A and later B, and patterns naming C.
				for(int i = 0; i < mOriStopNodeResult.size(); i++) {
					HYStopNode tempNode = mOriStopNodeResult.get(i);

					// index 0 of the split stop id is the route, index 1 the station.
					String compareStationID = tempNode.stop_id.split("_")[1];
					String compareRouteId = tempNode.stop_id.split("_")[0];

					if(tempPatternId == 0) {
						tempPatternId = tempNode.patternId;
						likeSql = String.format("'%%%%%s%%%%", compareStationID);
					}else if(tempPatternId != tempNode.patternId) {
						likeSql += "'";
						likeString.add(likeSql);
						likeSql = String.format("'%%%%%s%%%%", compareStationID);;
						tempPatternId = tempNode.patternId;
					} else {
						likeSql += String.format("%s%%%%", compareStationID);
					}

					if(!containRoute.contains(compareRouteId)) {
						containRoute.add(compareRouteId);
					}
				}
				// The last run is ended here, as the loop ends the others.
				likeString.add(likeSql + "'");

				for(int i = 0; i < containRoute.size(); i++) {
					String routeId = containRoute.get(i);
					if(routeWhere == null) {
						routeWhere = String.format("route_id='%s'", routeId);
					} else {
						routeWhere = String.format("%s and route_id='%s'", routeWhere, routeId);
					}
				}

				Log.i("park_path", "like string = " + likeString.size());

				for(int i = 0; i < likeString.size(); i++)  {
					String patternSql = String.format("SELECT *FROM PATTERNS where %s like %s", "pattern", likeString.get(i));
					Log.i("park_path", "like string pattern sql  = " + patternSql);

					Cursor cursor = mDBHelper.getReadableDatabase().rawQuery(patternSql, null);

					// A pattern matched by several LIKE strings is stored once, since patternList
					// is keyed by _id.
					while(cursor.moveToNext()) {
						int _id  = cursor.getInt(cursor.getColumnIndex("_id"));
						String body = cursor.getString(cursor.getColumnIndex("pattern"));

						patternList.put(_id, body);
					}

					System.out.println("patternList size = " + patternList.size());

					cursor.close();
				}
			} else {
				System.out.println("loadTmes start = "+ System.currentTimeMillis());
				String patternSql = String.format("SELECT *FROM PATTERNS");


				Cursor cursor = mDBHelper.getReadableDatabase().rawQuery(patternSql, null);

				while(cursor.moveToNext()) {
					int _id = cursor.getInt(cursor.getColumnIndex("_id"));
					String body = cursor.getString(cursor.getColumnIndex("pattern"));

					patternList.put(_id, body);
				}
				System.out.println("patternList size = " + patternList.size());

				cursor.close();
			}

			// The integers returned for day_type are joined into an OR clause, such as day_type=1
			// or day_type=2.
			ArrayList<Integer> day = mDBHelper.getDayTypeIdxs(Integer.parseInt(day_type));

			String addParam = "";

			for(int i = 0; i < day.size(); i++) {
				if(i == 0) {
					addParam = "day_type=" + String.valueOf(day.get(i));
				} else {
					addParam = addParam + " or " + "day_type=" + day.get(i);
				}
			}

			String findTrans;
			// The filter is on a trip's start_time. Forward mode reaches 5000 seconds before
			// start_time, so trips that began earlier but pass stops inside the window are read;
			// reverse mode reaches 5000 seconds past finish_time. Forward with 36000 and 43200
			// reads trips starting after 31000 and before 43200.
			if(isReverseMode) {
				findTrans = String.format("SELECT *FROM %s where %s and start_time>%s and start_time<%s order by start_time", "STOP_TIMES", addParam, start_time, finish_time+5000);
			} else
				findTrans = String.format("SELECT *FROM %s where %s and start_time>%s and start_time<%s order by start_time", "STOP_TIMES", addParam, start_time-5000, finish_time);


			Log.i("find log", "findTrans = " + findTrans);
			Cursor cursor = mDBHelper.getReadableDatabase().rawQuery(findTrans, null);
			int tripCount = 0;

			while(cursor.moveToNext()) {
				int startTime = cursor.getInt(cursor.getColumnIndex("start_time"));
				int patternId = cursor.getInt(cursor.getColumnIndex("pattern_idx"));
				String line = cursor.getString(cursor.getColumnIndex("route_id"));

				Log.i("park route log", "line xx = " + line);

				// Trips whose pattern was not loaded, such as ones outside the pre-route, are
				// skipped.
				String patternBody = patternList.get(patternId);

				if(patternBody != null) {
					// A body is comma-separated offset;station entries, offsets in seconds from
					// the trip's start_time. Start 36000 with 0;A,120;B,300;C gives A to B from
					// 36000 to 36120 and B to C from 36120 to 36300, each station prefixed with
					// route_id and an underscore.
					String[] stationAndTimeList = patternBody.split(",");

					int preStationTime = 0;
					String preStopId = null;
					int i = 0;

					for(i = 0; i < stationAndTimeList.length; i++) {
						String stationTime[] = stationAndTimeList[i].split(";");
						int timeOffset = Integer.parseInt(stationTime[0]);
						String stationId = stationTime[1];

						if(i == 0) {
							preStationTime = timeOffset;
							preStopId = line + "_" + stationId;
						} else {
							HYTime time = new HYTime();
							time.route_id = line;
							time.from_stop_id = preStopId;
							time.to_stop_id = line + "_" + stationId;
							time.departure_time = preStationTime + startTime;
							time.arrival_time = timeOffset + startTime;
							time.patternId = patternId;
							// stop_sequence is the pattern index of the edge's to entry, so the
							// first edge has sequence 1.
							time.stop_sequence = String.valueOf(i);
						    if(isReverseMode) {
						    	if(timesDic.get(time.to_stop_id) == null)
						    		timesDic.put(time.to_stop_id, new ArrayList<HYTime>());

						    	timesDic.get(time.to_stop_id).add(time);
						    } else {
						    	if(timesDic.get(time.from_stop_id) == null)
						    		timesDic.put(time.from_stop_id, new ArrayList<HYTime>());

						    	timesDic.get(time.from_stop_id).add(time);
						    }

							preStationTime = timeOffset;
							preStopId = line + "_" + stationId;
						}
					}

					tripCount++;
				}
			}

			cursor.close();

			System.out.println("loadTmes end = "+ System.currentTimeMillis() + "timeDic size = "+ timesDic.size());

			// Forward lists end up in ascending arrival order for goRoute; reverse lists in
			// ascending departure order, which R_goRoute walks from the end so later departures
			// come first.
			Set<String> key = timesDic.keySet();
			Iterator<String> iterator = key.iterator();

			// iterating HashMap
			while(iterator.hasNext()) {
				String keyName = iterator.next();

				if(isReverseMode) {
					Collections.sort(timesDic.get(keyName), myComparatorReverse);
				} else {
					Collections.sort(timesDic.get(keyName), myComparator);
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Reverse counterpart of renewFromStopNode: offers from_stop a label leaving at departure_time
	 * that continues along to_stop_node's path, skips paths already held, keeps at most three
	 * labels ordered latest departure first, and sets isRenewed and renew_count on the same
	 * conditions.
	 */
	public void R_renewFromStopNode(HYStopNode to_stop_node, HYStop from_stop, int departure_time, boolean isTransfer) {
		if(!("|" + to_stop_node.path_string + "|").contains("|" + from_stop.stop_id + "|")) {
			// 경로에 도착좌표미 포함 안된경우에만

			HYStopNode newNode = new HYStopNode();
			newNode.stop_id = from_stop.stop_id;
			newNode.departure_time = departure_time;
			newNode.trans_count = to_stop_node.trans_count;
			newNode.pathTracker = to_stop_node;
			newNode.path_string = String.format("%s|%s", to_stop_node.path_string, newNode.stop_id);
			newNode.isTransFer = isTransfer;

			if(from_stop.result_node.size() != 0) {
				int i = 0;
				for(; i < from_stop.result_node.size(); i++) {
					HYStopNode n = from_stop.result_node.get(i);

					if(newNode.path_string.equals(n.path_string))
						break;
				}
				if(i == from_stop.result_node.size()) {
					from_stop.result_node.add(newNode);
				}

			} else {
				from_stop.result_node.add(newNode);
				isRenewed = true;
				from_stop.renew_count = cur_renew_count+1;
			}

			for(int i = from_stop.result_node.size()-1; i >= 1; i--) {
				HYStopNode node1 = from_stop.result_node.get(i-1);
				HYStopNode node2 = from_stop.result_node.get(i);

				if(node1.departure_time < node2.departure_time) {
					Collections.swap(from_stop.result_node, i, i-1);
					isRenewed = true;
					from_stop.renew_count = cur_renew_count+1;
				}
			}

			while(from_stop.result_node.size() > 3)
				from_stop.result_node.remove(from_stop.result_node.size()-1);

			// At a start-station stop, start_time rises to the last kept departure, so R_goRoute
			// skips edges leaving before it; kept departures 500, 400, 300 raise start_time to 300
			// when it was lower.
			if(from_stop.stop_id.endsWith("_" + start_station_id)) {
				HYStopNode last = from_stop.result_node.get(from_stop.result_node.size()-1);
				if(start_time < last.departure_time) {
					start_time = last.departure_time;
				}
			}
		}
	}

	/**
	 * Offers to_stop a label arriving at arrival_time that extends from_stop_node's path and
	 * copies its trans_count. The list stays ordered by arrival and capped at three, so a label
	 * later than all kept ones is dropped without setting isRenewed.
	 */
	public void renewFromStopNode(HYStopNode from_stop_node, HYStop to_stop, int arrival_time, boolean isTransfer) {
		// This blocks loops: a stop already on the label's path is not revisited. The check looks
		// for the whole stop id between the "|" separators of the joined path.
		if(!("|" + from_stop_node.path_string + "|").contains("|" + to_stop.stop_id + "|")) {
			// 경로에 도착좌표미 포함 안된경우에만

			HYStopNode newNode = new HYStopNode();
			newNode.stop_id = to_stop.stop_id;
			newNode.arrival_time = arrival_time;
			newNode.trans_count = from_stop_node.trans_count;
			newNode.pathTracker = from_stop_node;
			newNode.path_string = String.format("%s|%s", from_stop_node.path_string, newNode.stop_id);
			newNode.isTransFer = isTransfer;

			// A label whose path_string matches one already held is not added; a stop's first
			// label always counts as a change and schedules the stop for the next round.
			if(to_stop.result_node.size() != 0) {
				int i = 0;
				for(; i < to_stop.result_node.size(); i++) {
					HYStopNode n = to_stop.result_node.get(i);

					if(newNode.path_string.equals(n.path_string))
						break;
				}
				if(i == to_stop.result_node.size()) {
					to_stop.result_node.add(newNode);
				}

			} else {
				to_stop.result_node.add(newNode);
				isRenewed = true;
				to_stop.renew_count = cur_renew_count+1;
			}

			// One backward bubble pass moves the appended label to its place in the sorted list.
			// Arrivals 100, 200, 300 plus 150 swap twice into 100, 150, 200, 300; each swap marks
			// the stop renewed.
			for(int i = to_stop.result_node.size()-1; i >= 1; i--) {
				HYStopNode node1 = to_stop.result_node.get(i-1);
				HYStopNode node2 = to_stop.result_node.get(i);

				if(node1.arrival_time > node2.arrival_time) {
					Collections.swap(to_stop.result_node, i, i-1);
					isRenewed = true;
					to_stop.renew_count = cur_renew_count+1;
				}
			}

			// Only the three earliest arrivals are kept, so a label cut here is lost even after it
			// marked a change.
			while(to_stop.result_node.size() > 3)
				to_stop.result_node.remove(to_stop.result_node.size()-1);

			// When a finish stop is reached, finish_time drops to the worst kept arrival, so
			// goRoute skips later edges. The test matches the station part of the stop id.
			if(to_stop.stop_id.endsWith("_" + finish_station_id)) {
				HYStopNode last = to_stop.result_node.get(to_stop.result_node.size()-1);
				if(finish_time > last.arrival_time) {
					finish_time = last.arrival_time;
				}
			}
		}
	}


	/**
	 * Reverse counterpart of goTrans: each non-transfer label at a stop is offered to every stop
	 * of each transfer target station, leaving min_transfer_time earlier and marked as a transfer.
	 */
	void R_goTrans() {
		for(String stop_id : stopsDic.keySet()) {

			HYStop stop = stopsDic.get(stop_id);

			if(stop.result_node.size() == 0)
				continue;

			String station_id = stop_id.split("_")[1];

			ArrayList<HYTrans> transArr = transDic.get(station_id);
			if(transArr == null)
				transArr = new ArrayList<HYTrans>();

			for(int i = 0; i < transArr.size(); i++) {

				HYTrans trans = transArr.get(i);
				String to_station_id = trans.to_stop_id;

				for(String it_stop_id : stationsDic.get(to_station_id)) {

					for(int j = 0; j < stop.result_node.size(); j++) {

						HYStopNode to_stop_node = stop.result_node.get(j);

						// Only ride labels spread, so two transfers are never chained.
						if(to_stop_node.isTransFer == false)
							R_renewFromStopNode(to_stop_node, stopsDic.get(it_stop_id), to_stop_node.departure_time - trans.min_transfer_time, true);
					}
				}
			}
		}
	}

	
	/**
	 * Runs only after a goRoute round with no change. For every stop holding labels it reads the
	 * transfers from the stop's station and offers each label to every stop of the target station;
	 * unlike goRoute it does not check renew_count.
	 */
	void goTrans() {
		for(String stop_id : stopsDic.keySet()) {

			HYStop stop = stopsDic.get(stop_id);

			if(stop.result_node.size() == 0)
				continue;

			String station_id = stop_id.split("_")[1];

			ArrayList<HYTrans> transArr = transDic.get(station_id);
			if(transArr == null)
				transArr = new ArrayList<HYTrans>();

			for(int i = 0; i < transArr.size(); i++) {

				HYTrans trans = transArr.get(i);
				String to_station_id = trans.to_stop_id;

				for(String it_stop_id : stationsDic.get(to_station_id)) {

					for(int j = 0; j < stop.result_node.size(); j++) {

						HYStopNode from_stop_node = stop.result_node.get(j);

						// Arrival 36300 with min_transfer_time 60 gives 36360 at each stop of the
						// target station. Transfer labels are skipped, so a ride must follow
						// before another transfer.
						if(from_stop_node.isTransFer == false)
							renewFromStopNode(from_stop_node, stopsDic.get(it_stop_id), from_stop_node.arrival_time + trans.min_transfer_time, true);
					}
				}
			}
		}
	}

	/**
	 * Expands stops changed in the last round backward. For each edge into the stop, latest
	 * departure first, every label that leaves at or after the edge's arrival gives a label at the
	 * edge's from stop leaving at the edge's departure; edges leaving before start_time are
	 * skipped.
	 */
	void R_goRoute() {
		for(String stop_id : stopsDic.keySet()) {

			HYStop stop = stopsDic.get(stop_id);

			if(cur_renew_count != stop.renew_count)
				continue;

			if(stop.result_node.size() == 0)
				continue;

			ArrayList<HYTime> timesArr = timesDic.get(stop_id);
			if(timesArr == null)
				timesArr = new ArrayList<HYTime>();


			for(int i = timesArr.size()-1; i >= 0; i--) {
				
				HYTime time = timesArr.get(i);

				if(time.departure_time < start_time) continue;
			
				HYStop from_s = stopsDic.get(time.from_stop_id);
				HYStop to_s = stop;

				if(to_s.result_node == null || to_s.result_node.size() == 0)
					continue;

				for(int j = 0; j < to_s.result_node.size(); j++) {

					HYStopNode to_stop_node = to_s.result_node.get(j);
					if(time.arrival_time <= to_stop_node.departure_time) {
						// Stores the used edge's pattern on the existing label, changing it in
						// place.
						to_stop_node.patternId = time.patternId;
						R_renewFromStopNode(to_stop_node, from_s, time.departure_time, false);
					}
				}
			}
		}
		if(isRenewed) {
			printResult2();
		}
	}

	/**
	 * Expands stops changed in the previous round forward. Edges are read in arrival order and
	 * skipped when they arrive after finish_time, which drops as the finish is reached.
	 */
	void goRoute() {
		for(String stop_id : stopsDic.keySet()) {

			HYStop stop = stopsDic.get(stop_id);

			if(cur_renew_count != stop.renew_count)
				continue;

			if(stop.result_node.size() == 0)
				continue;

			ArrayList<HYTime> timesArr = timesDic.get(stop_id);
			if(timesArr == null)
				timesArr = new ArrayList<HYTime>();

			for(int i = 0; i < timesArr.size(); i++) {
				HYTime time = timesArr.get(i);

				if(time.arrival_time > finish_time) continue;

				HYStop from_s = stop;
				HYStop to_s = stopsDic.get(time.to_stop_id);

				if(from_s.result_node == null || from_s.result_node.size() == 0)
					continue;

				for(int j = 0; j < from_s.result_node.size(); j++) {

					HYStopNode from_stop_node = from_s.result_node.get(j);

					// A label boards an edge when it arrives no later than the edge leaves:
					// arrival 36000 boards an edge leaving at 36000 but not one leaving at 35990.
					if(from_stop_node.arrival_time <= time.departure_time) {
						from_stop_node.patternId = time.patternId;
						renewFromStopNode(from_stop_node, to_s, time.arrival_time, false);
					}
				}
			}
		}
		if(isRenewed) {
			printResult2();
		}
	}

	/**
	 * Formats seconds as hours, minutes, seconds with no wrap at 24 hours: 3725 gives 01:02:05 and
	 * 90000 gives 25:00:00.
	 */
	String convertTimeFromInteger(int time) {
		int sec = time % 60;
		time = time / 60;
		
		int min = time % 60;
		time = time / 60;
		
		int hrs = time;
		
		return String.format(Locale.US, "%02d:%02d:%02d", hrs, min, sec);
	}
	
	/**
	 * String.split reads subString as a regular expression.
	 */
	int numberOfOccurencesOfSubstring(String subString, String stringVal) {
		String[] components = stringVal.split(subString);
		if(components == null)
			return 0;
		else
			return components.length-1;
	}

	HYStop findStop(String stop_id) {
		for(Map.Entry<String, HYStop> pairs : stopsDic.entrySet()) {
			if(pairs.getValue().equals(stop_id))
				return pairs.getValue();
		}
		return null;
	}

	private static final Comparator<HYTime> myComparator = new Comparator<HYTime>() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(HYTime object1, HYTime object2) {
			// ascending by arrival time
			return Integer.compare(object1.arrival_time, object2.arrival_time);
		}
	};


	private static final Comparator<HYTime> myComparatorReverse = new Comparator<HYTime>() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(HYTime object1, HYTime object2) {
			// ascending by departure time
			return Integer.compare(object1.departure_time, object2.departure_time);
		}
	};

	/**
	 * Returns the second underscore-separated part, so route_station gives station; an id with no
	 * underscore throws ArrayIndexOutOfBoundsException.
	 */
	String get_station_id(String stop_id)
	{
		return stop_id.split("_")[1];
	}

	/**
	 * Logs each label of a stop after its index repeated five times, such as 22222, and prints its
	 * path through printPath.
	 */
	void printResult(String stop_id) {
		for(int i = 0; i < stopsDic.get(stop_id).result_node.size(); i++) 
		{
			String log1 = String.format(Locale.US, "%d%d%d%d%d", i, i, i, i, i);
			System.out.println(log1);

			printPath(stopsDic.get(stop_id).result_node.get(i));
		}
	}
	
	void printResult2()
	{
		int cnt = 0;
		for(String key : stopsDic.keySet()) 
		{
			HYStop stop = stopsDic.get(key);
			
			if(stop.result_node.size() == 0)
				continue;
			
			cnt++;
		}
	}

	/**
	 * Builds a journey from a start-station label of the reverse search. Following pathTracker
	 * from the start already gives travel order, ending at a finish stop seeded by R_pathFind.
	 * Transfer hops at either end are removed, the last stop's times come from the final ride's
	 * pattern, and transfer stops get departures from the pattern gap after the previous stop.
	 */
	HYStopNodeResult R_printPath(HYStopNode startNode) {
		HYStopNodeResult hyStopNodeResult = new HYStopNodeResult();
		HYStopNode cur_node = startNode;

		ArrayList<HYStopNode> pathArr = new ArrayList<HYStopNode>();

		do {
			pathArr.add(cur_node.clone());
			cur_node = cur_node.pathTracker;
		} while(cur_node != null);

		// The nodes are copies, so the times set below stay with this path.
		ArrayList<HYStopNode> resultArr = (ArrayList<HYStopNode>) pathArr.clone();

		HYStopNode firstStop = resultArr.get(0);
		HYStopNode secondStop = resultArr.get(1);

		// A non-zero count means the first two stops' stations form a transfer pair, so the first
		// node is removed.
		String checkFirstNode = String.format("SELECT count(*) as count FROM TRANSFERS WHERE from_stop_id='%s' and to_stop_id='%s'", firstStop.stop_id.split("_")[1], secondStop.stop_id.split("_")[1]);
		System.out.println("checkFirstNode = "+ checkFirstNode);

		int count = 0;

		Cursor cursor = mDBHelper.getReadableDatabase().rawQuery(checkFirstNode, null);

		while(cursor.moveToNext()) {
			count = cursor.getInt(cursor.getColumnIndex("count"));
		}
		cursor.close();

		if(count != 0) {
			resultArr.remove(0);
		}

		// The same check is made on the last two stops, removing the last node when they form a
		// transfer pair.
		firstStop = resultArr.get(resultArr.size()-2);
		secondStop = resultArr.get(resultArr.size()-1);

		checkFirstNode = String.format("SELECT count(*) as count FROM TRANSFERS WHERE from_stop_id='%s' and to_stop_id='%s'", firstStop.stop_id.split("_")[1], secondStop.stop_id.split("_")[1]);
		System.out.println("checkFirstNode = "+ checkFirstNode);

		count = 0;

		cursor = mDBHelper.getReadableDatabase().rawQuery(checkFirstNode, null);

		while(cursor.moveToNext()) {
			count = cursor.getInt(cursor.getColumnIndex("count"));
		}

		cursor.close();

		if(count != 0) {
			resultArr.remove(resultArr.size()-1);
		}

		// In reverse mode timesDic is keyed by the to stop, so this list holds edges into the last
		// stop; the one from the second-to-last stop at its departure gives the final ride's
		// pattern.
		int ruleTime = resultArr.get(resultArr.size()-2).departure_time;
		ArrayList<HYTime> timesArr = timesDic.get(resultArr.get(resultArr.size()-1).stop_id);

		int patternId = -1;

		for(int i = 0; i < timesArr.size(); i++) {
			if(ruleTime == timesArr.get(i).departure_time && timesArr.get(i).from_stop_id.equals(resultArr.get(resultArr.size()-2).stop_id)) {
				patternId = timesArr.get(i).patternId;
				break;
			}
		}

		String findPatternSql = String.format(Locale.US, "SELECT pattern FROM PATTERNS WHERE _id=%d ", patternId);
		System.out.println("findPatternSql = "+findPatternSql);

		cursor = mDBHelper.getReadableDatabase().rawQuery(findPatternSql, null);
		String patternBody = null;

		while(cursor.moveToNext()) {
			patternBody = cursor.getString(cursor.getColumnIndex("pattern"));
		}

		cursor.close();

		String infor[] = patternBody.split(",");

		int findIndex = 0;
		int nextTimeGap = 0;

		for(int i = 0; i < infor.length; i++) {
			String station = infor[i].split(";")[1];

			// The loop does not stop at a match, so a station listed twice in the pattern uses its
			// last entry.
			if(station.equals(resultArr.get(resultArr.size()-2).stop_id.split("_")[1])) {
				findIndex = i;
				nextTimeGap = Integer.parseInt(infor[i].split(";")[0]);
			}
		}

		// gap is the offset step from the second-to-last station to the next entry; offsets 120
		// then 300 give the last stop that stop's departure plus 180 for both times.
		int gap = Integer.parseInt(infor[findIndex + 1].split(";")[0]) - nextTimeGap;
		System.out.println("gap = " + Integer.parseInt(infor[findIndex + 1].split(";")[0]) + "gap2="+nextTimeGap);

		resultArr.get(resultArr.size()-1).departure_time = resultArr.get(resultArr.size()-2).departure_time + gap;
		resultArr.get(resultArr.size()-1).arrival_time = resultArr.get(resultArr.size()-2).departure_time + gap;

		for(int i = 0; i < resultArr.size(); i++) {
			HYStopNode cur_node1 = resultArr.get(i);

			// For a transfer stop, the ride from the previous stop is found by the previous
			// departure, and this stop's departure becomes that departure plus the pattern gap
			// from the entry before this station.
			if(cur_node1.isTransFer == true && i > 0) {
				System.out.println("transferstation = "+i);
				resultArr.get(i).departure_time = resultArr.get(i).departure_time;

				ruleTime = resultArr.get(i-1).departure_time;
				timesArr = timesDic.get(resultArr.get(i).stop_id);

				int nextPatternId = -1;

				for(int j = 0; j < timesArr.size(); j++) {
					if(ruleTime == timesArr.get(j).departure_time && timesArr.get(j).from_stop_id.equals(resultArr.get(i-1).stop_id)) {
						nextPatternId = timesArr.get(j).patternId;

						break;
					}
				}

				findPatternSql = String.format(Locale.US, "SELECT pattern FROM PATTERNS WHERE _id=%d ", nextPatternId);
				Cursor findResult = mDBHelper.getReadableDatabase().rawQuery(findPatternSql, null);

				patternBody = null;

				while(findResult.moveToNext()) {
					patternBody = findResult.getString(findResult.getColumnIndex("pattern"));
				}

				findResult.close();

				infor = patternBody.split(",");

				findIndex = 0;
				nextTimeGap = 0;

				for(int k = 0; k < infor.length; k++) {
					String station = infor[k].split(";")[1];
					if(station.equals(resultArr.get(i).stop_id.split("_")[1])) {
						findIndex = k;
						nextTimeGap = Integer.parseInt(infor[k].split(";")[0]);
					}
				}

				gap = nextTimeGap - Integer.parseInt(infor[findIndex-1].split(";")[0]);
				resultArr.get(i).departure_time = resultArr.get(i-1).departure_time+gap;
			}

			String log = String.format("res = /%s/%s/%s", stopsDic.get(cur_node1.stop_id).stop_id, stopsDic.get(cur_node1.stop_id).stop_name, convertTimeFromInteger(cur_node1.departure_time));
			System.out.println(log);

			if (hyStopNodeResult.path == null) {
				hyStopNodeResult.path = stopsDic.get(cur_node1.stop_id).stop_id;
				hyStopNodeResult.path2 = stopsDic.get(cur_node1.stop_id).stop_name;
			} else {
				hyStopNodeResult.path = hyStopNodeResult.path + "/" + stopsDic.get(cur_node1.stop_id).stop_id;
				hyStopNodeResult.path2 = hyStopNodeResult.path2 + "/" + stopsDic.get(cur_node1.stop_id).stop_name;
			}
		}
		hyStopNodeResult.HYStopNodeAry = resultArr;
		return hyStopNodeResult;
	}

	/**
	 * Builds a journey from a finish-station label of the forward search: the pathTracker chain
	 * runs finish to start, so the cloned nodes are reversed. Transfer hops at either end are
	 * removed, the first stop's times are rebuilt from the first ride's pattern, and each transfer
	 * stop gets its boarding time from the following ride.
	 */
	HYStopNodeResult printPath(HYStopNode finishNode) {
		HYStopNodeResult hyStopNodeResult = new HYStopNodeResult();
		HYStopNode cur_node = finishNode;

		ArrayList<HYStopNode> pathArr = new ArrayList<HYStopNode>();

		do {
			pathArr.add(cur_node.clone());
			cur_node = cur_node.pathTracker;
		} while (cur_node != null);

		// The nodes are copies, so the time edits below stay with this path.
		ArrayList<HYStopNode> resultArr = (ArrayList<HYStopNode>)pathArr.clone();
		int count = 0;

		Collections.reverse(resultArr);

		if(resultArr.size() > 1) {
			HYStopNode firstStop = resultArr.get(0);
			HYStopNode secondStop = resultArr.get(1);

			String checkFirstNode = String.format("SELECT count(*) as count FROM TRANSFERS WHERE from_stop_id='%s' and to_stop_id='%s'", firstStop.stop_id.split("_")[1], secondStop.stop_id.split("_")[1]);

			System.out.println("checkFirstNode = "+checkFirstNode);

			Cursor cursor = mDBHelper.getReadableDatabase().rawQuery(checkFirstNode, null);
			while (cursor.moveToNext()) {
				count = cursor.getInt(cursor.getColumnIndex("count"));
			}

			cursor.close();

			if (count != 0) {
				resultArr.remove(0);
			}

			firstStop = resultArr.get(resultArr.size() - 2);
			secondStop = resultArr.get(resultArr.size() - 1);

			checkFirstNode = String.format("SELECT count(*) as count FROM TRANSFERS WHERE from_stop_id='%s' and to_stop_id='%s'", firstStop.stop_id.split("_")[1], secondStop.stop_id.split("_")[1]);

			System.out.println("checkFirstNode = "+checkFirstNode);

			cursor = mDBHelper.getReadableDatabase().rawQuery(checkFirstNode, null);
			count = 0;

			while (cursor.moveToNext()) {
				count = cursor.getInt(cursor.getColumnIndex("count"));
			}

			cursor.close();

			if (count != 0) {
				resultArr.remove(resultArr.size() - 1);
			}

			// In forward mode timesDic is keyed by the from stop; the edge to the second stop that
			// arrives at its label time names the first ride's pattern.
			int ruleTime = resultArr.get(1).arrival_time;
			ArrayList<HYTime> timesArr = timesDic.get(resultArr.get(0).stop_id);

			System.out.println("patternId = "+timesArr.get(0).patternId);

			int patternId = -1;

			for (int i = 0; i < timesArr.size(); i++) {
				if (ruleTime == timesArr.get(i).arrival_time && timesArr.get(i).to_stop_id.equals(resultArr.get(1).stop_id)) {
					patternId = timesArr.get(i).patternId;
					break;
				}
			}

			String findPatternSql = String.format(Locale.US, "SELECT pattern FROM PATTERNS WHERE _id=%d ", patternId);

			Cursor result = mDBHelper.getReadableDatabase().rawQuery(findPatternSql, null);
			String patternBody = null;

			while (result.moveToNext()) {
				patternBody = result.getString(result.getColumnIndex("pattern"));
			}

			result.close();

			System.out.println("findPatternSql = "+findPatternSql);

			int gap = 0;
			int findIndex = 0;
			int nextTimeGap = 0;
			int i = 0;

			// Pattern 0;A,120;B,300;C with the second stop at B arriving 36120 gives findIndex 1
			// and gap 120, so the first stop gets 36000. With no pattern found, or the station
			// first in the pattern, gap stays 0.
			if (patternBody != null) {
				String infor[] = patternBody.split(",");

				for(i = 0; i < infor.length; i++) {
					String station = infor[i].split(";")[1];
					if(station.equals(resultArr.get(1).stop_id.split("_")[1])) {
						findIndex = i;
						nextTimeGap = Integer.parseInt(infor[i].split(";")[0]);
					}
				}

				if(findIndex != 0)
					gap = nextTimeGap - Integer.parseInt(infor[findIndex-1].split(";")[0]);

				System.out.println("gap = " + gap);
			}
			resultArr.get(0).departure_time = resultArr.get(1).arrival_time - gap;
			resultArr.get(0).arrival_time = resultArr.get(1).arrival_time - gap;
		}

		for(int i = 0; i < resultArr.size(); i++) {
			HYStopNode cur_node1 = resultArr.get(i);

			// At a transfer stop departure_time takes the label's arrival, the time after the
			// transfer, and arrival_time becomes the next stop's arrival minus the ride gap, the
			// time the next ride leaves this stop.
			if (cur_node1.isTransFer == true && i > 0) {
				resultArr.get(i).departure_time = resultArr.get(i).arrival_time;
				int ruleTime = resultArr.get(i+1).arrival_time;
				ArrayList<HYTime> timesArr = timesDic.get(resultArr.get(i).stop_id);

				int nextPatternId = -1;

				for(int j = 0; j < timesArr.size(); j++) {
					if(ruleTime == timesArr.get(j).arrival_time && timesArr.get(j).to_stop_id.equals(resultArr.get(i+1).stop_id)) {
						nextPatternId = timesArr.get(j).patternId;
						break;
					}
				}

				String findPatternSql = String.format(Locale.US, "SELECT pattern FROM PATTERNS WHERE _id=%d ", nextPatternId);
				Cursor findPCursor = mDBHelper.getReadableDatabase().rawQuery(findPatternSql, null);
				String patternBody = null;

				while (findPCursor.moveToNext()) {
					patternBody = findPCursor.getString(findPCursor.getColumnIndex("pattern"));
				}

				findPCursor.close();

				System.out.println("patternBody =- "+patternBody);

				int gap = 0;

				if (patternBody != null) {
					String infor[] = patternBody.split(",");
					int findIndex = 0;
					int nextTimeGap = 0;

					for(int k = 0; k < infor.length; k++) {
						String station = infor[k].split(";")[1];
						if(station.equals(resultArr.get(i+1).stop_id.split("_")[1])) {
							findIndex = k;
							nextTimeGap = Integer.parseInt(infor[k].split(";")[0]);

							System.out.println("nextTimeGap = "+nextTimeGap);
						}
					}

					if(findIndex > 0)
						gap = nextTimeGap - Integer.parseInt(infor[findIndex - 1].split(";")[0]);
				}
				resultArr.get(i).arrival_time = resultArr.get(i + 1).arrival_time - gap;
			}

			String log;

			// The first stop is logged with its departure, every other stop with its arrival.
			if(i==0) {
				log = String.format("/%s/%s/%s", stopsDic.get(cur_node1.stop_id).stop_id, stopsDic.get(cur_node1.stop_id).stop_name, convertTimeFromInteger(cur_node1.departure_time));
			} else {
				log = String.format("/%s/%s/%s", stopsDic.get(cur_node1.stop_id).stop_id, stopsDic.get(cur_node1.stop_id).stop_name, convertTimeFromInteger(cur_node1.arrival_time));
			}


			System.out.println(log);

			// path joins stop ids and path2 joins stop names with a slash; pathFind compares both
			// to drop repeated journeys.
			if (hyStopNodeResult.path == null) {
				hyStopNodeResult.path = stopsDic.get(cur_node1.stop_id).stop_id;
				hyStopNodeResult.path2 = stopsDic.get(cur_node1.stop_id).stop_name;
			} else {
				hyStopNodeResult.path = hyStopNodeResult.path + "/" + stopsDic.get(cur_node1.stop_id).stop_id;
				hyStopNodeResult.path2 = hyStopNodeResult.path2 + "/" + stopsDic.get(cur_node1.stop_id).stop_name;
			}
		}
		hyStopNodeResult.HYStopNodeAry = resultArr;

        return hyStopNodeResult;
	}

	
	/**
	 * Runs a fixed reverse-mode search from station 127 to 201 with day_type 1, start_time 50400
	 * and a 10800-second window, logging timings; the result list is not kept.
	 */
	public void hi() {
		System.out.println("path algorithm start = " + System.currentTimeMillis());
		
		isReverseMode = true;
		day_type = "1";
		start_station_id = "127";
		finish_station_id = "201";
		start_time = 50400;
		finish_time = start_time + 10800;
		
		loadStops();

		if(isReverseMode)
			R_pathFind();
		else {
			pathFind();
		}

		
		System.out.println("path algorithm end = " + System.currentTimeMillis());
	}

	/**
	 * Loads all data and searches in the direction set by isReverseMode; station ids, times and
	 * day_type must already be set, as setTrip does.
	 */
	public ArrayList<ArrayList<HYStopNode>> findResult() {
		ArrayList<ArrayList<HYStopNode>> HResultArrAry = null;

		loadStops();

		if (isReverseMode)
			HResultArrAry = R_pathFind();
		else {
			HResultArrAry = pathFind();
		}

		return HResultArrAry;
	}

	/**
	 * Seeds every stop of the finish station with one label leaving at finish_time and renew_count
	 * 1, so the first R_goRoute round expands them.
	 */
	public ArrayList<ArrayList<HYStopNode>> R_pathFind() {
		ArrayList<ArrayList<HYStopNode>> retrunResult = new ArrayList<ArrayList<HYStopNode>>();

		for(String finish_stop_id : stationsDic.get(finish_station_id)) {
			HYStop finishStop = stopsDic.get(finish_stop_id);

			finishStop.result_node = new ArrayList<HYStopNode>();
			finishStop.renew_count = 1;

			HYStopNode finishStopNode = new HYStopNode();
			finishStopNode.stop_id = finishStop.stop_id;
			finishStopNode.departure_time = finish_time;
			finishStopNode.trans_count = 0;
			finishStopNode.pathTracker = null;
			finishStopNode.path_string = finishStop.stop_id;
			
			finishStop.result_node.add(finishStopNode);
		}

		
		cur_renew_count = 0;
		
		
		// Transfers are tried only after a route round finds nothing new; a transfer that changes
		// something starts another round, and the loop ends when both find nothing.
		while(true) {
			cur_renew_count++;
			
			isRenewed = false;
			
			R_goRoute();
			
			if(isRenewed == false) {
				System.out.println("transfer!!!");
				
				R_goTrans();
				
				if(isRenewed == false)
					break;
			}
		}
		
		System.out.println("complete =" + System.currentTimeMillis());
		ArrayList<String> tmpPathResult = new ArrayList<String>();
		ArrayList<String> tmpPathResult2 = new ArrayList<String>();

		for(String start_stop_id : stationsDic.get(start_station_id)) 
		{
			HYStop start_stop = stopsDic.get(start_stop_id);

			if (start_stop.result_node.size() > 0) {
				System.out.println("resultnode size = " + start_stop.result_node.size());
				for (int i = 0; i < start_stop.result_node.size(); i++) {
					HYStopNode ssn = start_stop.result_node.get(i);

					if (ssn != null) {
						System.out.println("path start");
						HYStopNodeResult nodeResult = R_printPath(ssn);

						// A path is kept only when neither its stop-id string nor its stop-name
						// string has been seen before.
						if(nodeResult != null && !tmpPathResult.contains(nodeResult.path) && !tmpPathResult2.contains(nodeResult.path2)) {
							tmpPathResult.add(nodeResult.path);
							tmpPathResult2.add(nodeResult.path2);
							retrunResult.add(nodeResult.HYStopNodeAry);
						}

						System.out.println("path end");
					}
				}
			}
		}

		return retrunResult;
	}

	/**
	 * Forward search: each start-station stop gets a cleared label list and renew_count 1, and a
	 * label arriving at start_time is added to it.
	 */
	public ArrayList<ArrayList<HYStopNode>> pathFind() {
		ArrayList<ArrayList<HYStopNode>> retrunResult = new ArrayList<ArrayList<HYStopNode>>();

		for(String start_stop_id : stationsDic.get(start_station_id)) {
			HYStop startStop = stopsDic.get(start_stop_id);

			startStop.result_node = new ArrayList<HYStopNode>();
			startStop.renew_count = 1;

			HYStopNode startStopNode = new HYStopNode();
			startStopNode.stop_id = startStop.stop_id;
			startStopNode.arrival_time = start_time;
			startStopNode.trans_count = 0;
			startStopNode.pathTracker = null;
			startStopNode.path_string = start_stop_id;
			
			// With a pre-route, only the start stop equal to its first node is seeded, so journeys
			// begin on that route.
			if(mOriStopNodeResult.size() > 0) {
				if (startStop.stop_id.equals(mOriStopNodeResult.get(0).stop_id)) {
					startStop.result_node.add(startStopNode);
				}
			} else {
				startStop.result_node.add(startStopNode);
			}

		}

		String logRouteStart = String.valueOf(System.currentTimeMillis());

		System.out.println("goRouteStart="+logRouteStart);
		
		
		cur_renew_count = 0;
		
		
		while(true) {
			cur_renew_count++;
			
			isRenewed = false;
			
			goRoute();
			
			if(isRenewed == false) {
				System.out.println("transfer!!!");
				
				goTrans();
				
				if(isRenewed == false)
					break;
			}
		}
		
		System.out.println("complete =" + System.currentTimeMillis());
		ArrayList<String> tmpPathResult = new ArrayList<String>();
		ArrayList<String> tmpPathResult2 = new ArrayList<String>();

		for(String finish_stop_id : stationsDic.get(finish_station_id)) 
		{
			HYStop finish_stop = stopsDic.get(finish_stop_id);

			if (finish_stop.result_node.size() > 0) {
				System.out.println("resultnode size = " + finish_stop.result_node.size());
				for (int i = 0; i < finish_stop.result_node.size(); i++) {
					HYStopNode fsn = finish_stop.result_node.get(i);

                    if (fsn != null) {
						HYStopNodeResult nodeResult = printPath(fsn);

						if(nodeResult != null && !tmpPathResult.contains(nodeResult.path) && !tmpPathResult2.contains(nodeResult.path2)) {
							tmpPathResult.add(nodeResult.path);
							tmpPathResult2.add(nodeResult.path2);
							retrunResult.add(nodeResult.HYStopNodeAry);
						}
					}
				}
			}
		}
		
		return retrunResult;
	}

	
	void setStation (String startStationId, String endStationId) {
		start_station_id = startStationId;
		finish_station_id = endStationId;
	}
	
	void setStartTime(int startTime) {
		start_time = startTime;
	}
	
	void setEndTime(int endTime) {
		finish_time = endTime;
	}
	
	void setDayType(String day) {
		day_type = day;
	}
	
	void setReverseMode(boolean reverse) {
		isReverseMode = reverse;
	}
	
	public ArrayList<ArrayList<HYStopNode>> setTrip(String startStationId, String arriveStationId, int time, String dayType, boolean reverse) 
	{
		int startTime;
		int endTime;
		
		if(reverse == true) {
			endTime = time;
			// The search window is 120 minutes (7200 s). A negative start wraps the window to the
			// previous day: time 3600 gives 82800 to 90000.
			startTime = endTime - (60 * 120);
			
			if(startTime < 0) {
				startTime += (24 * 3600);
				endTime += (24 * 3600);
			}
		}
		else {
			// Forward mode ends 7200 seconds after time, so 36000 gives 36000 to 43200; the window
			// is not wrapped past the day.
			startTime = time;
			endTime = startTime + (60 * 120);
		}
		
		System.out.println("startSta = " + startStationId + "// end= " + arriveStationId);
		setStation(startStationId, arriveStationId);
		setStartTime(startTime);
		setEndTime(endTime);
		setDayType(dayType);
		setReverseMode(reverse);

		return findResult();
	}

	/**
	 * Stores the given list itself; it affects the next findResult through loadTimes and pathFind.
	 */
	public void setPreRoute(ArrayList<HYStopNode> preRoute) {
		mOriStopNodeResult = preRoute;
	}
}
