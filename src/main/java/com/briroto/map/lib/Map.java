package com.briroto.map.lib;

import android.os.Bundle;
import android.view.View;

import com.norvanor.BrirotoManager;
import com.norvanor.chat.ChatConversation;
import com.norvanor.map.MapDelegate;
import com.norvanor.map.MapProviderFragment;
import com.norvanor.ui.activities.BrirotoViewerActivity;
import com.briroto.android.a.af;
import com.briroto.android.a.al;
import com.briroto.android.a.n;

import java.util.List;

/**
 * The map for the viewer activity. It hands marker and polyline updates
 * to a {@link MapUpdater}.
 */
public class Map extends MapProviderFragment {

    // Bit mask of the marker layers to display.
    public static int flags = 8;

    // Glympses displayed
    public List<BrirotoViewerActivity.SenderInvite> viewerEntries;

    // Chat
    public ChatConversation chatSettings;

    // Session for viewing invites
    public n session = null;

    // Map controller
    public MapUpdater mapController = null;

    /**
     * Set up the map
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Create the map
        mapController = new MapUpdater(provider, getActivity());
        mapController.chatSettings = chatSettings;

        // Start listening to invites
        if (session != null){
            // A session set before this point is registered with the controller here. A session
            // taken from BrirotoManager below is registered when it is taken.
            session.a(mapController);
        }

        if (session == null){
            session = BrirotoManager.getInstance().briroto;
            if (session != null){
                session.a(mapController);
            }
        }

        // This shows the session's current invite without zooming.
        if (session != null && session.v() != null){
            updateInvite(session.v().a(), false);
        }

        provider.setOnMarkerClickListener(new MapDelegate.OnMarkerClickListener() {
            @Override
            public final boolean onMarkerClick(Object marker) {
                addFlags(0);
                // The click listeners rely on mapController created above. They read it at click
                // time.
                mapController.binding.mapView.selectMarker(marker);
                return true;
            }
        });
        provider.setOnMapClickListener(new MapDelegate.OnMapClickListener() {
            @Override
            public final void onMapClick() {
                Map.flags &= ~0;
                mapController.binding.mapView.clearSelection();
            }
        });
    }

    /**
     * Helper to update the flags.
     */
    public static void addFlags(int flags) {
        // flags is static, so this changes the mask for every Map instance.
        Map.flags |= flags;
    }

    /**
     * Refresh the markers
     */
    public final void refreshMarkers(){
        // This needs onActivityCreated to have run, and mapController.viewers to be non-null.
        mapController.updateMarkers(session, flags);
    }

    /**
     * Set the current invite
     */
    public final void updateInvite(al invite, boolean draggable){
        mapController.updateInvite(invite, draggable);
    }

    /**
     * Passes the visibility flag to the map delegate.
     */
    public final void setMapVisible(boolean visible) {
        // This throws if called before onActivityCreated, because mapController is still null
        // then.
        mapController.binding.mapView.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Add the map controller to the given briroto as a listener.
     */
    public final void attachTo(af briroto){
        // This registers the controller created in onActivityCreated, so call it after that.
        briroto.a(mapController);
    }

    /**
     * Set the conversation up for this chat. Needed to know
     * which marker styles to display.
     */
    public final void setChatSettings(ChatConversation chatSettings){
        // The settings are forwarded only if the controller exists. onActivityCreated copies
        // them across when it creates the controller.
        this.chatSettings = chatSettings;
        if (null != mapController){
            mapController.chatSettings = this.chatSettings;
        }

    }

}
