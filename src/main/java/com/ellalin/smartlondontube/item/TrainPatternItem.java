/*
 * Holder for one train pattern entry, a bound, a time and a destination id, read through getters
 * with no setters.
 */
package com.ellalin.smartlondontube.item;

public class TrainPatternItem {
    int mBound;
    int mTime;
    String mDestId;

    public TrainPatternItem(int bound, int time, String destId) {
        mBound = bound;
        mTime = time;
        mDestId = destId;
    }

    public int getmBound() {
        return mBound;
    }

    public int getmTime() {
        return mTime;
    }

    public String getDestID() { return mDestId; }
}
