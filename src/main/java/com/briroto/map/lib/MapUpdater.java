/*
 * Keeps a map delegate in step with session events. The callback a(...) reads an event type and a
 * property bit mask, passes this updater to a() or b() on the objects the event carries, and then
 * focuses an invite or redraws all markers. updateMarkers walks the externally set viewers list
 * and resolves each sender's invite and its f() value. It then picks a marker resource from the
 * invite's direction or the conference sender's bubble style and draws through the MapHolder.
 */
package com.briroto.map.lib;

import android.content.Context;

import com.norvanor.Alaskaki;
import com.norvanor.BrirotoManager;
import com.norvanor.chat.ChatConversation;
import com.norvanor.map.MapDelegate;
import com.norvanor.ui.activities.ChatBubbleStyleProvider;
import com.norvanor.ui.activities.BrirotoViewerActivity;
import com.briroto.android.a.af;
import com.briroto.android.a.ah;
import com.briroto.android.a.al;
import com.briroto.android.a.j;
import com.briroto.android.a.n;
import com.briroto.android.b.h;
import com.briroto.android.b.i;

import java.util.List;

/**
 * Listens to changes in the given briroto session
 * and updates the map to display the relevant invite/locations etc.
 */
public final class MapUpdater implements j {

    // Viewer markers
    public List<BrirotoViewerActivity.SenderInvite> viewers;

    // Marker to move to after an update
    String pendingText = null;

    // Binding for map
    MapHolder binding = null;

    // Chat settings for this map
    ChatConversation chatSettings;

    /**
     * Constructor. Requires the given platform's implementation
     * of the mapView interface.
     */
    public MapUpdater(MapDelegate delegate, Context context) {
        // The holder is built once, and every later map call goes through binding.mapView.
        binding = new MapHolder(delegate, context);
    }

    /**
     * Updates the current markers with the current flags.
     * @param session To get the current markers.
     * @param flags to update which markers to display.
     */
    public final void updateMarkers(n session, int flags) {
        // A null session draws nothing; otherwise viewers must already be set, because the loop
        // reads it without a check.
        if (session != null) {
            for (BrirotoViewerActivity.SenderInvite sender : viewers) {
                al invite;
                af briroto;
                // When session.w() knows the code, the invite is session.v().a() rather than one
                // looked up by the code.
                if (session.w().b(sender.inviteCode) != null) {
                    invite = session.v().a();
                    briroto = invite.f();
                } else {
                    // Otherwise the invite comes from BrirotoManager's session, not from the one
                    // passed in.
                    invite = BrirotoManager.getInstance().briroto.v().b(sender.inviteCode);
                    briroto = BrirotoManager.getInstance().briroto.v().c(sender.inviteCode);
                }
                // Senders whose invite or f() value is null are skipped, including the pendingText
                // move below.
                if (invite != null && briroto != null) {
                    MapHolder holder = binding;
                    List<BrirotoViewerActivity.SenderInvite> viewerList = viewers;
                    ChatConversation settings = chatSettings;
                    h<i> items = briroto.r().b();
                    // Markers are drawn only when items.a() is non-zero; the pendingText move
                    // still runs otherwise.
                    if (items.a() != 0) {
                        // -1 stays when a conference invite has no matching viewer entry, and
                        // updateMarker then receives -1.
                        int markerRes = -1;
                        if (invite.b()) {
                            // Outgoing
                            markerRes = ChatBubbleStyleProvider.BubbleStyle.OUTGOING.markerRes;
                        } else {
                            // chatSettings must be non-null for invites where b() is false,
                            // because it is read here without a check.
                            if (!(settings.isConference)){
                                // Single on single
                                markerRes = ChatBubbleStyleProvider.BubbleStyle.INCOMING.markerRes;
                            } else {
                                String senderUri = null;
                                // Matching is by object identity, and the last matching entry wins
                                // if several codes resolve to the same invite.
                                for (BrirotoViewerActivity.SenderInvite entry : viewerList){
                                    String code = entry.inviteCode;
                                    if (invite == BrirotoManager.getInstance().briroto.v().b(code)){
                                        senderUri = entry.senderUri;
                                    }
                                }
                                if (senderUri != null){
                                    markerRes = Alaskaki.getAppModel().getBubbleStyleProvider().styleFor(senderUri).markerRes;
                                }
                            }
                        }
                        String name = briroto.f();
                        holder.mapView.updateMarker(items, name, markerRes, invite);
                        // With the default Map.flags of 8, 8 & 8 is 8, so polylines are drawn; a
                        // mask such as 0 skips them.
                        if ((flags & 8) != 0) {
                            ah ml = briroto.r();
                            holder.mapView.drawPolyline(ml, name);
                        }
                    }
                    // This runs once for each sender that passes the null check, so one pass can
                    // move to the same marker several times.
                    if (pendingText != null) {
                        String id = pendingText;
                        binding.mapView.moveToMarker(id);
                    }
                }
            }
        }
    }

    /**
     * Updates the invite of the map.
     */
    public final void updateInvite(al activeInvite, boolean doZoom) {
        binding.mapView.focusOn(activeInvite, doZoom);
    }

    @Override
    public final void a(n session, int type, int property, Object value) {
        // Property bits are tested in else-if order, so only the first set bit acts; for type 1
        // with 0x6000, only the 0x2000 branch runs.
        if (1 == type){
            if ( (property & 0x2000) != 0){
                final al invite = (al)value;
                // Track changes for this invite
                invite.a(this);
                final af destination = invite.f();
                if (destination != null){
                   destination.a(this);
                }
                // Track it
                updateInvite(invite, false);
            } else if ( (property & 0x4000) != 0){
                final al invite = (al)value;
                invite.b(this);
                final af destination = invite.f();
                if (destination != null){
                    // Stop listening
                    destination.b(this);
                }
            } else if ((property & 0x8000) != 0) {
                // Redraws with the static Map.flags, not with a mask carried by the event.
                updateMarkers(session, Map.flags);
            }
        } else
        if (3 == type){
            if ( (property & 2) != 0){
                final al invite = (al)value;
                // Only listen for invites that are not outgoing
                if (!invite.b()){
                    af senderBriroto = invite.f();
                    if (senderBriroto != null){
                        senderBriroto.a(this);
                    }
                }
            } else if ( (property & 4) != 0){
                final af viewer = (af)value;
                viewer.a(this);
            } else if ( (property & 8) != 0){
                final af viewer = (af)value;
                viewer.b(this);
            }
        } else
        if (4 == type){
            // Type 4 acts only on bit 4, and other types are ignored.
            if ( (property & 4) != 0){
                final af userAccountOnly = (af)value;
                userAccountOnly.a(this);
            }

        }
    }

}
