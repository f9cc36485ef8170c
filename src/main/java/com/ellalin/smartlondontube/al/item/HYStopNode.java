package com.ellalin.smartlondontube.al.item;

import java.io.Serializable;

/**
 * Serializable, and so are its pathTracker links, so a whole chain serializes together.
 */
public class HYStopNode implements Serializable, Cloneable
{
    public String stop_id;
    public int arrival_time;
    public int departure_time;
    public int patternId;

    //SubTrack
    public int trans_count;
    /**
     * Points to another node of this type, so nodes can form a chain.
     */
    public HYStopNode pathTracker;
    public boolean isTransFer;

    public String path_string;

    // Paths that share a search label each take a copy to set its times.
    @Override
    public HYStopNode clone() {
        try {
            return (HYStopNode) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
