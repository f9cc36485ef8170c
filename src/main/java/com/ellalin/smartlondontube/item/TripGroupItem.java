/*
 * One group row of a trip result: a mode, a stop-count label, a formatted train time, and the
 * station name, line and id taken from a unique id. Transfer details are set afterwards through
 * the three setters.
 */
package com.ellalin.smartlondontube.item;

import android.content.Context;

import com.ellalin.smartlondontube.common.DbHelper;

public class TripGroupItem {
    public static final int MODE_FIRST = 1;
    public static final int MODE_SEC = 2;
    public static final int MODE_THIRD = 3;
    public static final int MODE_FOURTH = 4;
    public static final int COUNT_DISABLE = -1;

    public int mode;
    public String stops;
    public String trainTime;
    public String stationName;
    public String line;
    public String stationId;

    public int transDirection;
    public String nextRouteId;
    public String transPosition;

    public TripGroupItem(Context context, int _mode, String uniqueId, int _time, int stopCnt) {
        mode = _mode;
        // e.g. stopCnt 4 gives "4 stops".
        stops = stopCnt + " stops";

        // uniqueId is split at "_": "AB_123" gives line "AB" and stationId "123", so it must
        // contain an underscore. A null id leaves name, line and id null.
        if(uniqueId != null) {
            stationName = DbHelper.getInstance(context).getStationNameByUniqueId(uniqueId);
            line = uniqueId.split("_")[0];
            stationId = uniqueId.split("_")[1];
        }

        // Modes one and three read _time as seconds and format "hh:mm", e.g. 3660 gives "01:01";
        // mode two reads it as minutes, e.g. 7 gives "7 min"; any other mode leaves trainTime
        // null.
        if(_mode == MODE_FIRST || _mode == MODE_THIRD) {
            int hour = _time / 3600;
            String hourId = hour < 10 ? "0"+hour : ""+hour;

            int min = _time % 3600 / 60;
            String minId = min < 10 ? "0"+min : ""+min;

            trainTime = hourId + ":" + minId;  // ex). hh:mm
        }
        else if(_mode == MODE_SEC) {
            trainTime = _time + " min";  // ex). n min
        }
    }

    public void setTransPosition(String transPosition) {
        this.transPosition = transPosition;
    }

    public void setTransDirection(int transferDirection) {
        this.transDirection = transferDirection;
    }

    public void setNextRouteId(String nextRouteId) {
        this.nextRouteId = nextRouteId;
    }
}
