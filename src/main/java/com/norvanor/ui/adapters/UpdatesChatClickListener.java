/*
 * Starts the given chat monitor when the chat button is tapped. Taps that arrive while it is still
 * running are only logged, so a wait already in progress is not started a second time.
 */
package com.norvanor.ui.adapters;

import android.view.View;

import com.norvanor.async.ConditionalMonitor;
import com.norvanor.log.Logger;

final class UpdatesChatClickListener implements View.OnClickListener {
    final UpdatesAdapter updatesAdapter;
    final ConditionalMonitor monitor;

    UpdatesChatClickListener(UpdatesAdapter updatesAdapter, ConditionalMonitor monitor) {
        this.updatesAdapter = updatesAdapter;
        this.monitor = monitor;
    }

    @Override
    public final void onClick(View view) {
        Logger.info("chatButtonOnClickListener Clicked", UpdatesAdapter.class);
        if (this.monitor.running) {
            Logger.debug("Ignore click on chat button since monitor is already active");
        } else {
            this.monitor.start();
        }
    }
}
