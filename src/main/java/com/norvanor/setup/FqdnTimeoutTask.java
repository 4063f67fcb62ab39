/*
 * Runnable that SetupManager's FQDN waiter posts with a delay; when run, it marks the FQDN as
 * fetched, so later getActiveScreen passes stop waiting for it.
 */
package com.norvanor.setup;

import com.norvanor.Alaskaki;
import com.norvanor.log.Logger;

final class FqdnTimeoutTask implements Runnable {
    final SetupManager manager;

    FqdnTimeoutTask( SetupManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void run() {
        Alaskaki.getSetupConfig().markFetchedBbidFqdn();
        Logger.debug("set setHasFetchedFQDN, exit blocking");
    }
}
