/*
 * Shows a map centred on the current station from App.sStation, with a marker for the station and
 * one for each of its entrances read from DbHelper. The constructor registers the fragment with
 * getMapAsync, so all drawing happens in onMapReady once the map exists. When location permission
 * is held, markers use a custom info window, and tapping one opens StreetViewActivity at that
 * marker's position.
 */
package com.ellalin.smartlondontube.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ellalin.smartlondontube.R;
import com.ellalin.smartlondontube.StreetViewActivity;
import com.ellalin.smartlondontube.common.App;
import com.ellalin.smartlondontube.common.DbHelper;
import com.ellalin.smartlondontube.item.EntranceItem;

import java.util.ArrayList;

public class MapFragment extends SupportMapFragment implements OnMapReadyCallback,  GoogleMap.OnInfoWindowClickListener {
	private GoogleMap mMap;
	public MapFragment() {
		super();
		getMapAsync(this);
	}
	
    @Override public void onMapReady(GoogleMap googleMap) {
    	mMap = googleMap;
    	// Clearing first removes markers left from an earlier callback before new ones are added.
    	mMap.clear();
		// Nothing is drawn and the camera is not moved when there is no current station or it has
		// no coordinates.
		if(App.sStation != null && App.sStation.getCurrentLineItem().getLatLng() != null) {
	        LatLng mylocation = App.sStation.getCurrentLineItem().getLatLng();
			googleMap.addMarker(new MarkerOptions().position(mylocation).title(App.sStation.getCurrentLineItem().getName()).icon(BitmapDescriptorFactory.fromResource(R.drawable.img_station)));

			ArrayList<EntranceItem> entranceItemArrayList = DbHelper.getInstance(getContext()).getEntranceList(App.sStation.getCurrentLineItem().getStationId());
			for (EntranceItem entranceItem : entranceItemArrayList) {
				googleMap.addMarker(new MarkerOptions().position(entranceItem.getEntranceLatLng()).title(entranceItem.getInfoWindowText()).icon(BitmapDescriptorFactory.fromResource(R.drawable.img_enter)));
			}

	        // Zoom level 17 is close enough to show individual streets around the station.
	        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mylocation , 17));
	        	        
	        // Either fine or coarse location permission enables the custom window and click
	        // handling; without both, markers keep the default info window and taps open nothing.
	        if(ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED 
	    					|| ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
	        	mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
	        	mMap.setOnInfoWindowClickListener(this);
	    	}
		}
    }
    
	@Override public void onInfoWindowClick(Marker marker) {
		Intent i = new Intent(getActivity(), StreetViewActivity.class);
		// The keys lat and lon carry the position as double extras.
		i.putExtra("lat", marker.getPosition().latitude);
		i.putExtra("lon", marker.getPosition().longitude);
		startActivity(i);
	}

    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    	
        /**
         * One view is inflated when the adapter is built and reused for every marker; only its
         * title text changes.
         */
        private final View mWindow = getActivity().getLayoutInflater().inflate(R.layout.item_map_balloon, null);
        @Override public View getInfoWindow(Marker marker) {
        	TextView stationName = (TextView) mWindow.findViewById(R.id.mapBalloonStationName);
        	stationName.setText(marker.getTitle());
        	
        	return mWindow;
        }
        
        @Override public View getInfoContents(Marker marker) {
        	// Because getInfoWindow always returns a view, that view replaces the whole default
        	// window and these contents are not used.
        	return null;
        }
    }
}
