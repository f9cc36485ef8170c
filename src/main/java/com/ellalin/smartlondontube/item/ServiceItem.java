/*
 * Service status entry for one line: name, status, text, issue count, detail lines, date and time.
 * It is Parcelable; the Parcel constructor and writeToParcel share one field order, which differs
 * from the declaration order and is the order that must stay in step.
 */
package com.ellalin.smartlondontube.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ServiceItem implements Parcelable {
    public String name;
    private String status;
    public String text;
    public int issueCount;
    public ArrayList<String> bodyArray;
    public String date;
    public String time;

    /**
     * String constants exposed for other classes; nothing in this class reads them.
     */
    public static final String TITLE_DELAYS = "TitleDelay";
    public static final String TITLE_PLANNED_WORK = "TitlePlannedWork";
    public static final String TITLE_SERVICE_CHANGED = "TitleServiceChange";

    public static final String GOOD_SERVICE = "GOOD SERVICE";

    public ServiceItem()
    {

    }

    public void setStatus(String status) { this.status = status; }

    public String getStatus() { return status; }

    /**
     * Reads name, status, text, date, time, issueCount, then bodyArray; changing one side without
     * the other shifts every later field.
     */
    protected ServiceItem(Parcel in) {
        name = in.readString();
        status = in.readString();
        text = in.readString();
        date = in.readString();
        time = in.readString();
        issueCount = in.readInt();
        bodyArray = in.createStringArrayList();
    }

    public static final Creator<ServiceItem> CREATOR = new Creator<ServiceItem>() {
        @Override
        public ServiceItem createFromParcel(Parcel in) {
            return new ServiceItem(in);
        }

        @Override
        public ServiceItem[] newArray(int size) {
            return new ServiceItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(status);
        dest.writeString(text);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeInt(issueCount);
        // A null bodyArray is written as a null list and createStringArrayList gives null back, so
        // bodyArray can still be null after a round trip.
        dest.writeStringList(bodyArray);
    }
}
