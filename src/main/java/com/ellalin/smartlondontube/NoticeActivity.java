/*
 * Shows live Tube line status in an expandable list, with one group per line and a single child
 * row holding that line's details text. Each onResume starts a StatusParser, which fetches and
 * parses the status page off the UI thread. Its onPostExecute puts the parsed list into
 * mGroupItems and attaches a fresh NoticeAdapter, which reads that field on every call. onStop
 * cancels a running parser. The screen fades its controls in on create; on back, it slides the
 * included main layout in from the left and the top bar out to the right, then finishes with no
 * window transition.
 */
package com.ellalin.smartlondontube;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellalin.smartlondontube.common.App;
import com.ellalin.smartlondontube.common.Constants;
import com.ellalin.smartlondontube.common.LondonDBHelper;
import com.ellalin.smartlondontube.item.ServiceItem;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class NoticeActivity extends Activity {
	
	/**
	 * Made visible and slid in from the left in onBackPressed, so the screen appears to return to
	 * this layout as it exits.
	 */
	View mIncludeMain;
	RelativeLayout mLayoutTop;
	View mBackView;
	ImageView mBtnBack;
	ContentLoadingProgressBar mProgress;
	
	ExpandableListView mListView;
	View mLineList;

	NoticeAdapter mAdapter;
	
	StatusParser mStatusParser;
	/**
	 * Read by NoticeAdapter and the group click listener; each finished StatusParser replaces it
	 * outright instead of appending, so a reload does not duplicate lines.
	 */
	ArrayList<ServiceItem> mGroupItems;
	ArrayList<Integer> mClickList;
	
	/**
	 * Set by the first back press, so further presses during the exit animation neither restart it
	 * nor lead to a second finish.
	 */
	boolean mBackPressed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		
		initView();
		animateView();
		
		mGroupItems = new ArrayList<>();
		mClickList = new ArrayList<>();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		mProgress.setVisibility(View.VISIBLE);
		// A new task on every resume, because an AsyncTask can execute only once; returning to the
		// screen therefore fetches the statuses again.
		mStatusParser = new StatusParser();
		mStatusParser.execute();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// cancel(true) may interrupt the fetch, and a cancelled AsyncTask skips onPostExecute, so
		// no adapter is attached after the screen stops.
		if (mStatusParser != null && mStatusParser.isCancelled() == false)
			mStatusParser.cancel(true);
	}

	private void initView() {
		mIncludeMain = findViewById(R.id.notice_include);
		mLayoutTop = (RelativeLayout) findViewById(R.id.notice_layout_top);
		mBackView = findViewById(R.id.notice_view_back);
		mLineList = findViewById(R.id.notice_line_above_list);
		
		mListView = (ExpandableListView) findViewById(R.id.list_notice);
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// The listener runs before the list toggles the group: an expanded group is about
				// to collapse and gets the down arrow, and a collapsed one gets the up arrow.
				if (parent.isGroupExpanded(groupPosition) == true)
					((ImageView) v.findViewById(R.id.arrowImg)).setImageResource(R.drawable.down_arrow);
				else
					((ImageView) v.findViewById(R.id.arrowImg)).setImageResource(R.drawable.up_arrow);
				// groups without details are not expandable
				return mGroupItems.get(groupPosition).text.equals("");
			}
		});
		
		mProgress = (ContentLoadingProgressBar) findViewById(R.id.notice_progress);
		
		mBtnBack = (ImageView) findViewById(R.id.notice_btn_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void animateView() {
		// Fades the controls in over 100 ms; the progress bar is hidden during the fade and shown
		// again when it ends.
		AlphaAnimation alphaAni = new AlphaAnimation(0, 1);
		alphaAni.setDuration(100);
		alphaAni.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				mProgress.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mProgress.setVisibility(View.VISIBLE);
			}
		});
		
		mBtnBack.startAnimation(alphaAni);
		mBackView.startAnimation(alphaAni);
		mListView.startAnimation(alphaAni);
		mLineList.startAnimation(alphaAni);
	}

	@Override
	public void onBackPressed() {
		if (mBackPressed == false) {
			mBackPressed = true;
			
			AlphaAnimation alphaAni = new AlphaAnimation(1, 0);
			alphaAni.setDuration(300);
			alphaAni.setFillAfter(true);
			// Moves its view right by its own full width, ending off-screen; fill-after holds it
			// there until finish.
			TranslateAnimation transAniRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			transAniRight.setDuration(300);
			transAniRight.setFillAfter(true);
			// Starts the view one width to the left and brings it to its normal place. Its end
			// triggers finish, so the three 300 ms animations play together before the activity
			// closes.
			TranslateAnimation transAniLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			transAniLeft.setDuration(300);
			transAniLeft.setFillAfter(true);
			transAniLeft.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					mProgress.setVisibility(View.GONE);
					((App) getApplication()).mainActivity.appearTopBar();
					((App) getApplication()).mainActivity.clearLayoutTop(true);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					finish();
					// Empty transitions, so the slide just played is not followed by a default
					// window animation.
					overridePendingTransition(R.anim.nothing, R.anim.nothing);
				}
			});
			
			mIncludeMain.setVisibility(View.VISIBLE);
			mIncludeMain.startAnimation(transAniLeft);
			
			mLayoutTop.startAnimation(transAniRight);
			mBtnBack.startAnimation(transAniRight);

			mBackView.startAnimation(alphaAni);
			mListView.startAnimation(alphaAni);
			mLineList.startAnimation(alphaAni);
		}
	}
	
	private class StatusParser extends AsyncTask<Void, Void, Void> {
		// Filled off the UI thread and handed to the adapter in onPostExecute.
		ArrayList<ServiceItem> mItems = new ArrayList<>();

		@Override
		protected Void doInBackground(Void... params) {
			Document doc;
			
			try {
				// Blocking network call, which is allowed here because doInBackground runs off the
				// UI thread. On IOException the loop stops and mItems keeps whatever was already
				// added, possibly nothing, so the list shows empty rather than failing.
				doc = Jsoup.connect(Constants.SERVICE_STATUS_URL).get();
				
				Elements contents = doc.select("LineStatus");
				// Each LineStatus element gives one item: the name comes from the nested line
				// element, the status from the nested status element's description, and the
				// details HTML from the element's own StatusDetails attribute. jsoup returns an
				// empty string for a missing attribute.
				for (int i = 0; i < contents.size(); i++) {
					ServiceItem item = new ServiceItem();
					item.name = contents.get(i).select("line").attr("name");
					item.setStatus(contents.get(i).select("status").attr("description"));
					item.text = contents.get(i).attr("StatusDetails");
					
					mItems.add(item);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Runs on the UI thread and builds a new adapter over this load's items.
			mGroupItems = mItems;
			mAdapter = new NoticeAdapter();
			mListView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			
			mProgress.setVisibility(View.GONE);
		}
		
	}
	
	private class NoticeAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return mGroupItems.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Every line has exactly one child, its details text; groups with empty details are
			// kept from expanding by the click listener, not by reporting zero children.
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mGroupItems.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mGroupItems.get(groupPosition).text;
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Positions double as ids, so ids shift when a reload reorders the list, which is why
			// hasStableIds is false.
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

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View v = convertView;
			
			final ServiceItem item = mGroupItems.get(groupPosition);
			
			ViewHolder viewHolder;
			
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.item_notice, parent, false);

				viewHolder = new ViewHolder();
				viewHolder.lineName = (TextView) v.findViewById(R.id.item_notice_name);
				viewHolder.status = (TextView) v.findViewById(R.id.item_notice_status);
				viewHolder.arrowImg = (ImageView) v.findViewById(R.id.arrowImg);
				
				v.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) v.getTag();
			}
			
			// Maps the line name to a route id and then to a hex colour that is stored without the
			// leading #; a null colour leaves the text colour unchanged.
			String routeId = LondonDBHelper.getInstance(getApplicationContext()).getRouteId(item.name);
			String color = LondonDBHelper.getInstance(getApplicationContext()).getRouteColor(routeId);
			
			if (color != null)
				viewHolder.lineName.setTextColor(Color.parseColor("#" + color));
			
			viewHolder.lineName.setText(item.name);
			viewHolder.status.setText(item.getStatus());
			
			// The arrow marks lines with something to expand, so it is hidden only for the exact
			// status string "Good Service".
			if(item.getStatus().equals("Good Service"))
				viewHolder.arrowImg.setVisibility(View.GONE);
			else
				viewHolder.arrowImg.setVisibility(View.VISIBLE);
			
			return v;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			
			View v = convertView; 
			
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.item_notice_child, parent, false);
				holder.description = (TextView) v.findViewById(R.id.text_notice_child);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			holder.description.setText(mGroupItems.get(groupPosition).text);

			return v;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Child rows are display-only and take no selection.
			return false;
		}
		
		/**
		 * Shared by group and child rows: a group row fills lineName, status and arrowImg, and a
		 * child row fills only description.
		 */
		private class ViewHolder {
			public TextView lineName;
			public TextView status;
			public ImageView arrowImg;
			public TextView description;
		}

	}

}
