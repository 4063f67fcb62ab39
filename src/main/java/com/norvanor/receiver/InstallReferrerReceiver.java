/*
 * Parses the install referrer broadcast and stores its utm_source, utm_campaign and utm_medium
 * parameters in the default preferences.
 */
package com.norvanor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.norvanor.Alaskaki;
import com.norvanor.log.Logger;

public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
            Logger.debug("Attribution install: InstallReferrerReceiver onReceive");

            final String referrer = intent.getStringExtra("referrer");
            if (referrer == null) {
                Logger.debug("Attribution install: InstallReferrerReceiver ignoring null referrer");
                return;
            }
            Logger.verbose("Attribution install: referrer=" + referrer);

            // Parameters are split on & only. Values are stored as received, without URL decoding,
            // and a parameter given twice keeps its last value because the same editor is
            // overwritten.
            final String[] split = referrer.split("&");
            final SharedPreferences.Editor edit = Alaskaki.getDefaultPreferences().edit();
            for (final String value : split) {
                Logger.verbose("Attribution install: received param=" + value);
                if (value.startsWith("utm_source=")) {
                    // This skips the name and its equals sign. For utm_source=news, the length 10
                    // plus 1 gives index 11, leaving "news"; an empty value stores an empty
                    // string.
                    final String utmSource = value.substring("utm_source".length() + 1);
                    Logger.verbose("Attribution install: Saving utm_source = " + utmSource);
                    edit.putString("install_attribution_referrer_utm_source", utmSource);
                }
                if (value.startsWith("utm_campaign=")) {
                    final String utmCampaign = value.substring("utm_campaign".length() + 1);
                    Logger.verbose("Attribution install: Saving utm_campaign = " + utmCampaign);
                    edit.putString("install_attribution_referrer_utm_campaign", utmCampaign);
                }
                if (value.startsWith("utm_medium=")) {
                    final String utmMedium = value.substring("utm_medium".length() + 1);
                    Logger.verbose("Attribution install: Saving utm_medium = " + utmMedium);
                    edit.putString("install_attribution_referrer_utm_medium", utmMedium);
                }
            }
            // One apply() writes all the parameters found, without blocking; parameters absent
            // from this referrer leave earlier stored values untouched.
            edit.apply();
        }
    }
}
