/*
 * Tracks realtime-location sharing in one conversation. start registers a service-layer consumer,
 * asks for the newest realtime-location messages tagged with a fresh cookie, and starts
 * updateTask; the consumer collects matching message ids into pendingIds. updateTask resolves each
 * pending id through the message store and BrirotoLocationCache, keeps per-sender cache values in
 * locationValues, and publishes sharingActive and shareable. stop removes the consumer and stops
 * the task.
 */
package com.norvanor.util.briroto;

import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.async.Value;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Message;
import com.norvanor.chat.RichContent;
import com.norvanor.d.text.ConversationText;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.util.ObservableList;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.TriState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RealtimeLocationSharer {
    /**
     * Only payloads whose type is "message" are handled: list replies feed pendingIds only for the
     * request carrying requestCookie, while listAdd pushes feed it for this conversation whatever
     * the cookie.
     */
    private final ConsumerListener listener = new ConsumerListener() {
        private boolean awaitingList = false;

        @Override
        public final void onMessage(com.norvanor.nativeservice.ServiceLayerMessage message) {
            String type = message.type;
            JSONObject payload = message.payload;
            if (payload.optString("type").equals("message")) {
                if (type.equals("listElements")) {
                    // A listElements reply opens the window only when its cookie matches the
                    // current request; listChunk elements are then added until a chunk with last
                    // set closes it.
                    this.awaitingList = payload.optString("cookie").equals(RealtimeLocationSharer.this.requestCookie);
                } else if (this.awaitingList && type.equals("listChunk")) {
                    RealtimeLocationSharer realtimeLocationSharer = RealtimeLocationSharer.this;
                    JSONArray elements = payload.optJSONArray("elements");
                    for (int i = 0; i < elements.length(); i++) {
                        realtimeLocationSharer.pendingIds.add(elements.optJSONObject(i).optString("id"));
                    }
                    if (payload.optBoolean("last")) {
                        this.awaitingList = false;
                    }
                } else if (type.equals("listAdd")) {
                    RealtimeLocationSharer realtimeLocationSharer = RealtimeLocationSharer.this;
                    JSONArray added = payload.optJSONArray("elements");
                    for (int i = 0; i < added.length(); i++) {
                        JSONObject element = added.optJSONObject(i);
                        String conv = element.optString("conv");
                        String kind = element.optString("type");
                        // New elements are kept only when they carry this conversation's key and
                        // the TextWithContext message type.
                        if (conv.equals(realtimeLocationSharer.conversationKey) && kind.equals(Message.MessageType.TextWithContext.toString())) {
                            String id = element.optString("id");
                            realtimeLocationSharer.pendingIds.add(id);
                        }
                    }
                }
            }
        }

        @Override
        public final void onClosed() {
        }
    };
    /**
     * Last path segment of conversationId, matched against "conv" in pushes and used as the
     * conversation key for message lookups.
     */
    final String conversationKey;
    final BbmdsModel store;
    private final String conversationId;
    final ObservableList<String> pendingIds = new ObservableList<>();
    /**
     * Holds one cache value per sender URI; a later resolved message from the same sender replaces
     * the earlier one.
     */
    final Map<String, Value<BrirotoLocationCache.CacheEntry>> locationValues = new HashMap<>();
    final ObservableValue<Boolean> sharingActive = new ObservableValue<>(false);
    /**
     * Starts true and, once evaluated with permission, stays true only when a sender other than
     * the local user has a YES entry that is not active.
     */
    public final ObservableValue<Boolean> shareable = new ObservableValue<>(true);
    private final ObservableMonitor updateTask = new ObservableMonitor((byte) 0) {
        @Override
        protected final void evaluate() throws ObservableException {
            boolean sharing = false;
            // Without coarse location permission nothing is updated, so both flags keep their
            // previous values.
            if (PermissionUtils.hasPermission(Alaskaki.getInstance().getApplicationContext(), "android.permission.ACCESS_COARSE_LOCATION")) {
                List<String> nextPending = new ArrayList<>();
                for (String pendingId : RealtimeLocationSharer.this.pendingIds.getItems()) {
                    long longId = 0L;
                    try {
                        // A non-numeric id is looked up as 0.
                        longId = Long.parseLong(pendingId);
                    } catch (NumberFormatException e) {
                    }
                    Message possibleLocation = RealtimeLocationSharer.this.store.getMessage(RealtimeLocationSharer.this.conversationKey, longId);
                    // Ids stay pending while any step is MAYBE or the cache entry is not YES.
                    // Messages of other types, or with no Briroto id, are dropped.
                    if (possibleLocation.sharing == TriState.MAYBE) {
                        nextPending.add(pendingId);
                    } else if (possibleLocation.type == Message.MessageType.TextWithContext) {
                        RichContent message = RealtimeLocationSharer.this.store.getTextMessageContext(possibleLocation.textMessageContextId);
                        if (message.status == TriState.MAYBE) {
                            nextPending.add(pendingId);
                        } else {
                            String brirotoId = BrirotoMessages.getBrirotoId(message);
                            if (!brirotoId.equals("")) {
                                if (BrirotoLocationCache.getEntry(brirotoId).get().status != TriState.YES) {
                                    nextPending.add(pendingId);
                                } else {
                                    RealtimeLocationSharer.this.locationValues.put(possibleLocation.senderUri, BrirotoLocationCache.getEntry(brirotoId));
                                }
                            }
                        }
                    }
                }
                // setItems is called only when the list actually changed; ids dropped here leave
                // pendingIds unless a later push adds them again.
                if (!nextPending.equals(RealtimeLocationSharer.this.pendingIds.getItems())) {
                    RealtimeLocationSharer.this.pendingIds.setItems(nextPending);
                }
                boolean canSharePartner = false;
                for (String key : RealtimeLocationSharer.this.locationValues.keySet()) {
                    BrirotoLocationCache.CacheEntry cacheEntry = RealtimeLocationSharer.this.locationValues.get(key).get();
                    // Example: when only the local user has a YES, inactive entry, sharing becomes
                    // true and canSharePartner stays false; entries with active true count toward
                    // neither flag.
                    if (cacheEntry.status == TriState.YES && !cacheEntry.active) {
                        if (TextUtils.equals(key, Alaskaki.getDataModel().getLocalUri())) {
                            sharing = true;
                        } else {
                            canSharePartner = true;
                            sharing = true;
                        }
                    }
                }
                RealtimeLocationSharer.this.sharingActive.setValue(Boolean.valueOf(sharing));
                RealtimeLocationSharer.this.shareable.setValue(Boolean.valueOf(canSharePartner));
            }
        }
    };
    String requestCookie = "";

    public RealtimeLocationSharer(BbmdsModel store, String conversationId) {
        this.conversationId = conversationId;
        this.conversationKey = ConversationText.lastPathSegment(this.conversationId);
        this.store = store;
    }

    /**
     * The consumer is added before the request goes out so that it is in place when the reply
     * arrives, and the cookie is set before sending so that the listElements reply can be matched.
     */
    public final void start() {
        this.store.repository.connection.addConsumer(this.listener);
        this.requestCookie = UUID.randomUUID().toString();
        this.store.sendRequest(BbmdsModel.DefaultModel.requestNewestTextMessages(RichContent.ContentType.RealtimeLocation.toString(), this.conversationId, this.requestCookie));
        this.updateTask.start();
    }

    /**
     * Leaves pendingIds, locationValues and both flags as they are.
     */
    public final void stop() {
        this.store.repository.connection.removeConsumer(this.listener);
        this.updateTask.stop();
    }

    /**
     * Reads the last value that updateTask published, which is false until then.
     */
    public final boolean isSharing() throws ObservableException {
        return this.sharingActive.get().booleanValue();
    }
}
