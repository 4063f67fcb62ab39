/*
 * Immutable, serializable record of what the carrier billing screen returns. It travels back in
 * the bangoResult intent extra, where CarrierBillingHandler reads it, and its result code decides
 * success and failure.
 */
package com.norvanor.store.billing.carrier;

import java.io.Serializable;

public final class CarrierBillingResult implements Serializable {
    public final String resultCode;
    final String contentId;
    final String subscriptionId;
    final String transactionId;
    final String userId;

    public CarrierBillingResult(String resultCode, String transactionId, String contentId, String userId, String subscriptionId) {
        this.resultCode = resultCode;
        this.transactionId = transactionId;
        this.contentId = contentId;
        this.userId = userId;
        this.subscriptionId = subscriptionId;
    }

    /**
     * Lists only the non-null fields and never includes the transaction id.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CarrierBillingResult: [");
        String seperator = "";
        if (this.resultCode != null) {
            sb.append("").append("resultCode:").append(this.resultCode);
            seperator = ", ";
        }
        if (this.contentId != null) {
            sb.append(seperator).append("bangoContentID:").append(this.contentId);
            seperator = ", ";
        }
        if (this.userId != null) {
            sb.append(seperator).append("bangoUserId:").append(this.userId);
        }
        if (this.subscriptionId != null) {
            sb.append(seperator).append("subscriptionId:").append(this.subscriptionId);
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * A null code is never a success; an empty code or SUBSCRIPTION_EXISTS counts as one.
     */
    public final boolean isSuccessful() {
        if (this.resultCode == null) {
            return false;
        }
        return this.resultCode.equals("") || this.resultCode.equals("SUBSCRIPTION_EXISTS");
    }

    /**
     * A null code counts as failed, and CANCEL does not. A cancelled result is therefore neither
     * successful nor failed, so the handler reports false to the callback without sending a
     * failure report.
     */
    public final boolean isFailed() {
        if (this.resultCode == null) {
            return true;
        }
        if (this.resultCode.equals("") || this.resultCode.equals("CANCEL")) {
            return false;
        }
        return true;
    }
}
