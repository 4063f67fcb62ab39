/*
 * Shows or hides the set-as and save menu items together, following the Boolean paired with the
 * menu.
 */
package com.norvanor.ui.activities

import android.view.Menu
import io.reactivex.functions.Consumer
import com.norvanor.R

object MenuVisibilityUpdater : Consumer<Pair<Menu, Boolean>> {
    override fun accept(t: Pair<Menu, Boolean>) {
        val (menu, visible) = t
        menu.findItem(R.id.menu_item_set_as).isVisible = visible
        menu.findItem(R.id.menu_item_save).isVisible = visible
    }
}
