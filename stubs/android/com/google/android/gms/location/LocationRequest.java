// Stand-in for Google Play services' LocationRequest: only create() with its default rate.
package com.google.android.gms.location;

public final class LocationRequest {

    // create()'s default: updates come no more often than every 10 minutes.
    long mFastestInterval = 10 * 60 * 1000;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }
}
