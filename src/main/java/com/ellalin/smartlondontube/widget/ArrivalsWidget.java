/*
 * Arrivals panel that shows up to two upcoming departures, each as a time and a terminus.
 * setRealTimeMode must run first, because it inflates one of two layouts into the widget and binds
 * the text fields. After that, one setTime overload fills the rows from a live arrival list and
 * the other from a timetable item. The second row starts hidden and is revealed only when a second
 * departure exists.
 */
package com.ellalin.smartlondontube.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellalin.smartlondontube.R;
import com.ellalin.smartlondontube.common.Debug;
import com.ellalin.smartlondontube.item.NextTimeTableItem;
import com.ellalin.smartlondontube.item.RealTimeItem;

import java.util.ArrayList;

public class ArrivalsWidget extends LinearLayout {

    TextView txtFirTime, txtSecTime;
    TextView txtFirLastStation, txtSecLastStation;
    RelativeLayout mLayoutSec;
    private boolean realTimeMode;

    /**
     * Inflates nothing by itself, so the view fields stay null until setRealTimeMode is called.
     */
    public ArrivalsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initLayout() {
        txtFirTime = (TextView) findViewById(R.id.arrivals_txt_S_1_time);
        txtFirLastStation = (TextView) findViewById(R.id.arrivals_txt_S_1_name);
        txtSecTime = (TextView) findViewById(R.id.arrivals_txt_S_2_time);
        txtSecLastStation = (TextView) findViewById(R.id.arrivals_txt_S_2_name);
        mLayoutSec = (RelativeLayout) findViewById(R.id.arrivals_layout_S_2);
        mLayoutSec.setVisibility(GONE);

        requestLayout();
        invalidate();
    }

    public void setRealTimeMode(boolean realTime){
        realTimeMode = realTime;
        // Clears the previous layout so switching modes never stacks two inflated layouts inside
        // this view.
        removeAllViews();
        if(realTime)
            inflate(getContext(), R.layout.widget_real_time, this);
        else
            inflate(getContext(), R.layout.widget_not_real_time, this);

        initLayout();
    }

    /**
     * Returns true when at least one non-negative arrival was shown and false otherwise; with no
     * usable items the rows keep whatever text they had before.
     */
    public boolean setTime(ArrayList<RealTimeItem> realTimeItems) {
        boolean result = false;
        // The second row is hidden before each update so that a shorter list does not leave an old
        // second arrival on screen.
        mLayoutSec.setVisibility(GONE);
        requestLayout();
        invalidate();
        int cnt = 0;
        String[] time = new String[2];
        String[] terminal = new String[2];
        // Example: times [-1, 3, 7, 12] skip -1, take 3 then 7, and stop with cnt 2 before
        // reaching 12.
        for (int i = 0; i < realTimeItems.size(); i++) {
            if (realTimeItems.get(i).getTime() >= 0) {
                Debug.HooLog(getClass(), "realTimeItems.get(i).getTime()", realTimeItems.get(i).getTime());
                time[cnt] = String.valueOf(realTimeItems.get(i).getTime());
                terminal[cnt] = String.valueOf(realTimeItems.get(i).getLastStation(getContext()));
                cnt++;
            }
            // Stopping at two keeps cnt within the two-slot arrays.
            if (cnt > 1)
                break;
        }

        // Case 2 deliberately falls through into case 1, so two arrivals fill both rows, while cnt
        // 0 matches no case and leaves the result false.
        switch (cnt) {
            case 2:
                mLayoutSec.setVisibility(VISIBLE);
                txtSecTime.setText(time[1]);
                txtSecLastStation.setText(terminal[1]);
            case 1:
                txtFirTime.setText(time[0]);
                txtFirLastStation.setText(terminal[0]);
                result = true;
        }
        return result;
    }

    /**
     * Timetable variant: the first row is always filled, and a null second left-time is taken to
     * mean there is no second departure.
     */
    public void setTime(NextTimeTableItem item){
        txtFirTime.setText(item.getFirLeftTime());
        txtFirLastStation.setText(item.getFirTerminus());
        if(item.getSecLeftTime() != null) {
            mLayoutSec.setVisibility(VISIBLE);
            txtSecTime.setText(item.getSecLeftTime());
            txtSecLastStation.setText(item.getSecTerminus());
        }
    }

    public boolean getRealTimeMode(){
        return realTimeMode;
    }
}
