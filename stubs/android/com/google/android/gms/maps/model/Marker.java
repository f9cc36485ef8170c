// Stand-in for Google Play services' Marker: keeps what it was made with, its visibility and its info window.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap mMap;
    private final LatLng mPosition;
    private final String mTitle;
    public final BitmapDescriptor icon;
    public final float anchorU;
    public final float anchorV;
    public boolean visible = true;
    public boolean infoWindowShown;
    // The adapter's view for the shown window; null for the map's default window.
    public View infoWindow;

    public Marker(GoogleMap map, MarkerOptions options) {
        mMap = map;
        mPosition = options.mPosition;
        mTitle = options.mTitle;
        icon = options.mIcon;
        anchorU = options.mAnchorU;
        anchorV = options.mAnchorV;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible)
            infoWindowShown = false;
    }

    // One window at a time; the default window needs a title.
    public void showInfoWindow() {
        for (Marker marker : mMap.markers)
            marker.infoWindowShown = false;
        GoogleMap.InfoWindowAdapter adapter = mMap.infoWindowAdapter;
        infoWindow = adapter == null ? null : adapter.getInfoWindow(this);
        if (infoWindow == null && adapter != null)
            infoWindow = adapter.getInfoContents(this);
        infoWindowShown = infoWindow != null || mTitle != null;
    }
}
