/*
 * Lists each setup screen with the fully qualified name of the activity that shows it, which
 * SetupLauncherActivity.getSetupIntent turns into an explicit intent. Several states share one
 * activity, such as the loading and pending states and the four web refresh states.
 */
package com.norvanor.setup;

/**
 * Setup states, each with the name of the activity that shows it; the main UI state has none.
 */
public enum SetupScreenState {
    STATE_LOADING("com.norvanor.setup.LoadingActivity"),
    STATE_PENDING("com.norvanor.setup.LoadingActivity"),
    STATE_UPGRADE("com.norvanor.setup.UpgradeActivity"),
    STATE_DEVICE_SWITCH("com.norvanor.setup.DeviceSwitchActivity"),
    STATE_PYK_ADD_FRIENDS("com.norvanor.setup.PykAddFriendsActivity"),
    STATE_PYK_INVITE("com.norvanor.setup.PykInviteFriendsActivity"),
    STATE_CONTACT_LIST_ACCESS_PROMPT("com.norvanor.setup.ContactListAccessPromptActivity"),
    STATE_WHATS_NEW("com.norvanor.setup.WhatsNewActivity"),
    STATE_TERMS_AND_PRIVACY_UPDATE("com.norvanor.setup.TermsAndPrivacyUpdateActivity"),
    STATE_BBID_ERROR("com.norvanor.setup.SetupBbidErrorActivity"),
    STATE_ERROR("com.norvanor.setup.SetupErrorActivity"),
    STATE_FATAL_ERROR("com.norvanor.setup.FatalErrorActivity"),
    /**
     * Uses the no-argument constructor, so activityClass stays empty and getSetupIntent returns
     * absent. Reaching the main UI therefore launches no further setup activity.
     */
    STATE_MAIN_UI(),


    STATE_BBID_REGISTRATION("com.norvanor.setup.LoginWrapperActivity"),
    STATE_INAPP_UPGRADE("com.norvanor.ui.activities.InAppUpgradeActivity"),
    STATE_PHONE_SPLASH("com.norvanor.setup.EditWrapperActivity"),
    STATE_NOTIFICATION_SPLASH("com.norvanor.setup.NotificationPromoteActivity"),
    STATE_NOTIFICATION_SPLASH_XIAOMI("com.norvanor.setup.XiaomiNotificationPromoteActivity"),

    STATE_LOADING_BBID_WEB_REFRESH("com.norvanor.setup.FeatureCarouselActivity"),
    STATE_PENDING_BBID_WEB_REFRESH("com.norvanor.setup.FeatureCarouselActivity"),
    STATE_DEVICE_SWITCH_BBID_WEB_REFRESH("com.norvanor.setup.FeatureCarouselActivity"),
    STATE_CONTACT_LIST_ACCESS_PROMPT_BBID_WEB_REFRESH("com.norvanor.setup.FeatureCarouselActivity");

    /**
     * Defaults to empty; getSetupIntent and log messages read it, and the field is not final.
     */
    String activityClass = "";

    SetupScreenState(String activityClass) {
        this.activityClass = activityClass;
    }

    SetupScreenState() { }
}
