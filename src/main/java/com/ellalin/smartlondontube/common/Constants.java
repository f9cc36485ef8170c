/*
 * Gathers compile-time constants used across the app. These include feature flags, the status and
 * notice endpoints, and the bundled database file name and version. They also cover
 * SharedPreferences keys, intent extra keys, activity request codes, trip and map mode values,
 * animation durations and day codes. Because every field is static final, changing a value takes
 * effect only after a rebuild. Values that are stored in preferences or passed in intents must
 * stay stable, or data saved under older values will no longer match.
 */
package com.ellalin.smartlondontube.common;

public class Constants
{

    /**
     *  >>>> UPDATE
     */
    public static final boolean DEBUG_MODE = false;

    public static final boolean IS_TESTMODE = false;

    public static final String NOTIFY_URL = "http://203.0.113.10/nyc/chkApi.php?min=1&func=init&deviceType=0";
    public static final String SERVICE_STATUS_URL = "http://cloud.tfl.gov.uk/TrackerNet/LineStatus";


    public static final String READ_ONLY_DB_NAME = "London_161130_040.sqlite";
    public static final int READ_ONLY_DB_VER = 40;


    /**
     * <<<< UPDATE
     */

    public static final int APP_VERSION = 4;
    public static final int WRITABLE_DB_VER = 1;

    /**
     * LondonDBHelper.getInstance reads the database file name and version under these two keys.
     */
    public static final String PREF_DB_NAME = "dbName";
    public static final String PREF_DB_VER = "dbVersion";
    public static final String PREF_DB_NAME_LONDON = "dbNameLondon";
    public static final String PREF_DB_VER_LONDON = "dbVersionLondon";

    public static final String PREF_NOTIFY_ID = "notifyId";

    public static final String PREF_MAP_MODE = "mapMode";

    public static final String PREF_FAVORITE_TAB = "favoriteTab";
    public static final String PREF_VISIT_CNT = "visitCnt";

    public static final String EXTRA_STN_ID = "station_id";
    public static final String EXTRA_SERVICE_ITEM = "serviceItem";
    public static final String EXTRA_NOTIFY_ITEM = "notifyItem";

    public static final String EXTRA_RESULT_FROM = "resultFrom";
    public static final String EXTRA_RESULT_TO = "resultTo";
    public static final String EXTRA_TRIP_MODE = "tripMode";
    public static final String EXTRA_TRIP_RESULT = "tripResult";
    public static final String EXTRA_STATION_TO_TRIP = "stationToTrip";

    public static final String EXTRA_TRIP_TIME = "tripTime";
    public static final String EXTRA_TRIP_INFO = "trip_info";
    public static final String EXTRA_LAST_LOCATION = "lastLocation";

    /**
     * Request codes run from 11 to 18 and are distinct, so result handlers can tell the launching
     * request apart.
     */
    public static final int REQUEST_STATION = 11;
    public static final int REQUEST_SEARCH = 12;
    public static final int REQUEST_FAVORITE = 13;
    public static final int REQUEST_NEAR_STATION = 14;
    public static final int REQUEST_NOTICE = 15;
    public static final int REQUEST_MY_MENU = 16;
    public static final int REQUEST_NOTICE_DETAIL = 17;
    public static final int REQUEST_TRIP_SELECT = 18;


    /**
     * Trip direction codes 0 to 2, separate from the map mode codes below that reuse the same
     * numbers.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_TO = 1;
    public static final int MODE_FROM = 2;

    public static final int RESULT_STATION_TO_TRIP = 1;

    public static final int MAP_MODE_DAY = 0;
    public static final int MAP_MODE_NIGHT = 1;
    public static final int MAP_MODE_AUTO = 2;


    public static final int ANIM_ACTIVITY_TRANS_DUR = 300;
    public static final int ANIM_ACTIVITY_ALPHA_DUR = 100;


    /**
     * Day-category codes 1 to 3, which overlap numerically with the weekday codes below, so the
     * two sets must not be mixed.
     */
    public static final int DAY_WEEK = 1;
    public static final int DAY_SAT = 2;
    public static final int DAY_HOLIDAY = 3;

    /**
     * Weekdays are numbered Monday 1 through Sunday 7.
     */
    public static final int DAY_WEEK_MON = 1;
    public static final int DAY_WEEK_TUE = 2;
    public static final int DAY_WEEK_WED = 3;
    public static final int DAY_WEEK_THUR = 4;
    public static final int DAY_WEEK_FRI = 5;
    public static final int DAY_WEEK_SAT = 6;
    public static final int DAY_WEEK_SUN = 7;

    /**
     * Combined day sets continue after Sunday, at 8, 9 and 10.
     */
    public static final int DAY_WEEK_MON_TO_FRI = 8;
    public static final int DAY_WEEK_MON_TO_SAT = 9;
    public static final int DAY_WEEK_EVERY = 10;

}
