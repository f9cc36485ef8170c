/*
 * Shows the user's saved favorites as two swipeable tabs, with stations on the left page and trips
 * on the right, inside an activity that fades in when it opens. The option button switches both
 * pages in and out of delete mode. A page asks for a deletion through showDialogLayout, and the
 * dialog's OK button then tells the same page to delete the remembered position.
 * startActivityToTrip and onBackPressed play slide and fade animations and only start the next
 * screen, or finish, when the animation ends. The selected tab is written to shared preferences on
 * destroy and restored on the next create.
 */
package com.ellalin.smartlondontube;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellalin.smartlondontube.common.App;
import com.ellalin.smartlondontube.common.Constants;
import com.ellalin.smartlondontube.fragment.FavoriteStationFragment;
import com.ellalin.smartlondontube.fragment.FavoriteTripFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class FavoriteActivity extends FragmentActivity {
    ViewPager mViewPager;
    FragmentPagerItemAdapter mPagerAdapter;
    SmartTabLayout mTabLayout;
    RelativeLayout mLayoutTop, mLayoutBody, mLayoutDialog;
    View mIncludeTripSelect, mIncludeMain, mBackView;
    TextView mTxtDialogBody;
    ImageView mBtnBack, mBtnOption;
    /**
     * Set on the first back press and cleared only when that press just closes the dialog, so
     * further presses during the exit animation are ignored.
     */
    boolean mBackPressed;
    /**
     * The pending deletion recorded by showDialogLayout: which page it came from and the item
     * position, read back when OK is tapped.
     */
    boolean mIsFromStation;
    /**
     * mDeleteMode flips on each option tap and starts false; mIsTripMode is true while the right
     * (trip) tab is styled as selected.
     */
    boolean mDeleteMode, mIsTripMode;
    int mDeletePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        ((App)getApplication()).favoriteActivity = this;
        // initView must run before initViewPager, because initViewPager writes to mTxtDialogBody,
        // which initView looks up.
        initView();
        animateView();
        initViewPager();
    }

    void initView() {
        mIncludeTripSelect = findViewById(R.id.favorite_include_trip_select);
        mIncludeMain = findViewById(R.id.favorite_include_main);
        mLayoutTop = (RelativeLayout) findViewById(R.id.favorite_layout_top);
        mLayoutBody = (RelativeLayout) findViewById(R.id.favorite_layout_body);
        mBackView = findViewById(R.id.favorite_view_back);
        mBtnBack = (ImageView) findViewById(R.id.favorite_btn_back);
        mBtnOption = (ImageView) findViewById(R.id.favorite_btn_option);
        mTxtDialogBody = (TextView) findViewById(R.id.dialog_del_txt_msg);

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Toggles delete mode: the icon shows btn_move while deleting and btn_del otherwise, and
        // the new mode is pushed to both pages so they stay in step. Page index 0 is the station
        // fragment and 1 the trip fragment, matching the order they are added in initViewPager.
        mBtnOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDeleteMode) {
                    mBtnOption.setImageResource(R.drawable.btn_del);
                    mDeleteMode = false;
                } else {
                    mBtnOption.setImageResource(R.drawable.btn_move);
                    mDeleteMode = true;
                }
                ((FavoriteStationFragment)mPagerAdapter.getPage(0)).setDeleteMode(mDeleteMode);
                ((FavoriteTripFragment)mPagerAdapter.getPage(1)).setDeleteMode(mDeleteMode);
            }
        });
        mLayoutDialog = (RelativeLayout) findViewById(R.id.favorite_layout_bg);
        ImageView btnDialogOk = (ImageView) findViewById(R.id.dialog_del_btn_ok);
        ImageView btnDialogCancel = (ImageView) findViewById(R.id.dialog_del_btn_cancel);
        // Deletes from whichever page opened the dialog, using the position saved by
        // showDialogLayout, then hides the dialog; Cancel only hides it.
        btnDialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mIsFromStation)
                    ((FavoriteStationFragment)mPagerAdapter.getPage(0)).deleteFavorite(mDeletePosition);
                else
                    ((FavoriteTripFragment)mPagerAdapter.getPage(1)).deleteFavorite(mDeletePosition);
                mLayoutDialog.setVisibility(View.GONE);
            }
        });
        btnDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayoutDialog.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fades the backdrop, body and back button in from fully transparent over 100 ms, with one
     * animation object shared by all three views.
     */
    void animateView() {
        AlphaAnimation alphaAni = new AlphaAnimation(0.0f, 1.0f);
        alphaAni.setDuration(100);
        mBackView.startAnimation(alphaAni);
        mLayoutBody.startAnimation(alphaAni);
        mBtnBack.startAnimation(alphaAni);
    }

    void initViewPager() {
        /**************************************** Start Get Preference ****************************************/
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Tab to reopen, as saved by onDestroy; 0 (stations) on first launch.
        final int tabPosition = preferences.getInt(Constants.PREF_FAVORITE_TAB, 0);
        /**************************************** End Get Preference ****************************************/

        mViewPager = (ViewPager) findViewById(R.id.favorite_viewpager);
        mTabLayout = (SmartTabLayout) findViewById(R.id.favorite_layout_smart_tab);
        final LayoutInflater inflater = LayoutInflater.from(mTabLayout.getContext());
        mPagerAdapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(), FragmentPagerItems.with(this)
                .add(getString(R.string.favorite_tab_left), FavoriteStationFragment.class)
                .add(getString(R.string.favorite_tab_right), FavoriteTripFragment.class).create());
        mViewPager.setAdapter(mPagerAdapter);
        // Every tab is first drawn with the left-selected look; setTabBg below restyles both tabs
        // for the real selection. Any position other than 0 or 1 throws, since the adapter holds
        // exactly two pages.
        mTabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                TextView tab = (TextView)inflater.inflate(R.layout.widget_tintable_image, container, false);
                switch (position) {
                    case 0:
                        tab.setBackgroundResource(R.drawable.ninepatch_favo_tab_l_o);
                        tab.setText(R.string.favorite_tab_left);
                        tab.setTextColor(Color.WHITE);
                        break;
                    case 1:
                        tab.setTextColor(getResources().getColor(R.color.T2));
                        tab.setBackgroundResource(R.drawable.ninepatch_favo_tab_r);
                        tab.setText(R.string.favorite_tab_right);
                        break;
                    default:
                        throw new IllegalStateException("Invalid position: " + position);
                }
                return tab;
            }
        });
        mTabLayout.setViewPager(mViewPager);
        // Clicking the saved tab moves the pager to it. The background and dialog text are then
        // set directly, so they are correct even if no page-change callback fires, for example
        // when the tab is already 0.
        mTabLayout.getTabAt(tabPosition).performClick();
        setTabBg(tabPosition);
        mTxtDialogBody.setText(tabPosition == 0 ? getString(R.string.dialog_del_msg_favorite_station) : getString(R.string.dialog_del_msg_favorite_trip));
        // Keeps the tab styling and the delete-dialog wording in step with the visible page;
        // scroll callbacks are not needed.
        mTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                setTabBg(position);
                mTxtDialogBody.setText(position == 0 ? getString(R.string.dialog_del_msg_favorite_station) : getString(R.string.dialog_del_msg_favorite_trip));
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
    }

    /**
     * Called from outside this class to ask for confirmation before a delete. It only records the
     * request; nothing is deleted until OK is tapped.
     */
    public void showDialogLayout(boolean isStation, int position) {
        mIsFromStation = isStation;
        mDeletePosition = position;
        mLayoutDialog.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps text colour and nine-patch background so that the selected tab is white text on the
     * "_o" drawable and the other uses colour T2. Position 0 selects the left tab; any other value
     * selects the right.
     */
    void setTabBg(int position) {
        TextView tabLeft = (TextView) mTabLayout.getTabAt(0);
        TextView tabRight = (TextView) mTabLayout.getTabAt(1);
        if(position == 0) {
            tabLeft.setTextColor(Color.WHITE);
            tabRight.setTextColor(getResources().getColor(R.color.T2));
            tabLeft.setBackgroundResource(R.drawable.ninepatch_favo_tab_l_o);
            tabRight.setBackgroundResource(R.drawable.ninepatch_favo_tab_r);
            mIsTripMode = false;
        } else {
            tabLeft.setTextColor(getResources().getColor(R.color.T2));
            tabRight.setTextColor(Color.WHITE);
            tabLeft.setBackgroundResource(R.drawable.ninepatch_favo_tab_l);
            tabRight.setBackgroundResource(R.drawable.ninepatch_favo_tab_r_o);
            mIsTripMode = true;
        }
    }

    /**
     * Transition to a trip screen over 500 ms. The top bar and buttons slide left by their own
     * width, the trip selector slides in from one width to the right, and the backdrop and body
     * fade out. fillAfter keeps the end state so views don't jump back before the next screen
     * appears.
     */
    public void startActivityToTrip(final Intent intent) {
        AlphaAnimation alphaAni = new AlphaAnimation(1.0f, 0.0f);
        alphaAni.setDuration(500);
        alphaAni.setFillAfter(true);
        TranslateAnimation transAniRight = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        transAniRight.setDuration(500);
        transAniRight.setFillAfter(true);
        TranslateAnimation transAniLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        transAniLeft.setDuration(500);
        transAniLeft.setFillAfter(true);
        // The intent is started only when the left slide ends, so the new screen opens after the
        // animation finishes.
        transAniLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                FavoriteActivity.this.startActivity(intent);
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        // The trip selector must be visible before its slide-in starts, or nothing would be drawn.
        mIncludeTripSelect.setVisibility(View.VISIBLE);
        mLayoutTop.startAnimation(transAniLeft);
        mBtnBack.startAnimation(transAniLeft);
        mBtnOption.startAnimation(transAniLeft);
        mIncludeTripSelect.startAnimation(transAniRight);
        mBackView.startAnimation(alphaAni);
        mLayoutBody.startAnimation(alphaAni);
    }

    @Override
    public void onBackPressed() {
        if(!mBackPressed) {
            mBackPressed = true;
            // If the delete dialog is open, back only closes it and re-arms the flag; the screen
            // stays.
            if(mLayoutDialog != null && mLayoutDialog.getVisibility() == View.VISIBLE) {
                mLayoutDialog.setVisibility(View.GONE);
                mBackPressed = false;
                return;
            }
            AlphaAnimation alphaAni = new AlphaAnimation(1.0f, 0.0f);
            alphaAni.setDuration(300);
            alphaAni.setFillAfter(true);
            // Reverse of opening, over 300 ms: the main screen include slides in from the left
            // while the top bar and buttons slide out to the right, and the backdrop and body fade
            // away.
            TranslateAnimation transAniRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
            transAniRight.setDuration(300);
            transAniRight.setFillAfter(true);
            TranslateAnimation transAniLeft = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
            transAniLeft.setDuration(300);
            transAniLeft.setFillAfter(true);
            // When the slide starts, the main activity is told to clear its top layout and show
            // its top bar, so it is ready behind this screen. The activity finishes when the slide
            // ends, with the empty "nothing" animation on both sides so the system adds no second
            // transition.
            transAniLeft.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    ((App)getApplication()).mainActivity.clearLayoutTop(true);
                    ((App)getApplication()).mainActivity.appearTopBar();
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    FavoriteActivity.this.finish();
                    overridePendingTransition(R.anim.nothing, R.anim.nothing);
                }
                @Override
                public void onAnimationRepeat(Animation animation) { }
            });

            mIncludeMain.setVisibility(View.VISIBLE);
            mIncludeMain.startAnimation(transAniLeft);
            mLayoutTop.startAnimation(transAniRight);
            mBtnBack.startAnimation(transAniRight);
            mBtnOption.startAnimation(transAniRight);
            mBackView.startAnimation(alphaAni);
            mLayoutBody.startAnimation(alphaAni);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mViewPager is null if onCreate did not reach initViewPager; then there is no tab to
        // save. apply() writes the preference asynchronously.
        if(mViewPager != null) {
            /**************************************** Start Save Preference ****************************************/
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(Constants.PREF_FAVORITE_TAB, mViewPager.getCurrentItem());
            editor.apply();
            /**************************************** End Save Preference ****************************************/
        }
    }
}
