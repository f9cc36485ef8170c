/*
 * Holds a stop's id and name, with a renewal counter and a list of result nodes.
 */
package com.ellalin.smartlondontube.al.item;

import java.util.ArrayList;

public class HYStop
{
    public String stop_id;
    public String stop_name;

    //SubTrack
    public int renew_count;
    public ArrayList<HYStopNode> result_node;
}
