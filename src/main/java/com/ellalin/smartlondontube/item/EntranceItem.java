/*
 * Holds one station entrance and turns it into the label and map position for a marker:
 * getInfoWindowText builds the text and getEntranceLatLng builds the coordinate.
 */
package com.ellalin.smartlondontube.item;

import com.google.android.gms.maps.model.LatLng;

/**
 * Smart London Tube map에서 station 을 선택했을 때 marker 로 보여줄 Entrance 항목
 */
public class EntranceItem {
    String name;
    String desc;
    String route;
    Double lon;
    Double lat;
    String station;

    public EntranceItem(String _name, String _desc, String _route, Double _lon, Double _lat, String _station) {
        name = _name;
        desc = _desc;
        route = _route;
        lon = _lon;
        lat = _lat;
        station = _station;
    }

    public String getInfoWindowText() {
        String ret;
        // A null or empty desc gives the bare name; otherwise name "Exit A" with desc "North"
        // becomes "Exit A(North)".
        if (desc == null || desc.length() == 0)
            ret = name;
        else
            ret = String.format("%s(%s)", name, desc);

        return ret;
    }

    public LatLng getEntranceLatLng() {
        // LatLng takes latitude first, while the constructor takes lon before lat; both fields
        // must be non-null to unbox.
        return new LatLng(lat, lon);
    }
}
