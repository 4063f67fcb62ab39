/*
 * Lists the payment methods, each with a numeric code, and maps codes back to constants.
 * CarrierBillingHandler uses the carrier code as its activity request code.
 */
package com.norvanor.store.billing;

public enum PaymentMethod {
    UNKNOWN_METHOD(8000),
    GOOGLE_PLAY_METHOD(8001),
    CARRIER_BILLING_METHOD(8002);
    
    public final int code;

    private PaymentMethod(int code) {
        this.code = code;
    }

    /**
     * Any code other than 8001 or 8002, including 8000, maps to UNKNOWN_METHOD.
     */
    public static PaymentMethod fromCode(int code) {
        PaymentMethod method = UNKNOWN_METHOD;
        switch (code) {
            case 8001:
                return GOOGLE_PLAY_METHOD;
            case 8002:
                return CARRIER_BILLING_METHOD;
            default:
                return method;
        }
    }
}
