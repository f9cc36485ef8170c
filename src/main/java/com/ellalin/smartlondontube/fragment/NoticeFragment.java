/*
 * Shows live service status for the lines that stop at the current station as an expandable list.
 * onCreateView starts a Parser task that downloads the status feed with Jsoup and keeps the
 * matching lines in mGroupItems. Back on the main thread, the task installs a NoticeAdapter and
 * switches between the list and an empty message. Each group row shows a line name in its route
 * colour with its status, and its single child row shows the status details. onDestroy cancels the
 * task, so onPostExecute does not touch the views afterwards.
 */
package com.ellalin.smartlondontube.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellalin.smartlondontube.R;
import com.ellalin.smartlondontube.common.App;
import com.ellalin.smartlondontube.common.Constants;
import com.ellalin.smartlondontube.common.LondonDBHelper;
import com.ellalin.smartlondontube.item.RouteItem;
import com.ellalin.smartlondontube.item.ServiceItem;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class NoticeFragment extends Fragment {
    /**
     * Filled by Parser in the background and read by the adapter; the adapter is created only
     * after filling ends.
     */
    ArrayList<ServiceItem> mGroupItems;
    AsyncTask mTask;
    public View mView;
    private ExpandableListView mListView;
    ContentLoadingProgressBar mProgress;
    Context mContext;

    private TextView mTxtEmpty;

    NoticeAdapter mAdapter;

    /**
     * Creating the list here means the group click listener and the adapter never see null.
     */
    public NoticeFragment() {
        mGroupItems = new ArrayList<>();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_notice, container, false);
        mContext = getActivity().getApplicationContext();

        mProgress = (ContentLoadingProgressBar) mView.findViewById(R.id.fragment_notice_progress);
        mTxtEmpty = (TextView) mView.findViewById(R.id.text_empty);
        mListView = (ExpandableListView) mView.findViewById(R.id.notice_list);

        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            	// The arrow is flipped on every group click, before the expansion state changes:
            	// an expanded group gets the down arrow and a collapsed one the up arrow.
            	if(parent.isGroupExpanded(groupPosition)) ((ImageView)v.findViewById(R.id.arrowImg)).setImageResource(R.drawable.down_arrow);
            	else ((ImageView)v.findViewById(R.id.arrowImg)).setImageResource(R.drawable.up_arrow);
                // Returning true consumes the click, so lines with empty detail text never expand.
                if(mGroupItems.get(groupPosition).text.equals("")) return true;
                else return false;
            }
        });

        mTask = new Parser().execute();

        return mView;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Cancelling with true asks for the running thread to be interrupted; AsyncTask then calls
        // onCancelled instead of onPostExecute, so the views are not updated after destroy.
        if (mTask != null) mTask.cancel(true);
    }

    class Parser extends AsyncTask<Void, Void, Void> {
        @Override protected Void doInBackground(Void... params) {
            // Clearing first keeps a rerun from adding the same lines twice.
            mGroupItems.clear();

            Elements contents;
            try {
                Document doc = Jsoup.connect(Constants.SERVICE_STATUS_URL).get();
                // Each LineStatus element holds the line name in a child line element, the status
                // in a child status element's description, and the details in its own
                // StatusDetails attribute.
                contents = doc.select("LineStatus");
                for (int i = 0; i < contents.size(); i++) {
                    ServiceItem item = new ServiceItem();
                    item.name = contents.get(i).select("line").attr("name");
                    item.setStatus(contents.get(i).select("status").attr("description"));
                    item.text = contents.get(i).attr("StatusDetails");

                    // keep only the lines that serve the current station
                    for (int k = 0; k < App.sStation.getLineItem().size(); k++) {
                        // For each of the station's lines, a status is kept when its name equals
                        // the short name of a route whose id is that line; App.sStation must be
                        // set before this runs.
                        for (RouteItem tempItem : ((App) mContext).getRouteItemList()) {
                            if (tempItem.route_id.equals(App.sStation.getLineItem().get(k).getLine())) {
                                if (item.name.equals(tempItem.route_short_name)) mGroupItems.add(item);
                            }
                        }
                    }
                }
            } catch (IOException e) { e.printStackTrace(); }

            // After a failed download, which is only logged, the list stays empty and
            // onPostExecute shows the empty message.
            return null;
        }

        @Override protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A fresh adapter is set once filling is done, so the list reads the complete
            // mGroupItems.
            mAdapter = new NoticeAdapter();
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            // With no matching lines the empty text is shown and the list hidden; INVISIBLE keeps
            // the list's space in the layout.
            if (mAdapter.getGroupCount() == 0) {
                mTxtEmpty.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.INVISIBLE);
            } else {
                mTxtEmpty.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }

            // The progress bar is hidden in both cases, but it stays visible after a cancel
            // because onCancelled only calls super.
            mProgress.setVisibility(View.GONE);
        }

        @Override protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
        }
    }

    private class NoticeAdapter extends BaseExpandableListAdapter {

        @Override public int getGroupCount() {
            return mGroupItems.size();
        }

        @Override public int getChildrenCount(int groupPosition) {
            // Every line has exactly one child, which holds its status detail text.
            return 1;
        }

        @Override public Object getGroup(int groupPosition) {
            return mGroupItems.get(groupPosition);
        }

        @Override public Object getChild(int groupPosition, int childPosition) {
            return mGroupItems.get(groupPosition).text;
        }

        @Override public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override public boolean hasStableIds() {
            // Ids are plain positions, so they are not reported as stable.
            return false;
        }

        @Override public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View v = convertView;
            final ServiceItem item = mGroupItems.get(groupPosition);

            ViewHolder viewHolder;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.item_notice, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.lineName = (TextView) v.findViewById(R.id.item_notice_name);
                viewHolder.status = (TextView) v.findViewById(R.id.item_notice_status);
                viewHolder.arrowImg = (ImageView) v.findViewById(R.id.arrowImg);
                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) v.getTag();
            }

            // The colour is found in two steps, line name to route id and route id to colour; the
            // stored value has no leading #, so a value such as 0019A8 becomes #0019A8 for
            // Color.parseColor.
            String routeId = LondonDBHelper.getInstance(getActivity().getApplicationContext()).getRouteId(item.name);
            String color = LondonDBHelper.getInstance(getActivity().getApplicationContext()).getRouteColor(routeId);
            if (color != null) viewHolder.lineName.setTextColor(Color.parseColor("#" + color));

            viewHolder.lineName.setText(item.name);
            viewHolder.status.setText(item.getStatus());
            // Only the exact status Good Service hides the arrow; any other status shows it.
            if(item.getStatus().equals("Good Service")) viewHolder.arrowImg.setVisibility(View.GONE);
            else viewHolder.arrowImg.setVisibility(View.VISIBLE);
            
            return v;
        }

        @Override public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // A holder is built on every call but kept only when a new row is inflated; recycled
            // rows use the holder stored in their tag.
            NoticeAdapter.ViewHolder holder = new NoticeAdapter.ViewHolder();

            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.item_notice_child, parent, false);
                holder.description = (TextView) v.findViewById(R.id.text_notice_child);
                v.setTag(holder);
            } else {
                holder = (NoticeAdapter.ViewHolder) v.getTag();
            }

            holder.description.setText(mGroupItems.get(groupPosition).text);
            return v;
        }

        @Override public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows only show text and cannot be selected.
            return false;
        }

        /**
         * One holder type serves both row kinds. Group rows use lineName, status and arrowImg, and
         * child rows use description.
         */
        private class ViewHolder {
            public TextView lineName;
            public TextView status;
            public TextView description;
            public ImageView arrowImg;
        }
    }
}
