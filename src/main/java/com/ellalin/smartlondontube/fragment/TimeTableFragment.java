/*
 * Shows the train timetable for the current station and line on a chosen day, as a list with one
 * row per hour: departures toward one terminus on the left and toward the other on the right.
 * onCreateView inflates the view and starts a DataAccess task. The task resolves terminus names
 * and loads timetable entries on a worker thread, then groups them into hour rows. On the UI
 * thread it swaps those rows into the list shared with the adapter, scrolls to the current hour
 * and passes the hour list to the host activity. The list and the activity's hour index follow
 * each other both ways, and a static flag stops the scroll listener from echoing index touches
 * back. The host must be a TimeTableActivity, and setDay must run before a load because the task
 * reads mDayValue.
 */
package com.ellalin.smartlondontube.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellalin.smartlondontube.R;
import com.ellalin.smartlondontube.TimeTableActivity;
import com.ellalin.smartlondontube.common.App;
import com.ellalin.smartlondontube.common.DbHelper;
import com.ellalin.smartlondontube.common.Debug;
import com.ellalin.smartlondontube.common.LondonDBHelper;
import com.ellalin.smartlondontube.item.TimeTableItem2;
import com.ellalin.smartlondontube.item.TimeTableListItem;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("DefaultLocale") public class TimeTableFragment extends Fragment {
	DataAccess				mDataAccess;
	Context					mContext;
	TimeTableListAdapter	mAdapter;
	ListView				mListView;
	View					mView;
	DestinationBalloonManager	mDBM;

	String					mDowTerminusName;
	String					mUpterminusName;
	/**
	 * True from onPreExecute until onPostExecute; while it is set, the scroll listener does not
	 * move the activity's hour index, so refilling the list does not jump the index.
	 */
	boolean 				mTimeTableCreateBefore;
	String					mSelectedRoutes;
	int						mCurrentVisibleItem;
	/**
	 * Character limit passed to each row's getHtmlText for both the up and the down text.
	 */
	final int				mTerminusStringLimit = 12;

	/**
	 * 1~7
	 */
	public int mDayValue;
	ArrayList<TimeTableListItem> mDataArrayList;
	/**
	 * Raw entries from the last load, one per departure, which doInBackground reads in order to
	 * build the rows.
	 */
	ArrayList<TimeTableItem2> mTimeTblItems;
	/**
	 * Hours that start a row, in row order; cleared in onPreExecute, filled on the worker and
	 * passed to the activity in onPostExecute.
	 */
	ArrayList<Integer> mTimeHourList;
	TextView mTxtEmpty;
	/**
	 * Static, so every instance of this fragment shares it; it is true between hourIndexTouchDown
	 * and hourIndexTouchUp.
	 */
	static boolean mHourIndexTouchMode;

	public TimeTableFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mTimeHourList	= new ArrayList<>();
		mContext		= getActivity().getApplicationContext();
		mView			= inflater.inflate(R.layout.fragment_time_table, container, false);



		// These casts require the host activity to be a TimeTableActivity.
		Debug.HooLog(getClass(), "stnId", ((TimeTableActivity)getActivity()).stnId);
		System.out.println("onCreateView mView xxxxx");
		// The list survives view recreation. It must exist before initLayout, whose adapter reads
		// it, and before onPostExecute refills it.
		if(mDataArrayList == null) mDataArrayList = new ArrayList<>();
		// execute runs onPreExecute at once on this thread, and that uses mView and mTimeHourList,
		// which are set above; onPostExecute is posted and only runs after initLayout has made the
		// list and the adapter.
		mDataAccess = new DataAccess();
		mDataAccess.execute();
		initLayout();

		return mView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(mDataAccess!=null) {
			// A cancelled task does not reach onPostExecute, so it won't touch a destroyed view;
			// onCancelled runs instead.
			mDataAccess.cancel(true);
		}

		System.out.println("destroy view ");
	}
	
	
	/**
	 * An AsyncTask runs only once, so each reload, such as after setDay, needs a new DataAccess;
	 * it reuses the same view, list and adapter.
	 */
	public void dataChange(){
		mDataAccess = new DataAccess();
		mDataAccess.execute();
	}
	 
	public void setDay(int dayValue){
		// Folds values above 7 back by one week, so 9 becomes 2; only one subtraction is made, so
		// 15 becomes 8, and zero or negative values pass unchanged.
		if(dayValue>7) dayValue = dayValue-7;
		this.mDayValue = dayValue;

		Debug.HooLog(getClass(), "setDay", dayValue);

	}
	
	void initLayout() {
		TextView destinationLeft = (TextView)mView.findViewById(R.id.time_table_destination_left);
		TextView destinationRight = (TextView)mView.findViewById(R.id.time_table_destination_right);
		mTxtEmpty = (TextView)mView.findViewById(R.id.text_empty);

		mListView = (ListView)mView.findViewById(R.id.time_table_list);
		mAdapter = new TimeTableListAdapter();
		mListView.setAdapter(mAdapter);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// While the user drives the hour index, or while a load refills the list, scroll
				// positions are not sent to the activity.
				if(mHourIndexTouchMode) return;
				if(mTimeTableCreateBefore) return;
				((TimeTableActivity)getActivity()).moveIndex(firstVisibleItem);
			}
		});

	}
	
	/**
	 * Caches the three text views of a row so that a recycled row skips findViewById.
	 */
	class ViewHolder {
		TextView upTime;
		TextView hour;
		TextView downTime;
	}
	
    private class TimeTableListAdapter extends BaseAdapter {
    	
		@Override
		public int getCount() {
			// onPostExecute clears and refills this same list in place, so the adapter reads it
			// directly.
			return mDataArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TimeTableFragment.ViewHolder holder;
			// Inflates a new row when the list has none to recycle; otherwise the holder comes
			// back from the view's tag.
			if(convertView==null){
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_time_table, parent, false);
				holder = new ViewHolder();
				holder.upTime = (TextView)convertView.findViewById(R.id.item_time_table_txt_left);
				holder.hour = (TextView)convertView.findViewById(R.id.item_time_table_hour);
				holder.downTime = (TextView)convertView.findViewById(R.id.item_time_table_txt_right);
				convertView.setTag(holder);
			} else {
				holder = (TimeTableFragment.ViewHolder) convertView.getTag();
			}

			if(mDataArrayList!=null) {

				// The left column holds bound-0 departures; the same row object is set as the tag
				// on both text views so a listener can get it back.
				holder.upTime.setText(Html.fromHtml(mDataArrayList.get(position).getHtmlText(true, mTerminusStringLimit)));
				holder.hour.setText(mDataArrayList.get(position).hour );
				// The right column holds bound 1; its HTML has "<br></b" shortened to "</b" before
				// parsing.
				holder.downTime.setText(Html.fromHtml(mDataArrayList.get(position).getHtmlText(false, mTerminusStringLimit).replace("<br></b", "</b")));
				holder.upTime.setTag(mDataArrayList.get(position));
				holder.downTime.setTag(mDataArrayList.get(position));

			}

			return convertView;
		}

	}
    
	public class DataAccess extends AsyncTask<Void, Void, Void> {

		int currentHour;
		// Built on the worker and handed to the adapter's list in onPostExecute, on the UI thread.
		ArrayList<TimeTableListItem> rows = new ArrayList<>();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mView.findViewById(R.id.time_table_back_img).setVisibility(View.GONE);
			// Hour of day, 0 to 23, used to choose the row to scroll to.
			currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

			mTimeTableCreateBefore = true;
			// The adapter's list keeps the shown rows until onPostExecute swaps in the new ones.
			mTimeHourList.clear();
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			String sql = String.format("SELECT *from %s where %s=?", "STATIONS", "unique_station_id");
			// The lookup key is the current line and the station id joined by an underscore.
			String uniqueStationId = String.format("%s_%s", App.sStation.getCurrentLineItem().getLine(), App.sStation.getId());

			Cursor c = DbHelper.getInstance(getActivity()).getReadableDatabase().rawQuery(sql, new String[] { uniqueStationId });
			// Reading the columns below assumes the query found a row.
			c.moveToFirst();

			String upTerminus = c.getString(c.getColumnIndex("upTerminus"));
			String downTerminus = c.getString(c.getColumnIndex("dnTerminus"));
			c.close();


			Debug.HooLog(getClass(), "query", sql);
			mUpterminusName = getTerminal(upTerminus);
			mDowTerminusName = getTerminal(downTerminus);
			mTimeTblItems = LondonDBHelper.getInstance(getContext()).getTimeTable(App.sStation.getId(),	App.sStation.getCurrentLineItem().getLine(),	mDayValue);

			String[] strTerminal = { "", "" };

			// With no entries, rows stays empty and onPostExecute shows the empty text.
			if (mTimeTblItems != null && mTimeTblItems.size() > 0) {

				// Each row gathers consecutive entries with the same hour string; a change of hour
				// closes the current row and starts a new one.
				String hour = mTimeTblItems.get(0).hour;
				
				mTimeHourList.add(Integer.parseInt(hour));

				for (int i = 0; i < mTimeTblItems.size(); i++) {
					if (!mTimeTblItems.get(i).hour.equals(hour)) {
						TimeTableListItem itemObj = new TimeTableListItem(hour, strTerminal[0], strTerminal[1]);
						rows.add(itemObj);
						hour = mTimeTblItems.get(i).hour;
						strTerminal[0] = "";strTerminal[1] = "";

						// rows.size() is the index the new hour's row will get. Example: hours 05
						// then 06 with the current hour 6: at the switch to 06 one row exists and
						// 6 ≤ 6, so the position becomes 1. The first hour never sets it, which
						// leaves 0.
						if (Integer.parseInt(hour) <= currentHour) {
							currentHourPosition = rows.size();
						}
						
						if(!mTimeHourList.contains(hour)) {
							mTimeHourList.add(Integer.parseInt(hour));
						}
					}
					
					// Each departure becomes its minute followed by "/", with "_" before it and
					// the terminal name before the "_" unless that is one of the two termini:
					// minute 12 to a terminus gives "_12/", to a stop named X gives "X_12/".
					String str = mTimeTblItems.get(i).minute;
					if(mUpterminusName.equals(mTimeTblItems.get(i).terminalName) || mDowTerminusName.equals(mTimeTblItems.get(i).terminalName)) {
						str = "_" + str + "/";
					} else {
						str = mTimeTblItems.get(i).terminalName + "_" + str + "/";
					}
					
					// bound picks the column, 0 for the left text and 1 for the right; any other
					// value throws.
					strTerminal[mTimeTblItems.get(i).bound] = strTerminal[mTimeTblItems.get(i).bound] + str;
				}
				// The loop closes a row only on a change of hour, so the last hour's row is added
				// here.
				TimeTableListItem itemObj = new TimeTableListItem(hour, strTerminal[0], strTerminal[1]);
				rows.add(itemObj);
			}
			return null;
		}

		/**
		 * Turns one terminus id, or several joined by "/", into station names joined by "/".
		 * Example: "A/B" builds "station_id = ? OR station_id = ?" with A and B as arguments;
		 * GROUP BY merges rows that share a name, so two distinct names give "NameA/NameB". No
		 * match returns an empty string.
		 */
		private String getTerminal(String terminal) {
			String terminalIds[];
			String sql ="";
			if(terminal.contains("/")) {
				terminalIds = terminal.split("/");
				for(int i=0;i<terminalIds.length;i++) {
					if(i!=0) {
						sql = sql + " OR ";
					}
					sql = sql + "station_id" + " = ?";
				}
			} else {
				terminalIds = new String[] { terminal };
				sql =  "station_id" + " = ?";
			}

			String query = String.format("SELECT * FROM %s WHERE %s GROUP BY %s", "STATIONS", sql, "station_name");
			Debug.HooLog(getClass(), "query", query);
			Cursor c = DbHelper.getInstance(getActivity()).getReadableDatabase().rawQuery(query, terminalIds);
			String stnName = "";
			while(c.moveToNext()) {
				// Puts a separator before every name except the first.
				if(c.getPosition() != 0) {
					stnName = stnName + "/";
				}
				stnName = stnName + c.getString(c.getColumnIndex("station_name"));

			}
			c.close();


			Debug.HooLog(getClass(), "stnName", stnName);

			return stnName;

		}
		
		
		/**
		 * Row index to select after loading, set by doInBackground.
		 */
		int currentHourPosition = 0;
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Swapping the contents on the UI thread keeps the adapter's list in step with
			// notifyDataSetChanged.
			mDataArrayList.clear();
			mDataArrayList.addAll(rows);
			mAdapter.notifyDataSetChanged();
			// The refill's scroll events are over, so the list again moves the activity's index.
			mTimeTableCreateBefore = false;
			((TimeTableActivity)getActivity()).setmIsChildBusy(false);
			((TimeTableActivity)getActivity()).setHourList(mTimeHourList);

			mListView.setSelection(currentHourPosition);
			Debug.HooLog(getClass(), "getCount()", mAdapter.getCount());

			if(mAdapter.getCount()==0) {
				mListView.setVisibility(View.INVISIBLE);
				mTxtEmpty.setVisibility(View.VISIBLE);
			} else {
				mListView.setVisibility(View.VISIBLE);
				mTxtEmpty.setVisibility(View.GONE);
			}
			
			TextView lastStationLeft = (TextView)mView.findViewById(R.id.time_table_destination_left);
			TextView lastStationRight = (TextView)mView.findViewById(R.id.time_table_destination_right);


			// The left header is the up terminus, matching bound 0 in the left column.
			lastStationLeft.setText(mUpterminusName);
			lastStationRight.setText(mDowTerminusName);
		}
		
		@Override
        protected void onCancelled(Void result) { 
            super.onCancelled(result); 
        }
	};
	
	/**
	 * The flag is set before the jump, so the scroll that the jump causes does not move the index
	 * back.
	 */
	public void hourIndexTouchDown(int position) {
		mHourIndexTouchMode = true;
		if(null != mListView) {
			mListView.setSelection(position);
		}
	}
	
	public void hourIndexTouchUp() {
		mHourIndexTouchMode = false;
	}
	
	/**
	 * Shows a balloon with a departure's full destination name over the fragment's root view,
	 * which must be a RelativeLayout.
	 */
	private class DestinationBalloonManager {
		
		private boolean isLeftTimeInfo;
		private int rawX;
		private int rawY;
		/**
		 * Distances above and below the touch y inside which the balloon stays; -1 after a reset
		 * means there is nothing to show.
		 */
		private int topMargin;
		private int bottomMargin;
		private RelativeLayout relativeLayout;
		private TextView destinationTv;
		private RelativeLayout upArrowContainer;
		private RelativeLayout dnArrowContainer;
		
		public DestinationBalloonManager() {
			relativeLayout = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.item_time_table_balloon, null);
			destinationTv = (TextView)relativeLayout.findViewById(R.id.item_time_table_balloon_text);
			upArrowContainer = (RelativeLayout)relativeLayout.findViewById(R.id.item_time_table_balloon_up_arrow_wrapper);
			dnArrowContainer = (RelativeLayout)relativeLayout.findViewById(R.id.item_time_table_balloon_dn_arrow_wrapper);
		}
		
		/**
		 * First drops an old balloon if the touch left its band. It stores the new one only when
		 * the text has "_" and the part before the first "_" has 15 or more characters; shorter
		 * names leave the earlier state.
		 */
		public void setBalloonInfo(String destination, boolean isLeftTimeInfo, int topMargin, int bottomMargin, int rawX, int rawY) {
			resetBalloonInfo(rawX, rawY);
				
			if(destination.contains("_")) {
				Debug.byunLog(destination + "/" + rawX + "/" + rawY);
				if(destination.split("_")[0].length() >= 15) {
					destinationTv.setText(destination.split("_")[0]);	
					this.isLeftTimeInfo = isLeftTimeInfo;
					this.topMargin = topMargin;
					this.bottomMargin = bottomMargin;
					this.rawX = rawX;
					this.rawY = rawY;
				}
			}
		}
		
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		public void showBalloon(int moveX, int moveY) {
			((RelativeLayout)mView).removeView(relativeLayout);
			// Margins of -1 or empty text mean nothing to show, so the balloon stays removed.
			if(topMargin != -1 && bottomMargin != -1 && destinationTv.getText() != null && destinationTv.getText().length() != 0) {
				RelativeLayout.LayoutParams params = (new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				params.setMargins(10, 0, 10, 0);
				
				if(isLeftTimeInfo) {
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					// removeRule needs API 17, which the TargetApi annotation marks.
					params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					destinationTv.setGravity(Gravity.LEFT);
				} else {
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
					destinationTv.setGravity(Gravity.RIGHT);
				}
				relativeLayout.setLayoutParams(params);

				int BalloonHeight = (int)(getResources().getDimension(R.dimen.info_window_arrow_H) + getResources().getDimension(R.dimen.info_window_text_H));
				int DestinationTextHeight = (int)getResources().getDimension(R.dimen.fragment_time_table_square_WH);
				// Near the top the balloon goes under the touch with an up arrow, otherwise above
				// it with a down arrow. Example: heights 40 and 30 with moveY 50 give 50 < 70, so
				// the top padding is 50 + bottomMargin + 40.
				if(moveY < BalloonHeight + DestinationTextHeight) {
					relativeLayout.setPadding(0, moveY + bottomMargin + BalloonHeight, 0, 0);
					upArrowContainer.setVisibility(View.VISIBLE);
					dnArrowContainer.setVisibility(View.GONE);
				} else {		
					relativeLayout.setPadding(0, moveY + DestinationTextHeight - topMargin - BalloonHeight, 0, 0);
					upArrowContainer.setVisibility(View.GONE);
					dnArrowContainer.setVisibility(View.VISIBLE);
				}
				
				((RelativeLayout)mView).addView(relativeLayout);
			}
		}
		
		public void resetBalloonInfo(int moveX, int moveY) {
			// The balloon stays while the stored y lies from moveY − topMargin to moveY +
			// bottomMargin; outside that band it is removed and the -1 markers are set.
			if(rawY < moveY - topMargin || rawY > moveY + bottomMargin) {
				((RelativeLayout)mView).removeView(relativeLayout);
				topMargin = -1;
				bottomMargin = -1;
				destinationTv.setText(null);
			}
		}

	}

	/**
	 * Measures the view at most the screen width with any height and returns the measured height;
	 * this replaces the view's previous measurement.
	 */
	public int getHeightOfView( View v ) {
		WindowManager wm = (WindowManager) v.getContext().getSystemService( Context.WINDOW_SERVICE );
		Display display = wm.getDefaultDisplay();
		int deviceWidth;
		// Display.getSize needs API 13; older devices use getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
			Point size = new Point();
			display.getSize(size);
			deviceWidth = size.x;
		}
		else{
			deviceWidth = display.getWidth();
		}

		// pass in whatever you need a width of /\ /\ /\ /\ /\ /\ /\ /\ /\ /\ /\ /\ /\ /\ /\ /\ /\
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec( deviceWidth, View.MeasureSpec.AT_MOST );
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec( 0, View.MeasureSpec.UNSPECIFIED );
		v.measure( widthMeasureSpec, heightMeasureSpec );
		return v.getMeasuredHeight();
	}
	/**
	 * Measures the same way as getHeightOfView but returns the width.
	 */
	public int getWidthOfView( View v ) {
		WindowManager wm = (WindowManager) v.getContext().getSystemService( Context.WINDOW_SERVICE );
		Display display = wm.getDefaultDisplay();
		int deviceWidth;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
			Point size = new Point();
			display.getSize(size);
			deviceWidth = size.x;
		}
		else{
			deviceWidth = display.getWidth();
		}

		// pass in whatever you need a width of /\ /\ /\ /\ /\ /\ /\ /\ /\ /\ /\ /\ /\ /\ /\ /\ /\
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec( deviceWidth, View.MeasureSpec.AT_MOST );
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec( 0, View.MeasureSpec.UNSPECIFIED );
		v.measure( widthMeasureSpec, heightMeasureSpec );
		return v.getMeasuredWidth();
	}
	/**
	 * Scales by densityDpi / 160, so 10 dp at 480 dpi gives 30 px.
	 */
	public float dpToPx(int dp) {
		return dp * ((float) getContext().getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);

	}

	/**
	 * Divides by the same factor, so 30 px at 480 dpi gives 10 dp.
	 */
	public float pxToDp(Context context, int px) {
		return px / ((float) getContext().getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);

	}


}
