/*
 * Holds one station's data for a single line: id, name, line code, position, the two terminal
 * names and a distance value. The constructor derives serviceLine from the line code through
 * setServiceLine; setLine alone does not refresh it, so both must be called when the line changes.
 * Terminals and distance are set later by callers.
 */
package com.ellalin.smartlondontube.item;

import com.google.android.gms.maps.model.LatLng;

/**
 * 역정보의 상세정보 부분을 저장하는 StationLineItem
 * 클래스 내에 포함해서 쓰이게 된다.
 *
 */
public class StationLineItem {
    private String stationId;
    private String name;
    private String line;
    private LatLng latLng;
    private String terminalDown;
    private String terminalUp;
    private String serviceLine;

    /**
     * Stays 0 until setDistance is called.
     */
    private int distance;

    public StationLineItem(String stationId, String name, String line, LatLng latLng) {
        setStationId(stationId);
        setName(name);
        setLine(line);
        setServiceLine(line);
        setLatLng(latLng);
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public void setServiceLine(String line) {
        String name = "";

        // Maps the line code to a shorter service code: "GS", "FS" and "H" give "S", "SI" gives
        // "SIR", and any other code gives its first character, e.g. "XY" gives "X". line must be
        // non-null and non-empty, since a switch on a null String and charAt(0) on an empty one
        // both throw.
        switch (line) {
            case "GS":
            case "FS":
            case "H":
                name = "S";
                break;
            case "SI":
                name = "SIR";
                break;
            default:
                name = String.valueOf(line.charAt(0));
                break;
        }
        serviceLine = name;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public void setTerminalUp(String terminalUp) {
        this.terminalUp = terminalUp;
    }
    public void setTerminalDown(String terminalDown) {
        this.terminalDown = terminalDown;
    }


    public String getStationId() {
        return stationId;
    }

    public String getName() {
        return name;
    }

    public String getLine() {
        return line;
    }

    public String getServiceLine() {
        return serviceLine;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getTerminalDown() {
        return terminalDown;
    }

    public String getTerminalUp() { return terminalUp; }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getDistance() {
        return this.distance;
    }

}
