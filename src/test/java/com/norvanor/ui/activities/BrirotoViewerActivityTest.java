package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.briroto.android.c.v;
import com.briroto.map.lib.Map;
import com.h.a.a.ac;
import com.h.a.a.ae;
import com.h.a.a.e_2;
import com.norvanor.Alaskaki;
import com.norvanor.BrirotoManager;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.chat.ApiClient;
import com.norvanor.map.OverlayMapView;
import com.norvanor.util.TriState;


import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * A contact's live location in a chat on the map screen: the screen asks the core for the chat's newest live-location
 * messages, follows the shares they name, and each pushed update of the share draws the contact's marker where it is.
 */
@RunWith(RobolectricTestRunner.class)
public class BrirotoViewerActivityTest {
    private static final String PEER = "bbmpim://user/id/2a3b4c5d";
    private static final String CONVERSATION = "bbmpim://conversation/loc2";
    private static final String CODE = "MRA-2741";

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    /** The location server's pushed update of the contact's share. */
    private static void pushUpdate(double lat, double lng) throws Exception {
        ((v) BrirotoManager.getInstance().briroto).d(new JSONObject().put("code", CODE).put("name", "Mira")
                .put("expires", System.currentTimeMillis() + 600000).put("lat", lat).put("lng", lng).toString());
    }

    private static ae marker(Map map) {
        java.util.Map<String, ae> markers = ReflectionHelpers.getField(map.provider, "markers");
        return markers.get(CODE);
    }

    /** The contact's live-location share in a chat, its map screen opened as the chat's bubble opens it. */
    private static Map openTheMapOnTheShare() throws Exception {
        Alaskaki app = CoreConnection.connect();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.startBrirotoIfPermitted();
        Alaskaki.getDataModel().sendRequest(new ApiClient.Requests.ContactInvitation().pin("2A3B4C5D").displayName("Mira"));
        Alaskaki.getDataModel().sendRequest(ApiClient.Requests.startChat(CONVERSATION, new JSONObject().put("pin", "2A3B4C5D")));
        CoreConnection.await(() -> Alaskaki.getDataModel().getConversation(CONVERSATION).exists == TriState.YES);

        // The contact's live-location message arrives in the chat (its context names the share, its text carries the
        // share's code), and the location server has the share's first position.
        CoreConnection.coreAdds("textMessageContext", null, new JSONObject().put("id", "ctx1").put("type", "RealtimeLocation")
                .put("realtimeLocation", new JSONObject().put("Provider", "Briroto").put("id", CODE)));
        CoreConnection.coreAdds("message", CONVERSATION, new JSONObject().put("conv", "loc2").put("id", "1").put("type", "TextWithContext")
                .put("textMessageContextId", "ctx1").put("message", CODE).put("senderUri", PEER).put("incoming", true)
                .put("status", "Delivered").put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
        pushUpdate(52.5200, 13.4050);

        // Opened as the chat's live-location bubble opens it.
        Intent intent = new Intent(app, BrirotoViewerActivity.class).putExtra("EXTRA_CONV_URI", CONVERSATION)
                .putExtra("EXTRA_SELECTED_CODE", CODE);
        BrirotoViewerActivity viewer = Robolectric.buildActivity(BrirotoViewerActivity.class, intent).setup().get();
        Map map = (Map) viewer.getSupportFragmentManager().findFragmentById(R.id.briroto_viewer_map);
        CoreConnection.await(() -> map.viewerEntries != null && !map.viewerEntries.isEmpty());
        return map;
    }

    @Test
    public void theContactsMarkerShowsWhereTheShareIsAndMovesWithItsUpdates() throws Exception {
        Map map = openTheMapOnTheShare();
        assertEquals(PEER, map.viewerEntries.get(0).senderUri);

        pushUpdate(52.5210, 13.4070);
        CoreConnection.await(() -> marker(map) != null);
        assertEquals("Mira", marker(map).title);
        assertEquals(52.5210, marker(map).a().a(), 1e-6);
        assertEquals(13.4070, marker(map).a().b(), 1e-6);

        pushUpdate(52.5230, 13.4110);
        CoreConnection.await(() -> marker(map).a().a() > 52.522);
        assertEquals(52.5230, marker(map).a().a(), 1e-6);
        assertEquals(13.4110, marker(map).a().b(), 1e-6);
    }

    @Test
    public void aMovedMarkerLeavesNoStaleMarkerOnTheMap() throws Exception {
        Map map = openTheMapOnTheShare();
        pushUpdate(52.5210, 13.4070);
        CoreConnection.await(() -> marker(map) != null);
        pushUpdate(52.5230, 13.4110);
        CoreConnection.await(() -> marker(map).a().a() > 52.522);

        // The map draws the contact's marker once, where the share is now.
        List<ae> drawn = new ArrayList<>();
        for (ac overlay : ((OverlayMapView) map.provider).getOverlays()) {
            if (overlay instanceof e_2) {
                drawn.add(((e_2) overlay).c(0));
            }
        }
        assertEquals(1, drawn.size());
        assertEquals(52.5230, drawn.get(0).a().a(), 1e-6);
    }
}
