/*
 * Shows the saved favourite trips as a list the user can reorder by dragging a handle, delete
 * while in delete mode, or tap to open trip selection. Trips are read once from WritableDbHelper
 * into mFavoriteTripItemArray. The adapter gets a parallel list of pairs whose first value is each
 * trip's load-time index, used as a stable row id. Drag moves are applied to the trip list in
 * onItemDragEnded, and the reordered list is written back in onDestroy only when a move happened.
 * Row text, delete and click handling all index mFavoriteTripItemArray, so it must stay in the
 * same order as the adapter's pair list.
 */
package com.ellalin.smartlondontube.fragment;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellalin.smartlondontube.FavoriteActivity;
import com.ellalin.smartlondontube.R;
import com.ellalin.smartlondontube.TripSelectActivity;
import com.ellalin.smartlondontube.common.App;
import com.ellalin.smartlondontube.common.Constants;
import com.ellalin.smartlondontube.common.DbHelper;
import com.ellalin.smartlondontube.common.WritableDbHelper;
import com.ellalin.smartlondontube.item.FavoriteTripItem;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;

public class FavoriteTripFragment extends Fragment {
    View                         mView;
    DragListView                 mDragListView;
    DragListAdapter              mDragListAdapter;

    ArrayList<Pair<Long,String>> mDragItemArray;
    ArrayList<FavoriteTripItem>  mFavoriteTripItemArray;

    /**
     * Read once when the view is created and passed to both station lookups when a row is clicked.
     */
    boolean mDayMode;
    /**
     * Set by any completed drag move; it decides whether onDestroy rewrites the stored order.
     */
    boolean mItemPositionChanged;
    boolean mDeleteMode;
    /**
     * Set on the first row click; while it is true, further row taps do nothing.
     */
    boolean mClicked;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_favorite_station, container, false);
        mDayMode = ((App)getActivity().getApplication()).isDayMode();

        initListView();

        return mView;
    }

    @Override public void onDestroy() {
        // Saving only here means the new order is stored when the fragment is destroyed, not after
        // each drag; replaceAllFavoriteTrips receives the list in its current order.
        if (mItemPositionChanged) {
            WritableDbHelper.getInstance(getActivity()).replaceAllFavoriteTrips(mFavoriteTripItemArray);
        }
        super.onDestroy();
    }

    void initListView() {
        /**
         * 데이터 초기화
         */
        mFavoriteTripItemArray = new ArrayList<>(); mFavoriteTripItemArray.clear();
        // The returned list fixes the starting row order; true is also the flag that
        // deleteFavorite passes to deleteTrip.
        mFavoriteTripItemArray = WritableDbHelper.getInstance(getActivity()).getTripList(true);

        /**
         * 리스트 뷰 초기화
         */
        mDragListView = (DragListView)mView.findViewById(R.id.fragment_favorite_drag_list);
        mDragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
        mDragListView.setDragListListener(new DragListView.DragListListener() {
            @Override public void onItemDragStarted(int position) { }
            @Override public void onItemDragging(int itemPosition, float x, float y) { }
            @Override public void onItemDragEnded(int fromPosition, int toPosition) {
                if (fromPosition != toPosition) {
                    // Both positions must lie inside the trip list; otherwise the move is skipped
                    // and the list keeps its old order.
                    if(mFavoriteTripItemArray != null && mFavoriteTripItemArray.size() > fromPosition && mFavoriteTripItemArray.size() > toPosition) {
                        mItemPositionChanged = true;

                        // Removing and then inserting shifts the items in between: with [A, B, C],
                        // moving 0 to 2 gives [B, C] and then [B, C, A].
                        mFavoriteTripItemArray.add(toPosition, mFavoriteTripItemArray.remove(fromPosition));
                        // Rows bound during the drag read the list before this move.
                        mDragListAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        mDragItemArray = new ArrayList<>();
        // Ids are load-time indexes, so three trips get ids 0, 1 and 2; each id stays with its
        // pair, and getPositionForItemId looks the id up in the adapter's list to find the row's
        // current position.
        for (long i=0; i<mFavoriteTripItemArray.size(); i++) {
            mDragItemArray.add(new Pair<>(i, mFavoriteTripItemArray.get((int)i).getFromName()));
        }

        mDragListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Passing false means a drag starts from touching the move image given as the grab handle,
        // not from a long press.
        mDragListAdapter = new DragListAdapter(mDragItemArray, R.layout.item_favorite_trip, R.id.item_favorite_trip_img_move, false);
        mDragListView.setAdapter(mDragListAdapter, true);
        mDragListView.setCanDragHorizontally(false);
    }

    /**
     * Rebinding every row applies the new mode to the delete and move images.
     */
    public void setDeleteMode(boolean deleteMode) { mDeleteMode = deleteMode; mDragListAdapter.notifyDataSetChanged(); }
    /**
     * The database row is deleted by the trip's from and to station ids before the trip is removed
     * from both lists, so position must point at the same trip in mFavoriteTripItemArray and in
     * the adapter.
     */
    public void deleteFavorite(int position) {
        WritableDbHelper.getInstance(getActivity()).deleteTrip(true, mFavoriteTripItemArray.get(position).getFromId(), mFavoriteTripItemArray.get(position).getToId());

        mFavoriteTripItemArray.remove(position);
        mDragListAdapter.removeItem(position);
        mDragListAdapter.notifyDataSetChanged();
    }

    public class DragListAdapter extends DragItemAdapter<Pair<Long, String>, DragListAdapter.ViewHolder> {
        private int mLayoutId;
        private int mGrabHandleId;

        public DragListAdapter(ArrayList<Pair<Long, String>> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
            super(dragOnLongPress);
            mLayoutId       = layoutId;
            mGrabHandleId   = grabHandleId;
            // Stable ids come from getItemId, which returns each pair's first value.
            setHasStableIds(true);
            setItemList(list);
        }

        @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
            return new ViewHolder(view);
        }

        @Override public void onBindViewHolder(final ViewHolder holder, final int position) {
            super.onBindViewHolder(holder, position);
            // Text is taken from the trip list by bound position, not from the pair list, whose
            // second value holds only the from name.
            holder.txtDeparture.setText(mFavoriteTripItemArray.get(position).getFromName());
            holder.txtArrival.setText(mFavoriteTripItemArray.get(position).getToName());

            // Delete mode swaps the grab handle for the delete button; INVISIBLE keeps both in the
            // layout, so the row size does not change.
            if (mDeleteMode) {
                holder.btnDelete.setVisibility(View.VISIBLE);
                holder.imgMove.setVisibility(View.INVISIBLE);
            } else {
                holder.btnDelete.setVisibility(View.INVISIBLE);
                holder.imgMove.setVisibility(View.VISIBLE);
            }

            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                // The position captured at bind time is passed on; drag ends and deleteFavorite
                // call notifyDataSetChanged, which rebinds the rows so the captured positions are
                // refreshed.
                @Override public void onClick(View v) { ((FavoriteActivity) getActivity()).showDialogLayout(false, position); }
            });
        }

        @Override public long getItemId(int position) { return mItemList.get(position).first; }

        public class ViewHolder extends DragItemAdapter<Pair<Long, String>, ViewHolder>.ViewHolder {
            TextView txtDeparture;
            TextView txtArrival;
            ImageView imgMove;
            ImageView btnDelete;

            public ViewHolder(View itemView) {
                super(itemView, mGrabHandleId);

                txtDeparture    = (TextView) itemView.findViewById(R.id.item_favorite_trip_txt_departure);
                txtArrival      = (TextView) itemView.findViewById(R.id.item_favorite_trip_txt_arrival);
                imgMove         = (ImageView)itemView.findViewById(R.id.item_favorite_trip_img_move);
                btnDelete       = (ImageView)itemView.findViewById(R.id.item_favorite_trip_btn_del);
            }

            @Override public void onItemClicked(View view) {
                if (!mClicked) {
                    mClicked = true;
                    ((App) getActivity().getApplication()).mainActivity.clearLayoutTop(false);

                    // The trip's current index is found from this holder's id; each station id is
                    // turned into a map coordinate, and that coordinate back into a station, both
                    // for the current day mode.
                    Point crdFrom = DbHelper.getInstance(getActivity()).getCrdByStationId(mFavoriteTripItemArray.get(getPositionForItemId(getItemId())).getFromId(), mDayMode);
                    Point crdTo = DbHelper.getInstance(getActivity()).getCrdByStationId(mFavoriteTripItemArray.get(getPositionForItemId(getItemId())).getToId(), mDayMode);

                    // The chosen stations are stored in static App fields rather than in the
                    // intent; only the time and the mode travel as extras.
                    App.sStationFrom = DbHelper.getInstance(getActivity()).getStationByCrd(crdFrom, mDayMode);
                    App.sStationTo = DbHelper.getInstance(getActivity()).getStationByCrd(crdTo, mDayMode);

                    Intent i = new Intent(getActivity(), TripSelectActivity.class);
                    i.putExtra(Constants.EXTRA_TRIP_TIME, mFavoriteTripItemArray.get(getPositionForItemId(getItemId())).getTime());
                    i.putExtra(Constants.EXTRA_TRIP_MODE, mFavoriteTripItemArray.get(getPositionForItemId(getItemId())).getMode());

                    ((FavoriteActivity) getActivity()).startActivityToTrip(i);
                }
            }

            /**
             * Returning true consumes long presses, so they trigger no other handling.
             */
            @Override public boolean onItemLongClicked(View view) { return true; }
        }
    }
}
