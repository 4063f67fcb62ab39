package com.norvanor.store.billing.model;

import com.norvanor.Alaskaki;
import com.norvanor.R;

/**
 * The app's public licence key for the Play store, which purchase signatures are checked
 * against. It comes from the build's resources; a build without it verifies no purchase.
 */
final class BillingKeys {
    static String getPublicKey() {
        return Alaskaki.getInstance().getString(R.string.billing_public_key);
    }
}
