/*
 * Two tests open a store screen from the intent that StoreUtils starts on a plain caller activity,
 * then read the pack titles its grid shows. Both tests call StandInServers.start before the intent
 * is built. packTitles waits for the grid's adapter to hold items, lays the grid out at a fixed
 * size so its view holders exist, and collects each item's title in adapter order. The home screen
 * expects four titles; the free collection expects two of those four.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.StandInServers;
import com.norvanor.store.StoreUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sticker store's screens list the packs of the store server (the stand-in, as the start points the app at it). */
@RunWith(RobolectricTestRunner.class)
public class StoreContentActivityTest {

    /** The titles of the packs a screen's pack grid shows, once it shows any. */
    private static List<String> packTitles(Activity activity) {
        RecyclerView grid = activity.findViewById(R.id.sticker_packs_grid_view);
        // An adapter count of zero means the pack list has not arrived yet.
        CoreConnection.await(() -> grid.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Without a measure and layout the RecyclerView binds no view holders; an exact 1080 by
        // 4000 pixel area gives the rows read below room to be laid out.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition gives null for a position with no laid-out holder,
            // which would throw here rather than skip the item.
            titles.add(((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.titleView)).getText().toString());
        }
        return titles;
    }

    @Test
    public void theStoreHomeListsTheStorePacks() throws Exception {
        StandInServers.start();
        // The intent a conversation's store button builds.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        StoreUtils.openStickerPacks(caller, 10, "Private Conversation");
        // The intent is taken from the caller's shadow, so the activity built next gets exactly
        // the extras openStickerPacks put on it.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        StickerPackListActivity activity = Robolectric.buildActivity(StickerPackListActivity.class, intent).setup().get();

        assertEquals(java.util.Arrays.asList("Cats at Play", "Happy Dogs", "Fruit Faces", "Space Trip"), packTitles(activity));
    }

    @Test
    public void aCollectionScreenListsItsPacks() throws Exception {
        StandInServers.start();
        // The intent the app builds for a collection.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        StoreUtils.openStoreContent(caller, "Free stickers", "free_stickerpacks");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        StoreContentActivity activity = Robolectric.buildActivity(StoreContentActivity.class, intent).setup().get();

        // The "free_stickerpacks" collection is expected to hold two of the four home packs, in
        // this order.
        assertEquals(java.util.Arrays.asList("Cats at Play", "Fruit Faces"), packTitles(activity));
    }
}
