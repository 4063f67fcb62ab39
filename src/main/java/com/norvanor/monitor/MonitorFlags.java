/*
 * Declares a fixed set of monitor type constants, each carrying two boolean flags that start
 * false, next to a mutable static version number that starts at 1.
 */
package com.norvanor.monitor;

public final class MonitorFlags {
    public static int version = 1;

    public enum MonitorType {
        BBM_AUTHENTICATOR_CREDENTIAL_CHECK,
        BBM_SERVICE_SETTINGS_MONITOR,
        EVENT_TRACKER_MIXPANEL_USER_SETTING,
        LOG_CAPTURE_INFO_PRINTER,
        OPEN_IN_BBM_ACTIVITY_ACTION_VIEW_HANDLE_URI,
        OPEN_IN_BBM_ACTIVITY_TPA_REGISTRATION,
        OPEN_IN_BBM_ACTIVITY_OPEN_BBM_APPLICATION,
        PAYMENT_CONTROLLER_CONSTRUCTOR,
        RECEIVED_PENDING_INVITE_DECLINE_DIALOG_MARK_SPAM,
        REPORT_PROBLEM_CHECK_BBM_UPDATE,
        SERVICE_LAYER_SHOULD_UPDATE,
        CHANNEL_OWNER_PROFILE_ACTIVITY_BBID_MONITOR,
        SETUP_MANAGER_RESTORE_MONITOR,
        SETUP_MANAGER_BBID_MONITOR,
        SETUP_MONITOR_UPIN_ENABLED_MONITOR;

        /**
         * Flags belong to each constant and are package-visible; because each enum constant is one
         * shared instance, any change is seen by every user of it.
         */
        boolean authorized = false;
        boolean verified = false;

        public static void initialize() {
        }

        public static void reset() {
        }
    }
}
