/*
 * Connects the sticker-pack store to the page fetcher and the list fragment. search records the
 * query and tag, then dispatches the initial action. Every state change is handed to the fragment.
 * When the status is Load, the presenter moves the state to Loading and queues a page task on the
 * fetcher's executor, with itself as the callback. The callback methods then dispatch the outcome
 * back into the store, closing the loop.
 */
package com.norvanor.ui.presenter;

import android.content.SharedPreferences;

import com.norvanor.store.http.CompletionCallback;
import com.norvanor.store.http.StickerPackFetcher;
import com.norvanor.store.http.StickerPackPageTask;
import com.norvanor.ui.action.StickerPackAction;
import com.norvanor.ui.flux.DistinctListener;
import com.norvanor.ui.flux.State;
import com.norvanor.ui.flux.Listener;
import com.norvanor.ui.flux.Store;
import com.norvanor.ui.fragments.StickerPackListFragment;
import com.norvanor.ui.state.StickerPackState;
import com.google.common.base.Preconditions;

import java.lang.ref.WeakReference;

/**
 * Drives paged sticker pack loading. The fetcher calls back with onResult for a page, which
 * becomes a LoadedState, and onComplete, which becomes an ErrorState.
 */
public final class StickerPackPresenter implements CompletionCallback, Listener {
    public final Store<StickerPackState, StickerPackAction> store;
    private final StickerPackFetcher fetcher;
    public final SharedPreferences preferences;
    public WeakReference<StickerPackListFragment> view;
    private String query;
    /**
     * null until the first search; it is passed to the page task as is.
     */
    private String tag;

    /**
     * Looks only at loadStatus of consecutive states; changes to any other field do not affect
     * this check.
     */
    private DistinctListener.Differ<StickerPackState> equalityCheck = new DistinctListener.Differ<StickerPackState>() {
        @Override
        public boolean isSame(StickerPackState previous, StickerPackState next) {
            return !previous.loadStatus.equals(next.loadStatus);
        }
    };

    public StickerPackPresenter(Store<StickerPackState, StickerPackAction> store, StickerPackFetcher stickerPackFetcher, SharedPreferences prefs) {
        this.store = store;
        this.fetcher = stickerPackFetcher;
        this.preferences = prefs;
        store.subscribe(new DistinctListener<>(this, equalityCheck));
        this.view = new WeakReference<>(null);
        this.query = "";
    }

    public final void search(String q, String t) {
        this.query = q;
        this.tag = t;
        // Query and tag are stored before dispatching, so any fetch started from the resulting
        // state change uses the new values.
        this.store.dispatch(new StickerPackAction.InitialLoadState());
    }

    @Override
    public final void onStateChanged(State s) {
        final StickerPackState state = (StickerPackState) s;
        if (this.view.get() != null) {
            // The view is bound first; this is skipped if the fragment is gone. It shows the state
            // on the UI thread, since the store calls here on its own.
            this.view.get().onChanged(state);
        }
        if (state.loadStatus == StickerPackState.LoadStatus.Load) {
            // Loading is dispatched before the task is queued because the reducer accepts Loaded
            // and Error only while the status is Loading.
            this.store.dispatch(new StickerPackAction.LoadingState());
            StickerPackFetcher.PackCollection collection = StickerPackFetcher.PackCollection.fromPath(this.query);
            // One past the number of packs already held; with 20 packs the task gets 21.
            int size = this.store.state.packs.size() + 1;
            // Guava's checkNotNull throws NullPointerException when the query names no collection.
            Preconditions.checkNotNull(collection);
            if (this != null) {
                this.fetcher.executor.execute(new StickerPackPageTask(this.fetcher, collection, this.tag, size, this));
            }
        }
    }

    @Override
    public final void onResult(Object result) {
        // Any other result type throws ClassCastException here.
        StickerPackFetcher.StickerPackPage stickerPackPage = (StickerPackFetcher.StickerPackPage) result;
        // The reducer appends these packs and keeps the larger of the action's two numbers as
        // lastUpdated.
        this.store.dispatch(new StickerPackAction.LoadedState(stickerPackPage.stickerPacks, stickerPackPage.newTs, stickerPackPage.updatedTs));
    }

    @Override
    public final void onComplete() {
        // The reducer turns this into an Error status and a page increment, but only if the state
        // is still Loading.
        this.store.dispatch(new StickerPackAction.ErrorState());
    }
}
