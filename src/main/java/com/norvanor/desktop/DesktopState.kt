/*
 * Holds desktop session state process-wide in companion fields: observable started, stopped, token
 * and enable values, a plain started flag, and a token and enable setting persisted in Alaskaki's
 * default preferences. Memory and storage stay independent: updateToken touches only tokenState
 * and saveToken only the preference. reset clears started, stopped, token and the plain flag, but
 * leaves enableState and preferences as they are.
 */
package com.norvanor.desktop

import com.norvanor.Alaskaki
import com.norvanor.util.ObservableValue

internal class DesktopState {
    var stopped = false
    internal var enabled = false

    companion object {
        /**
         * Plain flag read by isStarted and set by markStarted; it is not linked to startedState,
         * so the two can disagree until reset.
         */
        private var started = false
        internal val startedState = ObservableValue(false)
        internal val stoppedState = ObservableValue(false)
        internal val tokenState = ObservableValue("")

        internal val enableState = ObservableValue(false)

        @JvmStatic
        fun isSessionActive(): Boolean {
            return startedState.get() as Boolean
        }

        @JvmStatic
        internal fun resetStarted() {
            started = false
        }

        @JvmStatic
        internal fun getSavedToken(): String {
            // Returns "" when Alaskaki has no instance, or when the stored value is missing or
            // null.
            return if (Alaskaki.getInstance() == null) "" else Alaskaki.getDefaultPreferences().getString("bbm_desktop_token", "") ?: ""
        }

        @JvmStatic
        fun saveToken(value: String) {
            // Without an Alaskaki instance the value is dropped.
            if (Alaskaki.getInstance() != null) {
                Alaskaki.getDefaultPreferences().edit().putString("bbm_desktop_token", value).apply()
            }
        }

        @JvmStatic
        fun updateToken(value: String) {
            tokenState.setValue(value)
        }

        @JvmStatic
        val isStarted: Boolean
            get() = started

        @JvmStatic
        fun markStarted() {
            started = true
        }

        @JvmStatic
        val isDesktopEnabled: Boolean
            get() = enableState.get() as Boolean

        @JvmStatic
        fun enableDesktop() {
            enableState.setValue(true)
        }

        @JvmStatic
        internal val isStopped: Boolean
            get() = stoppedState.get() as Boolean

        @JvmStatic
        internal val token: String
            get() = tokenState.get() as String

        /**
         * Stored as a string and read as "" without an Alaskaki instance; writes are dropped when
         * there is none.
         */
        @JvmStatic
        var enablePreference: String
            get() = if (Alaskaki.getInstance() == null) "" else Alaskaki.getDefaultPreferences().getString("bbm_desktop_enable", "") ?: ""
            set(value) {
                if (Alaskaki.getInstance() != null) {
                    Alaskaki.getDefaultPreferences().edit().putString("bbm_desktop_enable", value).apply()
                }
            }

        @JvmStatic
        internal fun reset() {
            startedState.setValue(false)
            stoppedState.setValue(false)
            tokenState.setValue("")
            resetStarted()
        }
    }
}
