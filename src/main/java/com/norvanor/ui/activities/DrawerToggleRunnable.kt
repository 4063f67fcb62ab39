/*
 * Opens the left drawer when it is closed and closes it when it is open, and does nothing while
 * either the layout or the drawer view is null.
 */
package com.norvanor.ui.activities

import android.view.View
import com.norvanor.ui.views.BBMDrawerLayout

internal class DrawerToggleRunnable(private val activity: MainActivity) : Runnable {
    override fun run() {
        val drawerLayout: BBMDrawerLayout? = activity.drawerLayout
        val leftDrawer: View? = activity.leftDrawer
        if (drawerLayout != null && leftDrawer != null) {
            if (drawerLayout.isDrawerOpen(leftDrawer)) {
                drawerLayout.closeDrawer(leftDrawer)
            } else {
                drawerLayout.openDrawer(leftDrawer)
            }
        }
    }
}
