/*
 * Resolves one unique station id into a StationItem and a display name, both looked up through
 * DbHelper.
 */
package com.ellalin.smartlondontube.item;

import android.content.Context;

import com.ellalin.smartlondontube.common.App;
import com.ellalin.smartlondontube.common.DbHelper;

public class TripChildItem {
    public String stationName;
    public StationItem stationItem;

    public TripChildItem(Context context, String uniqueId) {
        // context must be the App object itself, or the cast throws; its day-mode flag is passed
        // into the station lookup.
        boolean mode = ((App)context).isDayMode();
        stationItem = DbHelper.getInstance(context).getStationByUniqueId(uniqueId, mode);
        stationName = DbHelper.getInstance(context).getStationNameByUniqueId(uniqueId);
    }
}
