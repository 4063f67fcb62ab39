/*
 * Predicate that passes only menu items whose id is the set-as item.
 */
package com.norvanor.ui.activities

import android.view.MenuItem
import io.reactivex.functions.Predicate
import com.norvanor.R

object MenuSetAsMatcher : Predicate<MenuItem> {
    override fun test(t: MenuItem): Boolean {
        return t.itemId == R.id.menu_item_set_as
    }
}
