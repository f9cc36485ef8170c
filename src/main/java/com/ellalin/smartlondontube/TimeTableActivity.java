/*
 * A station timetable screen that hosts a TimeTableFragment, with a day picker popup at the top, a
 * row of line buttons along the bottom and a vertical hour index on the left. Picking a day calls
 * setDay on the fragment, and tapping a line calls App.sStation.setIndex; both then call the
 * fragment's dataChange. setHourList rebuilds the hour index from a list of hours and hides the
 * bottom touch guard, and touching the index drives the fragment's
 * hourIndexTouchDown/hourIndexTouchUp. Line taps are ignored while mIsChildBusy is true. This
 * class only ever sets that flag to true, so clearing it depends on an outside call to
 * setmIsChildBusy(false).
 */
package com.ellalin.smartlondontube;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellalin.smartlondontube.common.App;
import com.ellalin.smartlondontube.common.Constants;
import com.ellalin.smartlondontube.common.DbHelper;
import com.ellalin.smartlondontube.common.Debug;
import com.ellalin.smartlondontube.fragment.TimeTableFragment;
import com.ellalin.smartlondontube.item.RouteItem;
import com.ellalin.smartlondontube.item.StationLineItem;
import com.ellalin.smartlondontube.widget.LondonLineTextView;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class TimeTableActivity extends FragmentActivity{

    /**
     * Shows the day names from R.array.day. A list position maps to a Calendar day by adding
     * Calendar.MONDAY.
     */
    private PopupWindow popupWindow;
    /**
     * Line ids in the order of App.sStation.getLineItem(). Index i here matches index i in
     * mLineTextViewArray and the tag on that button.
     */
    ArrayList<String> mLineArray;
    ArrayList<LondonLineTextView> mLineTextViewArray;

    RelativeLayout mTopLayout;
    TextView mDaySpinner;

    TimeTableFragment mTimeTableFragment;
    FragmentPagerItemAdapter mViewPagerAdapter;

    RelativeLayout mViewPager;

    ImageView mBtnBack;

    /**
     * One of Constants.DAY_WEEK, DAY_SAT or DAY_HOLIDAY, taken from App. mYesterdayWeek holds the
     * day type of the previous day.
     */
    int mCurrentWeek;
    int mYesterdayWeek;
    public String stnId;

    /**
     * Line id of the highlighted bottom button, returned by getmSelectedRoute.
     */
    String mSelectedRoute;

    View mBottomTouchGuard;

    /**
     * One TextView per hour row in the left index. Each row's tag is its position.
     */
    ArrayList<TextView> mHourIndexArray = new ArrayList<>();

    /**
     * The pending delayed line switch is kept here so that a later tap and onDestroy can cancel
     * it.
     */
    Handler mHandler;
    Runnable mRunnable;

    public String getmSelectedRoute() {
        return mSelectedRoute;
    }

    //여기에 자식이 있는지 없는지 확인.
    //타임테이블 뷰를 변경해야 하기에.

    boolean mIsChildBusy;

    public void setmIsChildBusy(boolean mIsChildBusy) {
        this.mIsChildBusy = mIsChildBusy;
    }

    /**
     * Index row hit by the last handled touch, so that ACTION_MOVE reacts only when the finger
     * crosses into another row.
     */
    int mCurrentIndexPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Debug.byunLog(null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_table);

        mHandler = new Handler();


        mCurrentWeek = ((App)getApplication()).getDayOfWeek();

        // Previous day type. Monday's is the holiday type (Sunday), and other weekdays give the
        // weekday type. Saturday gives weekday (Friday), and a holiday gives Saturday. Any other
        // value leaves mYesterdayWeek at 0.
        if (mCurrentWeek == Constants.DAY_WEEK) {
            if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                mYesterdayWeek = Constants.DAY_HOLIDAY;
            } else {
                mYesterdayWeek = Constants.DAY_WEEK;
            }
        }else if (mCurrentWeek == Constants.DAY_SAT) {
            mYesterdayWeek = Constants.DAY_WEEK;
        }else if (mCurrentWeek == Constants.DAY_HOLIDAY) {
            mYesterdayWeek = Constants.DAY_SAT;
        }

        final DbHelper db = DbHelper.getInstance(getApplicationContext());

        // Queries with day/night mode, the station's current line and today's day type before the
        // layout is built.
        db.getDestination(((App) getApplication()).isDayMode(), App.sStation.getCurrentLineItem().getLine(), mCurrentWeek);
        initLayout();




    }

    private void initLayout() {

        mTopLayout = (RelativeLayout) findViewById(R.id.topLayout);
        mDaySpinner = (TextView) findViewById(R.id.time_table_layout_tab);

        mViewPager = (RelativeLayout) findViewById(R.id.viewpager);

        mBtnBack = (ImageView) findViewById(R.id.timetable_btn_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBottomTouchGuard = findViewById(R.id.timetable_view_touch_guard);

        // A single fragment instance, which both the day picker and the line buttons update.
        mTimeTableFragment = new TimeTableFragment();

        //Popup window
        {
            //init popup
            popupWindow = new PopupWindow(this);
            // Focusable and outside-touchable, so a tap outside the popup or a back press closes
            // it and fires the dismiss listener.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

            View v = getLayoutInflater().inflate(R.layout.popup_day, null);
            ListView list = (ListView) v.findViewById(R.id.list);

            Resources res = getResources();
            final String arrString[] = res.getStringArray(R.array.day);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.popup_list_item, arrString);
            list.setAdapter(adapter);

            popupWindow.setContentView(v);

            // Every dismissal, from a selection, a second spinner tap or an outside touch, turns
            // the arrow back down.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mDaySpinner.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.timetable_day_down), null);
                }
            });

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mDaySpinner.setText(arrString[position]);
                    popupWindow.dismiss();

                    // Position 0 gives 0 + Calendar.MONDAY (2), which is Calendar.MONDAY. Position
                    // 4 gives 6, which is Calendar.FRIDAY.
                    mTimeTableFragment.setDay(position + Calendar.MONDAY);
                    mTimeTableFragment.dataChange();

                }
            });


            mDaySpinner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    } else {
                        int[] location = new int[2];
                        mDaySpinner.getLocationOnScreen(location);

                        mDaySpinner.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.timetable_day_up), null);

                        // The x offset simplifies to (topWidth - popupWidth) / 2, which centres
                        // the popup under mTopLayout. Example: top 1080, spinner 300, popup 400
                        // gives 390 - 50 = 340 = (1080 - 400) / 2.
                        popupWindow.showAsDropDown(mTopLayout, (mTopLayout.getWidth() - mDaySpinner.getWidth()) / 2 - ((int) getResources().getDimension(R.dimen.popupWidndow_width) - mDaySpinner.getWidth()) / 2, 0);
                    }

                }
            });

            //기본 탭 값 설정
            Calendar calendar = Calendar.getInstance();

            // Defaults the fragment to today's Calendar day, from SUNDAY = 1 to SATURDAY = 7.
            mTimeTableFragment.setDay(calendar.get(Calendar.DAY_OF_WEEK));

            // Subtracting MONDAY (2) gives 0 for Monday through 5 for Saturday. Sunday gives -1,
            // which is moved to 6, the last entry.
            int spinnerPosition = mTimeTableFragment.mDayValue - Calendar.MONDAY;
            if (spinnerPosition < 0) {
                spinnerPosition = 6;
            }
            mDaySpinner.setText(arrString[spinnerPosition]);
            list.setSelection(spinnerPosition);


            // The fragment fills the R.id.viewpager container, which is a plain RelativeLayout
            // here.
            getSupportFragmentManager().beginTransaction().replace(R.id.viewpager, mTimeTableFragment).commit();

        }

        //하단 라인 부분


        LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.time_table_layout_bottom);

        mLineArray = new ArrayList<>();

        for(final StationLineItem lineItem : App.sStation.getLineItem()) {
            mLineArray.add(lineItem.getLine());
            System.out.println("lineItem lineNaem  =  " + lineItem.getLine());
        }
        mLineTextViewArray = new ArrayList<>();

        for (int i = 0 ; i < mLineArray.size() ; i++) {

            RouteItem curRouteItem = null;
            // Looks up the RouteItem whose route_id equals this line id. If none matches, the
            // button is built with null.
            for (RouteItem item  : ((App)getApplication()).getRouteItemList()) {
                if (item.route_id.equals(mLineArray.get(i))) {

                    curRouteItem = item;
                    break;
                }
            }
            LondonLineTextView lineTextView = new LondonLineTextView(getApplicationContext(), curRouteItem, false);
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.line_btn_length), getResources().getDimensionPixelSize(R.dimen.line_btn_length));
            lineParams.setMargins(getResources().getDimensionPixelSize(R.dimen.material_1), getResources().getDimensionPixelSize(R.dimen.material_1), getResources().getDimensionPixelSize(R.dimen.material_1), getResources().getDimensionPixelSize(R.dimen.material_1));

            lineTextView.setLayoutParams(lineParams);
            lineTextView.setGravity(Gravity.CENTER);
            lineTextView.setTextColor(Color.BLACK);
            lineTextView.setText(mLineArray.get(i));
            lineTextView.setIsSelect(false);
            // The click handler reads this tag back to find the button's line.
            lineTextView.setTag(i);

            lineTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Debug.byunLog(mIsChildBusy);
                    // The flag is set at once, so further taps are dropped until something outside
                    // this class clears it.
                    if (!mIsChildBusy) {
                        setmIsChildBusy(true);

                        mSelectedRoute = mLineArray.get((Integer)v.getTag());


                        // Only the latest tap's switch stays scheduled.
                        if (mRunnable != null) {
                            mHandler.removeCallbacks(mRunnable);
                        }
                        mRunnable = new Runnable() {
                            @Override
                            public void run() {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        TextView view = (TextView)v;

                                        int position = (int)v.getTag();

                                        // Changes the station's current line. The loop below then
                                        // highlights the button that matches getCurrentLineItem(),
                                        // not the tapped index directly, so the two must agree.
                                        App.sStation.setIndex(position);
                                        //선택되었습니다. 라는 부분 설정.

                                        for (int i = 0 ; i < mLineArray.size() ; i++) {
                                            if (mLineArray.get(i).equals(App.sStation.getCurrentLineItem().getLine())) {
                                                mLineTextViewArray.get(i).setIsSelect(true);
                                                mSelectedRoute = mLineArray.get(i);
                                            }
                                            else {
                                                mLineTextViewArray.get(i).setIsSelect(false);

                                            }

                                        }

                                        // The fragment reloads for the new current line.
                                        mTimeTableFragment.dataChange();



                                    }
                                });

                            }
                        };
                        // The switch runs after 100 ms on the handler created in onCreate.
                        mHandler.postDelayed(mRunnable, 100);

                    }

                }
            });

            mLineTextViewArray.add(lineTextView);

            bottomLayout.addView(lineTextView);

        }

        //기본 라인 텍스트 설정
        for (int i = 0 ; i < mLineArray.size() ; i++) {
            // The initial highlight uses the same rule as a tap: the button whose id equals the
            // station's current line is selected, and it becomes mSelectedRoute.
            if (mLineArray.get(i).equals(App.sStation.getCurrentLineItem().getLine())) {
                mLineTextViewArray.get(i).setIsSelect(true);
                mSelectedRoute = mLineArray.get(i);
            }
            else {
                mLineTextViewArray.get(i).setIsSelect(false);

            }

        }

    }

    //시간대 인덱스 설정.
    public void setHourList(ArrayList<Integer> hourGroup) {

        // Rebuilds the index from hours of the day (0-23) in display order. It rewrites the
        // caller's list in place into 12-hour values.
        mHourIndexArray.clear();

        final LinearLayout leftLayout = (LinearLayout) findViewById(R.id.timetable_layout_index);
        leftLayout.removeAllViews();
        boolean pmSet = false;
        boolean amSet = false;

        int count = 0;

        for (int i = 0; i < hourGroup.size(); i++) {

            String amPm = "";
            // Only the first morning hour gets "AM " and only the first hour from 12 on gets "PM
            // ". Example: [23, 0, 1, 12, 13] shows "PM 11", "AM 12", "1", "12", "1".
            if (hourGroup.get(i) < 12 && !amSet) {
                amSet = true;

                amPm = "AM ";
            } else if (hourGroup.get(i) >= 12 && !pmSet) {
                pmSet = true;
                amPm = "PM ";

            }
            if (hourGroup.get(i) > 12) {
                hourGroup.set(i, hourGroup.get(i) - 12);
            }
            // Midnight (0) is shown as 12. 12 itself stays 12, since only values above 12 are
            // reduced.
            if (hourGroup.get(i) == 0) {
                hourGroup.set(i, 12);
            }
            TextView textView = new TextView(this);

            // Zero height with weight 1 gives every row an equal share of the column's height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            params.weight = 1;
            textView.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.material_1), 0);
            textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_hour));
            textView.setTextColor(Color.WHITE);
            textView.setText(String.format("%s%s", amPm, hourGroup.get(i)));
            textView.setLayoutParams(params);
            textView.setTag(count++);
            leftLayout.addView(textView);

            mHourIndexArray.add(textView);

        }
        Debug.HooLog(getClass(), "finish", null);

        // The bottom guard is hidden only once an hour list has been laid out.
        mBottomTouchGuard.setVisibility(View.INVISIBLE);



        // Twice material_1, subtracted from the column height before it is split into rows.
        final int minusHeight = getResources().getDimensionPixelOffset(R.dimen.material_1) * 2;
        leftLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // no hour entries: nothing to index
                if (mHourIndexArray.isEmpty()) return true;

                int height = leftLayout.getHeight() - minusHeight;

                // Row height is the usable height split evenly. Example: height 1000, minusHeight
                // 16, 20 hours gives 984 / 20 = 49. A touch at y = 500 gives row 10, and y = 990
                // gives 20, which is clamped to 19.
                int unitHeight = height / mHourIndexArray.size();

                int position = (int) (event.getY() / unitHeight);
                if (position >= mHourIndexArray.size()) position = mHourIndexArray.size() - 1;
                if (position < 0) position = 0;


                TimeTableFragment fragment = mTimeTableFragment;

                Debug.HooLog(getClass(), "position", position);

                // Masking drops the pointer index bits, so multi-touch actions match the plain
                // constants.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                       // A touch always jumps to its hour, the same one as last time included.
                       fragment.hourIndexTouchDown(position);
                       moveIndex(position);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    case MotionEvent.ACTION_UP:
                        // Lifting the finger hands control back to the fragment. The highlight
                        // stays on the last row.
                        fragment.hourIndexTouchUp();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mCurrentIndexPosition != position) {
                            fragment.hourIndexTouchDown(position);
                            moveIndex(position);
                        } else return  true;
                        break;

                }

                // Recorded for DOWN, UP and MOVE alike, so the next MOVE compares against the
                // latest row.
                mCurrentIndexPosition = position;
                return true;
            }
        });



    }

    /**
     * Clears every row to a fully transparent background, then highlights the row at position with
     * R.color.B8. A position past the end leaves no row highlighted.
     */
    public void moveIndex(int position) {
        if (mHourIndexArray.size() != 0) {
            for (int i = 0; i < mHourIndexArray.size(); i++) {
                mHourIndexArray.get(i).setBackgroundColor(Color.parseColor("#00FFFFFF"));
            }
            if (mHourIndexArray.size() > position) {
                mHourIndexArray.get(position).setBackgroundColor(getResources().getColor(R.color.B8));
            }
        }
    }

    /**
     * Every finish, including the back button's, plays the before_in/next_out transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.before_in, R.anim.next_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops a line switch still waiting in its 100 ms delay, so it cannot run against a
        // destroyed activity.
        if (mHandler != null && mRunnable != null)
            mHandler.removeCallbacks(mRunnable);
    }
}
