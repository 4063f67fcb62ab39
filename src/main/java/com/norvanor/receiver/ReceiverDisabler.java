package com.norvanor.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.norvanor.log.Logger;

/**
 * Switches off the app's broadcast receivers so those broadcasts stop starting them. The setting
 * persists across restarts until a receiver is enabled again.
 */
public final class ReceiverDisabler {
    public static void disableReceivers(Context context) {
        // The setup receiver is switched off through its own helper, not through the package
        // manager calls below.
        NotifyBbmSetupReceiver.disable(context);
        ComponentName componentName = new ComponentName(context, LocationTimeZoneChangedReceiver.class);
        ComponentName componentName2 = new ComponentName(context, NetworkChangeMonitor.class);
        ComponentName componentName3 = new ComponentName(context, ConnectivityChangeReceiver.class);
        ComponentName componentName4 = new ComponentName(context, BootCompletedReceiver.class);
        PackageManager packageManager = context.getPackageManager();
        Logger.info("AppKillingBroadcastReceiver disabling broadcast receivers");
        // 2 = COMPONENT_ENABLED_STATE_DISABLED, 1 = DONT_KILL_APP
        packageManager.setComponentEnabledSetting(componentName, 2, 1);
        packageManager.setComponentEnabledSetting(componentName2, 2, 1);
        packageManager.setComponentEnabledSetting(componentName3, 2, 1);
        packageManager.setComponentEnabledSetting(componentName4, 2, 1);
    }
}
