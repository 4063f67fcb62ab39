/*
 * Drives the search screen the way a user would: it types a word into the search field, fires the
 * keyboard's search action, then waits for either the results list or the no-data view to appear.
 * The single test runs two searches in turn on the same activity. The second search therefore also
 * checks that a word with no match hides the earlier results.
 */
package com.norvanor.stickers.search;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.StandInServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The store's search screen finds packs by name on the store server, and says so when none has the word. */
@RunWith(RobolectricTestRunner.class)
public class StickerPackSearchTest {

    @Test
    public void searchFindsPacksByNameAndNothingForAnUnknownWord() throws Exception {
        StandInServers.start();
        // The intent the store's search menu item starts.
        StickerPackSearchActivity activity = Robolectric.buildActivity(StickerPackSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StickerPackSearchActivity.class)).setup().get();
        // search_src_text is the id of the text field inside an AppCompat SearchView. The test
        // polls until that field is in the view hierarchy rather than reading it straight after
        // setup.
        CoreConnection.await(() -> activity.findViewById(R.id.search_src_text) != null);
        TextView field = activity.findViewById(R.id.search_src_text);
        RecyclerView results = activity.findViewById(R.id.recyclerview_search_sticker);
        View noData = activity.findViewById(R.id.view_no_data);

        field.setText("cat");
        // onEditorAction with IME_ACTION_SEARCH submits the query the way the keyboard's search
        // key does.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        CoreConnection.await(() -> results.getVisibility() == View.VISIBLE);
        assertEquals(1, results.getAdapter().getItemCount());
        // The list is laid out so that it creates the view holder the next assertion reads.
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1080, 2000);
        assertEquals("Cats at Play", ((TextView) results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.titleView)).getText().toString());

        // zebra matches no pack name, so the no-data view appears and the results list is set to
        // GONE, not just emptied.
        field.setText("zebra");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        CoreConnection.await(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals(View.GONE, results.getVisibility());
    }
}
