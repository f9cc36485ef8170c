/*
 * Shows the favorite stations in a reorderable list, each row with a name and a badge per line,
 * and lets the user delete or open one. onCreateView maps each route_id to its RouteItem, then
 * initListView fills mFavoriteItemArray and builds the adapter's (id, name) pairs from it; both
 * lists must stay index-aligned, since a row takes its name from one and its badges from the
 * other. Drags change only memory and set a flag, so onDestroy rewrites the whole table once,
 * while deletions are written at once. Tapping a row stores the station in App.sStation and closes
 * the activity.
 */
package com.ellalin.smartlondontube.fragment;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellalin.smartlondontube.FavoriteActivity;
import com.ellalin.smartlondontube.R;
import com.ellalin.smartlondontube.common.App;
import com.ellalin.smartlondontube.common.DbHelper;
import com.ellalin.smartlondontube.common.Debug;
import com.ellalin.smartlondontube.common.WritableDbHelper;
import com.ellalin.smartlondontube.item.FavoriteItem;
import com.ellalin.smartlondontube.item.RouteItem;
import com.ellalin.smartlondontube.widget.LondonLineTextView;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 즐겨찾기 노선/역 중 역에 해당하는 fragment
 */

public class FavoriteStationFragment extends Fragment {
    View mView;
    ArrayList<FavoriteItem> mFavoriteItemArray;
    DragListView mDragListView;
    DragListAdapter mDragListAdapter;

    /**
     * One (id, name) pair per favorite, with ids 0 to n-1 assigned in load order; handed to the
     * adapter when it is built.
     */
    ArrayList<Pair<Long, String>> mDragItemArray;
    /**
     * Maps route_id to RouteItem; a route_id appearing twice keeps the later item, and a line with
     * no entry gives its badge a null route.
     */
    HashMap<String,RouteItem> mColorItemList;
    boolean mClicked;
    boolean mDayMode;
    /**
     * When true every row shows its delete button instead of the move image; changed only through
     * setDeleteMode.
     */
    boolean mDeleteMode;
    /**
     * Set by the first real reorder and never cleared, so one drag is enough for onDestroy to
     * rewrite the table.
     */
    boolean mItemPositionChanged;

    @Override
    public void onDestroy() {
        // Deletions were already written by deleteFavorite, so this rewrite only has to persist
        // the new order, and an unchanged order writes nothing.
        if (mItemPositionChanged) {
            WritableDbHelper.getInstance(getActivity()).replaceAllFavoriteStationsTbl(mFavoriteItemArray);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_favorite_station, container, false);
        mDayMode = ((App)getActivity().getApplication()).isDayMode();
        mColorItemList = new HashMap<>();
        ArrayList<RouteItem> routeItem = ((App)getActivity().getApplication()).getRouteItemList();

        for (RouteItem item : routeItem){
            mColorItemList.put(item.route_id, item);
        }
        initListView();
        return mView;
    }

    /**
     * 즐겨찾기 역에 해당하는 Item들을 List에 담아서 순서를 변경 가능한 형태로 View에 나타낸다.
     */
    void initListView() {
        mFavoriteItemArray = new ArrayList<>();
        mFavoriteItemArray.clear();
        mFavoriteItemArray = WritableDbHelper.getInstance(getActivity()).getFavoriteStationList();

        mDragListView = (DragListView) mView.findViewById(R.id.fragment_favorite_drag_list);

        mDragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
        mDragListView.setDragListListener(new DragListView.DragListListener() {
            @Override
            public void onItemDragStarted(int position) {

            }

            @Override
            public void onItemDragging(int itemPosition, float x, float y) { }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // Ignores drops in place and positions outside the backing list, so
                // mItemPositionChanged marks only real moves.
                if (fromPosition != toPosition && mFavoriteItemArray != null && mFavoriteItemArray.size() > fromPosition && mFavoriteItemArray.size() > toPosition){
                    mItemPositionChanged = true;
                    // Moves the same entry in the backing list to keep it aligned with the rows;
                    // for [A, B, C] dragged from 0 to 2, remove gives [B, C] and add at 2 gives
                    // [B, C, A].
                    mFavoriteItemArray.add(toPosition, mFavoriteItemArray.remove(fromPosition));
                    // Rows bound during the drag took their badges from the list before this move.
                    mDragListAdapter.notifyDataSetChanged();
                }
            }
        });

        mDragItemArray = new ArrayList<>();
        for (long i = 0 ; i < mFavoriteItemArray.size() ; i++){
            // The pair's first value becomes the stable item id, so it keeps naming the same
            // favorite after drags reorder the rows.
            mDragItemArray.add(new Pair<>(i, mFavoriteItemArray.get((int) i).getName()));
        }

        mDragListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The grab handle is the move image and false turns off long-press dragging, so a drag
        // starts only from that image.
        mDragListAdapter = new DragListAdapter(mDragItemArray, R.layout.item_favorite, R.id.item_favorite_station_img_move, false);
        mDragListView.setAdapter(mDragListAdapter, true);
        mDragListView.setCanDragHorizontally(false);
    }

    /**
     * 편집 버튼을 눌렀을 경우 삭제 버튼을 나타나게 한다.
     * @param deleteMode 삭제 모드 여부
     */
    public void setDeleteMode(boolean deleteMode) {
        mDeleteMode = deleteMode;
        // Rebinds every row so each picks the delete button or the move image from the new mode.
        mDragListAdapter.notifyDataSetChanged();
    }

    /**
     * 즐겨찾기 역 삭제
     * @param position 삭제할 역에 해당하는 index
     */
    public void deleteFavorite(int position) {
        // The station ID is read before the entry is removed; the same position then leaves both
        // the backing list and the adapter so the two stay aligned, and the rebind refreshes the
        // positions held by the delete buttons.
        WritableDbHelper.getInstance(getActivity()).deleteFavoriteStation(mFavoriteItemArray.get(position).getStationID());
        mFavoriteItemArray.remove(position);
        mDragListAdapter.removeItem(position);
        mDragListAdapter.notifyDataSetChanged();
    }

    public class DragListAdapter extends DragItemAdapter<Pair<Long, String>, DragListAdapter.ViewHolder> {
        private int mLayoutId;
        private int mGrabHandleId;

        public DragListAdapter(ArrayList<Pair<Long, String>> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
            super(dragOnLongPress);
            mLayoutId = layoutId;
            mGrabHandleId = grabHandleId;
            setHasStableIds(true);
            setItemList(list);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            super.onBindViewHolder(holder, position);
            // The name comes from the adapter's list but the badges below come from
            // mFavoriteItemArray at the same position, which is why every reorder and delete must
            // change both lists alike.
            String name = mItemList.get(position).second;
            holder.txtName.setText(name);
            holder.itemView.setTag(name);
            // A recycled holder still carries the badges of its previous row; clearing first keeps
            // them from piling up.
            holder.layoutLine.removeAllViews();

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.line_txt_big_WH), (int) getResources().getDimension(R.dimen.line_txt_big_WH));
            // A fixed 5-pixel left gap between badges, not scaled by screen density.
            params.setMargins(5, 0, 0, 0);

            for (int i = 0; i < mFavoriteItemArray.get(position).getLines().size(); i++) {
                Debug.HooLog(this.getClass(), "mFavoriteItemArray.get(position).getLines().get(i)", mFavoriteItemArray.get(position).getLines().get(i));

                RouteItem routeItem = mColorItemList.get(mFavoriteItemArray.get(position).getLines().get(i));
                LondonLineTextView textView = new LondonLineTextView(getActivity(), routeItem, false);
                holder.layoutLine.addView(textView, params);
            }

            if (mDeleteMode) {
                holder.btnDelete.setVisibility(View.VISIBLE);
                holder.imgMove.setVisibility(View.GONE);
            }
            else {
                holder.imgMove.setVisibility(View.VISIBLE);
                holder.btnDelete.setVisibility(View.GONE);
            }

            // The listener keeps the position from bind time; a later rebind after a delete or
            // mode change replaces it with the current one.
            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FavoriteActivity)getActivity()).showDialogLayout(true, position);
                }
            });
        }

        @Override
        public long getItemId(int position) {
            // The id is the pair's first value, fixed at load, not the row's current position.
            return mItemList.get(position).first;
        }

        public class ViewHolder extends DragItemAdapter<Pair<Long, String>, ViewHolder>.ViewHolder {
            TextView txtName;
            LinearLayout layoutLine;
            ImageView btnDelete, imgMove;

            public ViewHolder(final View itemView) {
                super(itemView, mGrabHandleId);
                txtName = (TextView) itemView.findViewById(R.id.item_favorite_station_name);
                layoutLine = (LinearLayout) itemView.findViewById(R.id.item_favorite_station_layout_line);
                btnDelete = (ImageView) itemView.findViewById(R.id.item_favorite_station_btn_del);
                imgMove = (ImageView) itemView.findViewById(R.id.item_favorite_station_img_move);
            }

            @Override
            public void onItemClicked(View view) {
                // mClicked keeps a second tap from acting while the screen closes; it is cleared
                // when no station is found, so another row can still be tapped.
                if (!mClicked) {
                    mClicked = true;

                    // getPositionForItemId turns this holder's stable id into its current row
                    // index, which also indexes the backing list; the station is then found
                    // through its coordinates for the current day mode.
                    Point crd = DbHelper.getInstance(getActivity().getApplicationContext()).getCrdByStationId(mFavoriteItemArray.get(getPositionForItemId(getItemId())).getStationID(),mDayMode);
                    App.sStation = DbHelper.getInstance(getActivity().getApplicationContext()).getStationByCrd(crd,mDayMode);

                    if (App.sStation != null) {
                        ((App)getActivity().getApplication()).mainActivity.clearLayoutTop(false);
                        // The caller gets RESULT_OK with no result data; the chosen station is
                        // reached through App.sStation.
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.nothing, R.anim.nothing);
                    }
                    else mClicked = false;
                }
            }

            @Override
            public boolean onItemLongClicked(View view) {
                return true;
            }
        }
    }
}
