/*
 * Holds the next two departures for display, each as a left-time string and a terminus string, set
 * through setFirstTime and setSecondTime. setTime and setTerminus are helpers that return
 * formatted values for those setters rather than changing any field. setTerminus needs the Context
 * given at construction for its database lookup.
 */
package com.ellalin.smartlondontube.item;

import android.content.Context;

import com.ellalin.smartlondontube.common.DbHelper;

public class NextTimeTableItem {
    Context context;
    private String firLeftTime;
    private String firTerminus;
    private String secLeftTime;
    private String secTerminus;

    public NextTimeTableItem(Context _context) {
        context = _context;
    }

    // 클래스 구성을 위한 함수들.

    // 첫번째 Item의 time & Terminus 설정
    public void setFirstTime(String leftTime, String terminus) {
        firLeftTime = leftTime;
        firTerminus = terminus;
    }

    // 두번째 Item의 time & Terminus 설정
    public void setSecondTime(String leftTime, String terminus) {
        secLeftTime = leftTime;
        secTerminus = terminus;
    }

    public String setTime(int second) {
        // Integer division truncates: 125 seconds gives "2", and anything under 60 gives "0".
        int minute = second/60;
        return String.valueOf(minute);
    }

    public String setTerminus(int id) {
        // The head sign comes from the DbHelper instance obtained with the stored context.
        return DbHelper.getInstance(context).getHeadSign(id);
    }

    // Getter
    public String getFirLeftTime() {
        return firLeftTime;
    }

    public String getFirTerminus() {
        return firTerminus;
    }

    public String getSecLeftTime() {
        return secLeftTime;
    }

    public String getSecTerminus() {
        return secTerminus;
    }
}
