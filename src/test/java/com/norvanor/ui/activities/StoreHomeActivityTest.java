package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.ui.adapters.ServiceListAdapter;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The store's home screen lists the services of the store content the app last saved. */
@RunWith(RobolectricTestRunner.class)
public class StoreHomeActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void theHomeScreenListsTheStoresServices() throws Exception {
        Alaskaki app = CoreConnection.connect();
        // The store lists its services once the core has told the channels service's state.
        Alaskaki.getDataModel().sendGlobalProperty("channelsState", new org.json.JSONObject().put("state", "Enabled"));
        // The services content a previous run saved, and its path as the app keeps it.
        File services = new File(app.getFilesDir(), "services.json");
        try (FileWriter out = new FileWriter(services)) {
            out.write("{\"id\":\"bbm_services\",\"newContentTs\":\"0\",\"updatedContentTs\":\"0\",\"virtualGoods\":["
                    + "{\"id\":\"stickerpacks\",\"iconUrl\":\"https://store.example/icons/stickers.png\",\"listIconUrl\":\"\",\"type\":\"STK\",\"name\":\"Sticker packs\"},"
                    + "{\"id\":\"bbm_subscriptions\",\"iconUrl\":\"https://store.example/icons/subscriptions.png\",\"listIconUrl\":\"\",\"type\":\"COL\",\"name\":\"Subscriptions\"}]}");
        }
        Alaskaki.getSetupConfig().setServicesPath(services.getPath());

        // The intent the app builds to open the store.
        Intent intent = new Intent(app, StoreHomeActivity.class)
                .putExtra("storeInvokeSource", EventTracker.StoreViewSource.IntentFilter.ordinal());
        StoreHomeActivity home = Robolectric.buildActivity(StoreHomeActivity.class, intent).setup().get();
        RecyclerView list = home.findViewById(R.id.services_recycler_view);
        ServiceListAdapter adapter = (ServiceListAdapter) list.getAdapter();
        CoreConnection.await(() -> adapter.getItemCount() == 2);

        assertEquals(2, adapter.getItemCount());
        assertEquals("Sticker packs", adapter.isValidPosition(0).app.displayName);
        assertEquals("Subscriptions", adapter.isValidPosition(1).app.displayName);
    }
}
