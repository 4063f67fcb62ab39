/*
 * Two Robolectric tests build StickerDetailsActivity from the intent createIntent makes with the
 * argument "cats", then read its views. The first test connects nothing: it checks the loading
 * container straight after setup, then clicks close and expects the activity to finish. The second
 * test starts StandInServers and connects the core before building the activity, so the pack's
 * title can arrive and replace the loading container.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.StandInServers;
import com.norvanor.diagnostics.EventTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A sticker pack's details, opened from a sticker search row, load in its fragment; the close button closes them. */
@RunWith(RobolectricTestRunner.class)
public class StickerDetailsActivityTest {

    @Test
    public void opensThePacksDetailsAndCloses() {
        // The intent StickerPackSearchActivity builds for a tapped row.
        StickerDetailsActivity activity = Robolectric.buildActivity(StickerDetailsActivity.class,
                StickerDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), "cats", false, 0, EventTracker.StickerSource.StickerSearch))
                .setup().get();
        // Read straight after setup(), with no core connected in this test, so no pack data has
        // been loaded.
        View loading = activity.findViewById(R.id.loading_container);
        assertEquals(View.VISIBLE, loading.getVisibility());

        activity.findViewById(R.id.store_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsThePacksDetailsFromTheStore() throws Exception {
        StandInServers.start();
        CoreConnection.connect();
        StickerDetailsActivity activity = Robolectric.buildActivity(StickerDetailsActivity.class,
                StickerDetailsActivity.createIntent(RuntimeEnvironment.getApplication(), "cats", false, 0, EventTracker.StickerSource.StickerSearch))
                .setup().get();
        TextView title = (TextView) activity.findViewById(R.id.stickerpack_title);
        // "Cats at Play" is the title the store server gives this pack; the loading container is
        // checked only once that title shows, when loading must be over.
        CoreConnection.await(() -> "Cats at Play".equals(title.getText().toString()));
        assertEquals(View.GONE, activity.findViewById(R.id.loading_container).getVisibility());
    }
}
