package com.norvanor.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.norvanor.log.Logger;
import com.norvanor.ui.activities.BrowserActivity;

import java.util.Locale;

public final class AppStoreLauncher {

    /**
     * Any failure in the lookup leaves the installer unknown (null).
     */
    private static String getInstallerPackage(Context context) {
        try {
            return context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Exception e) {
            // installer stays unknown
        }
        return null;
    }

    /**
     * Open the app store in which we are installed in.
     *
     * @param context          to start the intent with
     * @param openBrowserIfNeeded if true then this will attempt to open the browser if this can't
     *                            start play/markeet
     */
    public static void openStore(Context context, boolean openBrowserIfNeeded) {
        // 0 unknown, 1 one of the listed store packages, 2 com.amazon.venezia, 3 unrecognised.
        // Only 2 takes its own branch; 0, 1 and 3 all use the market URI.
        int appStore = 0;
        // Language code only, for example "en", passed as the hl parameter.
        final String locale = Locale.getDefault().getLanguage();
        // Determine app store we were downloaded from
        String installerPackage = getInstallerPackage(context);
        if (TextUtils.isEmpty(installerPackage)) {
            appStore = 0;
        } else if ("com.amazon.venezia".equals(installerPackage)) {
            appStore = 2;
        } else if ("com.android.vending".equals(installerPackage)
                || "com.google.android.feedback".equals(installerPackage)
                || "com.google.market".equals(installerPackage)) {
            appStore = 1;
        } else {
            Logger.debug("Unknown installer package name: " + installerPackage);
            appStore = 3;
        }

        if (appStore == 2) {
            // We were downloaded from Amazon Market
            try {
                context.startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("amzn://apps/android?p=com.bbm")));
            } catch (final ActivityNotFoundException e) {
                // The browser is tried only when no activity handles the store URI and the caller
                // allows it.
                if (openBrowserIfNeeded) {
                    BrowserActivity.openLink("http://www.amazon.com/gp/mas/dl/android?p=com.bbm",
                                         context, "AppStore Amazon");
                }
            }

        } else {
            // We assume we are downloaded from Play Store
            try {
                context.startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.bbm&hl=" + locale)));
            } catch (final ActivityNotFoundException e) {
                if (openBrowserIfNeeded) {
                    BrowserActivity.openLink("http://play.google.com/store/apps/details?id=com.bbm&hl="
                            + locale, context, "AppStore Non Amazon");
                }
            }

        }


    }

}
