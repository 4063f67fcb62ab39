/*
 * Checks the sticker store's category tab in two ways. The screen tests start StandInServers,
 * build a StickerPackListActivity with Robolectric and poll with CoreConnection.await until the
 * tab's list holds its rows before asserting. The reducer tests skip the UI: each builds a fresh
 * store through newStore, so no state carries from one test to the next. They dispatch load, then
 * loading, then an error or a loaded page, and read store.state after each dispatch.
 */
package com.norvanor.stickers.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.StandInServers;
import com.norvanor.ui.activities.StickerPackListActivity;
import com.norvanor.ui.flux.Store;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The store's category tab lists the store server's categories; the reducer pages and counts retries. */
@RunWith(RobolectricTestRunner.class)
public class StickerCategoryLoadTest {

    /**
     * Starts from a new builder's initial state and casts the reducer to the raw Reducer type.
     * Runnable::run is passed as the third argument; it runs any task it is handed at once, on the
     * calling thread.
     */
    private static Store<StickerCategoryModel, StickerCategoryViewState> newStore() {
        return new Store<>(new StickerCategoryModel.StickerCategoryModelBuilder().state, (com.norvanor.ui.flux.Reducer) new StickerCategoryReducer(), Runnable::run);
    }

    @Test
    public void theCategoryTabListsTheStoreCategories() throws Exception {
        StandInServers.start();
        // setup() takes the activity through create, start and resume, so its fragments are
        // attached by the time the fragment manager is asked for them.
        StickerPackListActivity activity = Robolectric.buildActivity(StickerPackListActivity.class,
                StickerPackListActivity.createIntent(RuntimeEnvironment.getApplication(), "test")).setup().get();
        StickerCategoryListFragment tab = null;
        // If several fragments match, the last one wins. If none matches, tab stays null and the
        // findViewById call below throws, failing the test.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StickerCategoryListFragment) {
                tab = (StickerCategoryListFragment) fragment;
            }
        }
        RecyclerView list = tab.getView().findViewById(R.id.featured_list);
        // The rows arrive asynchronously, so the test polls until the adapter holds exactly three
        // rows rather than asserting straight after setup.
        CoreConnection.await(() -> list.getAdapter().getItemCount() == 3);

        assertEquals(3, list.getAdapter().getItemCount());
        // RecyclerView creates view holders only during layout, so the list is measured and laid
        // out at 1080 by 4000 pixels before findViewHolderForAdapterPosition can return rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // A row's name text ends with a bracketed number, for example Animals (2).
        assertEquals("Animals (2)", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.featured_sticker_item_name)).getText().toString());
        // Position 2 is the third and last of the three rows.
        assertEquals("Travel (1)", ((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.featured_sticker_item_name)).getText().toString());
    }

    @Test
    public void closingTheStoreScreenEndsItsCategoryTab() throws Exception {
        StandInServers.start();
        ActivityController<StickerPackListActivity> screen = Robolectric.buildActivity(StickerPackListActivity.class,
                StickerPackListActivity.createIntent(RuntimeEnvironment.getApplication(), "test")).setup();
        // finish() comes first, then the controller drives pause, stop and destroy in the order
        // Android uses when a screen closes. isDestroyed shows the teardown ran through without
        // throwing.
        screen.get().finish();
        screen.pause().stop().destroy();
        assertTrue(screen.get().isDestroyed());
    }

    @Test
    public void aFailedPageCountsARetryAndKeepsTheList() {
        Store<StickerCategoryModel, StickerCategoryViewState> store = newStore();
        store.dispatch(new StickerCategoryViewState.LoadState());
        store.dispatch(new StickerCategoryViewState.LoadingState());
        // An error that follows loading sets the status to Error and counts one retry. The list
        // stays empty because no page ever arrived.
        store.dispatch(new StickerCategoryViewState.ErrorState());
        assertEquals(StickerCategoryModel.LoadStatus.Error, store.state.loadStatus);
        assertEquals(1, store.state.retryCount);
        assertEquals(0, store.state.stickers.size());
    }

    @Test
    public void anEmptyPageEndsTheList() {
        Store<StickerCategoryModel, StickerCategoryViewState> store = newStore();
        store.dispatch(new StickerCategoryViewState.LoadState());
        store.dispatch(new StickerCategoryViewState.LoadingState());
        store.dispatch(new StickerCategoryViewState.LoadedState(new ArrayList<StickerCategory>()));
        // An empty page clears hasMore.
        assertFalse(store.state.hasMore);
        // With no more pages, asking to load changes nothing.
        store.dispatch(new StickerCategoryViewState.LoadState());
        // The status stays Loaded instead of moving back to a loading state.
        assertEquals(StickerCategoryModel.LoadStatus.Loaded, store.state.loadStatus);
    }
}
