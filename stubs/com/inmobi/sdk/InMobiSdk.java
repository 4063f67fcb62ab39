// Stand-in for the InMobi ads SDK: keeps the account id it is started with; reaches no ad network.
package com.inmobi.sdk;

import android.content.Context;

public final class InMobiSdk {
    private static String accountId;

    private InMobiSdk() {
    }

    public static void init(Context context, String id) {
        accountId = id;
    }
}
