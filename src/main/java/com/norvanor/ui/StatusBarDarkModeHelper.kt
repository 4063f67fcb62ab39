package com.norvanor.ui

import android.app.Activity
import android.os.Build
import android.view.View
import com.norvanor.util.UiUtils
import java.lang.reflect.Field

/**
 * Switches the status bar to dark icons on API 23 and later.
 */
object StatusBarDarkModeHelper {
    /**
     * JvmStatic lets Java callers call this without going through INSTANCE.
     */
    @JvmStatic
    fun applyDarkStatusBar(activity: Activity) {
        // Below API 23 the status bar is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }
        var hasSuccess = false
        // MIUI uses its own window flag for a dark status bar
        if (UiUtils.isMiui()) {
            // Any reflection failure, such as a missing class, field or method, leaves hasSuccess
            // false and takes the standard path.
            try {

                val clazz = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                val field: Field

                field = clazz.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                val darkModeFlag = field.getInt(clazz)
                val extraFlagField = activity.window.javaClass.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                // The flag is passed as both value and mask, so only that bit is set.
                extraFlagField.invoke(activity.window, darkModeFlag, darkModeFlag)
                hasSuccess = true
            } catch (e: Exception) {
                // fall back to the standard flag below
            }

        }
        if (!hasSuccess) {
            val decorView = activity.findViewById<View>(android.R.id.content)
            // Plain assignment replaces every other systemUiVisibility flag on this view.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }
}
