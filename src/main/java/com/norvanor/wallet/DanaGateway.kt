package com.norvanor.wallet

import android.app.Activity
import android.app.Application
import com.norvanor.wallet.auth.Balance

/**
 * WalletModule provides DanaKitGateway as the implementation of this interface.
 */
interface DanaGateway {

    /**
     * All the steps required to init dana in one method
     */
    fun init(app: Application, baseUrl: String)

    fun openContainer(activity: Activity, url: String)

    fun getBalance(): io.reactivex.Single<Balance>

    fun clearAccount()
}
