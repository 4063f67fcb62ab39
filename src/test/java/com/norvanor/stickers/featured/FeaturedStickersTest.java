package com.norvanor.stickers.featured;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvanor.CoreConnection;
import com.norvanor.StandInServers;
import com.norvanor.ui.activities.StickerCategoryDetailsActivity;
import com.norvanor.ui.activities.StickerPackListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The featured tab of the sticker store: banners, new packs and featured categories load from the store server
 * (the stand-in the start points the app at), and a category's "see all" opens that category.
 */
@RunWith(RobolectricTestRunner.class)
public class FeaturedStickersTest {

    @Test
    public void bannersAndPacksLoadAndSeeAllOpensTheCategory() throws Exception {
        StandInServers.start();
        StickerPackListActivity activity = Robolectric.buildActivity(StickerPackListActivity.class,
                StickerPackListActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), "test")).setup().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        // The tab shows only with the "enable_featured_sticker_packs" flag, off by default: added as its pager adds it.
        FeaturedStickerFragment featured = new FeaturedStickerFragment();
        fragments.beginTransaction().add(android.R.id.content, featured).commitNow();

        // Banner row first, then the new packs, then each featured category.
        RecyclerView list = featured.featuredRecyclerView;
        CoreConnection.await(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(View.GONE, featured.errorPage.getVisibility());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        FeaturedStickerItemView category = (FeaturedStickerItemView) list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Animals", ((android.widget.TextView) category.findViewById(com.norvanor.R.id.featured_sticker_item_name)).getText().toString());

        category.findViewById(com.norvanor.R.id.featured_sticker_item_see_all).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickerCategoryDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("animals", opened.getStringExtra("category_slug"));
    }
}
