/*
 * Builds the Intent for one sticker category and, on first creation, adds the pack list fragment
 * for that category's slug into sticker_category_container, with the category name as the toolbar
 * title.
 */
package com.norvanor.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.norvanor.R;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.fragments.StickerPackListFragment;

/**
 * The sticker packs of one store category: StickerPackListFragment for the category's slug, under
 * the category's name.
 */
public class StickerCategoryDetailsActivity extends BaliChildActivity {
    // Filled in by getActivityComponent().inject(this).
    SafeValidator messageStore;
    EventTracker analyticsTracker;

    /**
     * The two extra keys set here are the ones onCreate reads. A missing extra reads back as null.
     */
    public static Intent createIntent(final Context context, final String categorySlug, final String categoryName) {
        final Intent intent = new Intent(context, StickerCategoryDetailsActivity.class);
        intent.putExtra("category_slug", categorySlug);
        intent.putExtra("category_name", categoryName);
        return intent;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_category_details);
        getActivityComponent().inject(this);
        // The title comes straight from the extra on every creation, including after recreation,
        // so it needs no saved state.
        setupToolbarWithTitle((Toolbar) findViewById(R.id.main_toolbar), getIntent().getStringExtra("category_name"));
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            // Adding the fragment again on recreation would stack a second list over the one the
            // fragment manager restores.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.sticker_category_container, StickerPackListFragment.newCategoryInstance(getIntent().getStringExtra("category_slug")))
                    .commit();
        }
    }
}
