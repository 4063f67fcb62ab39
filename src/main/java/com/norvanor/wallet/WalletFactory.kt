/*
 * Builds the wallet dependency graph and returns its manager as the host-facing WalletUi.
 */
package com.norvanor.wallet

import android.app.Application
import com.norvanor.adapters.trackers.EventTracker

class WalletFactory {
    companion object {
        /**
         * Set by create; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var walletComponent: WalletComponent
        @JvmStatic
        fun create(context: Application, tracker: EventTracker, walletConfig: WalletConfig): WalletUi {
            walletComponent = WalletComponent.builder()
                    .walletModule(WalletModule(context, walletConfig, tracker))
                    .build()
            // Throws ClassCastException if the manager does not implement WalletUi.
            return walletComponent.getWalletManager() as WalletUi
        }
    }
}
