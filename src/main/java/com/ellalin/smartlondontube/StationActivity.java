/*
 * Shows a detail overlay for the station held in App.sStation, placed around the tap height passed
 * as the stationPointH extra. From there the user can mark the station as a favourite, open a
 * timetable, or set it as trip origin or destination. onCreate reads the shared App fields, then
 * initView lays out the marker, from/to buttons and dashed connectors relative to that point and
 * builds the tab pager, and enterAnim slides the top and bottom panels in. Back, tapping the
 * middle area and the from/to paths that do not open a trip run exitAnimation, which finishes the
 * activity when the bottom slide ends. The mClickMode flag lets only one action start at a time.
 */
package com.ellalin.smartlondontube;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ellalin.smartlondontube.common.App;
import com.ellalin.smartlondontube.common.Constants;
import com.ellalin.smartlondontube.common.DbHelper;
import com.ellalin.smartlondontube.common.Debug;
import com.ellalin.smartlondontube.common.WritableDbHelper;
import com.ellalin.smartlondontube.fragment.ArrivalsFragment;
import com.ellalin.smartlondontube.fragment.MapFragment;
import com.ellalin.smartlondontube.fragment.NoticeFragment;
import com.ellalin.smartlondontube.widget.LondonLineTextView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class StationActivity extends FragmentActivity {

    /**
     * Top and bottom panels are slid in by enterAnim and out by exitAnimation; the middle one is
     * looked up in initView.
     */
    RelativeLayout mLayoutMiddle , mLayoutTop , mLayoutBottom;
    View mIncludeTripSelect;

    /**
     * Vertical pixel position of the tapped station, from the stationPointH extra (0 if absent);
     * every marker, button and dash margin in initView is an offset from it.
     */
    int mStationY;

    /**
     * Copied from App.sStation in onCreate, before initView runs.
     */
    String mStationId , mStationName , mStationLines;

    ImageView mBtnFavorite;
    /**
     * Mirrors whether the station is stored as a favourite; initView seeds it from the database
     * and the favourite button flips it together with the icon.
     */
    boolean mFavoriteStation;

    /**
     * Busy flag set by the first tap handler, touch or back press to block re-entry; the favourite
     * handler clears it itself, and onResume clears it when the screen comes back.
     */
    boolean mClickMode;

    FragmentPagerItemAdapter mAdapter;

    /**
     * Display size in pixels, read in initView; the bottom panel is three fifths of the height and
     * the buttons are centred on half the width.
     */
    int mScreenWidth , mScreenHeight;

    /**
     * App Indexing client, connected in onStart and disconnected in onStop.
     */
    private GoogleApiClient client;

    /**
     * Set when the launch intent carries a "test" extra; the activity then finishes at once
     * without building its views.
     */
    boolean isFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station);

        // getExtras() returns null when no extras were sent; the catch absorbs the resulting
        // exception so isFinish stays false.
        try {
            if (null != getIntent().getExtras().getString("test", null)) {
                isFinish = true;
            }
        } catch (Exception e) {

        }

        if (!isFinish) {

            // Without a selected station there is nothing to show, so this screen closes and the
            // package's launch activity is started with CLEAR_TOP.
            if (null == App.sStation) {
                finish();
                Intent i = getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(getBaseContext().getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

                return;
            }

            mStationY = getIntent().getIntExtra("stationPointH", 0);
            mStationId = App.sStation.getId();
            mStationName = App.sStation.getName();
            mStationLines = App.sStation.getLineArrToString();

            // initView must run before enterAnim, which animates mLayoutTop and mLayoutBottom and
            // uses mScreenHeight, all set in initView.
            initView();
            enterAnim();
        } else {
            finish();
        }

        // Built on both the normal and the test path, so onStart and onStop find a client in those
        // cases.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Binds the views, places the marker, from/to buttons and dashed lines around mStationY, wires
     * each tap handler, then builds the tab pager and a Runnable that can rebuild it on the UI
     * thread.
     */
    void initView() {

        mIncludeTripSelect = findViewById(R.id.station_include_trip_select);
        mLayoutMiddle = (RelativeLayout) findViewById(R.id.station_layout_middle);

        // Favourite state is read once here; after that the click handler keeps mFavoriteStation
        // and the icon in step with the database.
        boolean favoriteStation = WritableDbHelper.getInstance(getApplicationContext()).isFavoriteStation(App.sStation.getId());

        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;

        TextView stationName = (TextView) findViewById(R.id.station_txt_station);
        stationName.setText(mStationName);

        LondonLineTextView txtZone = (LondonLineTextView) findViewById(R.id.text_zone);
        txtZone.setZone(App.sStation.getBorough());

        mBtnFavorite = (ImageView) findViewById(R.id.station_btn_favorite);
        mBtnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the tap while another action runs; this handler clears the flag itself
                // at the end because it stays on this screen.
                if (mClickMode)
                    return;
                else
                    mClickMode = true;

                if(mFavoriteStation) { // 즐겨찾기 해제
                    WritableDbHelper.getInstance(getApplicationContext()).deleteFavoriteStation(App.sStation.getId());
                    mBtnFavorite.setImageResource(R.drawable.btn_favorite_station_off);
                    mFavoriteStation = false;
                } else { // 즐겨찾기 추가
                    WritableDbHelper.getInstance(getApplicationContext()).insertFavoriteStation(App.sStation);
                    mBtnFavorite.setImageResource(R.drawable.btn_favorite_station_on);
                    mFavoriteStation = true;
                }
                mClickMode = false;
           }
        });

        if(favoriteStation) {
            mBtnFavorite.setImageResource(R.drawable.btn_favorite_station_on);
            mFavoriteStation = true;
        } else {
            mBtnFavorite.setImageResource(R.drawable.btn_favorite_station_off);
            mFavoriteStation = false;
        }

        ImageView timeTable = (ImageView) findViewById(R.id.station_btn_timetable);
        timeTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag stays set while the timetable is open and is cleared by onResume when
                // the user returns.
                if (mClickMode)
                    return;
                else
                    mClickMode = true;

                Intent intent = new Intent(StationActivity.this, TimeTableActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.next_in, R.anim.before_out);
            }
        });

        mLayoutTop = (RelativeLayout) findViewById(R.id.station_layout_top);
        RelativeLayout selectedLayout = (RelativeLayout) findViewById(R.id.station_layout_selected);
        ImageView selectedIcon = (ImageView) findViewById(R.id.station_img_selected);
        TextView selectedTxt = (TextView) findViewById(R.id.station_txt_selected);
        // Shows a banner for a trip end chosen earlier; the origin is checked first, so if both
        // are set only the origin appears.
        if(App.sStationFrom != null ) {
            selectedLayout.setBackgroundColor(getResources().getColor(R.color.selected_from));
            selectedTxt.setText(App.sStationFrom.getName());
            selectedIcon.setImageResource(R.drawable.icon_starton);
            selectedLayout.setVisibility(View.VISIBLE);
        } else if(App.sStationTo != null) {
            selectedLayout.setBackgroundColor(getResources().getColor(R.color.selected_to));
            selectedTxt.setText(App.sStationTo.getName());
            selectedIcon.setImageResource(R.drawable.icon_endon);
            selectedLayout.setVisibility(View.VISIBLE);
        }

        mLayoutBottom = (RelativeLayout) findViewById(R.id.station_layout_bottom);
        // Bottom panel height is three fifths of the screen, e.g. a 1920 px screen gives 1152 px,
        // the same distance enterAnim slides it up from.
        RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(mScreenWidth , (mScreenHeight*3)/5);
        bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        mLayoutBottom.setLayoutParams(bottomLayoutParams);

        RelativeLayout middleLayout = (RelativeLayout) findViewById(R.id.station_layout_middle_click);
        middleLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the touch reach other handlers; the flag stops later events
                // of the same gesture from running the exit again.
                if (mClickMode)
                    return false;
                else
                    mClickMode = true;

                // Clears the shared selection before the exit animation finishes the activity.
                App.sStation = null;
                exitAnimation();
                return false;
            }
        });

        ImageView stationPoint = (ImageView) findViewById(R.id.station_station_point);
        stationPoint.startAnimation(AnimationUtils.loadAnimation(StationActivity.this, R.anim.circle_ripple));
        RelativeLayout.LayoutParams stationPointParams = new RelativeLayout.LayoutParams(stationPoint.getLayoutParams());
        stationPointParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Centres the marker vertically on mStationY: with a 40 px drawable and mStationY 500 the
        // top margin is 480.
        stationPointParams.topMargin = (mStationY - stationPoint.getDrawable().getIntrinsicHeight()/2);
        stationPoint.setLayoutParams(stationPointParams);

        ImageView stationPointGhost = (ImageView) findViewById(R.id.station_station_point_ghost);
        // The ghost marker gets the same params object, so it sits exactly under the rippling
        // marker.
        stationPointGhost.setLayoutParams(stationPointParams);

        ImageView btnFrom = (ImageView) findViewById(R.id.station_btn_from);
        RelativeLayout.LayoutParams btnFromParams = new RelativeLayout.LayoutParams(btnFrom.getLayoutParams());
        // The from button's bottom edge meets the marker's top edge and its right edge meets the
        // marker's left edge; e.g. width 1080, marker 40, button 100 gives leftMargin 540 - 20 -
        // 100 = 420.
        btnFromParams.topMargin = (mStationY - stationPoint.getDrawable().getIntrinsicHeight()/2 - btnFrom.getDrawable().getIntrinsicHeight());
        btnFromParams.leftMargin = (mScreenWidth / 2) - stationPoint.getDrawable().getIntrinsicWidth()/2 - btnFrom.getDrawable().getIntrinsicWidth();
        btnFrom.setLayoutParams(btnFromParams);
        btnFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickMode)
                    return;
                else
                    mClickMode = true;

                // The current station becomes the origin; the destination is left as it was.
                App.sStationFrom = App.sStation;
                App.sStationTo = App.sStationTo;
                App.sStation = null;

                if(App.sStationTo != null) {
                    // A trip opens only if the two stations have different getCrd values, DbHelper
                    // does not report them as the same station, and either both routes equal "SI"
                    // or neither does; e.g. origin "SI" with a destination route other than "SI"
                    // fails the last clause.
                    if (!App.sStationFrom.getCrd().equals(App.sStationTo.getCrd()) && DbHelper.getInstance(getApplicationContext()).isSameStation(App.sStationFrom.getId(), App.sStationTo.getId()) == false && (App.sStationFrom.getRoute().equals("SI") == true || App.sStationTo.getRoute().equals("SI") != true) && (App.sStationFrom.getRoute().equals("SI") != true || App.sStationTo.getRoute().equals("SI") != false)) {
                        Intent intent = new Intent(StationActivity.this, TripSelectActivity.class);
                        intent.putExtra(Constants.EXTRA_STATION_TO_TRIP, true);
                        startActivity(intent);
                        // Tells the caller a trip screen was started; finish runs directly here,
                        // skipping exitAnimation.
                        setResult(Constants.RESULT_STATION_TO_TRIP);
                        finish();

                        return;
                    } else {
                        // An invalid pair drops the earlier destination, so only the new origin is
                        // kept and reported back as MODE_FROM.
                        App.sStationTo = null;

                        Intent intent = new Intent();
                        intent.putExtra("data", Constants.MODE_FROM);
                        setResult(RESULT_OK, intent);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("data", Constants.MODE_FROM);
                    setResult(RESULT_OK, intent);
                }

                // The activity finishes when the exit slide ends, delivering the result set above.
                exitAnimation();
            }
        });

        ImageView btnTo = (ImageView) findViewById(R.id.station_btn_to);
        RelativeLayout.LayoutParams btnToParams = new RelativeLayout.LayoutParams(btnTo.getLayoutParams());
        btnToParams.topMargin = (mStationY - stationPoint.getDrawable().getIntrinsicHeight()/2 - btnTo.getDrawable().getIntrinsicHeight());
        btnToParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Mirrors the from button on the right, measured with rightMargin from the parent's right
        // edge.
        btnToParams.rightMargin = (mScreenWidth / 2) - stationPoint.getDrawable().getIntrinsicWidth()/2 - btnTo.getDrawable().getIntrinsicWidth();
        btnTo.setLayoutParams(btnToParams);
        btnTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickMode)
                    return;
                else
                    mClickMode = true;

                // The current station becomes the destination; the existing origin is checked
                // below.
                App.sStationTo = App.sStation;
                App.sStation = null;

                if(App.sStationFrom != null) {
                    // Same pairing test as the from handler, with origin and destination in the
                    // same roles.
                    if (!App.sStationFrom.getCrd().equals(App.sStationTo.getCrd()) && DbHelper.getInstance(getApplicationContext()).isSameStation(App.sStationFrom.getId(), App.sStationTo.getId()) == false && (App.sStationFrom.getRoute().equals("SI") == true || App.sStationTo.getRoute().equals("SI") != true) && (App.sStationFrom.getRoute().equals("SI") != true || App.sStationTo.getRoute().equals("SI") != false)) {
                        Debug.HooLog(getClass(),"App.sStationFrom.getRoute()" , App.sStationFrom.getRoute());
                        Debug.HooLog(getClass(),"App.sStationTo.getRoute()" , App.sStationTo.getRoute());

                        Intent intent = new Intent(StationActivity.this, TripSelectActivity.class);
                        intent.putExtra(Constants.EXTRA_STATION_TO_TRIP, true);
                        startActivity(intent);
                        setResult(Constants.RESULT_STATION_TO_TRIP);
                        finish();

                        return;
                    } else {
                        // An invalid pair drops the earlier origin, keeping only the new
                        // destination, reported as MODE_TO.
                        App.sStationFrom = null;

                        Intent intent = new Intent();
                        intent.putExtra("data", Constants.MODE_TO);
                        setResult(RESULT_OK, intent);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("data", Constants.MODE_TO);
                    setResult(RESULT_OK, intent);
                }

                exitAnimation();
            }
        });

        // When both buttons have the same width, the dashes start at the from button's centre and
        // span button plus marker width, ending at the to button's centre.
        int layoutDashWidth = btnTo.getDrawable().getIntrinsicWidth() + stationPoint.getDrawable().getIntrinsicWidth();

        RelativeLayout layoutDashTop = (RelativeLayout) findViewById(R.id.station_layout_line_top);
        RelativeLayout.LayoutParams paramsDashTop = new RelativeLayout.LayoutParams(layoutDashWidth , btnTo.getDrawable().getIntrinsicHeight());
        paramsDashTop.topMargin = mStationY - stationPoint.getDrawable().getIntrinsicHeight()/2 - btnFrom.getDrawable().getIntrinsicHeight();
        paramsDashTop.leftMargin = (mScreenWidth / 2) - stationPoint.getDrawable().getIntrinsicWidth()/2 - btnFrom.getDrawable().getIntrinsicWidth()/2;
        layoutDashTop.setLayoutParams(paramsDashTop);

        LinearLayout layoutDashBottom = (LinearLayout) findViewById(R.id.station_layout_line_bottom);
        // Bottom dash runs from the buttons' vertical centre down to the marker's centre at
        // mStationY, so its height is half a button plus half the marker.
        RelativeLayout.LayoutParams paramsDashBottom = new RelativeLayout.LayoutParams(layoutDashWidth , btnFrom.getDrawable().getIntrinsicHeight()/2 + stationPoint.getDrawable().getIntrinsicHeight()/2);
        paramsDashBottom.topMargin = mStationY - stationPoint.getDrawable().getIntrinsicHeight()/2 - btnFrom.getDrawable().getIntrinsicHeight()/2;
        paramsDashBottom.leftMargin = (mScreenWidth / 2) - stationPoint.getDrawable().getIntrinsicWidth()/2 - btnFrom.getDrawable().getIntrinsicWidth()/2;
        layoutDashBottom.setLayoutParams(paramsDashBottom);

        setViewPager();

        // mRunnable rebuilds the pager on the UI thread when posted to mHandler; onBackPressed
        // removes any pending post of it before exiting.
        mHandler = new Handler();

        mRunnable = new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setViewPager();
                    }
                });
            }
        };
    }

    void enterAnim() {
        // The top panel slides down from a tenth of the screen height above and the bottom panel
        // up from its own height, both over 300 ms; fillAfter keeps them at the end position.
        TranslateAnimation transAnimTop = new TranslateAnimation(0, 0, -mScreenHeight/10, 0);
        transAnimTop.setFillAfter(true);
        transAnimTop.setDuration(300);

        TranslateAnimation transAnimBottom = new TranslateAnimation(0, 0, (mScreenHeight*3)/5, 0);
        transAnimBottom.setFillAfter(true);
        transAnimBottom.setDuration(300);

        mLayoutTop.startAnimation(transAnimTop);
        mLayoutBottom.startAnimation(transAnimBottom);
    }

    /**
     * Creates a fresh three-tab adapter on each call and restyles the tabs, with the selected one
     * bold in colour T1 and the rest normal in T2.
     */
    public void setViewPager() {
        mAdapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(), FragmentPagerItems.with(this)
                .add("Arrivals", ArrivalsFragment.class)
                .add("Map", MapFragment.class)
                .add("Notice", NoticeFragment.class)
                .create());

        ViewPager viewPager = (ViewPager) findViewById(R.id.station_viewpager);
        viewPager.setAdapter(mAdapter);

        final SmartTabLayout viewPagerTab = (SmartTabLayout)findViewById(R.id.station_layout_tab);
        viewPagerTab.setViewPager(viewPager);
        viewPagerTab.setBackgroundColor(getResources().getColor(R.color.T4));

        // Index 0 is styled as selected because a new adapter opens on the first page; the bound 3
        // must match the number of tabs added above.
        for(int i=0; i<3; i++) {
            if(i==0) {
                ((TextView)viewPagerTab.getTabAt(i)).setTextColor(getResources().getColor(R.color.T1));
                ((TextView)viewPagerTab.getTabAt(i)).setTypeface(null, Typeface.BOLD);
            } else {
                ((TextView)viewPagerTab.getTabAt(i)).setTextColor(getResources().getColor(R.color.T2));
                ((TextView)viewPagerTab.getTabAt(i)).setTypeface(null, Typeface.NORMAL);
            }
        }

        // Restyles every tab on each page change so the bold T1 style follows the current page.
        viewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                System.out.println("onPageSelected = " + position);

                for (int i = 0; i < 3; i++) {
                    if(i==position) {
                        ((TextView)viewPagerTab.getTabAt(i)).setTextColor(getResources().getColor(R.color.T1));
                        ((TextView)viewPagerTab.getTabAt(i)).setTypeface(null, Typeface.BOLD);
                    } else {
                        ((TextView)viewPagerTab.getTabAt(i)).setTextColor(getResources().getColor(R.color.T2));
                        ((TextView)viewPagerTab.getTabAt(i)).setTypeface(null, Typeface.NORMAL);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    void exitAnimation() {
        // Slides the bottom panel down by its own height in 200 ms; the activity finishes only
        // when this slide ends, so the top slide and middle fade run alongside it.
        TranslateAnimation translateAnimation = new TranslateAnimation(0 , 0 , 0 , mLayoutBottom.getHeight());
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(200);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mLayoutBottom.startAnimation(translateAnimation);

        // The top panel uses a view property animation that moves it up by its full height.
        mLayoutTop.animate().translationY(-mLayoutTop.getHeight());

        RelativeLayout layoutMiddle = (RelativeLayout) findViewById(R.id.station_layout_middle);
        // The middle overlay fades out in 100 ms, half the bottom slide's time, and fillAfter
        // keeps it hidden until finish.
        AlphaAnimation alphaAni = new AlphaAnimation(1, 0);
        alphaAni.setFillAfter(true);
        alphaAni.setDuration(100);
        layoutMiddle.startAnimation(alphaAni);
    }

    Handler mHandler;
    Runnable mRunnable;

    @Override
    public void onBackPressed() {
        // Ignored while another action runs; otherwise cancels any pending pager rebuild and
        // leaves through the exit animation instead of finishing at once.
        if (mClickMode)
            return;
        else
            mClickMode = true;

        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }

        exitAnimation();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Connects before starting the view action; onStop ends the same action and then
        // disconnects.
        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "StationDetail Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.ellalin.smartlondontube/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables taps when the screen returns, e.g. from the timetable, whose handler leaves
        // the flag set.
        mClickMode = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        // The action passed to end describes the same page as the one started in onStart.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "StationDetail Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.ellalin.smartlondontube/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }
}
