/*
 * Disables a fixed set of the app's own broadcast receivers so that they stop getting system
 * broadcasts. One receiver is disabled through its own static helper. Four more, for time zone,
 * network change, connectivity and boot completed, are then set to the disabled state through
 * PackageManager.
 */
package com.norvanor.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.norvanor.log.Logger;

public final class ReceiverDisabler {
    public static void disableReceivers(Context context) {
        NotifyBbmSetupReceiver.disable(context);
        ComponentName timeZoneReceiver = new ComponentName(context, LocationTimeZoneChangedReceiver.class);
        ComponentName networkMonitor = new ComponentName(context, NetworkChangeMonitor.class);
        ComponentName connectivityReceiver = new ComponentName(context, ConnectivityChangeReceiver.class);
        ComponentName bootReceiver = new ComponentName(context, BootCompletedReceiver.class);
        PackageManager packageManager = context.getPackageManager();
        Logger.info("AppKillingBroadcastReceiver disabling broadcast receivers");
        // DONT_KILL_APP keeps the running process alive while the component state changes. The
        // disabled state persists until something enables the component again.
        packageManager.setComponentEnabledSetting(timeZoneReceiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        packageManager.setComponentEnabledSetting(networkMonitor, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        packageManager.setComponentEnabledSetting(connectivityReceiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        packageManager.setComponentEnabledSetting(bootReceiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
}
