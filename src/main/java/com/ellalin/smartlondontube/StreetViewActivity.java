/*
 * Shows a Street View panorama at the coordinates passed as the lat and lon extras, with a back
 * button that closes the screen. onCreate plays the forward slide, requests the panorama
 * asynchronously and sets its position once it is ready. finish is overridden so closing by either
 * the button or the system back key plays the reverse slide.
 */
package com.ellalin.smartlondontube;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;

public class StreetViewActivity extends FragmentActivity {

    SupportStreetViewPanoramaFragment mStreetViewPanoramaFragment;
    LatLng latLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_street_view);

        overridePendingTransition(R.anim.next_in, R.anim.before_out);

        ImageView imgBack = (ImageView) findViewById(R.id.trip_btn_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A missing lat or lon reads as 0.0; getExtras() itself must not be null here.
        latLng = new LatLng(getIntent().getExtras().getDouble("lat"), getIntent().getExtras().getDouble("lon"));

        mStreetViewPanoramaFragment = (SupportStreetViewPanoramaFragment) getSupportFragmentManager().findFragmentById(R.id.near_station_streetviewpanorama);
        mStreetViewPanoramaFragment.getStreetViewPanoramaAsync(new OnStreetViewPanoramaReadyCallback() {
            @Override
            public void onStreetViewPanoramaReady(StreetViewPanorama streetViewPanorama) {
                streetViewPanorama.setPosition(latLng);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so this reverse slide pair replaces the default closing
        // animation.
        overridePendingTransition(R.anim.before_in, R.anim.next_out);
    }

}
