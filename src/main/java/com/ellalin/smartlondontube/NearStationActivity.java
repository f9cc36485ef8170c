/*
 * Shows stations around the device's position both as a distance-sorted list and as map markers,
 * and hands the chosen station back to the main screen. The map fragment loads asynchronously into
 * onMapReady, while a Google API client, connected in onStart and disconnected in onStop, delivers
 * fused location updates to onLocationChanged. Each update queries the database with the current
 * fix, sorts the result by distance, rebuilds the list adapter and redraws the markers. Tapping a
 * row stores the station in App.sStation and finishes with RESULT_OK, and tapping a marker balloon
 * opens street view at that point.
 */
package com.ellalin.smartlondontube;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ellalin.smartlondontube.common.App;
import com.ellalin.smartlondontube.common.DbHelper;
import com.ellalin.smartlondontube.common.Debug;
import com.ellalin.smartlondontube.item.RouteItem;
import com.ellalin.smartlondontube.item.StationItem;
import com.ellalin.smartlondontube.widget.LondonLineTextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

public class NearStationActivity extends FragmentActivity implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener,
		LocationListener,GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener,
		GoogleMap.OnMarkerClickListener{
	RelativeLayout mLayoutTop;
	LinearLayout mLayoutBody;
	ImageView mBtnBack;
	ListView mListView;
	/**
	 * Stations from the latest location update, in sorted order; the adapter, the row click
	 * handler and the markers all index this same list, so a row position maps straight to its
	 * station.
	 */
	ArrayList<StationItem> mArrayList = new ArrayList<>();
	/**
	 * Station markers are appended on every location update and never removed here.
	 */
	ArrayList<Marker> mMarkerList = new ArrayList<>();

	NearStationAdapter mAdapter;

	GoogleMap mMap;
	Marker mCurrentLocationMarker = null;
	LatLng mCurrentLocation;
	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;

	View mIncludeMain;

	/**
	 * Route items keyed by route_id, filled once in onCreate so each row can turn a station's line
	 * id into a badge.
	 */
	HashMap<String, RouteItem> mColorItemList;

	/**
	 * Set by the first back press so repeated presses during the exit animation do nothing.
	 */
	boolean mBackPressed;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near_station);

		mColorItemList = new HashMap<>();
		for ( RouteItem item : ((App)getApplication()).getRouteItemList() ) {
			mColorItemList.put(item.route_id, item);
		}

		Debug.byunLog(null);

		// initLayout must run before animateView, which animates the views it looks up.
		initLayout();
		animateView();
		initMap();
	}

	void initLayout() {
		mIncludeMain = findViewById(R.id.near_station_include);
		mLayoutTop = (RelativeLayout)findViewById(R.id.near_station_layout_top);
		mLayoutBody = (LinearLayout)findViewById(R.id.near_station_layout_body);
		mBtnBack = (ImageView)findViewById(R.id.near_img_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	void animateView() {

		AlphaAnimation alphaAni = new AlphaAnimation( 0.0f, 1.0f);
		// A 100 ms fade-in of the body and back button on entry.
		alphaAni.setDuration(100);
		mLayoutBody.startAnimation(alphaAni);
		mBtnBack.startAnimation(alphaAni);
	}

	void initMap() {

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.near_station_map);
		mapFragment.getMapAsync(this);

		View mapView = mapFragment.getView();

		// Repositioning is skipped when the map view is not yet created or holds no view with id
		// 1.
		if ( mapView != null && mapView.findViewById(Integer.parseInt("1")) != null) {
			// Get the button view
			View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
			// and next place it, on bottom right
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
					locationButton.getLayoutParams();
			// position on right bottom
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			// Margins are in pixels: 30 from the right and 30 from the bottom edge.
			layoutParams.setMargins(0, 0, 30, 30);
		}

		// A request built with LocationRequest.create() and no further settings, so it keeps that
		// factory's default interval and priority.
		mLocationRequest = LocationRequest.create();
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();

		mListView = (ListView) findViewById(R.id.near_station_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {

				((App)getApplication()).mainActivity.clearLayoutTop(false);

				// The position indexes mArrayList directly because the adapter reads rows from
				// that list in the same order.
				App.sStation = mArrayList.get(position);
				setResult(RESULT_OK);
				finish();
				// Both transition resources are passed to overridePendingTransition in place of
				// the default activity transition.
				overridePendingTransition(R.anim.nothing, R.anim.nothing);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Guards against starting the exit sequence twice while its animations run.
		if ( mBackPressed ) return;

		mBackPressed = true;
		AlphaAnimation alphaAni = new AlphaAnimation( 1.0f, 0.0f);
		alphaAni.setDuration(300);
		// Fill-after keeps each view at its final frame, so nothing snaps back before finish is
		// called.
		alphaAni.setFillAfter(true);

		TranslateAnimation transAniRight = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 0.0f
				, Animation.RELATIVE_TO_SELF, 1.0f
				, Animation.RELATIVE_TO_SELF, 0.0f
				, Animation.RELATIVE_TO_SELF, 0.0f);
		transAniRight.setDuration(300);
		transAniRight.setFillAfter(true);

		// The included main layout slides in from one full width to the left while the top bar and
		// back button slide out to the right, all over 300 ms.
		TranslateAnimation transAniLeft = new TranslateAnimation( Animation.RELATIVE_TO_SELF, -1.0f
				, Animation.RELATIVE_TO_SELF, 0.0f
				, Animation.RELATIVE_TO_SELF, 0.0f
				, Animation.RELATIVE_TO_SELF, 0.0f);
		transAniLeft.setDuration(300);
		transAniLeft.setFillAfter(true);
		transAniLeft.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				((App)getApplication()).mainActivity.clearLayoutTop(true);
				((App)getApplication()).mainActivity.appearTopBar();
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Finishing waits for the end of the slide animation, so the exit animation plays
				// before the activity closes.
				finish();
				overridePendingTransition(R.anim.nothing, R.anim.nothing);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		// The include must be visible before its slide-in animation starts, or nothing would be
		// seen sliding.
		mIncludeMain.setVisibility(View.VISIBLE);
		mIncludeMain.startAnimation(transAniLeft);
		mLayoutTop.startAnimation(transAniRight);
		mBtnBack.startAnimation(transAniRight);
		mLayoutBody.startAnimation(alphaAni);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Connecting leads to onConnected, which starts the location updates; onStop disconnects
		// only if a connection was made.
		mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {

		Debug.HooLog(this.getClass(), "onMapReady", null);
		Debug.byunLog(null);

		mMap = googleMap;
		mMap.clear();

		// Map settings, the custom balloon adapter and the balloon click listener are applied only
		// when at least one location permission is granted; without one the map keeps its
		// defaults.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED ||
				ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
						== PackageManager.PERMISSION_GRANTED) {

			mMap.setMyLocationEnabled(false);
			mMap.setTrafficEnabled(false);
			mMap.setBuildingsEnabled(false);
			mMap.setIndoorEnabled(false);

			mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
			mMap.setOnInfoWindowClickListener(this);

		}
	}

	@Override
	public void onLocationChanged(Location location) {
		Debug.HooLog(this.getClass(), "onLocationChanged", null);

		double latitude = location.getLatitude();
		double longitude = location.getLongitude();

		mCurrentLocation = new LatLng(latitude, longitude);
		// This needs mMap from onMapReady. Each update replaces the markers of the last one.
		mMap.clear();
		mCurrentLocationMarker =  mMap.addMarker(new MarkerOptions().position(mCurrentLocation)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_here)));

		Debug.HooLog(this.getClass(), "mCurrentLocation", mCurrentLocation);

		// The query takes the current fix and the app's day-mode flag.
		mArrayList = DbHelper.getInstance(getApplicationContext()).getStationListByGps(mCurrentLocation, ((App)getApplication()).isDayMode());

		Comparator<StationItem> comparator = new Comparator<StationItem>() {

			Collator collator = Collator.getInstance();

			@Override
			public int compare(StationItem lhs, StationItem rhs) {
				// Distances become strings, and a Collator compares them in the default locale.
				String fir = "" + lhs.getCurrentLineItem().getDistance();
				String sec = "" + rhs.getCurrentLineItem().getDistance();

				String firZero = "";
				String secZero = "";

				// left-pad the distances with zeros to four digits so they compare as numbers
				for ( int i = 0; i < 4-fir.length(); i++ ) firZero = firZero+"0";
				// Example: 85 becomes "0085" and 120 becomes "0120", so "0085" sorts first as it
				// should; values of four or more digits get no padding.
				for ( int i = 0; i < 4-sec.length(); i++ ) secZero = secZero+"0";

				fir = firZero + fir;
				sec = secZero + sec;

				return collator.compare(fir,sec);
			}
		};

		Collections.sort(mArrayList, comparator);

		// A new adapter is set on each update so the list shows the freshly sorted stations.
		mAdapter = new NearStationAdapter();
		mListView.setAdapter(mAdapter);


		for ( int i = 0; i < mArrayList.size(); i++ ) {
			StationItem item = mArrayList.get(i);
			// Each station gets a titled marker at its current line's position; that title is what
			// the balloon adapter shows.
			mMarkerList.add(mMap.addMarker(new MarkerOptions().position(item.getCurrentLineItem().getLatLng())
					.title(item.getName()).icon(BitmapDescriptorFactory.fromResource(R.drawable.img_enter))));
		}

		// Zoom 15 centres the camera on the user's position after each update.
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCurrentLocation, 15.0f));


	}

	@Override
	public void onConnected(Bundle bundle) {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED ||
				ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
						== PackageManager.PERMISSION_GRANTED) {

			// Updates go to this activity's onLocationChanged until the client disconnects in
			// onStop.
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

		}
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	class NearStationAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View v = convertView;
			// A new holder is created here but is replaced by the tag of a recycled view, so only
			// views inflated in this call use it.
			ViewHolder holder = new ViewHolder();
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.item_near_station, parent, false);

				holder.name = (TextView) v.findViewById(R.id.near_item_name);
				holder.distance = (TextView) v.findViewById(R.id.item_near_distance);

				v.setTag(holder);
			}
			else {
				holder = (ViewHolder)v.getTag();
			}
			holder.name.setText(mArrayList.get(position).getName());
			// Distance is shown as whole metres, e.g. 350 becomes "350m", with a fixed US locale
			// so digits are always ASCII.
			holder.distance.setText(String.format(Locale.US, "%dm",mArrayList.get(position).getCurrentLineItem().getDistance()));

			LinearLayout lineLayout = (LinearLayout)v.findViewById(R.id.near_item_line_layout);
			// Recycled rows still hold the badges of their previous station, so they are cleared
			// before new ones are added.
			lineLayout.removeAllViews();

			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.line_txt_big_WH),
					(int)getResources().getDimension(R.dimen.line_txt_big_WH));
			param.setMargins(5, 0, 0, 0);

			for ( int i = 0; i < mArrayList.get(position).getLineItem().size(); i++ ) {

				// Each line id of the station is looked up in the route map built in onCreate to
				// get the badge's route item.
				RouteItem routeItem = mColorItemList.get(mArrayList.get(position)
						.getLineItem().get(i).getLine());
				LondonLineTextView textView = new LondonLineTextView(getApplicationContext(),
						routeItem, false);

				lineLayout.addView(textView, param);
			}

			return v;
		}

		class ViewHolder {
			TextView name, distance;
		}

	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		Intent intent = new Intent(this, StreetViewActivity.class);
		// The marker's coordinates are passed under "lat" and "lon" so StreetViewActivity can open
		// at that point.
		intent.putExtra("lat", marker.getPosition().latitude);
		intent.putExtra("lon", marker.getPosition().longitude);
		startActivity(intent);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves the map's default marker-click handling in place.
		return false;
	}

	class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		/**
		 * One inflated balloon view is shared by every marker and only its station name text is
		 * changed per call.
		 */
		private final View mWindow;

		CustomInfoWindowAdapter() {
			mWindow = getLayoutInflater().inflate(R.layout.item_map_balloon, null);
		}


		@Override
		public View getInfoWindow(Marker marker) {
			String title = "";


			// no balloon for the current location marker
			if ( marker.getPosition().latitude == mCurrentLocationMarker.getPosition().latitude && marker.getPosition().longitude
					== mCurrentLocationMarker.getPosition().longitude && marker.getTitle() == mCurrentLocationMarker.getTitle())
				return null;


			title = marker.getTitle();
			TextView stationName = (TextView) mWindow.findViewById(R.id.mapBalloonStationName);
			stationName.setText(title);

			return mWindow;
		}

		@Override
		public View getInfoContents(Marker marker) {
			// Returning null here leaves the content of non-custom windows to the map.
			return null;
		}
	}
}
