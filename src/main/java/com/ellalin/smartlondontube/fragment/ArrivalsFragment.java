/*
 * Shows the scheduled next trains at App.sStation for one of its lines, in a southbound and a
 * northbound panel. onCreateView builds a row of line badges, one per line item of the station,
 * then clicks the badge at the station's stored index. Each badge click stores the new index on
 * App.sStation, marks only that badge selected and expanded, cancels any running load and starts a
 * new setTimeLayoutAsync. That task hides the content behind a progress layout, reads both
 * directions' timetables off the UI thread, then fills or hides each panel and shows the content
 * again.
 */
package com.ellalin.smartlondontube.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ellalin.smartlondontube.R;
import com.ellalin.smartlondontube.common.App;
import com.ellalin.smartlondontube.common.DbHelper;
import com.ellalin.smartlondontube.common.Debug;
import com.ellalin.smartlondontube.common.LondonDBHelper;
import com.ellalin.smartlondontube.item.NextTimeTableItem;
import com.ellalin.smartlondontube.item.RealTimeItem;
import com.ellalin.smartlondontube.item.RouteItem;
import com.ellalin.smartlondontube.widget.ArrivalsWidget;
import com.ellalin.smartlondontube.widget.LondonLineTextView;

import java.util.ArrayList;

public class ArrivalsFragment extends Fragment {
    View mView;

    // UI
    TextView mTxtRealTimeS, mTxtRealTimeN;
    LinearLayout mLayoutSouth, mLayoutNorth;
    TextView mArrivalsDestinationDown, mArrivalsDestinationUp;

    ArrivalsWidget mArrivalsWidgetN, mArrivalsWidgetS;
    ArrayList<RealTimeItem> mNorthBoundArray = new ArrayList<>();
    ArrayList<RealTimeItem> mSouthBoundArray = new ArrayList<>();

    ContentLoadingProgressBar mSouthProgress,mNorthProgress;
    /**
     * Badges in the same order as App.sStation's line items, so a badge's list index, its tag and
     * the station's line index are the same number.
     */
    ArrayList<LondonLineTextView> mLineList;

    // Data
    final String KEY = "YOUR_APP_KEY";
    /**
     * Read once from App in onCreateView and passed to the destination query on every badge click.
     */
    boolean mDayMode;
    int mFeedId;
    /**
     * Index of the selected line, copied from the clicked badge's tag.
     */
    int mCurrentPosition;
    boolean mRealTimeModeN,mRealTimeModeS;
    /**
     * Day-of-week value taken from App when the view is created; every timetable query uses it, so
     * an open view keeps the day it was created with.
     */
    int mWeek;

    /**
     * The most recent timetable load, replaced on each badge click and in onStop.
     */
    setTimeLayoutAsync mTimeAsync;

    public ArrivalsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_arrivals, container, false);
        mWeek = ((App)getActivity().getApplication()).getDayOfWeek();
        mDayMode = ((App)getActivity().getApplication()).isDayMode();
        mLineList = new ArrayList<>();
        initView();
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mView != null){
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
    }

    private void initView() {
        LinearLayout lineLayout = (LinearLayout) mView.findViewById(R.id.arrivals_layout_lines);
        mArrivalsDestinationDown = (TextView) mView.findViewById(R.id.arrivals_txt_S_terminus);
        mArrivalsDestinationUp = (TextView) mView.findViewById(R.id.arrivals_txt_N_terminus);
        mLayoutSouth = (LinearLayout) mView.findViewById(R.id.arrivals_layout_S);
        mLayoutNorth = (LinearLayout) mView.findViewById(R.id.arrivals_layout_N);
        mTxtRealTimeS = (TextView)mView.findViewById(R.id.arrivals_txt_S_real_time);
        mTxtRealTimeN = (TextView)mView.findViewById(R.id.arrivals_txt_N_real_time);

        mArrivalsWidgetS = (ArrivalsWidget) mView.findViewById(R.id.arrivals_widget_S);
        mArrivalsWidgetN = (ArrivalsWidget) mView.findViewById(R.id.arrivals_widget_N);

        mSouthProgress = (ContentLoadingProgressBar)mView.findViewById(R.id.arrivals_progress_S);
        mNorthProgress = (ContentLoadingProgressBar)mView.findViewById(R.id.arrivals_progress_N);
        // Tapping a direction's label only swaps it for that direction's spinner; the label
        // returns and the spinner hides when a later onPostExecute fills that direction.
        mTxtRealTimeS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTxtRealTimeS.setVisibility(View.INVISIBLE);
                mSouthProgress.setVisibility(View.VISIBLE);
            }
        });
        mTxtRealTimeN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTxtRealTimeN.setVisibility(View.INVISIBLE);
                mNorthProgress.setVisibility(View.VISIBLE);
            }
        });

        // Without a selected station no badges are built and no load starts, so the panels keep
        // their layout defaults.
        if (App.sStation != null){
            for (int i = 0 ; i < App.sStation.getLineItem().size() ; i++){
                ArrayList<RouteItem> routeItem = ((App)getActivity().getApplication()).getRouteItemList();
                RouteItem curRouteItem = null;
                // Looks for the route whose route_id equals this line item's line; when none
                // matches, curRouteItem stays null and the badge is built with null.
                for (RouteItem item : routeItem){
                    if (item.route_id.equals(App.sStation.getLineItem().get(i).getLine())){
                        curRouteItem = item;
                        break;
                    }
                }
                LondonLineTextView lineTxt = new LondonLineTextView(getActivity(), curRouteItem, true);
                LinearLayout.LayoutParams lineParams;
                lineParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.arrival_route_WH), getResources().getDimensionPixelSize(R.dimen.arrival_route_WH));
                lineParams.setMargins(getResources().getDimensionPixelSize(R.dimen.arrival_route_P_LR), 0, getResources().getDimensionPixelSize(R.dimen.arrival_route_P_LR), 0);
                lineTxt.setLayoutParams(lineParams);
                lineTxt.setGravity(Gravity.CENTER);
                lineTxt.setIsSelect(true);
                // The tag is the loop index, which lets the one shared listener recover which line
                // was tapped.
                lineTxt.setTag(i);
                lineTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LondonLineTextView view = (LondonLineTextView)v;
                        mCurrentPosition = (Integer) v.getTag();
                        // The new index is written to the shared station before the terminals are
                        // read and before the load starts, which reads the station's current line
                        // item.
                        App.sStation.setIndex(mCurrentPosition);
                        DbHelper.getInstance(getActivity()).getDestination(mDayMode,App.sStation.getRoute(),mWeek);

                        // These terminal names show until the load finishes; onPostExecute
                        // replaces each with the first terminus from that direction's timetable
                        // when it has a departure time.
                        mArrivalsDestinationDown.setText(App.sStation.getTerminalS());
                        mArrivalsDestinationUp.setText(App.sStation.getTerminalN());

                        // Exactly one badge ends up selected and expanded; tapping the second of
                        // three badges sets index 1 true and indices 0 and 2 false.
                        for (int i = 0 ; i < mLineList.size() ; i++){
                            if (i == mCurrentPosition) {
                                mLineList.get(i).setIsSelect(true);
                                mLineList.get(i).setIsExpand(true);
                            }
                            else {
                                mLineList.get(i).setIsSelect(false);
                                mLineList.get(i).setIsExpand(false);
                            }
                        }
                        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so
                        // cancelling first keeps an older line's load from overwriting the panels
                        // for the tapped line.
                        if (mTimeAsync != null){
                            mTimeAsync.cancel(true);
                        }
                        mTimeAsync = new setTimeLayoutAsync();
                        mTimeAsync.execute();

                    }
                });
                mLineList.add(lineTxt);
                lineLayout.addView(lineTxt);
            }
            // This click runs the listener above, so the first selection and first load take the
            // same path as a user tap; it needs the station to have at least one line and an index
            // inside the list, or get throws.
            mLineList.get(App.sStation.getIndex()).performClick();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mTxtRealTimeN.setVisibility(View.VISIBLE);
        mNorthProgress.setVisibility(View.GONE);
        if (mTimeAsync != null){
            mTimeAsync.cancel(true);
        }
        mTimeAsync = new setTimeLayoutAsync();
        mTimeAsync.execute();
    }

    // Loads the next scheduled trains of the current line for both directions (0: south, 1: north).
    class setTimeLayoutAsync extends AsyncTask<String, String, String>{
        /**
         * Results handed from doInBackground to onPostExecute; each stays null when its query did
         * not complete.
         */
        NextTimeTableItem nextTimeTableS;
        NextTimeTableItem nextTimeTableN;
        RelativeLayout mLayoutProgress;
        ScrollView mScrollView;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress layout covers the scroll content until onPostExecute, which undoes this
            // after its try block, so the content reappears even when filling the panels throws.
            mLayoutProgress = (RelativeLayout)mView.findViewById(R.id.layout_progress);
            mScrollView = (ScrollView)mView.findViewById(R.id.scroll);
            mScrollView.setVisibility(View.INVISIBLE);
            mLayoutProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            if ((App.sStation != null || App.sStation != null)) {
                try{
                    // Both queries share one try, so if the south query throws the north one is
                    // not attempted, and if only the north one throws the south result is kept.
                    nextTimeTableS = LondonDBHelper.getInstance(getActivity()).getNextTimeTable(App.sStation.getCurrentLineItem().getLine(), App.sStation.getCurrentLineItem().getStationId(), mWeek, 0);
                    nextTimeTableN = LondonDBHelper.getInstance(getActivity()).getNextTimeTable(App.sStation.getCurrentLineItem().getLine(), App.sStation.getCurrentLineItem().getStationId(), mWeek, 1);
                }catch (Exception e){
                    e.printStackTrace();
                    // On a failed query an analytics select_content event carries the station's x
                    // and y coordinates; nothing is logged when the station has no coordinates.
                    if (App.sStation.getCrd() != null) {
                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        Bundle bundle = new Bundle();
                        bundle.putString("item_id", "Arrival");
                        bundle.putString("item_name", "coordinate");
                        bundle.putInt("xCrd",App.sStation.getCrd().x);
                        bundle.putInt("yCrd",App.sStation.getCrd().y);
                        firebaseAnalytics.logEvent("select_content", bundle);
                    }
                }
            }

            // Results travel through the fields, so the String result is always null and unused.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Each direction has three outcomes: no timetable object hides only the label; a
                // timetable without a first departure time hides the whole panel; otherwise the
                // panel shows the times as a schedule.
                if (nextTimeTableS != null) {
                    if (nextTimeTableS.getFirLeftTime() != null) {
                        // The widget leaves real-time mode and the label gets the scheduled text,
                        // since these times come from the stored timetable.
                        mArrivalsWidgetS.setRealTimeMode(false);

                        mLayoutSouth.setVisibility(View.VISIBLE);
                        mArrivalsWidgetS.setTime(nextTimeTableS);
                        mTxtRealTimeS.setText(getString(R.string.arrival_scheduled));
                        mArrivalsDestinationDown.setText(nextTimeTableS.getFirTerminus());
                        // When the station's name equals its south terminal name, the southbound
                        // panel is hidden even though it was just filled.
                        if(App.sStation.getTerminalS().equals(App.sStation.getName()) == true){
                            mLayoutSouth.setVisibility(View.GONE);
                        }
                    } else {
                        mLayoutSouth.setVisibility(View.GONE);
                        Debug.HooLog(getClass(), "timetable no exist", null);
                    }
                    mSouthProgress.setVisibility(View.GONE);
                    mTxtRealTimeS.setVisibility(View.VISIBLE);
                }else{
                    mTxtRealTimeS.setVisibility(View.GONE);
                }
                // The northbound side follows the same three outcomes as the south, using the
                // north terminal and the up destination label.
                if (this.nextTimeTableN != null){

                    NextTimeTableItem nextTimeTableN = LondonDBHelper.getInstance(getActivity()).getNextTimeTable(App.sStation.getCurrentLineItem().getLine(), App.sStation.getCurrentLineItem().getStationId(), mWeek, 1);
                    if (nextTimeTableN.getFirLeftTime() != null){

                        mArrivalsWidgetN.setRealTimeMode(false);

                        mLayoutNorth.setVisibility(View.VISIBLE);
                        mArrivalsWidgetN.setTime(nextTimeTableN);
                        mTxtRealTimeN.setText(getString(R.string.arrival_scheduled));
                        mArrivalsDestinationUp.setText(nextTimeTableN.getFirTerminus());
                        if(App.sStation.getTerminalN().equals(App.sStation.getName()) == true){
                            mLayoutNorth.setVisibility(View.GONE);
                        }
                    }else{
                        mLayoutNorth.setVisibility(View.GONE);
                    }
                    mNorthProgress.setVisibility(View.GONE);
                    mTxtRealTimeN.setVisibility(View.VISIBLE);
                }else{
                    mTxtRealTimeN.setVisibility(View.GONE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            mScrollView.setVisibility(View.VISIBLE);
            mLayoutProgress.setVisibility(View.GONE);
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }

}
