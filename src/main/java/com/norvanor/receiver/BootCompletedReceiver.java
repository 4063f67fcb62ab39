/*
 * Handles boot broadcasts. It ends the app process when the settings state is not AUTHORIZED, and
 * logs when the action is BOOT_COMPLETED.
 */
package com.norvanor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvanor.Alaskaki;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ServiceLayer;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Logger.debug("onReceive", BootCompletedReceiver.class);
        // ReceiverDisabler runs first because killProcess then ends this process.
        if (Alaskaki.getInstance().getSettingsState() != ServiceLayer.AuthState.AUTHORIZED) {
            Logger.debug("No credential, self death.");
            ReceiverDisabler.disableReceivers(context);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        if (intent.getAction()
                .equals("android.intent.action.BOOT_COMPLETED")) {
            Logger.info("Auto start the BBM service");
        }
    }
}
