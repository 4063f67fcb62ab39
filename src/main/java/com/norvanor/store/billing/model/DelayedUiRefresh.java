/*
 * Runnable posted with a delay so that the app's transient on-screen messages, such as restore
 * progress, are dismissed later.
 */
package com.norvanor.store.billing.model;

import com.norvanor.util.UiUtils;

final class DelayedUiRefresh implements Runnable {
    final GooglePlayStore store;

    DelayedUiRefresh(GooglePlayStore store) {
        this.store = store;
    }

    @Override
    public final void run() {
        UiUtils.dismissTransientMessages();
    }
}
