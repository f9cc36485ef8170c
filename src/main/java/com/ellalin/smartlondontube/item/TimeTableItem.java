/*
 * Formats one timetable departure from a seconds value into hour, minute and second strings and an
 * "h:mm" time, and looks up the terminal's head sign through DbHelper during construction. Date,
 * direction and the last station id are stored as given.
 */
package com.ellalin.smartlondontube.item;

import android.content.Context;

import com.ellalin.smartlondontube.common.DbHelper;
import com.ellalin.smartlondontube.common.Debug;

public class TimeTableItem {
    public int date;
    public int direction;
    public int lastStationId;

    public String hour;
    public String minute;
    public String second;
    public String time;

    public String terminal;

    public TimeTableItem(Context context, int _date, int _direction, int _lastStationId, int _time) {
        date = _date;
        direction = _direction;
        lastStationId = _lastStationId;

        // _time is read as seconds: 30600 gives hour "8", minute "30", second "0". Only minute is
        // zero-padded, so 3725 gives time "1:02" with hour "1" and second "5".
        hour = "" + _time / 3600;
        minute = "" + (_time % 3600) / 60;
        second = "" + (_time % 60);

        if(minute.length() < 2)
            minute = "0" + minute;

        time = hour + ":" + minute;
        terminal = DbHelper.getInstance(context).getHeadSign(_lastStationId);
    }

    private void print() {
        Debug.HooLog(this.getClass(), "date", date);
        Debug.HooLog(this.getClass(), "direction", direction);
        Debug.HooLog(this.getClass(), "lastStationId", lastStationId);
        Debug.HooLog(this.getClass(), "hour", hour);
        Debug.HooLog(this.getClass(), "minute", minute);
        Debug.HooLog(this.getClass(), "second", second);
        Debug.HooLog(this.getClass(), "terminal", terminal);
    }
}
