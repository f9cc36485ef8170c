/*
 * One timetable run built from a bound and a seconds value; the constructor derives zero-padded
 * hour and minute strings and an "hh:mm" clockTime, while the other public fields are filled in by
 * callers.
 */
package com.ellalin.smartlondontube.item;

/**
 * 시간표의 열차 한 편을 나타내는 Item
 */
public class TimeTableItem2 {
    public int bound;
    public int dayType;
    public int startTime;
    public int patternIdx;

    public String hour;
    public String minute;
    public String clockTime;

    public String routeId;
    public String terminalName;
    public String terminalId;

    int time;

    public TimeTableItem2(int _bound, int _time) {
        bound = _bound;
        time = _time;

        // 30660 seconds gives "08:31"; hours are not wrapped, so 90000 gives "25:00". Seconds are
        // dropped.
        int hour = _time/3600;
        int min = _time % 3600 / 60;
        String hourId;
        String minId;

        if(hour<10)
            hourId = "0" + hour;
        else
            hourId = String.valueOf(hour);

        if(min<10)
            minId = "0" + min;
        else
            minId = String.valueOf(min);

        clockTime = hourId + ":" + minId;

        this.hour = hourId;
        minute = minId;
    }

    public int getTime() { return time; }
}
