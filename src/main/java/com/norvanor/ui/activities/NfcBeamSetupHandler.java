package com.norvanor.ui.activities;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

import com.norvanor.ui.NfcInviteHandler;
import com.norvanor.ui.base.ActivityLifecycleAdapter;

/**
 * Activity lifecycle event handler that registers the NDEF push complete callback if the device supports NFC.
 *
 */
public final class NfcBeamSetupHandler extends ActivityLifecycleAdapter {
    @Override
    public final void onActivityCreated(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        if (!pm.hasSystemFeature(PackageManager.FEATURE_NFC)) {
            //no NFC support
            return;
        }
        // getDefaultAdapter can return null even after the feature check, in which case no
        // callback is registered.
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        if (adapter != null) {
            // Registered once per created activity, with the handler obtained for that activity.
            adapter.setOnNdefPushCompleteCallback(NfcInviteHandler.getInstance(activity), activity);
        }
    }
}
