package com.ellalin.smartlondontube.item;

import android.content.Context;

import com.ellalin.smartlondontube.common.DbHelper;

/**
 * 실시간 열차정보 Item
 */
public class RealTimeItem {
    long time; // 도착 예정 시각 (초 단위)
    String lastStation; // 마지막 역의 id

    public RealTimeItem(long time, String lastStation) {
        this.time = time;
        this.lastStation = lastStation;
    }

    // 남은 시간을 분 단위로 변환, 시간 정보가 없으면 -1
    public int getTime() {
        // A stored time of 0 means no data and gives -1; truncation toward zero also gives -1 for
        // 60 to 119 seconds past due.
        int left = -1;
        if (time != 0)
        {
            long now = System.currentTimeMillis(); // 현재시간
            left = (int) ((time * 1000 - now) / 1000 / 60); // 분 단위.
        }

        return left;
    }

    // 마지막 역의 id를 역이름으로 변경
    public String getLastStation(Context context) {
        // Drops the id's last character before the lookup; an empty id throws.
        return DbHelper.getInstance(context).getStationNameByStationId
                (lastStation.substring(0, lastStation.length()-1));
    }
}
