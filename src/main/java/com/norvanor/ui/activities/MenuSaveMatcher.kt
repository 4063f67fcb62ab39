package com.norvanor.ui.activities

import android.view.MenuItem
import b.b.e.q
import com.norvanor.R

/**
 * True only for the save item; other menu clicks are filtered out.
 */
object MenuSaveMatcher : q<MenuItem> {
    override fun a(t: MenuItem): Boolean {
        return t.itemId == R.id.menu_item_save
    }
}
