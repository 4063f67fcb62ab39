// Stand-in for the ads SDK's shrunk Custom Tabs package lookup (no registry serves it): the package of
// the browser that offers the Custom Tabs service, from the support library's own lookup.
package com.elvefen.android.ads.internal;

import android.content.Context;
import android.support.customtabs.CustomTabsClient;

public final class PackageResolver {
    private PackageResolver() {
    }

    public static String resolvePackage(Context context) {
        return CustomTabsClient.getPackageName(context, null);
    }
}
