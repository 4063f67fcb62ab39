// Stand-in for the DANA payment kit's balance answer.
package com.alipay.iap.android.webapp.sdk.model;

public final class BalanceResult {
    public boolean success;
    public String errorCode;
    public String errorMsg;
    public Balance balance;

    public static final class Balance {
        public String amount;
        public String currency;
    }

    @Override
    public String toString() {
        return "BalanceResult{success=" + success + ", errorCode=" + errorCode + ", errorMsg=" + errorMsg + "}";
    }
}
