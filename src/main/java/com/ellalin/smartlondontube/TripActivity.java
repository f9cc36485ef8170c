/*
 * Shows one journey between two stations as an expandable list of boarding, riding, alighting and
 * transfer rows, plus a map of the same route that the user can switch to. onCreate reads the trip
 * summary and the ordered stop list from the intent. inputData turns that stop list into group and
 * child lists for TripAdapter, and onMapReady draws the same stops through TripMapManager. The
 * previous and next buttons clear the lists and start GetTime, which searches for an adjacent trip
 * on a background thread, then swaps in the new stop list, redraws the map and calls inputData
 * again. mTripGroupList and mTripChildList are shared by inputData, the adapter and the touch
 * highlighting, and both are indexed by group position.
 */
package com.ellalin.smartlondontube;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ellalin.smartlondontube.al.HYPathAlgorithmSetData;
import com.ellalin.smartlondontube.al.item.HYStopNode;
import com.ellalin.smartlondontube.common.App;
import com.ellalin.smartlondontube.common.Constants;
import com.ellalin.smartlondontube.common.DbHelper;
import com.ellalin.smartlondontube.common.Debug;
import com.ellalin.smartlondontube.common.TripMapManager;
import com.ellalin.smartlondontube.item.RouteItem;
import com.ellalin.smartlondontube.item.StationItem;
import com.ellalin.smartlondontube.item.TripChildItem;
import com.ellalin.smartlondontube.item.TripGroupItem;
import com.ellalin.smartlondontube.item.TripResultItem;
import com.ellalin.smartlondontube.widget.LondonLineTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class TripActivity extends FragmentActivity implements OnMapReadyCallback {
    /**
     * Progress overlay, shown while GetTime runs and hidden when it finishes.
     */
    RelativeLayout mTripProgressLayout;

    TextView mTxtTitle, mTxtTime, mTxtTransfer, mTxtStops;
    ImageView mBtnBack;
    View mIncludeTripSelect;
    RelativeLayout mBtnPrev, mBtnNext;
    RelativeLayout mLayoutBtn;
    RelativeLayout mLayoutBody;
    ImageView mBtnSwitchToMap;
    ImageView mBtnSwitchToList;
    /**
     * Set by the first back press so the exit animation and finish run once; it is never cleared.
     */
    boolean mBackPressed;

    /**
     * Route items keyed by route_id and filled in onCreate; group rows look up a line's label here
     * by the line part of a stop id.
     */
    HashMap<String, RouteItem> mColorItemList;
    TripMapManager mTripMapManager;
    TripResultItem mTripResultItem;
    /**
     * Ordered stops of the trip shown. Each stop_id is read as two parts split on "_": index 0 is
     * the line and index 1 the station. GetTime replaces this list with the first path it finds.
     */
    ArrayList<HYStopNode> mHYStopNodeList;
    /**
     * One entry per list group. A ride on one line gives the sequence FIRST, SEC, THIRD, and
     * consecutive rides are joined by a FOURTH transfer row, so k rides yield 4k-1 groups.
     */
    ArrayList<TripGroupItem> mTripGroupList;
    /**
     * Child rows per group, indexed by group position; only SEC groups receive stations, and every
     * other entry stays empty.
     */
    ArrayList<ArrayList<TripChildItem>> mTripChildList;
    SupportMapFragment mMapFragment;
    GoogleMap mMap;
    StationFavoBalloonManager mStationFavoBalloonManager;

    /**
     * Pixel widths of the train image and the person icon, measured once in onCreate and used to
     * place the person over the front, middle or back door in transfer rows.
     */
    int mTransWidth;
    int mPersonWidth;

    ExpandableListView mExpandableListView;

    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip);

        mColorItemList = new HashMap<>();
        // The route lookup is built before initLayout and inputData, because group rows read line
        // labels from it.
        ArrayList<RouteItem> routeItem = ((App) getApplication()).getRouteItemList();
        for (RouteItem item : routeItem) {
            mColorItemList.put(item.route_id, item);
        }

        // Both extras must be present: initLayout reads the best flags from the result item, and
        // every later step indexes the stop list, which needs at least one entry.
        mTripResultItem = getIntent().getParcelableExtra(Constants.EXTRA_TRIP_RESULT);
        mHYStopNodeList = (ArrayList<HYStopNode>) getIntent().getExtras().getSerializable(Constants.EXTRA_TRIP_INFO);

        mTripGroupList = new ArrayList<>();
        mTripGroupList.clear();
        mTripChildList = new ArrayList<>();
        mTripChildList.clear();

        // Each bitmap is decoded only to read its width and is recycled right after.
        Bitmap tmp = BitmapFactory.decodeResource(getResources(), R.drawable.img_train_full);
        mTransWidth = tmp.getWidth();
        tmp.recycle();
        tmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_tranme);
        mPersonWidth = tmp.getWidth();
        tmp.recycle();

        // Order matters: initLayout finds the views that animateView and inputData use, and
        // initMap builds mStationFavoBalloonManager, which child rows need when their station
        // image is touched.
        initLayout();
        animateView();
        initMap();

        inputData();

        // The client is connected in onStart and disconnected in onStop around the app-indexing
        // view action.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();;
    }

    /**
     * Finds the views, shows a check mark for each criterion the trip is best at, and wires the
     * back, previous, next and map/list buttons.
     */
    void initLayout() {
        mTripProgressLayout = (RelativeLayout) findViewById(R.id.trip_select_layout_progress);

        mIncludeTripSelect = findViewById(R.id.trip_include_trip_select);
        mTxtTitle = (TextView) findViewById(R.id.trip_txt_title);
        mLayoutBtn = (RelativeLayout) findViewById(R.id.trip_layout_btn);
        mLayoutBody = (RelativeLayout) findViewById(R.id.trip_layout_body);
        mTxtTime = (TextView) findViewById(R.id.trip_txt_time);
        mTxtTransfer = (TextView) findViewById(R.id.trip_txt_transfer_cnt);
        mTxtStops = (TextView) findViewById(R.id.trip_txt_stop_count);
        ImageView imgTimeCheck = (ImageView) findViewById(R.id.trip_min_check);
        ImageView imgTransferCheck = (ImageView) findViewById(R.id.trip_trans_check);
        ImageView imgStopCheck = (ImageView) findViewById(R.id.trip_stops_check);

        // Each check image is only ever made visible here; for a flag that is false, the
        // visibility set in the layout stays.
        if(mTripResultItem.isBestTime()) {
            imgTimeCheck.setVisibility(ImageView.VISIBLE);
        }
        if(mTripResultItem.isBestTransfer()) {
            imgTransferCheck.setVisibility(ImageView.VISIBLE);
        }
        if(mTripResultItem.isBestStops()) {
            imgStopCheck.setVisibility(ImageView.VISIBLE);
        }

        mBtnBack = (ImageView) findViewById(R.id.trip_btn_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mBtnPrev = (RelativeLayout) findViewById(R.id.trip_btn_prev);
        mBtnNext = (RelativeLayout) findViewById(R.id.trip_btn_next);
        // Both the previous and next handlers disable both buttons, so a second tap cannot start a
        // parallel search; inputData enables them again once GetTime has rebuilt the list.
        mBtnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnPrev.setClickable(false);
                mBtnNext.setClickable(false);
                // The lists are cleared because inputData only appends to them, and the list
                // is told so.
                mTripGroupList.clear();
                mTripChildList.clear();
                ((TripAdapter) mExpandableListView.getExpandableListAdapter()).notifyDataSetChanged();
                Log.i("park","find departure Time =  "+mHYStopNodeList.get(0).departure_time+"patternId = "+mHYStopNodeList.get(0).stop_id);
                String lineID = mHYStopNodeList.get(0).stop_id.split("_")[0];
                String stationID = mHYStopNodeList.get(0).stop_id.split("_")[1];

                // routeType 1 asks GetTime for the trip before the current one; the next button
                // uses 0 for the trip after it.
                GetTime getTime = new GetTime();
                getTime.routeType = 1;
                getTime.execute();
            }
        });
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnPrev.setClickable(false);
                mBtnNext.setClickable(false);
                mTripGroupList.clear();
                mTripChildList.clear();
                ((TripAdapter) mExpandableListView.getExpandableListAdapter()).notifyDataSetChanged();
                if (mTripResultItem.isReverseMode()) {

                }

                GetTime getTime = new GetTime();
                getTime.routeType = 0;
                getTime.execute();
            }
        });

        // The list is shown first, so the list button starts hidden and initMap hides the map
        // fragment; each switch button hides itself, shows the other button and sets the map's
        // visibility to match.
        mBtnSwitchToMap = (ImageView) findViewById(R.id.trip_map);
        mBtnSwitchToList = (ImageView) findViewById(R.id.trip_list);
        mBtnSwitchToList.setVisibility(View.INVISIBLE);
        mBtnSwitchToMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnSwitchToMap.setVisibility(View.INVISIBLE);
                mBtnSwitchToList.setVisibility(View.VISIBLE);
                mMapFragment.getView().setVisibility(View.VISIBLE);
            }
        });
        mBtnSwitchToList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnSwitchToMap.setVisibility(View.VISIBLE);
                mBtnSwitchToList.setVisibility(View.INVISIBLE);
                mMapFragment.getView().setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Fades in the back button and the body over Constants.ANIM_ACTIVITY_ALPHA_DUR; one animation
     * object drives both views.
     */
    void animateView() {
        AlphaAnimation alphaAni = new AlphaAnimation(0, 1);
        alphaAni.setDuration(Constants.ANIM_ACTIVITY_ALPHA_DUR);
        mBtnBack.startAnimation(alphaAni);
        mLayoutBody.startAnimation(alphaAni);
    }

    /**
     * Creates the favourite-balloon helper and the map manager for the current stops, then
     * requests the map asynchronously, so drawing waits for onMapReady. The fragment's view starts
     * hidden because the list is shown first.
     */
    void initMap() {
        mStationFavoBalloonManager = new StationFavoBalloonManager(this);
        // TripMapManager receives the stop list when it is built, so GetTime creates a new one
        // whenever the stop list changes.
        mTripMapManager = new TripMapManager(this, mHYStopNodeList);

        mMapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.trip_layout_map));
        mMapFragment.getMapAsync(this);
        mMapFragment.getView().setVisibility(View.INVISIBLE);
    }

    /**
     * Turns the stop list into rows, fills the summary texts, installs a fresh TripAdapter and
     * enables the previous and next buttons. It only appends, so callers clear both lists first.
     * Example: stops 0-3 on line A and 4-5 on line B give FIRST(0), SEC with children 1 and 2,
     * THIRD(3), FOURTH, FIRST(4), SEC with no children, then THIRD(5).
     */
    void inputData() {
        // Line of the ride in progress; a stop whose line differs from it closes that ride.
        String lineNum = mHYStopNodeList.get(0).stop_id.split("_")[0];
        int lineCount = 0;
        int startTime = 0, endTime = 0;
        // Reverse mode reads departure times and normal mode reads arrival times, here and for
        // every time shown below.
        if (mTripResultItem.isReverseMode()) {
            startTime = mHYStopNodeList.get(0).departure_time;
            endTime = mHYStopNodeList.get(mHYStopNodeList.size()-1).departure_time;
        }else{
            startTime = mHYStopNodeList.get(0).arrival_time;
            endTime = mHYStopNodeList.get(mHYStopNodeList.size()-1).arrival_time;
        }
        // Times are treated as seconds, so 30000 and 31800 give 1800 / 60 = 30 minutes; integer
        // division drops any remainder, so 1799 seconds shows 29.
        mTxtTime.setText(String.valueOf((endTime - startTime)/60));

        // The stop count is the number of nodes, including the boarding and final stops.
        mTxtStops.setText(String.valueOf(mHYStopNodeList.size()));

        TripGroupItem item = null;
        // Opening row: board at the first stop at startTime.
        item = new TripGroupItem(getApplicationContext(), TripGroupItem.MODE_FIRST, mHYStopNodeList.get(0).stop_id, startTime, TripGroupItem.COUNT_DISABLE);
        mTripGroupList.add(item);

        // Preallocates 2n-1 empty child lists for n stops, so children can be filed under the
        // index of a SEC group before that group is added.
        for (int j = 0 ; j < mHYStopNodeList.size()*2-1; j++) {
            ArrayList<TripChildItem> tripChildArrayList = new ArrayList<>();
            tripChildArrayList.clear();
            mTripChildList.add(tripChildArrayList);
        }

        // Counts nodes flagged isTransFer; the text shows this count, not the number of line
        // changes found below.
        int transferCnt = 0;
        for (int i = 0; i< mHYStopNodeList.size(); i++) {
            if(mHYStopNodeList.get(i).isTransFer) {
                transferCnt++;
            }
            int time = 0;
            if (mTripResultItem.isReverseMode()) {
                time = mHYStopNodeList.get(i).departure_time;
            }else{
                time = mHYStopNodeList.get(i).arrival_time;
            }

            // last station reached while still on the same line
            boolean excepExpand = false;
            // True only for the final stop when it shares the previous stop's line; that stop then
            // ends the ride, and the loop stops after its THIRD row.
            if( (i != 0 && mHYStopNodeList.get(i).stop_id.split("_")[0].equals(mHYStopNodeList.get(i-1).stop_id.split("_")[0]))
                    && i == mHYStopNodeList.size()-1){
                excepExpand = true;
            }

            if (i != 0){
                // A stop on the current line becomes a child of the pending SEC group, whose index
                // equals the current group count. For any stop but the final one, nothing else
                // happens.
                if (lineNum.equals(mHYStopNodeList.get(i).stop_id.split("_")[0])) {
                    lineCount++;
                    TripChildItem childItem = new TripChildItem(getApplicationContext(), mHYStopNodeList.get(i).stop_id);
                    mTripChildList.get(mTripGroupList.size()).add(childItem);
                    if (i != mHYStopNodeList.size() - 1) {
                        continue;
                    }
                }

                // The alighting stop is the previous stop when the line has just changed, since
                // stop i already belongs to the next line, and stop i itself for the final stop.
                int secondPos = i;
                if (!excepExpand) {
                    secondPos = i - 1;
                }
                lineNum = mHYStopNodeList.get(i).stop_id.split("_")[0];
                int minutes = 0;
                if (mTripResultItem.isReverseMode()) {
                    // Ride minutes, with each time floored to whole minutes before subtracting:
                    // 30050 s and 30610 s give 510 - 500 = 10.
                    minutes = mHYStopNodeList.get(secondPos).departure_time / 60 - startTime / 60;
                } else {
                    minutes = mHYStopNodeList.get(secondPos).arrival_time / 60 - startTime / 60;
                }

                // The alighting stop was the last child added and is shown as the THIRD row
                // instead, so it is dropped, and lineCount-1 is the number of stops passed
                // through; this assumes the pending group holds at least one child.
                mTripChildList.get(mTripGroupList.size()).remove(mTripChildList.get(mTripGroupList.size()).size()-1);
                item = new TripGroupItem(getApplicationContext(), TripGroupItem.MODE_SEC, mHYStopNodeList.get(secondPos).stop_id, minutes, lineCount-1);
                mTripGroupList.add(item);
                // Counting restarts for the next ride.
                lineCount = 0;

                // The next ride's minutes are measured from the boarding time at stop i.
                startTime = time;
                int thirdTime;
                if (mTripResultItem.isReverseMode()) {
                    thirdTime = mHYStopNodeList.get(secondPos).departure_time ;
                }else{
                    thirdTime = mHYStopNodeList.get(secondPos).arrival_time ;
                }
                // Alighting row, timed at the alighting stop.
                item = new TripGroupItem(getApplicationContext(), TripGroupItem.MODE_THIRD, mHYStopNodeList.get(secondPos).stop_id, thirdTime, TripGroupItem.COUNT_DISABLE);

                mTripGroupList.add(item);
                // The final stop ends the trip with no transfer row after it.
                if (excepExpand) {
                    break;
                }

                // Transfer row between two rides. The door position is looked up from the station
                // parts of the two stops before the change and the two after it, so this reads
                // stops i-2 through i+1.
                item = new TripGroupItem(getApplicationContext(), TripGroupItem.MODE_FOURTH, null, 0, TripGroupItem.COUNT_DISABLE);
                item.setTransPosition(DbHelper.getInstance(this).getTransPosition(
                        mHYStopNodeList.get(i - 2).stop_id.split("_")[1],
                        mHYStopNodeList.get(i - 1).stop_id.split("_")[1],
                        mHYStopNodeList.get(i).stop_id.split("_")[1],
                        mHYStopNodeList.get(i + 1).stop_id.split("_")[1]));
                // The direction is that of the next train, from the boarding stop to the stop
                // after it.
                item.setTransDirection(DbHelper.getInstance(this).getTripDirection(mHYStopNodeList.get(i).stop_id, mHYStopNodeList.get(i + 1).stop_id));
                // Line of the stop after the boarding stop; the transfer row shows it as the line
                // to take.
                item.setNextRouteId(mHYStopNodeList.get(i + 1).stop_id.split("_")[0]);
                mTripGroupList.add(item);

                // Boarding row for the next ride, at stop i with its own time.
                item = new TripGroupItem(getApplicationContext(), TripGroupItem.MODE_FIRST, mHYStopNodeList.get(i).stop_id, time, TripGroupItem.COUNT_DISABLE);
                mTripGroupList.add(item);
            }
        }
        mTxtTransfer.setText(String.valueOf(transferCnt));

        mExpandableListView = (ExpandableListView)findViewById(R.id.trip_expanded_list);
        // Every call sets a new adapter, so a rebuilt trip replaces the previous adapter rather
        // than updating it.
        TripAdapter tripAdapter = new TripAdapter();
        mExpandableListView.setAdapter(tripAdapter);

        // FIRST and THIRD groups have no children, so a click on one toggles the SEC group of the
        // same ride: the next group for FIRST, the previous one for THIRD. THIRD returns true to
        // stop the list's own handling; FIRST and any other mode return false and leave that
        // handling in place.
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (mTripGroupList.get(groupPosition).mode == TripGroupItem.MODE_FIRST) {
                    if (mExpandableListView.isGroupExpanded(groupPosition+1)) {
                        mExpandableListView.collapseGroup(groupPosition+1);
                    } else {
                        mExpandableListView.expandGroup(groupPosition+1);
                    }
                } else if (mTripGroupList.get(groupPosition).mode == TripGroupItem.MODE_THIRD) {
                    Debug.HooLog(getClass(),"mExpandableListView.isGroupExpanded(groupPosition - 1)",mExpandableListView.isGroupExpanded(groupPosition-1));
                    if (mExpandableListView.isGroupExpanded(groupPosition-1)) {
                        mExpandableListView.collapseGroup(groupPosition-1);
                    } else {
                        mExpandableListView.expandGroup(groupPosition-1);
                    }
                    return true;
                } else {
                    return false;
                }
                return false;
            }
        });

        // Enables again the buttons that the previous and next handlers disabled.
        mBtnPrev.setClickable(true);
        mBtnNext.setClickable(true);
    }

    /**
     * Draws the route with polylines, then from/to, transfer and ordinary stop markers, all built
     * by TripMapManager. GetTime also calls this with the stored map after changing trips, so
     * clear() first removes the previous trip's overlays.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.clear();
        // Gestures stay off until the fit-to-route animation finishes or is cancelled, so a user
        // gesture cannot cut it short.
        mMap.getUiSettings().setAllGesturesEnabled(false);

        final ArrayList<Marker> normalStopMarker = new ArrayList<>();
        final ArrayList<Marker> fromOrToMarker = new ArrayList<>();
        ArrayList<Marker> transferMarker = new ArrayList<>();

        for (PolylineOptions polylineOptions : mTripMapManager.getPolyLineOptionsList())
            mMap.addPolyline(polylineOptions);

        for (MarkerOptions markerOptions : mTripMapManager.getFromOrToMarkerOptionsList())
            fromOrToMarker.add(mMap.addMarker(markerOptions));

        for (MarkerOptions markerOptions : mTripMapManager.getTransferMarkerOptionsList())
            transferMarker.add(mMap.addMarker(markerOptions));

        for (MarkerOptions markerOptions : mTripMapManager.getNormalStopMarkerOptionsList())
            normalStopMarker.add(mMap.addMarker(markerOptions));

        // Ordinary stop markers are visible only while zoom exceeds 13, so at the zoom of 10 set
        // below they are hidden on the first camera change.
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                for (Marker marker : normalStopMarker) {
                    marker.setVisible(cameraPosition.zoom > 13.0f);
                }
            }
        });

        // The from and to markers, at positions 0 and 1 in fromOrToMarker, get no explicit info
        // window, while any other marker opens its own. Returning false leaves the map's default
        // marker-click handling in place for every marker.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (fromOrToMarker.indexOf(marker) == 0 || fromOrToMarker.indexOf(marker) == 1) {

                } else {
                    marker.showInfoWindow();
                }
                return false;
            }
        });

        // Starts centred at zoom 10. Once the map has loaded, the camera animates to the route's
        // bounds with 200 px padding, and gestures are enabled again when that animation finishes
        // or is cancelled.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mTripMapManager.getCenterCoord(), 10.0f));
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
                        new LatLngBounds(mTripMapManager.getSouthwest(), mTripMapManager.getNorthEast()), 200),
                        new GoogleMap.CancelableCallback() {
                            @Override
                            public void onFinish() {
                                mMap.getUiSettings().setAllGesturesEnabled(true);
                            }

                            @Override
                            public void onCancel() {
                                mMap.getUiSettings().setAllGesturesEnabled(true);
                            }
                        });
            }
        });
    }

    /**
     * Connects the client before starting the app-indexing view action; onStop ends an action with
     * the same title and URIs before disconnecting.
     */
    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Trip Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.ellalin.smartlondontube/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Trip Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.ellalin.smartlondontube/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }

    /**
     * Plays an exit transition before finishing. The included trip-select layout slides in from
     * the left, while the title and button bar slide out to the right and the body fades. finish
     * runs when the slide-in ends, with no window animation, and later presses do nothing.
     */
    @Override
    public void onBackPressed() {
        if (!mBackPressed) {
            mBackPressed = true;

            AlphaAnimation alphaAni = new AlphaAnimation(1, 0);
            // The fade lasts 300 ms, and fillAfter keeps the body transparent until finish.
            alphaAni.setDuration(300);
            alphaAni.setFillAfter(true);

            // Starts one full width to the left (-1.0 relative to self) and ends in place.
            TranslateAnimation transAniLeft = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            transAniLeft.setDuration(Constants.ANIM_ACTIVITY_TRANS_DUR);
            transAniLeft.setFillAfter(true);
            transAniLeft.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    ((App) getApplication()).tripSelectActivity.clearLayoutTop();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    finish();
                    overridePendingTransition(R.anim.nothing, R.anim.nothing);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // Moves from its place to one full width to the right.
            TranslateAnimation transAniRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            transAniRight.setDuration(Constants.ANIM_ACTIVITY_TRANS_DUR);
            transAniRight.setFillAfter(true);

            // The included layout is made visible before its slide starts so that it is drawn
            // during the animation.
            mIncludeTripSelect.setVisibility(View.VISIBLE);
            mIncludeTripSelect.startAnimation(transAniLeft);
            mTxtTitle.startAnimation(transAniRight);
            mLayoutBtn.startAnimation(transAniRight);
            mLayoutBody.startAnimation(alphaAni);
        }
    }

    /**
     * Shows a favourite balloon above a touched station image in a child row and toggles its icon.
     * One isFavoriteSt flag serves every station, so the icon reflects the last toggle rather than
     * the station. Touching anywhere in the balloon container hides the balloon.
     */
    private class StationFavoBalloonManager {
        LinearLayout balloonContainer;
        ImageView balloonImgView;
        Drawable drawable;
        boolean isFavoriteSt;

        StationFavoBalloonManager(Activity activity) {
            balloonContainer = (LinearLayout) activity.findViewById(R.id.trip_favorite_balloon_container);
            balloonImgView = (ImageView) activity.findViewById(R.id.trip_favorite_balloon);
            drawable = getResources().getDrawable(R.drawable.icon_balloon_favo);

            // Returns false so the touch still reaches the views beneath after the balloon is
            // hidden.
            balloonContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    balloonImgView.setVisibility(View.GONE);
                    return false;
                }
            });
            // Each click flips the flag and swaps between the plain and "on" icons.
            balloonImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StationItem stationItem = (StationItem) v.getTag();
                    if (isFavoriteSt) {
                        balloonImgView.setImageResource(R.drawable.icon_balloon_favo);
                        isFavoriteSt = false;
                    } else {
                        balloonImgView.setImageResource(R.drawable.icon_balloon_favo_on);
                        isFavoriteSt = true;
                    }
                }
            });
        }

        /**
         * The margins are offsets inside the container, computed by the child row's touch
         * listener, and the station is kept as the image's tag.
         */
        public void showFavoBalloon(int marginX, int marginY, StationItem stationItem) {
            balloonImgView.setTag(stationItem);
            if (isFavoriteSt) {
                balloonImgView.setImageResource(R.drawable.icon_balloon_favo_on);
            } else {
                balloonImgView.setImageResource(R.drawable.icon_balloon_favo);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(marginX, marginY, 0, 0);
            mStationFavoBalloonManager.balloonImgView.setLayoutParams(params);
            balloonImgView.setVisibility(View.VISIBLE);
        }

        /**
         * The sizes come from the balloon drawable's intrinsic size and are used to centre the
         * balloon above the touched image.
         */
        public int getBalloonHeight() {
            return drawable.getIntrinsicHeight();
        }

        public int getBalloonWidth() {
            return drawable.getIntrinsicWidth();
        }
    }

    /*
    ExpandableListView Adapter
     */
    class TripAdapter extends BaseExpandableListAdapter {

        /**
         * Counts and items are read directly from the two shared lists, so mTripChildList needs an
         * entry for every group position whenever the list is notified.
         */
        @Override
        public int getGroupCount() {
            return mTripGroupList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mTripChildList.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mTripGroupList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mTripChildList.get(groupPosition).get(childPosition);
        }

        /**
         * Ids are plain positions, which is why hasStableIds returns false.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Holds the views of whichever row layout was inflated; fields that layout lacks stay
         * null.
         */
        class ViewHolder {
            TextView time;
            LondonLineTextView lineTextView;
            TextView name;
            ImageView img2Expand;
            ImageView lineImg1;
            ImageView lineImg2;
            ImageView childStationImg;
            LinearLayout layoutLast;
            RelativeLayout transDoorContainer;
            ImageView transDoorPerson;
            TextView transDoorDescText;
            TextView transRouteTv1;
            TextView transRouteTv2;
        }

        /**
         * Inflates a new view on every call and ignores convertView, because the layout depends on
         * the group's mode and, for SEC, on whether the group is expanded with children. The view
         * then gets a touch listener for highlighting and toggling, and its fields are bound per
         * mode.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder = new ViewHolder();
            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // An expanded SEC group with no children is drawn like a collapsed one.
            boolean expandedMode = isExpanded && mTripChildList.get(groupPosition).size() != 0;
            switch (mTripGroupList.get(groupPosition).mode) {
                case TripGroupItem.MODE_FIRST:
                case TripGroupItem.MODE_THIRD:
                // The default case shares the FIRST/THIRD layout, but the binding switch below has
                // no default case, so any other mode gets no text.
                default:
                    v = vi.inflate(R.layout.item_trip_group_1, parent, false);
                    holder.time = (TextView) v.findViewById(R.id.item_trip_group_time);
                    holder.lineTextView = (LondonLineTextView) v.findViewById(R.id.item_trip_group_line);
                    holder.name = (TextView) v.findViewById(R.id.item_trip_group_name);
                    holder.lineImg1 = (ImageView) v.findViewById(R.id.item_trip_group_line_img_1);
                    holder.lineImg2 = (ImageView) v.findViewById(R.id.item_trip_group_line_img_2);
                    holder.layoutLast = (LinearLayout) v.findViewById(R.id.item_trip_group_view_last);
                    break;
                case TripGroupItem.MODE_SEC:
                    if (expandedMode) {
                        v = vi.inflate(R.layout.item_trip_group_expand, parent, false);
                        holder.lineImg1 = (ImageView) v.findViewById(R.id.item_trip_expand_line);
                    } else {
                        v = vi.inflate(R.layout.item_trip_group_2, parent, false);

                        holder.time = (TextView) v.findViewById(R.id.item_trip_group_2_time);
                        holder.name = (TextView) v.findViewById(R.id.item_trip_group_2_name);
                        holder.lineImg1 = (ImageView) v.findViewById(R.id.item_trip_group_2_line);
                        holder.img2Expand = (ImageView) v.findViewById(R.id.item_trip_group_2_img_expand);
                    }
                    break;
                case TripGroupItem.MODE_FOURTH:
                    v = vi.inflate(R.layout.item_trip_group_4, parent, false);
                    holder.transDoorContainer = (RelativeLayout) v.findViewById(R.id.item_trip_group_4_trans_door_container);
                    holder.transDoorPerson = (ImageView) v.findViewById(R.id.item_trip_group_4_trans_door_person);
                    holder.transDoorDescText = (TextView) v.findViewById(R.id.item_trip_group_4_trans_door_desc);
                    holder.transRouteTv1 = (TextView) v.findViewById(R.id.item_trip_group_4_trans_route_info1);
                    holder.transRouteTv2 = (TextView) v.findViewById(R.id.item_trip_group_4_trans_route_info2);
                    break;
            }

            // Handles the row's own touches and returns true for all of them. DOWN highlights the
            // rows of this ride, UP or CANCEL removes the highlight, and UP alone also toggles a
            // group: the next one from a FIRST row, the previous one from a THIRD row, and the
            // row's own group otherwise.
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        setGroupTouchEffect(groupPosition, true);
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        setGroupTouchEffect(groupPosition, false);

                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                            if (mTripGroupList.get(groupPosition).mode == TripGroupItem.MODE_FIRST) {
                                if (mExpandableListView.isGroupExpanded(groupPosition + 1)) {
                                    mExpandableListView.collapseGroup(groupPosition + 1);
                                } else {
                                    mExpandableListView.expandGroup(groupPosition + 1);
                                }
                            } else if (mTripGroupList.get(groupPosition).mode == TripGroupItem.MODE_THIRD) {
                                if (mExpandableListView.isGroupExpanded(groupPosition - 1)) {
                                    mExpandableListView.collapseGroup(groupPosition - 1);
                                } else {
                                    mExpandableListView.expandGroup(groupPosition - 1);
                                }
                            } else {
                                if (mExpandableListView.isGroupExpanded(groupPosition)) {
                                    mExpandableListView.collapseGroup(groupPosition);
                                } else {
                                    mExpandableListView.expandGroup(groupPosition);
                                }
                            }
                        }
                    }
                    return true;
                }
            });


            switch (mTripGroupList.get(groupPosition).mode) {
                case TripGroupItem.MODE_FIRST:
                case TripGroupItem.MODE_THIRD:
                    holder.time.setText(mTripGroupList.get(groupPosition).trainTime);
                    holder.name.setText(mTripGroupList.get(groupPosition).stationName);
                    holder.lineTextView.setXmlText(mColorItemList.get(mTripGroupList.get(groupPosition).line));
                    holder.lineTextView.setTextSize(false);
                    // "#80" followed by a six-digit line colour parses as #AARRGGBB, giving alpha
                    // 0x80, about half opacity.
                    String color1 = "#80" + DbHelper.getInstance(getApplicationContext()).getLineColor(mTripGroupList.get(groupPosition).line);
                    // Above a boarding row the strip is gray except on the first row, and below it
                    // takes the line colour unless this is the last row. An alighting row is the
                    // other way round: line colour above, gray below unless last.
                    if (mTripGroupList.get(groupPosition).mode == TripGroupItem.MODE_FIRST) {
                        if (groupPosition != 0) {
                            holder.lineImg1.setBackgroundColor(Color.GRAY);
                        }
                        if ((mTripGroupList.size() - 1) != groupPosition) {
                            holder.lineImg2.setBackgroundColor(Color.parseColor(color1));
                        }
                    } else {
                        holder.lineImg1.setBackgroundColor(Color.parseColor(color1));
                        if ((mTripGroupList.size() - 1) != groupPosition) {
                            holder.lineImg2.setBackgroundColor(Color.GRAY);
                        }
                    }
                    // The end-of-trip block appears only on the last group row.
                    if (groupPosition == (mTripGroupList.size() - 1)) {
                        holder.layoutLast.setVisibility(View.VISIBLE);
                    } else {
                        holder.layoutLast.setVisibility(View.GONE);
                    }
                    break;
                case TripGroupItem.MODE_SEC:
                    String color = "#80" + DbHelper.getInstance(getApplicationContext()).getLineColor(mTripGroupList.get(groupPosition).line);
                    holder.lineImg1.setBackgroundColor(Color.parseColor(color));
                    // An expanded SEC row uses the strip-only layout, so only its colour is set.
                    if (!expandedMode) {
                        holder.time.setText(mTripGroupList.get(groupPosition).trainTime);
                        holder.name.setText(mTripGroupList.get(groupPosition).stops);

                        // The expand arrow is hidden when the stops text starts with "0", as for a
                        // ride with no stops in between.
                        if (mTripGroupList.get(groupPosition).stops.substring(0, 1).equals("0")) {
                            holder.img2Expand.setVisibility(View.GONE);
                        } else {
                            holder.img2Expand.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case TripGroupItem.MODE_FOURTH:
                    holder.transRouteTv1.setText(String.format(getString(R.string.trip_transfer_line), mTripGroupList.get(groupPosition).nextRouteId));
                    // A transDirection of -1 hides the direction text; 0 shows the south string,
                    // and any other value shows the north string.
                    if (mTripGroupList.get(groupPosition).transDirection == -1) {
                        holder.transRouteTv2.setVisibility(View.GONE);
                    } else {
                        holder.transRouteTv2.setText(mTripGroupList.get(groupPosition).transDirection == 0 ?
                                getString(R.string.trip_transfer_south) : getString(R.string.trip_transfer_north));
                    }

                    // A null transPosition hides the door picture. "F", "M" and "B" centre the
                    // person icon at 83.3%, 50% and 16.7% of the train width: with a 300 px train
                    // and a 40 px person, F gives (int) 229.9 = 229, M 130 and B 30. Any other
                    // value leaves it at 0.
                    if (mTripGroupList.get(groupPosition).transPosition == null) {
                        holder.transDoorContainer.setVisibility(View.GONE);
                    } else {
                        int left = 0;
                        if (mTripGroupList.get(groupPosition).transPosition.equals("F")) {
                            holder.transDoorDescText.setText(getString(R.string.trip_transfer_get_off_front));
                            left = (int) (mTransWidth * 0.833 - mPersonWidth * 0.5);
                        } else if (mTripGroupList.get(groupPosition).transPosition.equals("M")) {
                            holder.transDoorDescText.setText(getString(R.string.trip_transfer_get_off_middle));
                            left = (int) (mTransWidth * 0.5 - mPersonWidth * 0.5);
                        } else if (mTripGroupList.get(groupPosition).transPosition.equals("B")) {
                            holder.transDoorDescText.setText(getString(R.string.trip_transfer_get_off_back));
                            left = (int) (mTransWidth * 0.167 - mPersonWidth * 0.5);
                        }
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(left, 0, 0, 0);
                        holder.transDoorPerson.setLayoutParams(params);
                    }
                    break;
            }

            return v;
        }



        /**
         * Reuses convertView through its ViewHolder tag, since every child row uses the same
         * layout. The station name comes from the child item, and the strip colour from its
         * group's line.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder = new ViewHolder();

            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.item_trip_child, parent, false);
                holder.name = (TextView) v.findViewById(R.id.item_trip_child_name);
                holder.lineImg1 = (ImageView) v.findViewById(R.id.item_trip_child_line);
                holder.childStationImg = (ImageView) v.findViewById(R.id.item_trip_child_station);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            holder.name.setText(mTripChildList.get(groupPosition).get(childPosition).stationName);
            String color = "#80" + DbHelper.getInstance(getApplicationContext()).getLineColor(mTripGroupList.get(groupPosition).line);
            holder.lineImg1.setBackgroundColor(Color.parseColor(color));
            // The station item travels on the image's tag and reaches the balloon through the
            // touch listener.
            holder.childStationImg.setTag(mTripChildList.get(groupPosition).get(childPosition).stationItem);
            holder.childStationImg.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Centres the balloon above the touched image. Vertically, rawY - y is the
                    // image's top on screen, minus the balloon height and the system status bar
                    // height. Horizontally, rawX - x plus half the image width is its centre,
                    // minus half the balloon width. Returning false leaves the touch unconsumed.
                    int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                    int marginY = (int) (event.getRawY() - event.getY()
                            - mStationFavoBalloonManager.getBalloonHeight()
                            - getResources().getDimension(resId));
                    int marginX = (int) (event.getRawX() - event.getX() + v.getWidth() * 0.5
                            - mStationFavoBalloonManager.getBalloonWidth() * 0.5);
                    mStationFavoBalloonManager.showFavoBalloon(marginX, marginY, (StationItem) v.getTag());
                    return false;
                }
            });

            // Touching a station row highlights its whole ride block and, on UP, collapses the
            // group.
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        setChildTouchEffect(groupPosition, true);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        setChildTouchEffect(groupPosition, false);
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            mExpandableListView.collapseGroup(groupPosition);
                        }
                    }
                    return true;

                }
            });

            return v;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            if (mTripChildList.get(groupPosition).size() > 0)
                return true;
            else
                return false;
        }

        /**
         * Sets the pressed state on the visible rows of one ride. It first finds the group's flat
         * position by counting one row per earlier group plus its children when expanded, then
         * subtracts getFirstVisiblePosition to get an index into the list's child views. Indexes
         * below 0 are skipped.
         */
        private void setGroupTouchEffect(int groupPosition, boolean pressed) {
            int cur_pos = 0;
            for (int i=0; i<groupPosition; i++) {
                if (mExpandableListView.isGroupExpanded(i))
                    cur_pos += getChildrenCount(i);
                cur_pos++;
            }

            switch (mTripGroupList.get(groupPosition).mode) {
                // From a FIRST row the block is this row, the SEC row, its shown children and the
                // THIRD row, so 3 + children rows. Flat position 4 with two shown children and
                // first visible 0 marks rows 4 to 8.
                case TripGroupItem.MODE_FIRST:
                    int eCnt1 = 0;
                    if (mExpandableListView.isGroupExpanded(groupPosition + 1))
                        eCnt1 = getChildrenCount(groupPosition + 1);

                    int end1 =  cur_pos + 3 + eCnt1 - mExpandableListView.getFirstVisiblePosition();
                    int start1 = cur_pos - mExpandableListView.getFirstVisiblePosition();
                    for (int i = start1; i < end1; i++) {
                        if (i < 0) continue;
                        if (i == mExpandableListView.getChildCount())
                            break;
                        try {
                            mExpandableListView.getChildAt(i).setPressed(pressed);
                        } catch (RuntimeException e) {
                            Debug.HooLog(getClass(), "err i", i);
                        }
                    }
                    break;
                // From a THIRD row the block runs backwards: this row, the shown children of the
                // previous SEC group, that SEC row and the FIRST row. Flat position 8 with two
                // children marks rows 8 down to 4. For an index past the visible rows, getChildAt
                // returns null, and the exception is caught and logged.
                case TripGroupItem.MODE_THIRD:
                    int eCnt3 = 0;
                    if (mExpandableListView.isGroupExpanded(groupPosition - 1))
                        eCnt3 = getChildrenCount(groupPosition - 1);
                    int end3 =  cur_pos - eCnt3 - mExpandableListView.getFirstVisiblePosition() - 2;
                    for (int i = cur_pos - mExpandableListView.getFirstVisiblePosition(); i >= end3 && i >= 0; i--) {
                        if (i == mExpandableListView.getChildCount()) continue;
                        try {
                            mExpandableListView.getChildAt(i).setPressed(pressed);
                        } catch (RuntimeException e) {
                            Debug.HooLog(getClass(), "err i", i);
                        }
                    }
                    break;
                // From a SEC row the block starts one row up at FIRST and covers the SEC row, its
                // shown children and THIRD. Flat position 5 with three children marks rows 4 to 9.
                // FOURTH rows have no case and are never highlighted.
                case TripGroupItem.MODE_SEC:
                    int eCnt2 = 0;
                    if (mExpandableListView.isGroupExpanded(groupPosition))
                        eCnt2 = getChildrenCount(groupPosition);
                    int end2 =  cur_pos + 2 + eCnt2 - mExpandableListView.getFirstVisiblePosition();
                    int start2 = cur_pos - 1 - mExpandableListView.getFirstVisiblePosition();
                    for (int i = start2; i < end2; i++) {
                        if (i < 0) continue;
                        if (i == mExpandableListView.getChildCount())
                            break;
                        try {
                            mExpandableListView.getChildAt(i).setPressed(pressed);
                        } catch (RuntimeException e) {
                            Debug.HooLog(getClass(), "err i", i);
                        }
                    }
                    break;
            }
        }

        /**
         * Marks the same block as for a SEC row. It takes the group's child count without checking
         * expansion, since a child can only be touched while its group is expanded.
         */
        private void setChildTouchEffect(int groupPosition, boolean pressed) {
            int cur_pos = 0;

            for (int i=0; i<groupPosition; i++) {
                if (mExpandableListView.isGroupExpanded(i))
                    cur_pos += getChildrenCount(i);
                cur_pos++;
            }

            int end =  cur_pos + getChildrenCount(groupPosition) + 2 - mExpandableListView.getFirstVisiblePosition();
            int start = cur_pos - 1 - mExpandableListView.getFirstVisiblePosition();
            for (int i = start; i < end; i++) {
                if (i < 0) continue;
                if (i == mExpandableListView.getChildCount())
                    break;
                try {
                    mExpandableListView.getChildAt(i).setPressed(pressed);
                } catch (RuntimeException e) {
                    Debug.HooLog(getClass(), "err i", i);
                }
            }
        }
    }

    /**
     * Finds an adjacent trip in the background: routeType 0 asks for the next trip and 1 for the
     * previous one. doInBackground stores the result in pathArrayList and returns null.
     * onPostExecute, on the UI thread, swaps in the first path if there is one, rebuilds the map
     * manager, redraws the map when it is ready, and rebuilds the list.
     */
    class GetTime extends AsyncTask<String, String, String> {
        public int routeType;
        /**
         * Paths returned by HYPathAlgorithmSetData.setTrip; only the first is used.
         */
        ArrayList<ArrayList<HYStopNode>> pathArrayList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mTripProgressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            mTripProgressLayout.setVisibility(View.GONE);
            // When no path is found the current stop list stays, so inputData rebuilds the same
            // trip into the cleared lists.
            if (pathArrayList != null) {
                if (pathArrayList.size() > 0) mHYStopNodeList = pathArrayList.get(0);
            }
            // The map is drawn again for the trip now shown.
            mTripMapManager = new TripMapManager(TripActivity.this, mHYStopNodeList);
            // Before the map is ready, nothing is drawn here; the later onMapReady call reads the
            // new manager instead.
            if (mMap != null) onMapReady(mMap);
            inputData();
        }

        @Override
        protected String doInBackground(String... params) {
            // Day-of-week number from App, passed to setTrip as a string.
            String dayWeek = String.valueOf(((App) getApplication()).getDayOfWeek());
            HYPathAlgorithmSetData algorithmData = new HYPathAlgorithmSetData(getApplicationContext());
            // setPreRoute receives the current trip before every search, and the second search
            // below uses a fresh algorithm object given the same trip.
            algorithmData.setPreRoute(mHYStopNodeList);
            int time = 0;
            Log.i("park xxx nodeList","stopId  = "+mHYStopNodeList.get(0).stop_id+"//"+mHYStopNodeList.get(0).arrival_time+"~ "+mHYStopNodeList.get(0).departure_time);
            if (routeType == 0) {
                if (mTripResultItem.isReverseMode()) {
                    time = mHYStopNodeList.get(0).departure_time;
                    // The first trip leaving one second after this one gives the next arrival,
                    // and the trip arriving by then is the later one, in arrive-by form.
                    pathArrayList = algorithmData.setTrip(App.sStationFrom.getId(), App.sStationTo.getId(), time + 1, dayWeek, false);
                    if (pathArrayList.size() > 0) {
                        ArrayList<HYStopNode> next = pathArrayList.get(0);
                        algorithmData = new HYPathAlgorithmSetData(getApplicationContext());
                        algorithmData.setPreRoute(mHYStopNodeList);
                        pathArrayList = algorithmData.setTrip(App.sStationFrom.getId(), App.sStationTo.getId(), next.get(next.size() - 1).arrival_time, dayWeek, true);
                    }
                }else{
                    // Next trip in normal mode: the search starts one second after the current
                    // first stop's arrival time, with the flag false.
                    time = mHYStopNodeList.get(0).arrival_time;
                    pathArrayList = algorithmData.setTrip(App.sStationFrom.getId(), App.sStationTo.getId(), time + 1, dayWeek, false);
                }
            } else if (routeType == 1 && mTripResultItem.isReverseMode()) {
                // Arrives by one second before this trip's arrival: the trip arriving just before.
                pathArrayList = algorithmData.setTrip(App.sStationFrom.getId(), App.sStationTo.getId(), mHYStopNodeList.get(mHYStopNodeList.size()-1).departure_time - 1, dayWeek, true);
            } else if (routeType == 1) {
                // Previous trip in normal mode: DbHelper.getPreTime derives a time from the first
                // ride's line, its first two stations, the day and the current departure time, and
                // the search starts at that time with the flag false.
                String lineID =mHYStopNodeList.get(0).stop_id.split("_")[0];
                String fromStationId =mHYStopNodeList.get(0).stop_id.split("_")[1];
                String nextStationId = mHYStopNodeList.get(1).stop_id.split("_")[1];
                int inputTime = mHYStopNodeList.get(0).departure_time;
                int t = DbHelper.getInstance(getApplicationContext()).getPreTime(lineID, fromStationId, nextStationId,
                        ((App)getApplication()).getDayOfWeek(), inputTime);
                Log.i("parkMinTime ","returnMinTime = "+t +" // inputTime = "+inputTime+" // "+mHYStopNodeList.get(0).departure_time+"//arrivalTime = "+mHYStopNodeList.get(0).arrival_time);
                pathArrayList = algorithmData.setTrip(App.sStationFrom.getId(), App.sStationTo.getId(), t, dayWeek, false);

            }

            // The size is read here, so every routeType branch taken must have set pathArrayList;
            // the buttons only pass 0 or 1.
            Log.i("path Result","path Array size == "+pathArrayList.size()+"// arrival Time  = "+mHYStopNodeList.get(0).arrival_time);
            return null;
        }
    }
}
