/*
 * Holder for a saved trip with no setters: origin and destination ids and names, a time value and
 * a mode, all fixed by the constructor and read back through getters.
 */
package com.ellalin.smartlondontube.item;

public class FavoriteTripItem {
    String fromId;
    String toId;

    private String fromName;
    private String toName;
    private int time;
    private int mode;

    /**
     * Intended values for mode; the constructor stores whatever int it receives without checking
     * it against these two.
     */
    public static final int MODE_DEPARTURE = 0;
    public static final int MODE_ARRIVAL = 1;

    public FavoriteTripItem(String fromId, String toId, String fromName, String toName, int time, int mode) {
        this.fromId = fromId;
        this.toId = toId;
        this.fromName = fromName;
        this.toName = toName;

        this.time = time;
        this.mode = mode;
    }

    public String getFromId() {
        return fromId;
    }

    public String getToId() {
        return toId;
    }

    public String getFromName() {
        return fromName;
    }

    public String getToName() {
        return toName;
    }

    public int getTime() {
        return time;
    }

    public int getMode() {
        return mode;
    }
}
