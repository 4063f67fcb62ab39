package com.norvanor.ui.activities

import android.view.MenuItem
import b.b.e.h

/**
 * Drops the MenuItem; downstream only needs to know a click happened.
 */
object MenuShareToUnit : h<MenuItem, Unit> {
    override fun a(t: MenuItem) {
    }
}
