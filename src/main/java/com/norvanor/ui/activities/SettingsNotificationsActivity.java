/*
 * Shows the notification settings screen: a sticky-notification toggle kept in the default shared
 * preferences, two rows that open NotificationSettingsActivity in normal or high-priority mode,
 * and a row that can open the system's notification settings for the app. Row summaries, warning
 * markers and the system row's visibility are recomputed in every onResume from the setup config.
 * As a result, they reflect changes made on the screens these rows open.
 */
package com.norvanor.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.Alaskaki;
import com.norvanor.PreferenceStore;
import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.views.SettingCompoundButton;
import com.norvanor.ui.views.SettingView;
import com.norvanor.util.UiUtils;

public final class SettingsNotificationsActivity extends BaliChildActivity {
    SafeValidator messageStore;
    private SharedPreferences preferences;
    private SettingView notificationSoundsView;
    private SettingView prioritySoundsView;
    /**
     * Filled by ButterKnife.bind in onCreate and null before that call.
     */
    @BindView(R.id.os_notification)
    SettingView mOSNotificationSetting;
    private ToolbarStyler toolbarController = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_notifications);
        // Needs the content view already set, because it looks up os_notification in it.
        ButterKnife.bind(this);
        getActivityComponent().inject(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setupToolbarWithTitle(toolbar, getResources().getString(R.string.pref_notifications));
        this.toolbarController = new ToolbarStyler(this, toolbar);
        this.toolbarController.applyToolbarTheme();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults to true when the key has never been written. Changes are saved with apply().
        SettingCompoundButton.bind(this, R.id.view_sticky_notification, this.preferences.getBoolean("sticky_notification", true), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger.logGesture("sticky notification onCheckedChanged", SettingsNotificationsActivity.class);
                if (SettingsNotificationsActivity.this.preferences != null && !TextUtils.isEmpty("sticky_notification")) {
                    SharedPreferences.Editor prefsEditor = SettingsNotificationsActivity.this.preferences.edit();
                    prefsEditor.putBoolean("sticky_notification", isChecked);
                    prefsEditor.apply();
                }
            }
        });
        // One listener serves both rows. The extra is true only when the tapped view is the same
        // object as prioritySoundsView, so a tap on the normal sounds row opens the normal
        // settings.
        View.OnClickListener settingClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(SettingsNotificationsActivity.this, NotificationSettingsActivity.class);
                intent.putExtra("com.norvanor.ui.activities.EXTRA_HIGH_PRIORITY_SETTINGS", v == SettingsNotificationsActivity.this.prioritySoundsView);
                SettingsNotificationsActivity.this.startActivity(intent);
            }
        };
        this.notificationSoundsView = (SettingView) findViewById(R.id.notification_sounds);
        if (this.notificationSoundsView != null) {
            this.notificationSoundsView.setOnClickListener(settingClickListener);
        }
        this.prioritySoundsView = (SettingView) findViewById(R.id.priority_notification_sounds);
        if (this.prioritySoundsView != null) {
            this.prioritySoundsView.setOnClickListener(settingClickListener);
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Read once and used for both the summary and the exclamation marker below.
        boolean notificationEnabled = Alaskaki.getSetupConfig().isNotificationsEnabled();
        if (notificationEnabled) {

            this.notificationSoundsView.setSummary(getString(R.string.notification_enabled));
        } else {

            this.notificationSoundsView.setSummary(getString(R.string.notification_disabled));
        }
        // With the exclamation feature on, the sounds row warns only when notifications are off,
        // while the OS row always shows its marker. With it off, neither row shows a marker.
        if (UiUtils.isExclamationNotificationEnabled()) {
            this.notificationSoundsView.setExclamationVisible(!notificationEnabled);
            this.mOSNotificationSetting.setExclamationVisible(true);
        } else {
            this.mOSNotificationSetting.setExclamationVisible(false);
            this.notificationSoundsView.setExclamationVisible(false);
        }
        // The priority row's summary follows its own flag, separate from the general notifications
        // flag.
        this.prioritySoundsView.setSummary(getResources().getString(Alaskaki.getSetupConfig().isPriorityNotificationsEnabled() ? R.string.notification_enabled : R.string.notification_disabled));
        if (UiUtils.isExclamationNotificationEnabled()) {
            Alaskaki.getSetupConfig();
            // The OS row is shown only when the exclamation feature is on and system notifications
            // are off. In every other case control reaches the GONE line at the end.
            if (!PreferenceStore.areSystemNotificationsEnabled()) {
                this.mOSNotificationSetting.setVisibility(View.VISIBLE);
                // Opens the system screen where the app's notifications can be switched back on
                this.mOSNotificationSetting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        Intent intent;
                        // From Lollipop on, this opens the app's notification page, passing the
                        // package name and uid as extras. From JellyBean MR2 up to Lollipop, it
                        // opens the app details page. On older versions a tap starts nothing.
                        if (UiUtils.isLollipopOrLater()) {
                            intent = new Intent();
                            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                            intent.putExtra("app_package", Alaskaki.getInstance().getPackageName());
                            intent.putExtra("app_uid", Alaskaki.getInstance().getApplicationInfo().uid);
                            SettingsNotificationsActivity.this.startActivity(intent);
                        } else if (UiUtils.isJellyBeanMr2OrLater()) {
                            intent = new Intent();
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.addCategory("android.intent.category.DEFAULT");
                            intent.setData(Uri.parse("package:" + Alaskaki.getInstance().getPackageName()));
                            SettingsNotificationsActivity.this.startActivity(intent);
                        }
                    }
                });
                // Returning skips the GONE below, so the row stays visible.
                return;
            }
        }
        this.mOSNotificationSetting.setVisibility( View.GONE);
    }

    @Override
    public final void onPause() {
        // onResume starts no monitor, so only the default pause handling is needed.
        super.onPause();
    }
}
