// Stand-in for Google Play services' GoogleMap: keeps markers, polylines, camera and listeners in memory.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private static final float MIN_ZOOM = 2, MAX_ZOOM = 21;

    public final List<Marker> markers = new ArrayList<>();
    public final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private final UiSettings mUiSettings = new UiSettings();
    public OnInfoWindowClickListener onInfoWindowClickListener;
    public OnMarkerClickListener onMarkerClickListener;
    public OnCameraChangeListener onCameraChangeListener;
    public OnMapLoadedCallback onMapLoadedCallback;
    public InfoWindowAdapter infoWindowAdapter;
    public boolean myLocationEnabled;
    public boolean trafficEnabled;
    public boolean buildingsEnabled = true;
    public boolean indoorEnabled = true;
    // The view the map is drawn in; its size decides the zoom of a bounds move.
    View mView;

    GoogleMap(View view) {
        mView = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        if (marker.getPosition() == null)
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void moveCamera(CameraUpdate update) {
        LatLng target = update.mBounds != null ? update.mBounds.getCenter() : update.mTarget;
        float zoom = update.mBounds != null ? zoomToFit(update.mBounds, update.mPadding) : update.mZoom;
        mCamera = new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)), mCamera.tilt, mCamera.bearing);
        if (onCameraChangeListener != null)
            onCameraChangeListener.onCameraChange(mCamera);
    }

    // The move is applied at once, so the animation has finished when this returns.
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null)
            callback.onFinish();
    }

    // Largest zoom at which the bounds fit the view less the padding; the world is 256 dp wide at zoom 0.
    private float zoomToFit(LatLngBounds bounds, int padding) {
        float density = mView.getResources().getDisplayMetrics().density;
        // A view that has not been laid out counts as 1 pixel wide here. That gives a very low
        // zoom, which is then clamped to MIN_ZOOM. Play services instead throws
        // IllegalStateException for a bounds move before layout.
        double width = Math.max(1, mView.getWidth() - 2 * padding) / density;
        double height = Math.max(1, mView.getHeight() - 2 * padding) / density;
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0)
            lngSpan += 360;
        double ySpan = mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude);
        double zoomX = Math.log(width * 360 / (256 * lngSpan)) / Math.log(2);
        double zoomY = Math.log(height * 2 * Math.PI / (256 * ySpan)) / Math.log(2);
        return (float) Math.min(zoomX, zoomY);
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    /**
     * The listener is kept, but this stub never calls it, since only info-window taps can be
     * imitated.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    // The map has rendered once the main looper runs the posted call; the callback fires once.
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null && onMapLoadedCallback == callback) {
                    onMapLoadedCallback = null;
                    callback.onMapLoaded();
                }
            }
        });
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /**
     * Only the flag is stored; unlike Play services, no location permission is checked, so no
     * SecurityException is thrown.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    // The user taps the info window of a marker.
    public void clickInfoWindow(Marker marker) {
        // Play services' GoogleMap has no such method; here it imitates the tap.
        if (onInfoWindowClickListener != null)
            onInfoWindowClickListener.onInfoWindowClick(marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
