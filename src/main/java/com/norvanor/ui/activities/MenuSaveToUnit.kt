/*
 * Maps a save menu click to Unit, discarding the item itself.
 */
package com.norvanor.ui.activities

import android.view.MenuItem
import io.reactivex.functions.Function

object MenuSaveToUnit : Function<MenuItem, Unit> {
    override fun apply(t: MenuItem) {
    }
}
