package com.norvanor.ui.activities;

import android.app.Activity;
import android.os.Bundle;

/**
 * Reads the group URI a group screen works on: the saved state's "groupUri" first (a recreated
 * activity keeps its group), else the "groupUri" extra of the Intent that opened it.
 */
public final class GroupUriHelper {
    private GroupUriHelper() {
    }

    public static String getGroupUri(final Activity activity, final Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("groupUri")) {
            return savedInstanceState.getString("groupUri");
        }
        return activity.getIntent() != null ? activity.getIntent().getStringExtra("groupUri") : null;
    }
}
