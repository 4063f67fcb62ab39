// Stand-in for the com.mod.dp animated-picture editor: no editor is installed with this build, so
// no edit is ever started.
package com.mod.dp;

import android.app.Activity;
import android.net.Uri;

import java.io.IOException;

public final class giffer {
    private giffer() {
    }

    /** Starts the editor for the picture; false, since no editor is available. */
    public static boolean startEdit(Activity activity, int requestCode, Uri picture, boolean animated) throws IOException {
        return false;
    }
}
