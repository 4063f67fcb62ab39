/*
 * Dialog button listener that opens a stored URL in whatever activity handles a VIEW intent. If no
 * app can open it, the failure is logged instead of crashing.
 */
package com.norvanor.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.norvanor.log.Logger;

final class OpenInstallUrlListener implements DialogInterface.OnClickListener {
    final Context context;
    final String url;

    OpenInstallUrlListener(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(this.url));
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the held context is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.debug("unable to open install url " + this.url + " in " + PartnerAppUtils.class.getName());
        }
    }
}
