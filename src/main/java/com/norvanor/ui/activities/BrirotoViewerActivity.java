/*
 * Shows on a map the live locations shared in one conversation, with a selector listing each
 * sharer. On resume, once fine-location permission is granted, realtimeLoader loads the
 * conversation. When the conversation exists, realtimeLoader subscribes inviteListener and
 * requests the newest realtime-location messages; inviteListener turns each chunk of results into
 * SenderInvite entries and hands them to both the map and the selector. While resumed, the map's
 * controller and the selector are registered with their sessions, and the activity is a
 * BrirotoManager listener that receives events through a(). onPause reverses these registrations,
 * but inviteListener stays subscribed until a chunk flagged "last" arrives or onDestroy runs.
 */
package com.norvanor.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.norvanor.Alaskaki;
import com.norvanor.BrirotoManager;
import com.norvanor.R;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.RichContent;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.ui.BrirotoUserSelector;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.norvanor.util.briroto.BrirotoHelper;
import com.norvanor.util.briroto.BrirotoInfoWindowAdapter;
import com.norvanor.util.briroto.BrirotoTicketStore;
import com.briroto.map.lib.Map;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the live locations shared in one conversation on a map, with a selector for each sharer.
 * The activity registers itself with BrirotoManager while resumed.
 */
public final class BrirotoViewerActivity extends BaliWatchedActivity implements com.briroto.android.a.j  {

    /**
     * Map fragment found in onCreate. It is set to null in onDestroy, and the listeners and a()
     * check for null before touching it.
     */
    private Map map;
    /**
     * Conversation URI taken from the EXTRA_CONV_URI extra; onCreate finishes the activity when it
     * is null or empty.
     */
    private String conversationUri;
    /**
     * Taken from the EXTRA_SELECTED_CODE extra, possibly null, and reapplied to the selector after
     * every chunk of invites replaces its contacts.
     */
    private String selectedCode;
    private BrirotoUserSelector userSelector;
    /**
     * Latest conversation from the data model, set by realtimeLoader.evaluate and used to theme
     * the map and the selector.
     */
    private ChatConversation conversation;
    /**
     * Set on the first 0x8000 event in a(), so that event's refresh runs at most once for this
     * activity instance.
     */
    private boolean stateChangeSeen = false;
    /**
     * Set when a() handles an invitation while the map exists; onResume then refreshes markers
     * when the activity returns.
     */
    private boolean locationUpdated = false;
    /**
     * Replaced by a new list for each processed chunk, and shared by reference with the map and
     * the selector.
     */
    private List<SenderInvite> invites;
    private com.briroto.android.a.al ticket;

    //  we receive users' briroto invite codes via BBMDS
    private final ConsumerListener inviteListener = new ConsumerListener() {
        // Only messages of type "listChunk" whose payload "type" is "message" are handled. The two
        // type checks read different fields: the message's own type and the payload's "type" key.
        @Override
        public final void onMessage(final ServiceLayerMessage message) {
            if (message != null) {
                final JSONObject data = message.payload;
                if (data != null) {
                    final String messageType = data.optString("type");
                    final String messageData = message.type;
                    if (messageData.equals("listChunk") && messageType.equals("message")) {
                        final JSONArray messages = data.optJSONArray("elements");
                        // A break to this label leaves the whole block, skipping the remaining
                        // elements and the UI update, but the "last" check after the block still
                        // runs. For example, if the second of three elements has an empty message,
                        // only the first element's invite is kept and the map and selector are not
                        // updated for this chunk.
                        outerloop:{
                        if (messages != null) {
                            // A new list is made per chunk, so entries from earlier chunks are not
                            // carried over into it.
                            invites = new ArrayList<>();
                            // If BrirotoManager holds no session, for example after a() cleared it
                            // on a 0x200 event, no element is parsed and the UI keeps its previous
                            // entries.
                            final com.briroto.android.a.n session = BrirotoManager.getInstance().briroto;
                            if (session != null) {
                                for (int i = 0; i < messages.length(); i++) {
                                    // optString returns an empty string when "senderUri" is
                                    // absent, so a SenderInvite can hold an empty sender URI.
                                    final String senderUri = messages.optJSONObject(i).optString("senderUri");

                                    final String payload = messages.optJSONObject(i).optString("message");

                                    if (!TextUtils.isEmpty(payload)) {
                                        final com.briroto.android.b.b_2<String> inviteCodes =
                                                BrirotoManager.getInstance().briroto.b(payload);

                                        // A null result from b() logs a warning and ends
                                        // processing of this chunk.
                                        if (null == inviteCodes) {
                                            Logger.warn("Briroto unable to extract invite codes, received null");
                                            break outerloop;
                                        }

                                        // Only the code at index 0 of the extracted codes is used
                                        // for each message.
                                        final String inviteCode = inviteCodes.a(0);
                                        if (!TextUtils.isEmpty(inviteCode)) {
                                            session.a(inviteCode);

                                            final com.briroto.android.a.al invite;
                                            // Which lookup supplies the entry depends on whether
                                            // session.w().b(inviteCode) returns a value.
                                            if (session.w().b(inviteCode) != null) {
                                                invite = session.v().a();
                                            } else {
                                                invite = session.v().b(inviteCode);
                                            }
                                            // A missing entry, or one whose remaining time is zero
                                            // or negative, is skipped without ending the loop.
                                            // Only codes with time left become SenderInvite
                                            // entries.
                                            if (invite != null) {
                                                final long remainingMillis =
                                                        BrirotoHelper.remainingMillis(invite);
                                                if (0 < remainingMillis) {
                                                    session.v().a(invite);
                                                    invites.add(new SenderInvite(senderUri,
                                                            inviteCode));
                                                }
                                            }
                                        } else { // invite code off users was empty
                                            Logger.warn("Briroto invite code was empty");
                                            break outerloop;
                                        }
                                    } else { // payload was empty
                                        break outerloop;
                                    }
                                }

                                // update the UI with the new sharers
                                if (map != null && userSelector != null) {
                                    final Map viewerMap = map;
                                    // viewerEntries and mapController.viewers are set to the very
                                    // same list object as invites.
                                    final List markers = viewerMap.viewerEntries = invites;
                                    // A missing provider is only logged; the controller's viewers
                                    // and the selector's contacts are still replaced below.
                                    if (viewerMap.provider != null) {
                                        // The info window adapter is rebuilt around the new
                                        // entries and the map's current chat settings.
                                        viewerMap.provider.setInfoWindowAdapter(new BrirotoInfoWindowAdapter(
                                                viewerMap.getActivity(), viewerMap.viewerEntries, viewerMap.chatSettings));
                                    } else {
                                        Logger.error("getMap() is null");
                                    }
                                    if (viewerMap.mapController != null) {
                                        viewerMap.mapController.viewers = markers;
                                    }
                                    userSelector.setContacts(invites);

                                    // Theme and selection are reapplied after setContacts, so the
                                    // selected code survives the contact list being replaced.
                                    map.setChatSettings(conversation);
                                    userSelector.setTheme(conversation);
                                    userSelector.setSelectedUserId(selectedCode);
                                }
                            }
                        }
                        }
                        // After the chunk flagged "last", the listener unsubscribes itself, even
                        // if this chunk ended early through the label. A later evaluate()
                        // subscribes it again.
                        if (data.optBoolean("last")) {
                            Alaskaki.getDataModel().repository.connection.removeConsumer(this);
                        }
                    }
                }
            }
        }

        @Override
        public final void onClosed() {
            // not used in this activity
        }
    };

    //  receive the conversation, used for theming the UI
    private ObservableMonitor realtimeLoader = new ObservableMonitor((byte) 0) {
        // Run by the ObservableMonitor while it is started; reloads the conversation by URI each
        // time.
        @Override
        public final void evaluate() {
            conversation = Alaskaki.getDataModel().getConversation(conversationUri);
            // Nothing is requested unless the conversation is known to exist (YES) and the map
            // exists.
            if (conversation.exists == TriState.YES) {
                if (map != null) {
                    // Each qualifying evaluation adds the consumer and sends a new request for the
                    // newest RealtimeLocation text messages in this conversation.
                    Alaskaki.getDataModel().repository.connection.addConsumer(inviteListener);
                    Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.requestNewestTextMessages(
                            RichContent.ContentType.RealtimeLocation.toString(), conversationUri, ""));

                    // update the UI
                    map.setChatSettings(conversation);
                    // userSelector is non-null whenever map is, because onCreate sets both and
                    // onDestroy clears both.
                    userSelector.setTheme(conversation);
                }
            }
        }
    };

    private final BrirotoUserSelector.SelectionListener userSelectorListener =
            new BrirotoUserSelector.SelectionListener() {

                // Focuses the map on one sharer. Does nothing once onDestroy has cleared the map.
                @Override
                public void onUserSelected(final com.briroto.android.a.al user) {
                    // The entry is passed to updateInvite, flags 0 are applied, and the map is
                    // attached to the value from user.f().
                    if (null != map) {
                        map.updateInvite(user, true);
                        Map.addFlags(0);
                        map.attachTo(user.f());
                    }
                }

                @Override
                public void onAllSelected() {
                    // Flag 2 is used here for all sharers, against flag 0 when a single sharer is
                    // chosen, before the map is made visible.
                    if (null != map) {
                        Map.addFlags(2);
                        map.setMapVisible(true);
                    }
                }
            };

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_briroto_viewer);

        conversationUri = getIntent().getStringExtra("EXTRA_CONV_URI");
        selectedCode = getIntent().getStringExtra("EXTRA_SELECTED_CODE");

        // When finishIfFalse reports true, setup stops here, and the map and selector fields stay
        // null.
        if (UiUtils.finishIfFalse(this, (null != conversationUri
                && !conversationUri.isEmpty()), "No conversation URI specified in Intent")) {
            return;
        }

        //  request location updates
        BrirotoManager.getInstance().setLocationSharing(true);

        userSelector = (BrirotoUserSelector) findViewById(R.id.briroto_viewer_selector);
        // The selector and the map share the session BrirotoManager holds at creation time.
        userSelector.briroto = BrirotoManager.getInstance().briroto;
        userSelector.listener = userSelectorListener;

        map = (Map) getSupportFragmentManager().findFragmentById(R.id.briroto_viewer_map);
        // Zoom controls and the compass are turned off on the map provider at creation.
        map.provider.setZoomControlsEnabled(false);
        Map.addFlags(0);
        map.provider.setCompassEnabled(false);
        map.session = BrirotoManager.getInstance().briroto;

        final Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setupToolbarWithTitle(toolbar, getResources().getString(R.string.briroto));

        // Increments the event tracker's timeInBrirotoViewer counter once per creation.
        Alaskaki.getEventTracker().timeInBrirotoViewer++;
    }

    /**
     * Mirrors onResume: stops the loader, turns sharing off, detaches the map controller and the
     * selector from their sessions, and removes the BrirotoManager listener.
     */
    @Override
    public final void onPause() {
        realtimeLoader.stop();

        BrirotoManager.getInstance().setLocationSharing(false);
        final Map viewerMap = map;
        if (viewerMap.mapController != null && viewerMap.session != null) {
            viewerMap.session.b(viewerMap.mapController);
        }
        final BrirotoUserSelector selector = userSelector;
        if (selector.briroto != null) {
            selector.briroto.b(selector);
        }
        BrirotoManager.getInstance().removeListener(this);
        super.onPause();
    }


    @Override
    public final void onResume() {
        super.onResume();
        // Everything below depends on the fine-location permission being granted, with request
        // code 31 and the location rationale string. Without it, the activity resumes with no
        // loading and no registrations.
        if (PermissionUtils.checkOrRequestPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION,
                31,
                R.string.rationale_access_location)) {

            // Starting the monitor makes evaluate() load the conversation and, once it exists,
            // request the invites.
            realtimeLoader.start();

            BrirotoManager.getInstance().setLocationSharing(true);
            final Map viewerMap = map;
            // Registration with a session is skipped when either the controller or the session is
            // missing.
            if (viewerMap.mapController != null && viewerMap.session != null) {
                viewerMap.session.a(viewerMap.mapController);
            }
            final BrirotoUserSelector selector = userSelector;
            if (selector.briroto != null) {
                selector.briroto.a(selector);
            }
            BrirotoManager.getInstance().addListener(this);
            // Once an invitation has been handled, resuming redraws the markers and calls
            // setMapVisible(false) again.
            if (locationUpdated) {
                map.refreshMarkers();
                map.setMapVisible(false);
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Click listeners on the provider are cleared before the map reference is dropped.
        if (map != null) {
            map.provider.setOnMapClickListener(null);
            map.provider.setOnMarkerClickListener(null);
        }
        // Nulling these fields makes late callbacks skip UI work. realtimeLoader was already
        // stopped in onPause, which runs before onDestroy.
        map = null;
        userSelector = null;
        realtimeLoader = null;
        Alaskaki.getDataModel().repository.connection.removeConsumer(inviteListener);
        super.onDestroy();
    }

    /**
     * BrirotoManager listener callback; only flags equal to 1 are handled, and code is tested as a
     * bitmask.
     */
    @Override
    public final void a(final com.briroto.android.a.n brirotoSession, final int flags, final int code,
                        final Object object) {
        // 1: invitation event
        if (flags == 1) {
            // The 0x200 bit is checked first, so a code such as 0x400200 clears the session and
            // then returns at the null check below without updating the UI.
            if (0 != (code & 0x200)) {
                BrirotoManager.getInstance().briroto = null;
            }
            if (0 != (code & 0x400000)) {
                // For the 0x400000 bit, the event object is cast to the invitation type before it
                // is passed to the session.
                final com.briroto.android.a.an invitation = (com.briroto.android.a.an) object;
                final com.briroto.android.a.n session = BrirotoManager.getInstance().briroto;
                if (null == session) {
                    return;
                }
                final com.briroto.android.a.af briroto = session.a(invitation);
                if (null != map) {
                    // Setting this makes onResume refresh the markers again later.
                    locationUpdated = true;
                    map.refreshMarkers();
                    if (null != ticket) {
                        map.updateInvite(ticket, true);
                    } else {
                        map.setMapVisible(false);
                    }
                    map.attachTo(briroto);
                    map.refreshMarkers();
                    userSelector.refresh();
                }
            } else if (0 != (code & 0x8000)) {
                if (!stateChangeSeen) {
                    if (null != map) {
                        map.refreshMarkers();
                        userSelector.refresh();
                        map.setMapVisible(false);
                    }
                }
                stateChangeSeen = true;
            }
        }
    }

    /**
     * sharing is true only when the store exists, holds an outgoing token for this conversation,
     * the looked-up ticket is non-null, and its i() returns true. Exactly one of modify or reply
     * is then shown and enabled.
     */
    @Override
    public final boolean onPrepareOptionsMenu(final Menu menu) {
        boolean sharing = false;
        final BrirotoTicketStore store = BrirotoManager.getInstance().locationHelper;
        if (store != null && store.hasOutgoingToken(conversationUri)) {
            // update the quickshare menu options based
            // on whether we're currently sharing or not.
            final com.briroto.android.a.af outgoing =
                    store.getTicket(store.getOutgoingToken(conversationUri));
            sharing = outgoing != null && outgoing.i();
        }
        if (menu != null) {
            final MenuItem modifyItem = menu.findItem(R.id.briroto_modify);
            final MenuItem replyItem = menu.findItem(R.id.briroto_reply);
            if (modifyItem != null) {
                modifyItem.setVisible(sharing);
                modifyItem.setEnabled(sharing);
            }
            if (replyItem != null) {
                replyItem.setVisible(!sharing);
                replyItem.setEnabled(!sharing);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        // Inflating here supplies the briroto_modify and briroto_reply items that
        // onPrepareOptionsMenu toggles.
        getMenuInflater().inflate(R.menu.menu_briroto_view, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Both items end the activity with RESULT_OK and the OPEN_QUICK_SHARE_COMPONENT extra
            // set to true, leaving the caller to act on it.
            case R.id.briroto_modify:
            case R.id.briroto_reply:
                final Intent intent = new Intent();
                intent.putExtra("OPEN_QUICK_SHARE_COMPONENT", true);
                setResult(RESULT_OK, intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Pairs a sender's URI with the first invite code taken from their message. This is the
     * element type of the list given to the map and the selector.
     */
    public final class SenderInvite {
        public final String inviteCode;
        public final String senderUri;

        public SenderInvite(final String senderUri, final String inviteCode) {
            this.senderUri = senderUri;
            this.inviteCode = inviteCode;
        }
    }
}
