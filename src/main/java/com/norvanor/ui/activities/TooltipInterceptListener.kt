/*
 * Runs when the drawer layout intercepts a touch. It removes the main fragment's tooltip views,
 * records chat_background_tooltip_shown in the default preferences, and then unregisters itself
 * from the drawer layout. If mainFragment is null, nothing changes and the listener stays
 * registered.
 */
package com.norvanor.ui.activities

import android.view.ViewGroup
import com.norvanor.Alaskaki
import com.norvanor.bali.ui.main.MainFragment
import com.norvanor.ui.views.BBMDrawerLayout

internal class TooltipInterceptListener(private val activity: MainActivity) : BBMDrawerLayout.InterceptListener {
    override fun onIntercept() {
        val mainFragment: MainFragment? = activity.mainFragment
        if (mainFragment != null) {
            val tooltip: ViewGroup? = mainFragment.tooltipLayout
            if (tooltip != null) {
                // Remove the tooltip's children
                tooltip.removeAllViews()
                // Set the boolean that indicates that the tooltip has been shown
                Alaskaki.getDefaultPreferences().edit()
                        .putBoolean("chat_background_tooltip_shown", true)
                        .apply()
                mainFragment.tooltipLayout = null
            }

            // unset the interceptListener
            activity.drawerLayout?.interceptListener = null
        }
    }
}
