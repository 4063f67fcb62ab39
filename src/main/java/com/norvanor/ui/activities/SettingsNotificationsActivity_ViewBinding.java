/*
 * Wires the notification settings row from the inflated layout into the activity's
 * mOSNotificationSetting field, and clears that field again on unbind. The constructor must run
 * first, and unbind works only once: a second call finds target null and throws
 * IllegalStateException.
 */
package com.norvanor.ui.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.views.SettingView;

public final class SettingsNotificationsActivity_ViewBinding implements Unbinder {
    private SettingsNotificationsActivity target;

    public SettingsNotificationsActivity_ViewBinding(SettingsNotificationsActivity target, View source) {
        this.target = target;
        target.mOSNotificationSetting = Utils.findRequiredViewAsType(source, R.id.os_notification, "field 'mOSNotificationSetting'", SettingView.class);
    }

    @Override
    public final void unbind() {
        SettingsNotificationsActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.mOSNotificationSetting = null;
        this.target = null;
    }
}
