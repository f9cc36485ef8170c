/*
 * Immutable-looking trip summary that the results screen can pass between Android components as a
 * Parcelable. A trip's times, duration, transfer and stop counts, line list and direction flag are
 * fixed by the public constructor. Only the three "best" flags change afterwards, through their
 * setters, so a caller can mark which trip wins on each measure. writeToParcel and the Parcel
 * constructor must handle fields in the same order, because CREATOR rebuilds items by reading them
 * back in that sequence.
 */
package com.ellalin.smartlondontube.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TripResultItem implements Parcelable{
    private String departTime;
    private String arriveTime;
    private int minute;
    private int transfer;
    private int stops;
    private ArrayList<String> lineArray;
    /**
     * Winner flags start false from the public constructor and are set by callers after comparing
     * trips; unlike the constructor's fields, they also travel through the parcel.
     */
    private boolean bestTime;
    private boolean bestTransfer;
    private boolean bestStops;
    private boolean reverseMode;

    public TripResultItem(String departTime, String arriveTime, int minute, int transfer, int stops, ArrayList<String> lineArray, boolean reverseMode){
        this.departTime = departTime;
        this.arriveTime = arriveTime;
        this.minute = minute;
        this.transfer = transfer;
        this.stops = stops;
        // The list is stored by reference, so later changes the caller makes to it show through
        // getLineArray.
        this.lineArray = lineArray;
        this.reverseMode = reverseMode;
    }

    public static final Creator<TripResultItem> CREATOR = new Creator<TripResultItem>() {
        @Override
        public TripResultItem createFromParcel(Parcel in) {
            return new TripResultItem(in);
        }

        @Override
        public TripResultItem[] newArray(int size) {
            return new TripResultItem[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side alone
     * would shift every later value, for example reading minute into transfer.
     */
    protected TripResultItem(Parcel in) {
        departTime = in.readString();
        arriveTime = in.readString();
        minute = in.readInt();
        transfer = in.readInt();
        stops = in.readInt();
        lineArray = in.createStringArrayList();
        // Booleans go through the parcel as one byte each, where any nonzero byte reads back as
        // true.
        bestTime = in.readByte() != 0;
        bestTransfer = in.readByte() != 0;
        bestStops = in.readByte() != 0;
        reverseMode = in.readByte() != 0;
    }

    public String getDepartTime(){
        return departTime;
    }

    public String getArriveTime(){
        return arriveTime;
    }

    public int getMinute(){
        return minute;
    }

    public int getStops(){
        return stops;
    }

    public int getTransfer(){
        return transfer;
    }

    public ArrayList<String> getLineArray(){
        return lineArray;
    }

    public void setBestTime(boolean bestTime){
        this.bestTime = bestTime;
    }

    public void setBestTransfer(boolean bestTransfer){
        this.bestTransfer = bestTransfer;
    }

    public void setBestStops(boolean bestStops){
        this.bestStops = bestStops;
    }

    public boolean isBestTime(){
        return bestTime;
    }

    public boolean isBestTransfer(){
        return bestTransfer;
    }

    public boolean isBestStops(){
        return bestStops;
    }

    public boolean isReverseMode(){
        return reverseMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(departTime);
        dest.writeString(arriveTime);
        dest.writeInt(minute);
        dest.writeInt(transfer);
        dest.writeInt(stops);
        dest.writeStringList(lineArray);
        dest.writeByte((byte) (bestTime ? 1 : 0));
        dest.writeByte((byte) (bestTransfer ? 1 : 0));
        dest.writeByte((byte) (bestStops ? 1 : 0));
        dest.writeByte((byte) (reverseMode ? 1 : 0));
    }
}
