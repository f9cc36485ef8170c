/*
 * Lets the user pick a day, night or auto map mode and keeps the choice in the default shared
 * preferences under PREF_MAP_MODE. onCreate reads the stored mode, with day as the default, and
 * setMode writes mMode back and updates the label. ActionSheetManager slides up a bottom sheet
 * with the three choices and a cancel entry. A choice sets mMode and calls setMode, and every tap
 * on the sheet or its backdrop hides it again. finish plays the reverse slide.
 */
package com.ellalin.smartlondontube;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellalin.smartlondontube.common.Constants;

public class SettingActivity extends Activity {

    int mMode;
    TextView mTxtMapMode;
    SharedPreferences mPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slide-in transition; finish plays the matching slide-out.
        overridePendingTransition(R.anim.next_in, R.anim.before_out);
        setContentView(R.layout.activity_setting);
        mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mMode = mPref.getInt(Constants.PREF_MAP_MODE, Constants.MAP_MODE_DAY);
        mTxtMapMode = (TextView) findViewById(R.id.setting_txt_mode);

        // Must come after setContentView because the sheet looks up its views in the constructor.
        mActionSheetManager = new ActionSheetManager(this);

        ImageView backBtn = (ImageView) findViewById(R.id.setting_btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RelativeLayout layoutMapMode = (RelativeLayout) findViewById(R.id.setting_layout_select_map_mode);
        layoutMapMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActionSheetManager.showActionSheet();
            }
        });

        // Also runs at startup, which writes the stored or default mode back unchanged and sets
        // the label.
        setMode();
    }

    void setMode() {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putInt(Constants.PREF_MAP_MODE, mMode);
        editor.apply();

        // A stored value outside the three modes leaves the label as the layout set it.
        switch (mMode) {
            case Constants.MAP_MODE_DAY:
                mTxtMapMode.setText(getString(R.string.setting_day_mode));
                break;
            case Constants.MAP_MODE_NIGHT:
                mTxtMapMode.setText(getString(R.string.setting_night_mode));
                break;
            case Constants.MAP_MODE_AUTO:
                mTxtMapMode.setText(getString(R.string.setting_auto_mode));
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.before_in, R.anim.next_out);
    }

    private class ActionSheetManager implements View.OnClickListener {
        View background;
        LinearLayout body;

        TextView autoModeTv;
        TextView dayModeTv;
        TextView nightModeTv;
        TextView cancelTv;

        /**
         * Sheet height in pixels from setting_action_sheet_body_H; the body is hidden by being
         * shifted down this far and shown by animating back to 0.
         */
        int bodyHeight;

        private ActionSheetManager(Activity activity) {
            background = activity.findViewById(R.id.setting_action_sheet_bg);
            body = (LinearLayout) activity.findViewById(R.id.setting_action_body);

            autoModeTv = (TextView) activity.findViewById(R.id.setting_action_sheet_auto_mode);
            dayModeTv = (TextView) activity.findViewById(R.id.setting_action_sheet_day_mode);
            nightModeTv = (TextView) activity.findViewById(R.id.setting_action_sheet_night_mode);
            cancelTv = (TextView) activity.findViewById(R.id.setting_action_sheet_cancel);

            bodyHeight = (int) getResources().getDimension(R.dimen.setting_action_sheet_body_H);
            body.setTranslationY(bodyHeight);

            background.setOnClickListener(this);
            autoModeTv.setOnClickListener(this);
            dayModeTv.setOnClickListener(this);
            nightModeTv.setOnClickListener(this);
            cancelTv.setOnClickListener(this);
        }

        public void showActionSheet() {
            body.animate().translationY(0);
            background.setVisibility(View.VISIBLE);
        }

        public void hideActionSheet() {
            // The backdrop disappears at once while the body slides down.
            body.animate().translationY(bodyHeight);
            background.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onClick(View v) {
            // Taps on the backdrop or cancel match no branch, so they only close the sheet and
            // leave the mode as it was.
            if (v.getId() == dayModeTv.getId()) {
                mMode = Constants.MAP_MODE_DAY;
                setMode();
            } else if (v.getId() == nightModeTv.getId()) {
                mMode = Constants.MAP_MODE_NIGHT;
                setMode();
            } else if (v.getId() == autoModeTv.getId()) {
                mMode = Constants.MAP_MODE_AUTO;
                setMode();
            }
            hideActionSheet();
        }
    }

    ActionSheetManager mActionSheetManager;
}
