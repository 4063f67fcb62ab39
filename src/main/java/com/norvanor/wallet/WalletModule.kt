/*
 * Dagger module that carries the context, config and tracker given at construction. Its static
 * providers supply the DanaKit gateway and a WalletUtils.
 */
package com.norvanor.wallet

import android.content.Context
import com.norvanor.adapters.trackers.EventTracker
import com.norvanor.wallet.util.WalletUtils
import dagger.Provides
import javax.inject.Singleton

open class WalletModule(@JvmField val context: Context, @JvmField val walletConfig: WalletConfig, @JvmField val bbmTracker: EventTracker) {

    companion object {
        @JvmStatic
        @Singleton
        @Provides
        fun provideGateway(): DanaGateway {
            // Returns the shared object, so the gateway is the same instance across components.
            return DanaKitGateway
        }

        @JvmStatic
        @Singleton
        @Provides
        fun provideUtils(): WalletUtils {
            // Under @Singleton, one WalletUtils is created per component.
            return WalletUtils()
        }

    }

}
