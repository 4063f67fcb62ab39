package com.norvanor.wallet

import android.app.Application

class WalletManagerFactory private constructor(private val module: WalletModule) : a.a.b_2<WalletManager> {

    companion object {
        fun create(module: WalletModule): a.a.b_2<WalletManager> {
            assert(module != null)
            return WalletManagerFactory(module)
        }
    }

    /**
     * Each call builds a new WalletManager; the application context must be an Application, or the
     * cast throws.
     */
    override fun a(): WalletManager {
        return a.a.d_2.a(WalletManager(module.context.applicationContext as Application),
                "Cannot return null from a non-@Nullable @Provides method")
    }
}
