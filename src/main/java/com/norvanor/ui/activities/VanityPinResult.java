/*
 * Holds one vanity PIN entry, with its user id, label and kind, plus lookup state. Setting a PIN
 * that InviteHelper accepts sends a ResolveVanityPin request to the data model and marks the entry
 * submitted. getStatusMessage turns the lookup status into a localized message.
 */
package com.norvanor.ui.activities;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ApiClient;
import com.norvanor.invite.InviteHelper;

public final class VanityPinResult {
    BbmdsModel.LookupResult status;
    String userId;
    public String vanityPin;
    public final int kind;
    public String label;
    boolean isPending;
    boolean isSubmitted;

    public VanityPinResult(String userId, String label, int kind) {
        this.vanityPin = "";
        this.isPending = false;
        this.isSubmitted = false;
        this.userId = userId;
        this.label = label;
        this.kind = kind;
        this.vanityPin = "";
    }

    public VanityPinResult(String userId, String label, String vanityPin) {
        this.vanityPin = "";
        this.isPending = false;
        this.isSubmitted = false;
        this.userId = userId;
        this.label = label;
        // This form always uses kind 1 and calls setVanityPin only for a non-empty PIN. A null or
        // empty one leaves vanityPin as "" and isSubmitted false.
        this.kind = 1;
        if (vanityPin != null && !vanityPin.isEmpty()) {
            this.setVanityPin(vanityPin);
        }
    }

    public final void setVanityPin(String vanityPin) {
        this.vanityPin = vanityPin;
        // An invalid code is still stored, but it sends no request and leaves isSubmitted
        // unchanged.
        if (InviteHelper.isValidCode(this.vanityPin)) {
            BbmdsModel bbmdsModel = Alaskaki.getDataModel();
            vanityPin = this.vanityPin;
            if (!(vanityPin == null || vanityPin.isEmpty())) {
                bbmdsModel.sendRequest(new ApiClient.Requests.ResolveVanityPin(vanityPin));
            }
            this.isSubmitted = true;
        }
    }

    public final String getStatusMessage() {
        // A null status gives the invalid-PIN text, and SUCCESS gives -1 and so an empty string.
        // NOT_FOUND gives the not-found text, and any other status gives the temporary server
        // error text.
        int resId = this.status == null ? R.string.set_vanitypin_result_invalid : (this.status != BbmdsModel.LookupResult.SUCCESS ? (this.status == BbmdsModel.LookupResult.NOT_FOUND ? R.string.resolve_vanitypin_not_found : R.string.a_temporary_server_error_has_occurred) : -1);
        String message = "";
        if (resId != -1) {
            message = Alaskaki.getInstance().getApplicationContext().getResources().getString(resId);
        }
        return message;
    }
}
