/*
 * Builds and reads the Briroto realtime-location messages exchanged in a conversation.
 * sendLocationMessage and requestLocation wrap JSON payloads in text-with-context requests,
 * getBrirotoId pulls the ticket id back out of received rich content, and stopSharing ends the
 * outgoing share that BrirotoTicketStore records for a conversation. On a JSON error the exception
 * is logged and no request is sent.
 */
package com.norvanor.util.briroto;

import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.BrirotoManager;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.RichContent;
import com.norvanor.log.Logger;
import com.briroto.android.a.af;
import com.briroto.android.b.o;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BrirotoMessages {
    private static String conversationUriPrefix = "bbmpim://conversation";

    /**
     * The payload names the provider and the ticket id, the same two keys that getBrirotoId reads
     * back.
     */
    public static void sendLocationMessage(BbmdsModel bbmdsModel, String conversationId, String requestRichContentId, String brirotoId) {
        try {
            JSONObject payload = new JSONObject().put("Provider", "Briroto").put("id", brirotoId);
            bbmdsModel.sendRequest(BbmdsModel.DefaultModel.textMessageWithContext(requestRichContentId, conversationId, ApiClient.Requests.TextMessageWithContext.Type.RealtimeLocation).realtimeLocation(payload));
        } catch (JSONException e) {
            Logger.logJson(e);
        }
    }

    public static void requestLocation(String conversationId, int durationMillis, String requestRichContentId) {
        try {
            JSONArray providers = new JSONArray();
            providers.put("Briroto");
            // The duration is sent in whole seconds by integer division: 90,500 ms becomes 90, and
            // anything under 1000 ms becomes 0.
            JSONObject payload = new JSONObject().put("providers", providers).put("duration", durationMillis / 1000);
            Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.textMessageWithContext(requestRichContentId, conversationId, ApiClient.Requests.TextMessageWithContext.Type.RealtimeLocationRequest).realtimeLocationRequest(payload));
        } catch (JSONException e) {
            Logger.logJson(e);
        }
    }

    public static String getBrirotoId(RichContent content) {
        JSONObject realtimeLocation = content.realtimeLocation;
        // optString yields "" for a missing key, so content from another provider or without an id
        // returns "", which callers treat as having no Briroto id.
        if (realtimeLocation.optString("Provider").equals("Briroto")) {
            return realtimeLocation.optString("id");
        }
        return "";
    }

    /**
     * Does nothing unless an outgoing token is stored and getTicket returns a ticket, which needs
     * the session checks in BrirotoTicketStore to pass.
     */
    public static void stopSharing(String conversationUri) {
        BrirotoTicketStore locationHelper = BrirotoManager.getInstance().locationHelper;
        if (locationHelper != null && locationHelper.hasOutgoingToken(conversationUri)) {
            String oldTicketId = locationHelper.getOutgoingToken(conversationUri);
            if (!TextUtils.isEmpty(oldTicketId)) {
                // ticket.x() is called first; the stored record is then edited only when its
                // "outgoing" value still equals the id just stopped, so a different stored token
                // is left untouched.
                af ticket = locationHelper.getTicket(oldTicketId);
                if (ticket != null) {
                    ticket.x();
                    if (conversationUri != null && oldTicketId != null) {
                        o user = locationHelper.data.a(conversationUri);
                        if (user != null) {
                            o outgoing = user.a("outgoing");
                            if (outgoing != null && outgoing.h().equals(oldTicketId)) {
                                user.g("outgoing");
                                // data.g(conversationUri) is called only when the record's
                                // "incoming" value has c() equal to 0.
                                if (user.a("incoming").c() == 0) {
                                    locationHelper.data.g(conversationUri);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public static String toConversationUri(String syncUri) {
        // Keeps the last path segment together with its leading slash, so "a/b/123" becomes the
        // prefix plus "/123"; a string with no "/" makes substring(-1) throw.
        return conversationUriPrefix + syncUri.substring(syncUri.lastIndexOf("/"));
    }
}
