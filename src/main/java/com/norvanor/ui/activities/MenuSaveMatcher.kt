/*
 * Predicate that passes only menu items whose id is the save item.
 */
package com.norvanor.ui.activities

import android.view.MenuItem
import io.reactivex.functions.Predicate
import com.norvanor.R

object MenuSaveMatcher : Predicate<MenuItem> {
    override fun test(t: MenuItem): Boolean {
        return t.itemId == R.id.menu_item_save
    }
}
