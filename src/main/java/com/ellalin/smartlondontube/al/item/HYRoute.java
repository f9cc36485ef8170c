/*
 * Holds one route's id, agency id and names, plus a renewal flag that starts false.
 */
package com.ellalin.smartlondontube.al.item;

public class HYRoute
{
    public String route_id;
    public String agency_id;
    public String route_short_name ;
    public String route_long_name;

    //SubTrack
    boolean isRenewed = false;
}
