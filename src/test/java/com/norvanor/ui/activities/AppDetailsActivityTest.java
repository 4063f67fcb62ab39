/*
 * Follows a store collection into one app's details. The collection list is built from the same
 * extras the store home sends, and its first row is laid out and clicked. The activity that click
 * started is then built from the captured intent. The title, description and loading container are
 * checked once the title arrives, and the picture is polled separately with the clock running.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.StandInServers;
import com.norvanor.ui.fragments.AppLinksFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An app link tapped in a store collection opens its details (name, description, picture), fetched from the store server (the stand-in). */
@RunWith(RobolectricTestRunner.class)
public class AppDetailsActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void anAppRowOpensTheAppsDetails() throws Exception {
        // Started before the app connects, so the servers are up when the screens below request
        // data.
        StandInServers.start();
        Alaskaki app = CoreConnection.connect();
        // The intent the store home's collection row builds.
        Intent collection = new Intent(app, StoreContentActivity.class).putExtra("collectionId", "bbmtoppicks")
                .putExtra("type", AppLinksFragment.ContentType.APP).putExtra("collectionName", "Top picks");
        StoreContentActivity list = Robolectric.buildActivity(StoreContentActivity.class, collection).setup().get();
        RecyclerView rows = list.findViewById(R.id.app_links_list);
        // Waits for at least one row from the server before layout.
        CoreConnection.await(() -> rows.getAdapter().getItemCount() > 0);
        // A RecyclerView creates view holders only during layout, so it is measured 480 by 800 and
        // laid out first; without this, row 0's holder lookup returns null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();

        // nextStarted hands over the intent the row click started from the list, so details opens
        // with the extras the row really set.
        AppDetailsActivity details = Robolectric.buildActivity(AppDetailsActivity.class, CoreConnection.nextStarted(list)).setup().get();
        TextView title = details.findViewById(R.id.app_title);
        CoreConnection.await(() -> "Quick Notes".equals(title.getText().toString()));
        assertEquals("Notes shared with your chats.", ((TextView) details.findViewById(R.id.app_description)).getText().toString());
        // Once the details are shown, the loading container is hidden entirely (GONE).
        assertEquals(View.GONE, details.findViewById(R.id.loading_container).getVisibility());
        // The app's picture, drawn by the store server (96 pixels square), replaces the placeholder.
        ImageView picture = details.findViewById(R.id.app_image);
        // The poll passes only when the drawable is a BitmapDrawable 96 pixels wide; any other
        // drawable, or a bitmap of another width, keeps it waiting.
        CoreConnection.awaitRunningClock(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 96);
    }
}
