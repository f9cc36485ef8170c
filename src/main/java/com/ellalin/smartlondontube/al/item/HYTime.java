/*
 * Holds one timed hop from one stop to another on a route, with its sequence, arrival and
 * departure times and pattern id.
 */
package com.ellalin.smartlondontube.al.item;

public class HYTime
{
    public String from_stop_id;
    public String to_stop_id;
    public String route_id;
    public String stop_sequence;
    public int arrival_time;
    public int departure_time;
    public int patternId;

}
