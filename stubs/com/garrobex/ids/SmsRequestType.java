// Stand-in for the identity kit's SMS request types: start a phone verification, or verify its code.
package com.garrobex.ids;

public final class SmsRequestType {
    private SmsRequestType() {
    }

    static boolean isValidEnum(RequestType type) {
        return type != null;
    }

    public enum RequestType {
        IDS_BBID_SMS_START,
        IDS_BBID_SMS_VERIFY
    }
}
