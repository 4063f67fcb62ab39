/*
 * Supplies WalletManager instances for the dependency graph: create wraps a WalletModule, and each
 * get call constructs a new WalletManager from the module context's application context.
 */
package com.norvanor.wallet

import android.app.Application

class WalletManagerFactory private constructor(private val module: WalletModule) : dagger.internal.Factory<WalletManager> {

    companion object {
        @JvmStatic
        fun create(module: WalletModule): dagger.internal.Factory<WalletManager> {
            assert(module != null)
            return WalletManagerFactory(module)
        }
    }

    override fun get(): WalletManager {
        // Throws ClassCastException if the application context is not an Application instance.
        return dagger.internal.Preconditions.checkNotNull(WalletManager(module.context.applicationContext as Application),
                "Cannot return null from a non-@Nullable @Provides method")
    }
}
