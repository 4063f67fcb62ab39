/*
 * A click posts a drawer toggle to the drawer layout's message queue; nothing is posted while the
 * layout is null.
 */
package com.norvanor.ui.activities

import android.view.View

internal class DrawerToggleClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.drawerLayout?.post(DrawerToggleRunnable(activity))
    }
}
