// Stand-in for Google Play services' SupportMapFragment: a plain view holding one GoogleMap, handed to getMapAsync callers once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final List<OnMapReadyCallback> mPending = new ArrayList<>();
    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map outlives a re-created view and keeps its markers.
        if (mMap == null)
            mMap = new GoogleMap(view);
        else
            mMap.mView = view;
        while (!mPending.isEmpty())
            mPending.remove(0).onMapReady(mMap);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (mMap != null && getView() != null)
            callback.onMapReady(mMap);
        else
            mPending.add(callback);
    }
}
