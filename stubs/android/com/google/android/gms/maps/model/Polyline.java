// Stand-in for Google Play services' Polyline: keeps its points, width and colour.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    public final List<LatLng> points;
    public final float width;
    public final int color;

    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.mPoints);
        width = options.mWidth;
        color = options.mColor;
    }
}
