/*
 * Shows a station search screen over the main map, where typing in the edit box switches the list
 * from the saved station history to stations that match the text. The TextWatcher sets mSearchMode
 * and passes the lowercased text to the adapter's filter. ListAdapter then runs the matching query
 * off the UI thread and draws each row as a station name plus one line badge per route, looked up
 * in mColorItemList. Tapping a row resolves the station into App.sStation, records it in history,
 * returns RESULT_OK and finishes. The back button or back key plays slide and fade animations and
 * finishes when they end.
 */
package com.ellalin.smartlondontube;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellalin.smartlondontube.common.App;
import com.ellalin.smartlondontube.common.DbHelper;
import com.ellalin.smartlondontube.common.Debug;
import com.ellalin.smartlondontube.common.LondonDBHelper;
import com.ellalin.smartlondontube.common.WritableDbHelper;
import com.ellalin.smartlondontube.item.RouteItem;
import com.ellalin.smartlondontube.widget.LondonLineTextView;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

public class SearchActivity extends Activity {
    RelativeLayout mSearchLayout;
    RelativeLayout mLayoutBody;
    LinearLayout mLayoutListHeader;
    View mBackView;
    TextView mTxtListHeader;
    ImageView mBtnBack;
    EditText mEditText;
    ListView mListView;
    /**
     * True while the edit box holds at least one character; it decides which cursor the adapter
     * queries, which column bindView reads for the lines, and how a clicked row id is resolved.
     */
    boolean mSearchMode;
    String mTypedTxt;
    /**
     * Only initData sets this, from the history cursor the screen opened with, so clearing the box
     * keeps the header hidden if history was empty at that moment.
     */
    boolean mIsHistoryEmpty;
    ListAdapter mListAdapter;
    /**
     * Maps a route id to its RouteItem; bindView looks each line badge up here, and an id missing
     * from the map hands a null RouteItem to LondonLineTextView.
     */
    HashMap<String, RouteItem> mColorItemList;
    /**
     * Makes onBackPressed start the exit animations only once; later presses do nothing while they
     * run.
     */
    boolean mBackPressed;
    boolean mDayMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // 아래쪽 네비게이션바 칼라 설정
        // create our manager instance after the content view is set
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        // enable status bar tint
        tintManager.setStatusBarTintEnabled(true);
        // enable navigation bar tint
        tintManager.setNavigationBarTintEnabled(true);

        mDayMode = ((App) getApplication()).isDayMode();
        // Built before initView so the first bindView can find the RouteItem for each line; a
        // repeated route_id keeps the last item in the list.
        mColorItemList = new HashMap<>();
        ArrayList<RouteItem> routeItemList = ((App) getApplication()).getRouteItemList();
        for (RouteItem item : routeItemList) {
            mColorItemList.put(item.route_id, item);
        }

        initView();
    }

    void initView() {
        mLayoutBody = (RelativeLayout) findViewById(R.id.search_layout_body);
        mBtnBack = (ImageView) findViewById(R.id.search_btn_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ImageView btnEditCancel = (ImageView) findViewById(R.id.search_edit_text_cancel);
        btnEditCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setText("");
            }
        });

        mSearchLayout = (RelativeLayout) findViewById(R.id.search_layout_top);
        mBackView = findViewById(R.id.search_view_back);
        mLayoutListHeader = (LinearLayout) findViewById(R.id.search_layout_list_header);
        mTxtListHeader = (TextView) findViewById(R.id.search_txt_list_header);
        mEditText = (EditText) findViewById(R.id.search_edit);
        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setEmptyView(findViewById(android.R.id.empty));

        // One 100 ms fade-in object is shared by the backdrop, the body and the back button so
        // they appear together.
        AlphaAnimation alphaAni = new AlphaAnimation(0.0f, 1.0f);
        alphaAni.setDuration(100);
        mBackView.startAnimation(alphaAni);
        mLayoutBody.startAnimation(alphaAni);
        mBtnBack.startAnimation(alphaAni);

        // Runs last because initData uses mLayoutListHeader, mListView and mEditText, which are
        // assigned above.
        initData();
    }

    public void initData() {
        // The saved history is the list's first content, shown until the user types.
        Cursor c = WritableDbHelper.getInstance(SearchActivity.this).getHistoryStationList();
        if (c.getCount() == 0) {
            mIsHistoryEmpty = true;
            mLayoutListHeader.setVisibility(View.INVISIBLE);
        }
        // Registers a content observer on the cursor; onDestroy's changeCursor(null) closes the
        // cursor and releases the observer.
        mListAdapter = new ListAdapter(this, c, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // id is the row id of the adapter's current cursor: a station row in search mode,
                // a history row otherwise. A null stnId leaves the screen open and changes nothing.
                String stnId = mSearchMode ? LondonDBHelper.getInstance(getApplicationContext()).getStnId(id)
                        : WritableDbHelper.getInstance(getApplicationContext()).getHistoryStation(position);

                if (stnId != null) {
                    ((App) getApplication()).mainActivity.clearLayoutTop(false);

                    if (mSearchMode) {
                        // Search path: the station row id gives a map coordinate, and the station
                        // at that point is chosen with stnId to tell it apart.
                        Point crd = DbHelper.getInstance(getApplicationContext()).getStationById(id, mDayMode);
                        App.sStation = DbHelper.getInstance(getApplicationContext()).getStationByCrdId(crd, mDayMode, stnId);
                        // Whichever path ran, the chosen station is written into history so it
                        // shows up the next time the list is empty.
                        WritableDbHelper.getInstance(getApplicationContext()).insertHistoryStation(App.sStation);
                    } else {
                        // History path: the station id is read again by list position, turned into
                        // a coordinate, and the station at that coordinate is chosen.
                        String stationId = WritableDbHelper.getInstance(getApplicationContext()).getHistoryStation(position);
                        Point crd = DbHelper.getInstance(getApplicationContext()).getCrdByStationId(stationId, mDayMode);
                        App.sStation = DbHelper.getInstance(getApplicationContext()).getStationByCrd(crd, mDayMode);
                        WritableDbHelper.getInstance(getApplicationContext()).insertHistoryStation(App.sStation);
                    }
                    // RESULT_OK tells the caller that App.sStation now holds the picked station;
                    // the "nothing" animations stop a window transition from playing.
                    setResult(RESULT_OK);

                    SearchActivity.this.finish();
                    overridePendingTransition(R.anim.nothing, R.anim.nothing);
                }
            }
        });
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // 글자를 입력했을 때 true
                mSearchMode = s.toString().length() != 0;
                // The header text follows the mode; in history mode it stays hidden when history
                // was empty at open.
                if (mSearchMode) {
                    mTxtListHeader.setText(getString(R.string.list_header_station));
                    mLayoutListHeader.setVisibility(View.VISIBLE);
                } else {
                    mTxtListHeader.setText(getString(R.string.list_header_history));
                    if (mIsHistoryEmpty)
                        mLayoutListHeader.setVisibility(View.INVISIBLE);
                    else
                        mLayoutListHeader.setVisibility(View.VISIBLE);
                }

                // The lowercased text becomes the filter constraint: CursorAdapter's filter calls
                // runQueryOnBackgroundThread with it on a worker thread and then swaps in the
                // returned cursor. Typing "Bank" filters with "bank".
                mTypedTxt = s.toString().toLowerCase();

                mListAdapter.getFilter().filter(mTypedTxt);
                mListView.invalidate();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        mEditText.addTextChangedListener(watcher);
    }

    /**
     * Binds rows from either a station search cursor or the history cursor; returnedCursor records
     * the most recent cursor it was given or produced.
     */
    class ListAdapter extends CursorAdapter {
        Cursor returnedCursor;

        public ListAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            returnedCursor = c;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.item_search, parent, false);
            return v;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Only the cursor last produced by the constructor or by runQueryOnBackgroundThread is
            // drawn; a row bound from any other cursor keeps whatever the recycled view showed
            // before.
            if (cursor == returnedCursor) {
                String columnName;
                if (mSearchMode) columnName = "station_name";
                else columnName = "station_name";

                // Search rows carry their grouped route ids in a column whose literal name is
                // "GROUP_CONCAT(route_id)", while history rows use station_lines; both hold
                // comma-separated ids.
                String columnLines;
                if (mSearchMode) columnLines = "GROUP_CONCAT(route_id)";
                else columnLines = "station_lines";

                LinearLayout layout = (LinearLayout) view.findViewById(R.id.item_search_layout);
                // Row views are recycled, so old name and badge views must be removed or they
                // would pile up.
                layout.removeAllViews();

                // Each badge is a square sized from line_txt_big_WH with a 5 px left gap.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        (int) getResources().getDimension(R.dimen.line_txt_big_WH),
                        (int) getResources().getDimension(R.dimen.line_txt_big_WH)
                );
                layoutParams.setMargins(5, 0, 0, 0);

                LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                );
                nameParams.setMargins(getResources().getDimensionPixelSize(R.dimen.material_2), 0, getResources().getDimensionPixelSize(R.dimen.material_1), 0);

                TextView txtName = new TextView(context);
                txtName.setGravity(Gravity.CENTER_VERTICAL);
                txtName.setTextColor(getResources().getColor(R.color.T1));
                txtName.setLayoutParams(nameParams);
                layout.addView(txtName);

                System.out.println("routeId size =  " + mColorItemList.size());
                // If the cursor has no lines column, the row keeps only an empty name view.
                if (cursor.getColumnIndex(columnLines) != -1) {
                    String stationName = cursor.getString(cursor.getColumnIndex(columnName));
                    String routeId = cursor.getString(cursor.getColumnIndex(columnLines));

                    if (routeId != null) {
                        // For example "a,b" makes two badges in that order and "a" makes one; a
                        // null lines value leaves only the name.
                        if (routeId.contains(",")) {
                            String[] lines = routeId.split(",");
                            for (String line : lines) {
                                RouteItem routeItem = mColorItemList.get(line);
                                LondonLineTextView textView = new LondonLineTextView(context, routeItem, false);
                                layout.addView(textView, layoutParams);
                            }
                        } else {
                            RouteItem routeItem = mColorItemList.get(routeId);
                            LondonLineTextView textView = new LondonLineTextView(context, routeItem, false);
                            layout.addView(textView, layoutParams);
                        }
                    }
                    txtName.setText(stationName);
                }
            }
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            // mSearchMode is read here on the worker thread after the UI thread has set it; in
            // history mode the constraint is ignored and the full history comes back.
            Cursor c;
            if (mSearchMode) {
                c = DbHelper.getInstance(getApplicationContext()).getStationName(constraint.toString());
            } else {
                c = WritableDbHelper.getInstance(getApplicationContext()).getHistoryStationList();
            }
            // Stored before returning so bindView accepts rows from the new cursor once the filter
            // applies it.
            returnedCursor = c;
            return c;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the adapter's cursor and unregisters its content observer.
        mListAdapter.changeCursor(null);
    }

    @Override
    public void onBackPressed() {
        // First press only: hide the keyboard, then slide the search bar and back button out to
        // the right while search_include slides in from the left and the body fades.
        if (!mBackPressed) {
            mBackPressed = true;
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            findViewById(R.id.search_include).setVisibility(View.VISIBLE);

            AlphaAnimation alphaAni = new AlphaAnimation(1.0f, 0.0f);
            alphaAni.setDuration(300);
            alphaAni.setFillAfter(true);

            // RELATIVE_TO_SELF 0 to 1 moves a view right by its own width over 300 ms, and
            // fillAfter keeps it there; transAniLeft runs from -1 to 0, bringing search_include in
            // from one width to the left.
            TranslateAnimation transAniRight = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1,
                    TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
            transAniRight.setDuration(300);
            transAniRight.setFillAfter(true);
            // At the start the main activity restores its top layout and top bar under this
            // screen; at the end the activity finishes with no window transition, so the slide is
            // the only exit effect.
            transAniRight.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    ((App) getApplication()).mainActivity.clearLayoutTop(true);
                    ((App) getApplication()).mainActivity.appearTopBar();

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    SearchActivity.this.finish();
                    overridePendingTransition(R.anim.nothing, R.anim.nothing);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            TranslateAnimation transAniLeft = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
            transAniLeft.setDuration(300);
            transAniLeft.setFillAfter(true);

            mSearchLayout.startAnimation(transAniRight);
            mBtnBack.startAnimation(transAniRight);
            // Made visible just above so this slide-in can be seen.
            findViewById(R.id.search_include).startAnimation(transAniLeft);

            mBackView.startAnimation(alphaAni);
            mLayoutBody.startAnimation(alphaAni);
        }
    }

    /**
     * Fetches a station feed over the network with Jsoup, looks for a station element whose Name
     * contains params[0], and shows a toast with its status text or "not exist". execute needs at
     * least one string.
     */
    private class StnStatParser extends AsyncTask<String, Void, Boolean> {
        final String url = "https://data.tfl.gov.uk/tfl/syndication/feeds/TubeThisWeekend_v2.xml?app_id=YOUR_APP_ID&app_key=YOUR_APP_KEY";
        String mStatus;

        @Override
        protected Boolean doInBackground(String... params) {
            boolean exist = false;
            try {
                // An IOException is printed and the task returns false, which leads to the "not
                // exist" toast.
                Elements contents = Jsoup.connect(url).get().select("Stations").select("station");
                for (int i = 0; i < contents.size(); i++) {
                    String name = contents.get(i).select("Name").text();
                        if (name.contains(params[0])) {
                            exist = true;
                            // With several matches, mStatus ends up holding the first Status Text
                            // of the last match.
                            mStatus = contents.get(i).select("Status").select("Text").first().text();
                            String msg = contents.get(i).select("Status").select("Text").last().text();
                            if (msg.contains("")) {
                                Debug.HooLog(this.getClass(), "params", params[0]);
                            }
                            Debug.HooLog(this.getClass(),"name",name);
                            Debug.HooLog(this.getClass(),"status",mStatus);
                            Debug.HooLog(this.getClass(),"msg",msg);
                        }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return exist;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            String s = "";
            if (aBoolean) {
                s = mStatus;
            } else {
                s = "not exist";
            }
            Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
        }
    }
}
