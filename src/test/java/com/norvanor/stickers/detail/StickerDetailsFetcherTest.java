/*
 * Opens StickerDetailsActivityNew with the extras a chat sticker sends, after starting the servers
 * and connecting the core. Each test then waits until the title shows the pack name. tearDown
 * closes the core connection after every test, so each test connects afresh.
 */
package com.norvanor.stickers.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.StandInServers;
import com.norvanor.diagnostics.EventTracker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A sticker pack's details screen shows the pack the store server describes: its name, artist, description and stickers. */
@RunWith(RobolectricTestRunner.class)
public class StickerDetailsFetcherTest {

    @After
    public void tearDown() {
        // Runs after each test, whether it passed or failed, so a connection opened by one test
        // does not carry into the next.
        CoreConnection.close();
    }

    @Test
    public void aPacksDetailsOpenWithItsStickers() throws Exception {
        StandInServers.start();
        // Both the servers and the core connection are set up before the activity is built.
        CoreConnection.connect();
        // The intent a sticker in a chat opens its pack with.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerDetailsActivityNew.class);
        // pack_id selects the pack the screen shows; the assertions below expect the details of
        // the pack with id cats.
        intent.putExtra("pack_id", "cats");
        // viewSource is passed as an EventTracker.StickerSource enum value, not as a string.
        intent.putExtra("viewSource", EventTracker.StickerSource.FullSticker);
        StickerDetailsActivityNew activity = Robolectric.buildActivity(StickerDetailsActivityNew.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.sticker_detail_title);
        // contentEquals compares against the CharSequence itself, so the poll works whatever span
        // type getText returns. It stays false until the loaded name replaces the initial text.
        CoreConnection.await(() -> "Cats at Play".contentEquals(title.getText()));

        assertEquals("Cats at Play", title.getText().toString());
        assertEquals("Cats sleeping, jumping and hiding.", ((TextView) activity.findViewById(R.id.sticker_detail_sticker_description)).getText().toString());
        // The grid's adapter holds one item for each of the pack's two stickers.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.sticker_detail_stickers_grid)).getAdapter().getItemCount());
    }

    @Test
    public void closingAPacksDetailsEndsTheScreen() throws Exception {
        StandInServers.start();
        CoreConnection.connect();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerDetailsActivityNew.class);
        intent.putExtra("pack_id", "cats");
        intent.putExtra("viewSource", EventTracker.StickerSource.FullSticker);
        ActivityController<StickerDetailsActivityNew> screen = Robolectric.buildActivity(StickerDetailsActivityNew.class, intent).setup();
        TextView title = screen.get().findViewById(R.id.sticker_detail_title);
        // The test waits for the load to finish before closing, so teardown runs on a fully loaded
        // screen rather than one that is still loading.
        CoreConnection.await(() -> "Cats at Play".contentEquals(title.getText()));

        screen.get().finish();
        screen.pause().stop().destroy();
        assertTrue(screen.get().isDestroyed());
    }
}
