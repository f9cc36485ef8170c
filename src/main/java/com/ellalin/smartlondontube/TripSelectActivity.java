/*
 * Shows the candidate journeys between two stations held in App's static fields and lets the user
 * pick one. onCreate reads a mode and a time in seconds since midnight from the intent or the
 * clock, then runs AlgorithmAsyncTask, which asks HYPathAlgorithmSetData for paths, turns each
 * path into a TripResultItem and records the minimum duration, transfer count and stop count.
 * onPostExecute hands these to TripSelectAdapter, which draws one row per path and ticks the rows
 * that match each minimum. The time picker reruns the search with a new time and mode, a row click
 * slides over to TripActivity, and mBackPressed blocks a second navigation until onResume clears
 * it.
 */
package com.ellalin.smartlondontube;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ellalin.smartlondontube.al.HYPathAlgorithmSetData;
import com.ellalin.smartlondontube.al.item.HYStopNode;
import com.ellalin.smartlondontube.common.App;
import com.ellalin.smartlondontube.common.Constants;
import com.ellalin.smartlondontube.common.DbHelper;
import com.ellalin.smartlondontube.common.Debug;
import com.ellalin.smartlondontube.common.WritableDbHelper;
import com.ellalin.smartlondontube.item.RouteItem;
import com.ellalin.smartlondontube.item.StationItem;
import com.ellalin.smartlondontube.item.TripResultItem;
import com.ellalin.smartlondontube.widget.LondonLineTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class TripSelectActivity extends Activity
{
	ImageView				mBtnBack;
	ImageView				mBtnFavorite;

	LinearLayout			mLayoutBody;
	RelativeLayout			mLayoutBtn;
	RelativeLayout			mLayoutCover;
	TextView				mTxtTitle;
	View					mIncludeMain;
	View					mIncludeTrip;

	TimePicker				mTimePicker;
	RelativeLayout			mTimePickerLayout;
	CheckBox				mCheckBoxStart;
	CheckBox				mCheckBoxEnd;

	/**
	 * Route items keyed by route_id; getView looks up each path's line keys here to build the line
	 * badges.
	 */
	HashMap<String, RouteItem> mColorItemList;

	StationItem				mStationFrom;
	StationItem				mStationTo;
	TripSelectAdapter		mAdapter;

    /**
     * One list of stop nodes per found path, in the same order as mTripResultItemArray, so a list
     * position indexes both.
     */
    ArrayList<ArrayList<HYStopNode>>	mPathArrayList;
	ArrayList<TripResultItem>			mTripResultItemArray;

	RelativeLayout			mLayoutProgress;

	/**
	 * Minimums over the current results, reset to Integer.MAX_VALUE in onPreExecute and lowered in
	 * doInBackground.
	 */
	int						mBestTime;
	int						mBestTransfer;
	int						mBestStops;

	/**
	 * 0 searches forward from mTime; 1 is set when the end checkbox is ticked and makes the search
	 * run in reverse mode.
	 */
	int						mMode;
	/**
	 * Seconds since midnight used as the search time and stored with saved trips.
	 */
	int						mTime;
	boolean					mStationToTrip;
	String 					mDayOfWeek;
	/**
	 * Set before any navigation away from this screen so a second tap or back press is ignored;
	 * onResume clears it.
	 */
	boolean					mBackPressed;
	boolean					mIsFavorite;
	/**
	 * Null when the time came from the intent; the picker button creates it before the picker can
	 * be used.
	 */
	Calendar 				mCalendar;
	HYPathAlgorithmSetData mAlgorithmData;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Arriving from the station screen uses the slide transition, so the fade in animateView
		// is skipped later.
		if(getIntent().getBooleanExtra(Constants.EXTRA_STATION_TO_TRIP, false))
		{
			overridePendingTransition(R.anim.next_in, R.anim.before_out);
			mStationToTrip = true;
		}

		setContentView(R.layout.activity_trip_select);

		mColorItemList = new HashMap<String, RouteItem>();
		ArrayList<RouteItem> routeItemList = ((App)getApplication()).getRouteItemList();
		// A later route with the same route_id replaces the earlier entry.
		for(RouteItem item : routeItemList)
		{
			mColorItemList.put(item.route_id,item);
		}

		mDayOfWeek = String.valueOf(((App)getApplication()).getDayOfWeek());

		if(((App)getApplication()).favoriteActivity != null)
		{
			((App)getApplication()).favoriteActivity.finish();
		}

		if(((App)getApplication()).myMenuActivity != null)
		{
			((App)getApplication()).myMenuActivity.finish();
		}

		// These statics are cleared in onDestroy, so a recreated activity with no new stations
		// takes the relaunch branch below.
		mStationFrom = App.sStationFrom;
		mStationTo = App.sStationTo;

		mMode = getIntent().getIntExtra(Constants.EXTRA_TRIP_MODE, 0);

		// -1 means no time was passed; the current clock time is used, e.g. 14:05:30 gives 14*3600
		// + 5*60 + 30 = 50730.
		mTime = getIntent().getIntExtra(Constants.EXTRA_TRIP_TIME, -1);
		if(mTime == -1)
		{
			mCalendar = Calendar.getInstance();
			int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
			int minute = mCalendar.get(Calendar.MINUTE);
			int second = mCalendar.get(Calendar.SECOND);

			mTime = (hour * 60 * 60) + (minute * 60) + second;
		}

		// Without both stations nothing can be searched, so the activity finishes and restarts the
		// app's launch activity with FLAG_ACTIVITY_CLEAR_TOP; none of the layout fields are set in
		// this case.
		if((mStationFrom == null)||(mStationTo == null))
		{
			finish();
			Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		else
		{
			// The true flag selects the favorite record whose state the star button shows and
			// toggles.
			mIsFavorite = WritableDbHelper.getInstance(this).isTrip(true,mStationFrom.getId(), mStationTo.getId());

			initLayout();

			if(!mStationToTrip)
			{
				animateView();

			}

			initTimePicker();

			// Runs after initLayout and initTimePicker because onPreExecute and onPostExecute use
			// the progress layout and list views they set up.
			new TripSelectActivity.AlgorithmAsyncTask().execute();

			((App)getApplication()).tripSelectActivity = this;
		}

	}

	void initLayout()
	{

		mLayoutCover = (RelativeLayout)findViewById(R.id.trip_select_layout_cover);
		mIncludeTrip = findViewById(R.id.trip_select_include_trip);
		mIncludeMain =findViewById(R.id.trip_select_include_main);
		mTxtTitle = (TextView)findViewById(R.id.trip_select_txt_title);
		mLayoutBtn = (RelativeLayout)findViewById(R.id.trip_select_layout_btn);

		mLayoutBody = (LinearLayout)findViewById(R.id.trip_select_layout_body);
		mLayoutProgress = (RelativeLayout)findViewById(R.id.trip_select_layout_progress);

		TextView fromTxt = (TextView)findViewById(R.id.trip_select_from);
		fromTxt.setText(mStationFrom.getName());

		TextView toTxt = (TextView)findViewById(R.id.trip_select_to);
		toTxt.setText(mStationTo.getName());

		mBtnBack = (ImageView)findViewById(R.id.trip_select_back);
		mBtnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		mBtnFavorite = (ImageView)findViewById(R.id.trip_select_favorite);
		if(mIsFavorite)
		{
			mBtnFavorite.setImageResource(R.drawable.btn_favorite_trip_on);
		}else
		{
			mBtnFavorite.setImageResource(R.drawable.btn_favorite_trip_off);
		}
		// Toggles the favorite record for this station pair; adding one stores the current mTime
		// and mMode, so a later picker change is not saved until the star is pressed again.
		mBtnFavorite.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(mIsFavorite)
				{
					mBtnFavorite.setImageResource(R.drawable.btn_favorite_trip_off);
					WritableDbHelper.getInstance(getApplicationContext()).deleteTrip(true,mStationFrom.getId(),mStationTo.getId());

					mIsFavorite = false;
					return;
				}

				mBtnFavorite.setImageResource(R.drawable.btn_favorite_trip_on);
				WritableDbHelper.getInstance(getApplicationContext()).insertTrip(true,mStationFrom,mStationTo,mTime,mMode);
				mIsFavorite = true;
			}
		});
	}

	void animateView()
	{
		AlphaAnimation alphaAni = new AlphaAnimation(0.0f, 1.0f);
		alphaAni.setDuration(Constants.ANIM_ACTIVITY_ALPHA_DUR);
		mLayoutBody.startAnimation(alphaAni);
	}

	void initTimePicker()
	{
		mTimePickerLayout = (RelativeLayout)findViewById(R.id.time_picker_layout_bg);
		mCheckBoxStart = (CheckBox)findViewById(R.id.time_picker_checkbox_start);
		mCheckBoxEnd = (CheckBox)findViewById(R.id.time_picker_checkbox_end);

		// The two checkboxes act as a pair: unchecking one checks the other, so after any toggle
		// exactly one stays checked. A setChecked that changes nothing fires no listener, so the
		// two do not loop.
		mCheckBoxStart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked) { mCheckBoxEnd.setChecked(false); }
				else { mCheckBoxEnd.setChecked(true); }
			}
		});
		mCheckBoxEnd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked) { mCheckBoxStart.setChecked(false); }
				else { mCheckBoxStart.setChecked(true); }
			}
		});

		ImageView btnTimePicker = (ImageView)findViewById(R.id.trip_select_btn_time);
		// Only this button shows the picker, so mCalendar is set before onTimeChanged or the OK
		// button can use it.
		btnTimePicker.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mTimePickerLayout.setVisibility(View.VISIBLE);
				// The calendar is refreshed each time the picker opens, with the hour and minute
				// that the picker shows. onTimeChanged then overwrites them.
				mCalendar = Calendar.getInstance();
				mCalendar.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
				mCalendar.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());
			}
		});

		RelativeLayout checkboxStartLayout = (RelativeLayout)findViewById(R.id.time_picker_layout_checkbox_start);
		RelativeLayout checkboxEndLayout = (RelativeLayout)findViewById(R.id.time_picker_layout_checkbox_end);

		// The whole row around each checkbox forwards its click, which toggles the box and so runs
		// the pairing listener above.
		checkboxStartLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mCheckBoxStart.performClick();
			}
		});

		checkboxEndLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) { mCheckBoxEnd.performClick(); }
		});

		mTimePicker = (TimePicker)findViewById(R.id.time_picker);
		mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
		{
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
			{
				mCalendar.set(Calendar.HOUR_OF_DAY,hourOfDay);
				mCalendar.set(Calendar.MINUTE, minute);
			}
		});

		final ImageView timePickerBtnOk = (ImageView)findViewById(R.id.time_picker_btn_ok);
		final ImageView timePickerBtnCancel = (ImageView)findViewById(R.id.time_picker_btn_cancel);

		timePickerBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				mTimePickerLayout.setVisibility(View.GONE);

				// Seconds are dropped here, unlike the clock time in onCreate; e.g. 9:07 gives
				// 9*3600 + 7*60 = 32820.
				mTime = (mCalendar.get(Calendar.HOUR_OF_DAY) * 3600) + (mCalendar.get(Calendar.MINUTE) * 60);
				boolean isEndMode;
				isEndMode = mCheckBoxEnd.isChecked();

				Debug.HooLog(this.getClass(), "mCheckBoxEnd.isChecked()", mCheckBoxEnd.isChecked());

				// The end checkbox alone decides the mode; the start checkbox only matters through
				// the pairing listeners.
				mMode = isEndMode?1:0;
				new AlgorithmAsyncTask().execute();

			}

		});

		timePickerBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				mTimePickerLayout.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Undoes the state left by startActivityToTrip, whose animations use setFillAfter and so keep
	 * the title and buttons off screen until cleared.
	 */
	public void clearLayoutTop()
	{
		mIncludeTrip.clearAnimation();
		mIncludeTrip.setVisibility(View.GONE);
		mTxtTitle.clearAnimation();
		mLayoutBtn.clearAnimation();
		mLayoutCover.setVisibility(View.GONE);
	}

	/**
	 * Slides the title and buttons left by their own width while the trip include slides in from
	 * the right, and starts the given activity only when that incoming slide ends.
	 */
	public void startActivityToTrip(final Intent intent)
	{
		mLayoutCover.setVisibility(View.VISIBLE);

		TranslateAnimation transAniRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		transAniRight.setDuration(Constants.ANIM_ACTIVITY_TRANS_DUR);
		transAniRight.setFillAfter(true);
		TranslateAnimation transAniLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		transAniLeft.setDuration(Constants.ANIM_ACTIVITY_TRANS_DUR);
		transAniLeft.setFillAfter(true);

		transAniRight.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				startActivity(intent);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}
		});

		mIncludeTrip.setVisibility(View.VISIBLE);

		mTxtTitle.startAnimation(transAniLeft);
		mLayoutBtn.startAnimation(transAniLeft);
		mIncludeTrip.startAnimation(transAniRight);
	}

	public void onBackPressed()
	{
		// A back press while the picker is open only hides it and clears the flag again, so the
		// next press can leave the screen.
		if(!mBackPressed)
		{
			mBackPressed = true;

			if(mTimePickerLayout != null && mTimePickerLayout.getVisibility() == View.VISIBLE)
			{
				mTimePickerLayout.setVisibility(View.GONE);
				mBackPressed = false;
			}
			else
			{
				AlphaAnimation alphaAni = new AlphaAnimation(1f, 0f);
				alphaAni.setDuration(300);
				alphaAni.setFillAfter(true);

				TranslateAnimation transAniLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
				transAniLeft.setDuration(Constants.ANIM_ACTIVITY_TRANS_DUR);
				transAniLeft.setFillAfter(true);
				TranslateAnimation transAniRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
				transAniRight.setDuration(Constants.ANIM_ACTIVITY_TRANS_DUR);
				transAniRight.setFillAfter(true);

				// The main activity's top bar is restored when the slide starts, and the activity
				// finishes without a system transition when it ends, because the slides already
				// played the exit.
				transAniRight.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
						((App)getApplication()).mainActivity.clearLayoutTop(true);
						((App)getApplication()).mainActivity.appearTopBar();
					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						finish();
						overridePendingTransition(R.anim.nothing, R.anim.nothing);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {}
				});

				// Reverses the entry: the main include slides in from the left, the title and
				// buttons slide out to the right, and the body fades out over 300 ms. mBackPressed
				// stays true, so repeated presses do nothing meanwhile.
				mIncludeMain.setVisibility(View.VISIBLE);
				mIncludeMain.startAnimation(transAniLeft);
				mTxtTitle.startAnimation(transAniRight);
				mLayoutBtn.startAnimation(transAniRight);
				mLayoutBody.startAnimation(alphaAni);
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mBackPressed = false;
	}

	@Override
	protected void onDestroy()
	{
		// Clearing the shared stations here means they must be set again before this screen is
		// next opened.
		super.onDestroy();
		App.sStationFrom = null;
		App.sStationTo = null;
	}

	/**
	 * Runs the path search on a worker thread: onPreExecute resets the results on the UI thread,
	 * doInBackground fills them, and onPostExecute builds a fresh adapter from them.
	 */
	class AlgorithmAsyncTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			boolean isReverseMode = false;
			if(mMode == 1) { isReverseMode = true; }


			mAlgorithmData = new HYPathAlgorithmSetData(getApplicationContext());
			mPathArrayList = mAlgorithmData.setTrip(mStationFrom.getId(), mStationTo.getId(), mTime, mDayOfWeek,isReverseMode);

			for(int i=0; i<mPathArrayList.size(); i++)
			{
				// Each path's start is its first node's departure; its end is the last node's
				// arrival in mode 0 and the last node's departure in mode 1.
				int startTimeAsSec = mPathArrayList.get(i).get(0).departure_time;
				int arriveTimeAsSec = 0;
				if(mMode == 0)
				{
					arriveTimeAsSec = mPathArrayList.get(i).get(mPathArrayList.get(i).size()-1).arrival_time;
				}
				else
				{
					arriveTimeAsSec = mPathArrayList.get(i).get(mPathArrayList.get(i).size()-1).departure_time;
				}

				// Converts seconds to an H:MM string, e.g. 50730 gives hour 14 and (50730 % 3600)
				// / 60 = 5, shown as "14:05"; hours are not padded.
				int hour = startTimeAsSec / 60 / 60;
				int min = (startTimeAsSec % 3600) / 60;
				String startTime = hour + ":" + (min < 10 ? "0" + min : String.valueOf(min));

				int hour2 = arriveTimeAsSec / 60 / 60;
				int min2 = (arriveTimeAsSec % 3600) / 60;
				String arriveTime = hour2 + ":" + (min2 < 10 ? "0" + min2 : String.valueOf(min2));

				// Whole minutes, rounded down by integer division.
				int time = (arriveTimeAsSec - startTimeAsSec) / 60;

				ArrayList<String> lineArrayList = new ArrayList<String>();
				lineArrayList.clear();

				String lastLine = "";
				int 	transfer = 0;

				// Transfers count nodes flagged isTransFer. The line list keeps the stop_id part
				// before the first "_" and collapses runs, so node prefixes A, A, B, A give the
				// list A, B, A.
				for(int j=0; j<mPathArrayList.get(i).size(); j++)
				{
					if(mPathArrayList.get(i).get(j).isTransFer) { transfer++; }

					if(!mPathArrayList.get(i).get(j).stop_id.split("_")[0].equals(lastLine))
					{
						lastLine = mPathArrayList.get(i).get(j).stop_id.split("_")[0];
						lineArrayList.add(lastLine);
					}
				}

				TripResultItem tripResultItem = new TripResultItem(startTime, arriveTime, time, transfer, mPathArrayList.get(i).size(), lineArrayList,isReverseMode);
				mTripResultItemArray.add(tripResultItem);

				// Uses >= so equal values also update; ties all end up marked best in getView.
				if(mBestTime >= time) { mBestTime = time; }
				if(mBestTransfer >= transfer) { mBestTransfer = transfer; }
				// The stop count is the number of nodes in the path.
				if(mBestStops >= mPathArrayList.get(i).size()) { mBestStops = mPathArrayList.get(i).size(); }
			}

			return null;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mLayoutProgress.setVisibility(View.VISIBLE);
			mTripResultItemArray = new ArrayList<TripResultItem>();
			mBestTime = Integer.MAX_VALUE;
			mBestTransfer = Integer.MAX_VALUE;
			mBestStops = Integer.MAX_VALUE;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			mLayoutProgress.setVisibility(View.GONE);

			// The empty view shows when the search returns no paths.
			ListView listView = (ListView)findViewById(android.R.id.list);
			RelativeLayout layoutEmpty = (RelativeLayout)findViewById(android.R.id.empty);
			listView.setEmptyView(layoutEmpty);
			mAdapter = new TripSelectAdapter();
			listView.setAdapter(mAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// The clicked position indexes both mPathArrayList and mTripResultItemArray,
					// which hold the same paths in the same order.
					if(!mBackPressed)
					{
						mBackPressed = true;
						Intent intent = new Intent(TripSelectActivity.this,TripActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable(Constants.EXTRA_TRIP_INFO, mPathArrayList.get(position));
						intent.putExtras(bundle);
						intent.putExtra(Constants.EXTRA_TRIP_RESULT, mTripResultItemArray.get(position));

						startActivityToTrip(intent);
					}
				}

			});


			// The false flag selects a second kind of trip record, written once per station pair
			// and only when at least one path was found.
			if((mPathArrayList.size() != 0)&&(!WritableDbHelper.getInstance(getApplicationContext()).isTrip(false,mStationFrom.getId(), mStationTo.getId())))
			{
				WritableDbHelper.getInstance(getApplicationContext()).insertTrip(false,mStationFrom,mStationTo,mTime,mMode);
			}

		}
	}

	/**
	 * Draws one row per TripResultItem: times, duration, transfers, stops, a coloured strip and a
	 * badge for each line used, and ticks for the rows matching each minimum.
	 */
	class TripSelectAdapter extends BaseAdapter
	{
		// The adapter keeps the results it was made with, because a new search refills the
		// activity's fields on its worker thread while this list is still shown.
		final ArrayList<TripResultItem> mTripResultItemArray = TripSelectActivity.this.mTripResultItemArray;
		final int mBestTime = TripSelectActivity.this.mBestTime, mBestTransfer = TripSelectActivity.this.mBestTransfer, mBestStops = TripSelectActivity.this.mBestStops;

		@Override
		public int getCount() { return mTripResultItemArray.size(); }

		@Override
		public Object getItem(int position) { return  mTripResultItemArray.get(position); }

		@Override
		public long getItemId(int position) { return 0; }

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			// Recycled rows reuse the holder stored in the view's tag; the new holder is only
			// filled when a row is inflated.
			ViewHolder holder = new ViewHolder();
			if(v == null)
			{
				LayoutInflater vi = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

				v = vi.inflate(R.layout.item_trip_select, parent, false);

				holder.startTime = (TextView)v.findViewById(R.id.item_trip_select_start_time);
				holder.arriveTime = (TextView)v.findViewById(R.id.item_trip_select_arrive_time);
				holder.time = (TextView)v.findViewById(R.id.item_trip_select_time);
				holder.transfer = (TextView)v.findViewById(R.id.item_trip_select_transfer);
				holder.stops = (TextView)v.findViewById(R.id.item_trip_select_stop_count);

				holder.checkTime = (ImageView)v.findViewById(R.id.item_trip_select_min_check);
				holder.checkTransfer = (ImageView)v.findViewById(R.id.item_trip_select_trans_check);
				holder.checkStops = (ImageView)v.findViewById(R.id.item_trip_select_stops_check);

				holder.layoutLine = (LinearLayout)v.findViewById(R.id.item_trip_select_layout_line);
				holder.layoutCircle = (RelativeLayout)v.findViewById(R.id.item_trip_select_layout_line_circle);

				holder.arrow = (ImageView)v.findViewById(R.id.item_trip_select_arrow);
				v.setTag(holder);

			} else { holder = (ViewHolder)v.getTag(); }

			// Line strips and badges are added per row, so a recycled row must be emptied first or
			// it would keep the previous path's lines.
			holder.layoutLine.removeAllViews();
			holder.layoutCircle.removeAllViews();

			TripResultItem tripResultItem = mTripResultItemArray.get(position);
			holder.startTime.setText(tripResultItem.getDepartTime());
			holder.arriveTime.setText(tripResultItem.getArriveTime());
			holder.time.setText(String.valueOf(tripResultItem.getMinute()));
			holder.transfer.setText(String.valueOf(tripResultItem.getTransfer()));
			holder.stops.setText(String.valueOf(tripResultItem.getStops()));

			int iconSize = holder.arrow.getDrawable().getIntrinsicWidth();
			// Usable width is the screen width minus material_2 padding on both sides and the
			// arrow icon's width.
			int layoutWidth = getResources().getDisplayMetrics().widthPixels - (getResources().getDimensionPixelSize(R.dimen.material_2)*2) - iconSize;

			for(int i=0; i<tripResultItem.getLineArray().size(); i++)
			{
				ImageView line = new ImageView(getApplicationContext());
				// Prefixes an alpha byte of 0x80 to the colour DbHelper returns, so
				// Color.parseColor reads it as a half-transparent #AARRGGBB value when that colour
				// is six hex digits.
				String color = "#80" + DbHelper.getInstance(getApplicationContext()).getLineColor(tripResultItem.getLineArray().get(i));
				line.setBackgroundColor(Color.parseColor(color));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.trip_select_line_H));
				// Equal weights give every line the same share of the strip.
				params.weight = 1f;

				line.setLayoutParams(params);

				holder.layoutLine.addView(line);

				// Each badge starts at its line's share of the usable width, e.g. width 1000 with
				// three lines gives margins 0, 333 and 666.
				int circlePoint = (layoutWidth * i) / tripResultItem.getLineArray().size();

				RouteItem routeItem = mColorItemList.get(tripResultItem.getLineArray().get(i));
				LondonLineTextView lineTextView = new LondonLineTextView(getApplicationContext(), routeItem,true);
				lineTextView.setTextSize(false);

				RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(lineTextView.getLayoutParams());
				lineParams.addRule(RelativeLayout.CENTER_VERTICAL);
				lineParams.leftMargin = circlePoint;

				lineTextView.setLayoutParams(lineParams);

				holder.layoutCircle.addView(lineTextView);
			}

			// The destination icon is pinned to the right edge after all line badges.
			ImageView destinationImage = new ImageView(getApplicationContext());
			destinationImage.setImageResource(R.drawable.icon_destination);
			RelativeLayout.LayoutParams destinationParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			destinationParams.addRule(RelativeLayout.CENTER_VERTICAL);
			destinationParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			destinationImage.setLayoutParams(destinationParams);
			holder.layoutCircle.addView(destinationImage);

			// The best flags are written into the item when its row is drawn; a clicked row has
			// been drawn, so the item sent to TripActivity carries them.
			if(tripResultItem.getMinute() == mBestTime)
			{
				mTripResultItemArray.get(position).setBestTime(true);
				holder.checkTime.setVisibility(View.VISIBLE);
			} else { holder.checkTime.setVisibility(View.INVISIBLE); }
			if(tripResultItem.getTransfer() == mBestTransfer)
			{
				mTripResultItemArray.get(position).setBestTransfer(true);
				holder.checkTransfer.setVisibility(View.VISIBLE);
			}else{holder.checkTransfer.setVisibility(View.INVISIBLE); }
			if(tripResultItem.getStops() == mBestStops)
			{
				mTripResultItemArray.get(position).setBestStops(true);
				holder.checkStops.setVisibility(View.VISIBLE);
			}else{ holder.checkStops.setVisibility(View.INVISIBLE); }

			return v;
		}

		/**
		 * Caches the row's child views so a recycled row skips findViewById.
		 */
		class ViewHolder
		{
			TextView startTime;
			TextView arriveTime;
			TextView time;
			TextView transfer;
			TextView stops;

			ImageView checkTime;
			ImageView checkTransfer;
			ImageView checkStops;

			LinearLayout	layoutLine;
			RelativeLayout	layoutCircle;
			ImageView		arrow;
		}
	}
}
