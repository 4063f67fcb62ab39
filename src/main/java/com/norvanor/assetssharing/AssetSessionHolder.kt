/*
 * Supplies the AppComponent from sessionProvider when it is set and returns non-null, and
 * otherwise from the Alaskaki instance.
 */
package com.norvanor.assetssharing

import com.norvanor.Alaskaki
import com.norvanor.injection.AppComponent

object AssetSessionHolder{
    private var sessionProvider: (() -> AppComponent?)? = null

    @JvmStatic
    val session: AppComponent
        get() = sessionProvider?.invoke() ?: Alaskaki.getInstance()!!.appComponent
}
