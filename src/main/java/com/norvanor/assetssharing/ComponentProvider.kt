/*
 * Supplies the app component held in AssetSessionHolder.session whenever invoked.
 */
package com.norvanor.assetssharing

import com.norvanor.injection.AppComponent

internal object ComponentProvider : () -> AppComponent {
    override fun invoke() : AppComponent {
        return AssetSessionHolder.session
    }
}
