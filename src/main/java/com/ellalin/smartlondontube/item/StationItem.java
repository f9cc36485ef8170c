/*
 * Groups one station's per-line records and exposes one of them as current: index selects the
 * entry that getName, getId, getRoute, getLatLng and the terminal getters read from. Callers set
 * the list with setLineItem, choose the entry with setIndex, and may attach a screen coordinate
 * and a zone label; clear resets the item for reuse. Every delegating getter needs index to lie
 * within the list's range.
 */
package com.ellalin.smartlondontube.item;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.ellalin.smartlondontube.common.Debug;

import java.util.ArrayList;

/**
 * 노선별 StationLineItem 목록을 클래스 내에 포함한 StationItem
 *
 */
public class StationItem {
    private Point crd;
    /**
     * Starts as an empty list; setLineItem stores the caller's own list object, so a later clear()
     * empties that list too.
     */
    private ArrayList<StationLineItem> lineItem = new ArrayList<>();
    private int index;
    private String borough;

    // 자료를 추출하기 위한 함수들
    public String getName() {
        return lineItem.get(index).getName();
    }

    public String getId() {
        return lineItem.get(index).getStationId();
    }

    public String getRoute() {
        return lineItem.get(index).getLine();
    }

    public String getServiceRoute() { return lineItem.get(index).getServiceLine(); }

    /**
     * getTerminalS reads terminalDown and getTerminalN reads terminalUp.
     */
    public String getTerminalS() {
        return lineItem.get(index).getTerminalDown();
    }

    public String getTerminalN() {
        return lineItem.get(index).getTerminalUp();
    }

    public LatLng getLatLng() {
        return lineItem.get(index).getLatLng();
    }

    public StationLineItem getCurrentLineItem() {
        return lineItem.get(index);
    }

    /**
     * Joins every line code with commas, e.g. lines "A" and "B" give "A,B"; the substring below
     * removes the trailing comma and needs at least one entry.
     */
    public String getLineArrToString() {
        String ret = "";

        for (StationLineItem item : lineItem) {
            ret += item.getLine() + ",";
        }
        ret = ret.substring(0, ret.length()-1);

        return ret;
    }

    public void setCrd(int x, int y) {
        crd = new Point(x, y);
    }
    public void setLineItem(ArrayList<StationLineItem> lineItem) { this.lineItem = lineItem; }
    public void setIndex(int index) { this.index = index; }
    public Point getCrd() {
        return crd;
    }

    /**
     * Resets coordinate, list and index but leaves borough as it was.
     */
    public void clear()
    {
        crd = null;
        lineItem.clear();
        index = 0;
    }
    public int getIndex() {
        return index;
    }
    public ArrayList<StationLineItem> getLineItem() {
        return lineItem;
    }
    public boolean isEmpty() { return lineItem.isEmpty(); }
    public int size() { return lineItem.size(); }
    public void print() {
        Debug.HooLog(this.getClass(), "=== StationItem ===", null);
        Debug.HooLog(this.getClass(), "crd", this.crd);
        Debug.HooLog(this.getClass(), "lineItem.size()", this.lineItem.size());
        Debug.HooLog(this.getClass(), "index", this.index);
        for (int i=0; i<lineItem.size(); i++)
        {
            Debug.HooLog(this.getClass(), "=== LineItem ===", null);
            Debug.HooLog(this.getClass(), "getStationId()", this.lineItem.get(i).getStationId());
            Debug.HooLog(this.getClass(), "getName()", this.lineItem.get(i).getName());
            Debug.HooLog(this.getClass(), "getLine()", this.lineItem.get(i).getLine());
        }
    }

    public void setBorough(String bo) {
        // Only one separator kind is replaced: if a "/" is present, any "+" is left as is. "2/3"
        // and "2+3" both become "Zone 2&3". bo must be non-null.
        if(bo.contains("/")){
            bo = bo.replace("/", "&");
        } else if(bo.contains("+")) {
            bo = bo.replace("+", "&");
        }

        this.borough = "Zone " + bo;
    }

    public String getBorough() {
        return borough;
    }
}
