/*
 * Lists trips loaded from WritableDbHelper with flag false and lets the user open one, delete one,
 * or toggle its record under flag true. It also opens settings and a prefilled mail. onCreate
 * registers the activity on App, reads the day mode, then builds the layout, delete dialog and
 * list before fading the body in. mItemArrayList is shared by the adapter, the dialog and the
 * click handlers. mDelPosition carries the long-pressed row to the dialog's OK button.
 * mBackPressed stops a second slide transition from starting until onResume clears it.
 */
package com.ellalin.smartlondontube;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellalin.smartlondontube.common.App;
import com.ellalin.smartlondontube.common.Constants;
import com.ellalin.smartlondontube.common.DbHelper;
import com.ellalin.smartlondontube.common.WritableDbHelper;
import com.ellalin.smartlondontube.item.FavoriteTripItem;

import java.util.ArrayList;

public class MyMenuActivity extends Activity {

	RelativeLayout mLayoutTop, mLayoutBody, mLayoutBg, mLayoutBgTop;
	ImageView mImgRed, mBtnBack;
	View mIncludeMain, mIncludeTripSelect;

	View mIncludeDialog;

	ListView mListView;
	TripAdapter mTripAdapter;

	ArrayList<FavoriteTripItem> mItemArrayList;

	/**
	 * mDayMode is read once in onCreate and picks the coordinate set for station lookups on item
	 * click; mBackPressed is set when a transition starts.
	 */
	boolean mDayMode, mBackPressed;

	/**
	 * Row index set by a long press and read later by the dialog's OK button.
	 */
	int mDelPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_menu);
		((App) this.getApplication()).myMenuActivity = this;

		mDayMode = ((App) this.getApplication()).isDayMode();

		// initLayout must run before animateView, which animates views it looks up.
		initLayout();
		initDialog();
		initList();
		animateView();
	}

	void initLayout() {
		mLayoutTop = (RelativeLayout) findViewById(R.id.my_menu_layout_top);
		mLayoutBody = (RelativeLayout) findViewById(R.id.my_menu_layout_body);
		mLayoutBgTop = (RelativeLayout) findViewById(R.id.my_menu_layout_bg_top);
		mLayoutBg = (RelativeLayout) findViewById(R.id.my_menu_layout_bg);
		mIncludeMain = findViewById(R.id.my_menu_include_main);
		mIncludeTripSelect = findViewById(R.id.my_menu_include_trip_select);
		mImgRed = (ImageView) findViewById(R.id.my_menu_img_city);
		// The listener reads mBtnBack only when clicked, so assigning it on the next lines is
		// early enough.
		mImgRed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBtnBack.performClick();
			}
		});

		mBtnBack = (ImageView) findViewById(R.id.my_menu_btn_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyMenuActivity.this.onBackPressed();
			}
		});

		ImageView settingBtn = (ImageView)findViewById(R.id.my_menu_btn_setting);
		settingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMenuActivity.this, SettingActivity.class);
				startActivity(intent);
			}
		});
		RelativeLayout mailLayout = (RelativeLayout)findViewById(R.id.my_menu_layout_bottom);
		mailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mail icon's click runs before the intent is sent.
				ImageView btnMail = (ImageView)findViewById(R.id.my_menu_img_mail);
				btnMail.performClick();
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getResources().getString(R.string.mail_address)));
				// If the package lookup throws, the extra is never added and the mail is still
				// sent, with an empty body.
				try
				{
					intent.putExtra(Intent.EXTRA_TEXT, "hi"
							+"\nmodel : "+Build.MODEL
							+"\napp ver : "+getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
				}
				catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				startActivity(intent);
			}
		});
	}

	void initDialog() {
		mIncludeDialog = findViewById(R.id.my_menu_layout_dialog);

		ImageView btnDelOk = (ImageView) findViewById(R.id.dialog_del_btn_ok);
		ImageView btnDelCancel = (ImageView) findViewById(R.id.dialog_del_btn_cancel);

		TextView txtMsg = (TextView) findViewById(R.id.dialog_del_txt_msg);
		txtMsg.setText(getString(R.string.dialog_del_msg_favorite_trip));

		btnDelOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The database row is deleted before the list entry is removed, because both ids
				// are read from the entry at mDelPosition.
				WritableDbHelper.getInstance(getApplicationContext()).deleteTrip(false, mItemArrayList.get(mDelPosition).getFromId(), mItemArrayList.get(mDelPosition).getToId());

				mItemArrayList.remove(mDelPosition);
				mTripAdapter.notifyDataSetChanged();
				mIncludeDialog.setVisibility(View.GONE);
			}
		});

		btnDelCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIncludeDialog.setVisibility(View.GONE);
			}
		});
	}

	void initList() {
		// This empty list is replaced at once by the database result; the adapter reads the field
		// on each call, so it sees the loaded list.
		mItemArrayList = new ArrayList<FavoriteTripItem>();
		mItemArrayList.clear();
		mItemArrayList = WritableDbHelper.getInstance(MyMenuActivity.this).getTripList(false);

		mListView = (ListView) findViewById(android.R.id.list);

		mTripAdapter = new TripAdapter();
		mListView.setAdapter(mTripAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The guard drops taps during a running transition, so a double tap cannot start
				// TripSelectActivity twice.
				if (!mBackPressed) {
					mBackPressed = true;
					((App) MyMenuActivity.this.getApplication()).mainActivity.clearLayoutTop(false);

					// Each station id is turned into a map coordinate for the current day or night
					// mode, then back into a station object. The two stations go into App's static
					// fields for the next screen to read, because the intent carries only time and
					// mode.
					Point crdFrom = DbHelper.getInstance(MyMenuActivity.this.getApplicationContext()).getCrdByStationId(mItemArrayList.get(position).getFromId(), mDayMode);
					Point crdTo = DbHelper.getInstance(MyMenuActivity.this.getApplicationContext()).getCrdByStationId(mItemArrayList.get(position).getToId(), mDayMode);

					App.sStationFrom = DbHelper.getInstance(MyMenuActivity.this.getApplicationContext()).getStationByCrd(crdFrom, mDayMode);
					App.sStationTo = DbHelper.getInstance(MyMenuActivity.this.getApplicationContext()).getStationByCrd(crdTo, mDayMode);

					Intent intent = new Intent(MyMenuActivity.this, TripSelectActivity.class);
					intent.putExtra(Constants.EXTRA_TRIP_TIME, mItemArrayList.get(position).getTime());
					intent.putExtra(Constants.EXTRA_TRIP_MODE, mItemArrayList.get(position).getMode());

					startActivityToTrip(intent);
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                mDelPosition = position;
                mIncludeDialog.setVisibility(View.VISIBLE);
                // Returning true consumes the long press, so a normal item click does not also
                // fire.
                return true;
            }
        });
	}

	void animateView() {
		// A 100 ms fade-in; one Animation instance drives all three views together.
		AlphaAnimation alphaAni = new AlphaAnimation(0f, 1f);
		alphaAni.setDuration(100);

		mLayoutBody.startAnimation(alphaAni);
		mImgRed.startAnimation(alphaAni);
		mBtnBack.startAnimation(alphaAni);
	}

	/**
	 * Slides the header parts out to the left and the trip selection panel in from the right while
	 * the background fades over 300 ms. The next activity starts only when the slide ends.
	 * fillAfter keeps the views at their end state, so they don't snap back before the activity
	 * finishes.
	 */
	public void startActivityToTrip(final Intent intent) {
		AlphaAnimation alphaAni = new AlphaAnimation(1f, 0f);
		alphaAni.setDuration(300);
		alphaAni.setFillAfter(true);

		// The panel starts one of its own widths to the right (1f) and ends at its layout position
		// (0f).
		TranslateAnimation transAniRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		transAniRight.setDuration(300);
		transAniRight.setFillAfter(true);

		TranslateAnimation transAniLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		transAniLeft.setDuration(300);
		transAniLeft.setFillAfter(true);

		transAniLeft.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {

				// Finishing here and passing R.anim.nothing for both transitions stops a default
				// window animation from playing after the custom one.
				MyMenuActivity.this.startActivity(intent);
				MyMenuActivity.this.finish();

				MyMenuActivity.this.overridePendingTransition(R.anim.nothing, R.anim.nothing);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
		});

		mIncludeTripSelect.setVisibility(View.VISIBLE);
		mLayoutTop.startAnimation(transAniLeft);
		mBtnBack.startAnimation(transAniLeft);
		mLayoutBgTop.startAnimation(transAniLeft);
		mIncludeTripSelect.startAnimation(transAniRight);
		mLayoutBg.startAnimation(alphaAni);
		mLayoutBody.startAnimation(alphaAni);
		mImgRed.startAnimation(alphaAni);
	}

    @Override
    public void onBackPressed() {
		if(!mBackPressed) {
			mBackPressed = true;
			// With the delete dialog open, back only hides it and clears the flag, so a later back
			// press can still close the screen.
			if (mIncludeDialog != null && mIncludeDialog.getVisibility() == View.VISIBLE) {
				mIncludeDialog.setVisibility(View.GONE);
				mBackPressed = false;
			}
			else {
				AlphaAnimation alphaAni = new AlphaAnimation(1f, 0f);
				alphaAni.setDuration(300);
				alphaAni.setFillAfter(true);

				TranslateAnimation transAniRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
				transAniRight.setDuration(300);
				transAniRight.setFillAfter(true);

				// The reverse transition: the main include moves from one width to the left (-1f)
				// back into place, while the header slides out to the right.
				TranslateAnimation transAniLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
				transAniLeft.setDuration(300);
				transAniLeft.setFillAfter(true);

				transAniLeft.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						((App) MyMenuActivity.this.getApplication()).mainActivity.clearLayoutTop(true);
						((App) MyMenuActivity.this.getApplication()).mainActivity.appearTopBar();
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						MyMenuActivity.this.finish();
						MyMenuActivity.this.overridePendingTransition(R.anim.nothing, R.anim.nothing);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});

				mIncludeMain.setVisibility(View.VISIBLE);
				mIncludeMain.startAnimation(transAniLeft);
				mLayoutBgTop.startAnimation(transAniRight);
				mLayoutTop.startAnimation(transAniRight);
				mBtnBack.startAnimation(transAniRight);
				mLayoutBg.startAnimation(alphaAni);
				mLayoutBody.startAnimation(alphaAni);
				mImgRed.startAnimation(alphaAni);
			}
		}
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the guard when the user comes back from settings or mail. The trip and back
        // transitions finish this activity, so onResume does not follow them.
        mBackPressed = false;
    }

	/**
	 * Binds mItemArrayList to rows reused through a ViewHolder; the item id is just the position.
	 */
	class TripAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mItemArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mItemArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			final ViewHolder holder;

			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) MyMenuActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.item_history_trip, parent, false);

				holder = new ViewHolder();
				holder.txtDeparture = (TextView) v.findViewById(R.id.item_history_trip_txt_departure);
				holder.txtArrival = (TextView) v.findViewById(R.id.item_history_trip_txt_arrival);
				holder.btnFavorite = (ImageView) v.findViewById(R.id.item_history_trip_img_favorite);

				v.setTag(holder);
			}
			else {
				holder = (ViewHolder) v.getTag();
			}

			holder.txtDeparture.setText(mItemArrayList.get(position).getFromName());
			holder.txtArrival.setText(mItemArrayList.get(position).getToName());

			// The star icon comes from a database check on each bind, so it matches the stored
			// flag-true record, not any cached value.
			if(WritableDbHelper.getInstance(getApplicationContext()).isTrip(true, mItemArrayList.get(position).getFromId(), mItemArrayList.get(position).getToId())) {
				holder.btnFavorite.setImageResource(R.drawable.icon_sell_favo_on);
			}
			else {
				holder.btnFavorite.setImageResource(R.drawable.icon_sell_favo);
			}
			// The listener is replaced on every bind, so a reused row acts on its current
			// position. Each click checks the database again and flips both the icon and the
			// stored record, either deleting the pair or inserting the whole item.
			holder.btnFavorite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(WritableDbHelper.getInstance(getApplicationContext()).isTrip(true, mItemArrayList.get(position).getFromId(), mItemArrayList.get(position).getToId())) {
						holder.btnFavorite.setImageResource(R.drawable.icon_sell_favo);

						WritableDbHelper.getInstance(getApplicationContext()).deleteTrip(true, mItemArrayList.get(position).getFromId(), mItemArrayList.get(position).getToId());
					}
					else {
						holder.btnFavorite.setImageResource(R.drawable.icon_sell_favo_on);

						WritableDbHelper.getInstance(getApplicationContext()).insertTrip(true, mItemArrayList.get(position));
					}
				}
			});
			return v;
		}

		class ViewHolder {
			TextView txtDeparture, txtArrival;
			ImageView btnFavorite;
		}
	}
}
