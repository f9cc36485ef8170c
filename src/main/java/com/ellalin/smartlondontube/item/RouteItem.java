/*
 * Plain public-field record for one route row: numeric id, route id, short name and two colour
 * strings.
 */
package com.ellalin.smartlondontube.item;

public class RouteItem {
    public int _id;
    public String route_id;
    public String route_short_name;
    public String route_color;
    public String route_text_color;
}
