// Stand-in for Google Play services' SupportStreetViewPanoramaFragment: a plain view holding one StreetViewPanorama, handed to callers once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportStreetViewPanoramaFragment extends Fragment {

    private final List<OnStreetViewPanoramaReadyCallback> mPending = new ArrayList<>();
    private final StreetViewPanorama mPanorama = new StreetViewPanorama();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty FrameLayout; unlike Play services' fragment, no Street View imagery is drawn.
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        while (!mPending.isEmpty())
            mPending.remove(0).onStreetViewPanoramaReady(mPanorama);
    }

    public void getStreetViewPanoramaAsync(OnStreetViewPanoramaReadyCallback callback) {
        if (getView() != null)
            callback.onStreetViewPanoramaReady(mPanorama);
        else
            mPending.add(callback);
    }
}
