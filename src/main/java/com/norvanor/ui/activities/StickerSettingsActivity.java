/*
 * Shows the user's sticker packs as a vertical list where each pack can be hidden or shown and
 * reordered by dragging. A monitor started in onResume and stopped in onPause reads the packs from
 * the data model, sorts a copy and swaps it into stickerPacks, which the adapter reads for every
 * row. Ticking a row's checkbox sends a one-item list change with the pack's hidden flag.
 * Releasing a drag sends a displayOrder value for every pack in its new list order. Any local
 * reordering of stickerPacks is overwritten when the monitor next replaces the list.
 */
package com.norvanor.ui.activities;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.log.Logger;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.StickerPack;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.ui.adapters.SelectableItemBinder;
import com.norvanor.ui.adapters.SelectableRecyclerAdapter;
import com.norvanor.ui.adapters.AdapterViewHolder;
import com.norvanor.util.UiUtils;
import com.norvanor.util.UrlFetcher;
import com.norvanor.util.image.ImageCache;
import com.norvanor.util.image.ImageFetcher;
import com.norvanor.util.image.ImageWorker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerSettingsActivity extends BaliWatchedActivity {

    /**
     * Built in onCreate. evaluate calls notifyDataSetChanged on it, so the monitor must not run
     * before onCreate has set it; starting the monitor in onResume keeps that order.
     */
    private StickerListAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Backing list for the adapter and for drag swaps. It starts empty, so no rows show until the
     * first evaluation replaces it with a sorted copy.
     */
    private List<StickerPack> stickerPacks = new ArrayList<>();

    private ObservableMonitor dataRefresher = new ObservableMonitor((byte) 0) {
        @Override
        public void evaluate() throws ObservableException {
            ObservableList<StickerPack> packs = Alaskaki.getDataModel().getShareStatuses();
            // While the packs are still pending, the previous list and rows are left as they are.
            if (!packs.isPending()) {
                // Sorts a copy rather than the list returned by get(), so the model's own list
                // keeps its order.
                List<StickerPack> stickerPackList = new ArrayList<>(packs.get());
                Collections.sort(stickerPackList, new Comparator<StickerPack>() {
                    @Override
                    public int compare(StickerPack lhs, StickerPack rhs) {
                        // Sorts in descending order, so a higher sortOrder comes first. For
                        // example, lhs 5 and rhs 3 give signum(3 - 5) = -1, which places the pack
                        // with 5 before the one with 3. Ties fall to secondaryOrder and then to
                        // the id, both also descending.
                        int result = UiUtils.signum(rhs.sortOrder - lhs.sortOrder);
                        if (0 == result) {
                            result = UiUtils.signum(rhs.secondaryOrder - lhs.secondaryOrder);
                            if (0 == result) {
                                result = rhs.id.compareTo(lhs.id);
                            }
                        }
                        return result;
                    }
                });

                // Replaces the reference instead of editing in place, then redraws every row.
                stickerPacks = stickerPackList;
                adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Loads pack icons for the rows. It is set up in onCreate before any row can bind.
     */
    private ImageWorker imageLoader;

    /**
     * Adapter over stickerPacks. Positions index straight into that list, so any change to the
     * list needs a matching notify call to keep the rows and counts in step.
     */
    private final class StickerListAdapter extends SelectableRecyclerAdapter<StickerPack> {

        public StickerListAdapter(Context context, RecyclerView recyclerView) {
            super(context, recyclerView);
        }

        @Override
        public StickerPack getItem(int position) {
            return stickerPacks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the hash of the pack id, so a pack keeps the same item id when the list is
            // re-sorted or rows are swapped.
            return getItem(position).id.hashCode();
        }

        @Override
        public int getItemCount() {
            return stickerPacks.size();
        }

        @Override
        public ItemBinder<StickerPack> createItemHolder(ViewGroup parent, int viewType) {
            return new StickerViewHolder();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * One row. It keeps the views found in createView and the position it was last bound at,
         * and it is the checkbox listener for its own row.
         */
        private final class StickerViewHolder implements SelectableItemBinder, CompoundButton.OnCheckedChangeListener {

            private View itemView;
            private ImageView icon;
            private TextView description;
            private CheckBox visibleButton;
            private ImageView dragHandle;

            /**
             * Set on every bind. A drag swap can move the row without rebinding it.
             */
            private int position;

            @Override
            public void bind(Object item, int position) throws ObservableException {
                StickerPack sticker = (StickerPack) item;
                this.position = position;
                Uri iconUri = Uri.parse(sticker.iconUrl);
                imageLoader.loadImageNoPlaceholder(iconUri.toString(), icon);
                // Hidden packs keep their icon but draw it at 30% opacity; visible packs draw it
                // at full opacity.
                icon.setAlpha(sticker.hidden ? 0.3f : 1.0f);

                description.setText(sticker.name);
                // The listener is removed while the checkbox is set from the model. Binding,
                // including rebinding a recycled row, then cannot fire onCheckedChanged and send a
                // request. The listener is put back afterwards.
                visibleButton.setOnCheckedChangeListener(null);
                visibleButton.setChecked(!sticker.hidden);
                visibleButton.setOnCheckedChangeListener(this);
            }

            @Override
            public View createView(LayoutInflater inflater, ViewGroup parent) {
                View v = inflater.inflate(R.layout.list_item_sticker_settings, parent, false);

                icon = (ImageView) v.findViewById(R.id.stickerpack_icon);
                description = (TextView) v.findViewById(R.id.stickerpack_description);
                visibleButton = (CheckBox) v.findViewById(R.id.stickerpack_visible_button);
                dragHandle = (ImageView) v.findViewById(R.id.drag_handle);

                // Any touch on the handle starts a drag, because long-press dragging is turned off
                // in the touch helper callback.
                dragHandle.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // Looks the holder up from itemView when the touch happens. itemView is
                        // assigned below, before the view is returned, so it is set by the time a
                        // touch can arrive.
                        RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(itemView);
                        itemTouchHelper.startDrag(viewHolder);

                        // Returning false leaves the touch unconsumed.
                        return false;
                    }
                });

                itemView = v;

                return v;
            }

            @Override
            public void recycle() {
                // Cancels any icon load still pending for this row's image view before the row is
                // reused.
                ImageWorker.cancelWork(icon);
            }

            @Override
            public void setSelected(boolean value) {
                // Selection is shown as the view's pressed state.
                itemView.setPressed(value);
            }

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Uses the row's current adapter position, which follows the pack after a drag.
                int currentPosition = recyclerView.getChildViewHolder(itemView).getAdapterPosition();
                // NO_POSITION means the row has no adapter position at the moment, for example
                // while the list is being redrawn after notifyDataSetChanged. The toggle is then
                // dropped.
                if (currentPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                StickerPack sticker = getItem(currentPosition);
                // Checked means visible, so a request is sent only when the box disagrees with the
                // model. For example, ticking a hidden pack (hidden true, isChecked true) sends
                // hidden false. The local pack object is not changed here.
                if (sticker.hidden == isChecked) {
                    try {
                        JSONObject objectList = new JSONObject();
                        objectList.put("id", sticker.id).put("hidden", !isChecked);

                        // The change goes out as a one-element list holding the id and the new
                        // hidden flag, under the stickerPack list name.
                        Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.requestListChange(
                                Collections.singletonList(objectList), "stickerPack"));
                    } catch (JSONException e) {
                        Logger.error("Sticker Settings unable to change hidden state", new Object[0]);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setupToolbarWithTitle(toolbar, getResources().getString(R.string.sticker_settings));
        RecyclerView stickersView = (RecyclerView) findViewById(R.id.stickerpack_list);

        UrlFetcher dataFetcher = new UrlFetcher(this, this, true, 604800,
                UrlFetcher.Priority.MEDIUM);
        ImageCache.Config cacheParams = new ImageCache.Config();
        cacheParams.setMemCacheSizePercent(0.125f);
        final int iconSize = getResources().getDimensionPixelSize(R.dimen.avatar_size_list);
        imageLoader = new ImageFetcher(this, iconSize, iconSize);
        imageLoader.setDataFetcher(dataFetcher);
        imageLoader.loadPlaceholderResource(R.drawable.sticker_placeholder_thumbnail);
        imageLoader.memoryCacheEnabled = false;
        imageLoader.fadeIn = false;
        imageLoader.setCacheParams(cacheParams);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        stickersView.setLayoutManager(layoutManager);
        adapter = new StickerListAdapter(this, stickersView);
        stickersView.setAdapter(adapter);

        // Only vertical drags are allowed. The swipe directions are 0, so rows cannot be swiped
        // away and onSwiped has nothing to do.
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                int fromPosition = source.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                Logger.debug("Sticker move " + fromPosition + " to " + toPosition);
                // Each call swaps exactly the two positions it is given and tells the adapter
                // about the move. The new order reaches the model only in clearView.
                Collections.swap(stickerPacks, fromPosition, toPosition);
                adapter.notifyItemMoved(fromPosition, toPosition);
                // Returning true accepts the move, so the helper keeps tracking the row at its new
                // position.
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // Drags start only from the handle's touch listener.
                return false;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // Any non-idle state, which here means a drag, marks the holder selected. Clearing
                // the selection is left to clearView.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof AdapterViewHolder) {
                    ((AdapterViewHolder) viewHolder).setSelected(true);
                }

                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Runs once the dragged row is released. It clears the highlight and then saves
                // the whole order.
                if (viewHolder instanceof AdapterViewHolder) {
                    ((AdapterViewHolder) viewHolder).setSelected(false);
                }

                try {
                    final int spOrderTotal = stickerPacks.size();
                    List<JSONObject> spOrderModified = new ArrayList<>(spOrderTotal);
                    int spOrderPosition = 0;
                    for (StickerPack sp : stickerPacks) {
                        final JSONObject dst = new JSONObject();
                        // Values count down from the list size, so the top row gets the largest
                        // one. With 3 packs, rows 0, 1 and 2 get "3", "2" and "1". Every pack is
                        // sent, not only the moved one, and each value is sent as a string.
                        dst.put("id", sp.id).put("displayOrder", String.valueOf(spOrderTotal - spOrderPosition));
                        spOrderModified.add(dst);
                        spOrderPosition++;
                    }

                    Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel
                            .requestListChange(spOrderModified, "stickerPack"));
                } catch (JSONException e) {
                    Logger.error("Sticker Settings unable to change hidden state", new Object[0]);
                }
                // The JSON error is caught above, so the helper's own view reset still runs after
                // a failed request build.
                super.clearView(recyclerView, viewHolder);
            }

        });

        // Attach the touch helper to the sticker list, detaching it from any previous list
        itemTouchHelper.attachToRecyclerView(stickersView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with stop in onPause, so list refreshes are driven only while the activity is
        // resumed.
        dataRefresher.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        dataRefresher.stop();
    }
}
