/*
 * Shows a scrolling list of web sticker packs for a collection or a category and opens a pack's
 * details on click. onCreate reads the arguments, injects dependencies and gives the presenter a
 * weak reference to the fragment. onCreateView builds the list and starts the first search. The
 * presenter then feeds states back through onLoaded, which toggles the error, retry and loading
 * views and appends new packs to the adapter. The adapter asks for more when its last row is read,
 * and PackStateTask marks packs animated from the data model's share statuses.
 */
package com.norvanor.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvanor.R;
import com.norvanor.adapters.trackers.StickerPackTracker;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.StickerPack;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.store.dataobjects.WebStickerPack;
import com.norvanor.ui.activities.StickerDetailsActivity;
import com.norvanor.ui.flux.State;
import com.norvanor.ui.presenter.StickerPackPresenter;
import com.norvanor.ui.state.StickerPackState;
import com.norvanor.ui.viewholders.StickerPackViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Clicks from pack rows come back through onStickerClick, because the fragment passes itself to
 * the adapter as the listener.
 */
public final class StickerPackListFragment
extends PresenterFragment
implements StickerPackViewHolder.OnStickerClickListener {
    StickerPackTracker tracker;
    /**
     * Presenter set by injection in onCreate, which also gives it a weak reference to this
     * fragment; onDestroy clears that reference.
     */
    StickerPackPresenter loader;
    BbmdsModel dataManager;
    private RecyclerView gridView;
    private LinearLayout serverUnavailableContainer;
    private FrameLayout loadingContainer;
    private Button retryButton;
    private PackListAdapter adapter;
    private TextView retryMessageView;
    /**
     * Each factory method sets only one of collectionId and categorySlug, so the other stays null.
     * Both are passed to every search.
     */
    String collectionId;
    String categorySlug;
    /**
     * Read from the arguments with a false default. When true, a successful details result
     * carrying a purchased pack id finishes the host activity.
     */
    private boolean updateAfterPurchase;
    /**
     * Created in the first onCreateView, started each time onLoaded appends packs, and stopped in
     * onDestroy if still running.
     */
    private PackStateTask stateTask;
    /**
     * Latest pack list from the presenter state. It starts empty, so the first onLoaded counts
     * every pack as new.
     */
    private List<WebStickerPack> packs = new ArrayList<WebStickerPack>();

    /**
     * Called with each new state.
     */
    @Override
    public final void onLoaded(State state) {
        // The state is cast to StickerPackState. Each visibility below is set only when it differs
        // from the current one.
        StickerPackState packState = (StickerPackState)state;
        // The error panel appears only for an Error status with no packs at all; once packs are
        // loaded, an error leaves the list visible.
        int errorVisibility = packState.loadStatus == StickerPackState.LoadStatus.Error && packState.packs.isEmpty() ? View.VISIBLE : View.GONE;
        if (this.serverUnavailableContainer.getVisibility() != errorVisibility) {
            this.serverUnavailableContainer.setVisibility(errorVisibility);
        }
        if (this.serverUnavailableContainer.getVisibility() == View.VISIBLE) {
            // The retry message and button show for page 0, 1 or 2 and hide from page 3 on, while
            // the grid stays hidden as long as the error panel is up.
            int retryVisibility = packState.page < 3 ? View.VISIBLE : View.GONE;
            if (this.retryMessageView.getVisibility() != retryVisibility) {
                this.retryMessageView.setVisibility(retryVisibility);
                this.retryButton.setVisibility(retryVisibility);
            }
            this.setGridVisibility(View.GONE);
        } else {
            this.setGridVisibility(View.VISIBLE);
        }
        int loadingVisibility = packState.loadStatus == StickerPackState.LoadStatus.Loading ? View.VISIBLE : View.GONE;
        if (this.loadingContainer.getVisibility() != loadingVisibility) {
            this.loadingContainer.setVisibility(loadingVisibility);
        }
        // Rows are only ever inserted. With 20 packs before and 35 now,
        // notifyItemRangeInserted(20, 15) announces rows 20 to 34. An equal or smaller list
        // replaces packs but leaves the adapter's list and rows as they were.
        int oldSize = this.packs.size();
        this.packs = packState.packs;
        int newSize = this.packs.size();
        if (oldSize < newSize) {
            this.adapter.packs = this.packs;
            this.adapter.notifyItemRangeInserted(oldSize, newSize - oldSize);
            // Every growth starts the state monitor again, so newly added packs get their animated
            // flag.
            this.stateTask.start();
        }
    }

    /**
     * Builds a collection instance whose arguments carry the collection id and whether a purchase
     * should close the host activity.
     */
    public static StickerPackListFragment newCollectionInstance(String collectionId, boolean updateAfterPurchase) {
        Bundle bundle = new Bundle(1);
        bundle.putString("collectionId", collectionId);
        bundle.putBoolean("updateAfterPurchase", updateAfterPurchase);
        StickerPackListFragment stickerPackListFragment = new StickerPackListFragment();
        stickerPackListFragment.setArguments(bundle);
        return stickerPackListFragment;
    }

    /**
     * Builds a category instance. No collectionId is set, so onStickerClick tracks nothing and
     * updateAfterPurchase reads as false.
     */
    public static StickerPackListFragment newCategoryInstance(String categorySlug) {
        Bundle bundle = new Bundle(1);
        bundle.putString("category_slug", categorySlug);
        StickerPackListFragment stickerPackListFragment = new StickerPackListFragment();
        stickerPackListFragment.setArguments(bundle);
        return stickerPackListFragment;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = this.getArguments();
        this.collectionId = arguments.getString("collectionId");
        this.categorySlug = arguments.getString("category_slug");
        this.updateAfterPurchase = arguments.getBoolean("updateAfterPurchase", false);
        // Injection has to come before the next line, which dereferences the injected loader.
        this.getController().inject(this);
        this.loader.view = new WeakReference<StickerPackListFragment>(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        StickerPackPresenter stickerPackPresenter = this.loader;
        stickerPackPresenter.view.clear();
        // Stores the store state's lastUpdated value under stickers_last_viewed_time as the
        // fragment is destroyed.
        stickerPackPresenter.preferences.edit().putLong("stickers_last_viewed_time", stickerPackPresenter.store.state.lastUpdated).apply();
        if (this.stateTask.running) {
            this.stateTask.stop();
        }
        // Clears Glide's memory cache for this activity after the list is torn down.
        Glide.get(this.getActivity()).clearMemory();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_sticker_pack_list, viewGroup, false);
        this.loadingContainer = (FrameLayout)view.findViewById(R.id.loading_container);
        this.serverUnavailableContainer = (LinearLayout)view.findViewById(R.id.server_unavailable_container);
        this.retryMessageView = (TextView)view.findViewById(R.id.server_unavailable_retry_message);
        this.retryButton = (Button)view.findViewById(R.id.retry_button);
        this.gridView = (RecyclerView)view.findViewById(R.id.sticker_packs_grid_view);
        // With no item animator, appended pages appear without insert animations.
        this.gridView.setItemAnimator(null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        this.gridView.setLayoutManager((RecyclerView.LayoutManager)layoutManager);
        this.adapter = new PackListAdapter(this.getContext(), this.gridView, this);
        this.gridView.setAdapter((RecyclerView.Adapter)this.adapter);
        ((TextView)view.findViewById(R.id.server_unavailable_title)).setText((CharSequence)this.getString(R.string.sticker_store_server_unavailable_message, new Object[]{this.getString(R.string.sticker_store_collection_heading)}));
        this.retryButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public final void onClick(View view) {
                StickerPackListFragment.this.loader.search(StickerPackListFragment.this.collectionId, StickerPackListFragment.this.categorySlug);
            }
        });
        // The task outlives view recreation; only the first onCreateView creates it.
        if (this.stateTask == null) {
            this.stateTask = new PackStateTask();
        }
        // Each newly built view starts a search with the stored collection id or category slug.
        this.loader.search(this.collectionId, this.categorySlug);
        return view;
    }

    @Override
    public final void onStickerClick(WebStickerPack webStickerPack, int position) {
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            // Only the two listed collection ids are tracked: "New" with the pack's license type,
            // or "Free" with no license type.
            if ("stickerpacks".equals(this.collectionId)) {
                this.tracker.trackStickerPackView("New", webStickerPack.licenseType);
            } else if ("free_stickerpacks".equals(this.collectionId)) {
                this.tracker.trackStickerPackView("Free", null);
            }
            // Request code 10001 links the details screen's result to the check in
            // onActivityResult.
            this.startActivityForResult(StickerDetailsActivity.createIntent((Context)activity, webStickerPack.getItemId(), this.updateAfterPurchase, position, EventTracker.StickerSource.Store), 10001);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only an OK result (-1) for request 10001, and only on instances created to
        // update after purchase.
        if (requestCode == 10001 && resultCode == -1 && this.updateAfterPurchase) {
            String purchasedPackId = data.getStringExtra("purchasedStickerPackId");
            // An empty or missing pack id is ignored. Otherwise the id becomes the host activity's
            // OK result, and the activity finishes.
            if (!TextUtils.isEmpty((CharSequence)purchasedPackId)) {
                Activity activity = this.getActivity();
                if (activity != null) {
                    Intent result = new Intent();
                    result.putExtra("purchasedStickerPackId", purchasedPackId);
                    activity.setResult(-1, result);
                    activity.finish();
                }
            }
        }
    }

    /**
     * Skips setVisibility when nothing changes, like the other visibility checks in onLoaded.
     */
    private void setGridVisibility(int visibility) {
        if (this.gridView.getVisibility() != visibility) {
            this.gridView.setVisibility(visibility);
        }
    }

    private final class PackListAdapter
    extends com.norvanor.ui.adapters.StickerPackAdapter {
        /**
         * Goes through getPack, so looking up the last item also requests the next page.
         */
        @Override
        public final Object getItem(int position) {
            return this.getPack(position);
        }

        public PackListAdapter(Context context, RecyclerView recyclerView, StickerPackViewHolder.OnStickerClickListener onStickerClickListener) {
            super(context, recyclerView, onStickerClickListener, R.layout.view_sticker_store_item);
        }

        // Reaching the last item requests the next page.
        @Override
        public final WebStickerPack getPack(int position) {
            // With 25 items, reading position 24 triggers the same search call the retry button
            // makes, then still returns that pack.
            if (position == this.getItemCount() - 1) {
                StickerPackListFragment.this.loader.search(StickerPackListFragment.this.collectionId, StickerPackListFragment.this.categorySlug);
            }
            return super.getPack(position);
        }
    }

    /**
     * Monitor that recomputes each displayed pack's animated flag from the data model's share
     * statuses.
     */
    private final class PackStateTask
    extends ObservableMonitor {
        private PackStateTask() {
            super((byte) 0);
        }

        @Override
        protected final void evaluate() throws ObservableException {
            ObservableList animationStatuses = StickerPackListFragment.this.dataManager.getShareStatuses();
            if (!animationStatuses.isLoaded()) {
                List list = (List)animationStatuses.get();
                // Collects the ids of the StickerPack entries, then flags each web pack as
                // animated exactly when its item id is in that set.
                Set ids = new HashSet();
                for (StickerPack stickerPack : (List<StickerPack>)list) {
                    ids.add(stickerPack.id);
                }
                for (WebStickerPack webStickerPack : StickerPackListFragment.this.packs) {
                    webStickerPack.setAnimatedState(ids.contains(webStickerPack.getItemId()));
                }
            }
        }
    }

}
