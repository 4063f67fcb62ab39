// Stand-in for the location-sharing SDK: the SDK's service; the intents it builds start the app's main screen or its reply.
package com.briroto.android.hal;

import android.content.Context;
import android.content.Intent;

import com.briroto.android.lib.Request;

public class BrirotoService {
    private static boolean enabled;
    private static boolean active;

    public static boolean isEnabled() {
        return enabled;
    }


    public static boolean isActive() {
        return active;
    }


    public static Intent createMainIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return intent != null ? intent : new Intent().setPackage(context.getPackageName());
    }

    public static Intent createReplyIntent(Context context, Request request) {
        return createMainIntent(context).putExtra("reply_to", request.senderId);
    }
}
