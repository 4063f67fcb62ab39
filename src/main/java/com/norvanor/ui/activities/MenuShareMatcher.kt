package com.norvanor.ui.activities

import android.view.MenuItem
import b.b.e.q
import com.norvanor.R

/**
 * True only for the share item; other menu clicks are filtered out.
 */
object MenuShareMatcher : q<MenuItem> {
    override fun a(t: MenuItem): Boolean {
        return t.itemId == R.id.menu_item_share
    }
}
