package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.StandInServers;
import com.norvanor.ui.adapters.ServiceListAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A store link opens the store's home screen, which lists the store's services, the content the core fetched for the app. */
@RunWith(RobolectricTestRunner.class)
public class StoreHomeActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void theHomeScreenListsTheStoresServices() throws Exception {
        // The core fetches the store's content from the store server (the stand-in, as the start points the app at it).
        StandInServers.start();
        Alaskaki app = CoreConnection.connect();

        // A store link opens the store's home screen.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bbmi://shop/stickers"), app, OpenInBbmActivity.class);
        Intent intent = CoreConnection.nextStarted(Robolectric.buildActivity(OpenInBbmActivity.class, link).setup().get());
        assertEquals(StoreHomeActivity.class.getName(), intent.getComponent().getClassName());
        StoreHomeActivity home = Robolectric.buildActivity(StoreHomeActivity.class, intent).setup().get();
        RecyclerView list = home.findViewById(R.id.services_recycler_view);
        ServiceListAdapter adapter = (ServiceListAdapter) list.getAdapter();
        CoreConnection.await(() -> adapter.getItemCount() == 3);

        assertEquals("Sticker Packs", adapter.isValidPosition(0).app.displayName);
        assertEquals("Subscriptions", adapter.isValidPosition(1).app.displayName);
        assertEquals("Top Picks", adapter.isValidPosition(2).app.displayName);
    }
}
