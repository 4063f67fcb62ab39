/*
 * Builds JSON objects describing partner-app request targets through chained setters, each of
 * which puts one field and returns this. A JSONException from put is logged, not thrown, so a
 * chain always completes. buildRequests makes one request per pin, adding the regId of a contact
 * found by that pin, then one per user URI; pin requests come first.
 */
package com.norvanor.d.text;

import android.text.TextUtils;

import com.norvanor.phone.LocalContact;
import com.norvanor.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class PartnerAppRequest extends JSONObject {
    public static PartnerAppRequest create() {
        return new PartnerAppRequest();
    }

    public final PartnerAppRequest withRegId(long regId) {
        try {
            put("regId", regId);
        } catch (JSONException e) {
            Logger.logJson(e);
        }
        return this;
    }

    public final PartnerAppRequest withPin(String pin) {
        // A null or empty pin leaves the field out, but the object is still returned.
        if (!TextUtils.isEmpty(pin)) {
            try {
                put("pin", pin);
            } catch (JSONException e) {
                Logger.logJson(e);
            }
        }
        return this;
    }

    public final PartnerAppRequest withUserUri(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            try {
                put("userUri", uri);
            } catch (JSONException e) {
                Logger.logJson(e);
            }
        }
        return this;
    }

    public final PartnerAppRequest withApplyProtected(boolean applyProtected) {
        try {
            put("applyProtected", applyProtected);
        } catch (JSONException e) {
            Logger.logJson(e);
        }
        return this;
    }

    public final PartnerAppRequest withDisplayName(String name) {
        // There is no empty check here; a null name removes any existing "displayName" key.
        try {
            put("displayName", name);
        } catch (JSONException e) {
            Logger.logJson(e);
        }
        return this;
    }

    public static List<JSONObject> buildRequests(List<String> pins, List<String> userUris) {
        List<JSONObject> requests = new ArrayList<>();
        if (pins != null && !pins.isEmpty()) {
            for (String pin : pins) {
                PartnerAppRequest request = new PartnerAppRequest().withPin(pin);
                LocalContact conversation = ConversationText.findConversationByName(pin);
                // A regId of 0 counts as absent, so the request carries only the pin.
                if (!(conversation == null || conversation.regId == 0)) {
                    request.withRegId(conversation.regId);
                }
                requests.add(request);
            }
        }
        if (!(userUris == null || userUris.isEmpty())) {
            for (String uri : userUris) {
                // A null or empty URI still adds a request, one with no fields.
                requests.add(new PartnerAppRequest().withUserUri(uri));
            }
        }
        return requests;
    }
}
