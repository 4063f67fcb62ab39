package com.norvanor.assetssharing

import com.norvanor.di.AlaskaComponent

/**
 * Each call delegates to AssetSessionHolder; nothing is cached here.
 */
internal object ComponentProvider : () -> AlaskaComponent {
    override fun invoke() : AlaskaComponent {
        return AssetSessionHolder.component()
    }
}
