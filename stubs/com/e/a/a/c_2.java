// Stand-in for the Dropbox Chooser SDK (not served here): the chooser opens the Dropbox app's file chooser; with no Dropbox app installed it reports that it can't open.
package com.e.a.a;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * The chooser: a(b_2) sets the kind of link the chosen file comes back as, a(Activity) opens the
 * Dropbox app's chooser for a result, or reports (false, and a log line) that it can't open.
 */
public final class c_2 {
    /** The Dropbox app's package, which serves the chooser. */
    static final String DROPBOX_PACKAGE = "com.dropbox.android";
    /** The request code the chosen file comes back with. */
    public static final int REQUEST_CODE = 0x0DB0;

    /** The kind of link the chosen file comes back as. */
    public enum b_2 {
        PREVIEW_LINK
    }

    private b_2 resultType = b_2.PREVIEW_LINK;

    public c_2 a(b_2 type) {
        this.resultType = type;
        return this;
    }

    /**
     * Opens the chooser of the installed Dropbox app; false, with nothing opened, when no Dropbox
     * app answers.
     */
    public boolean a(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setPackage(DROPBOX_PACKAGE)
                .setType("*/*")
                .putExtra("EXTRA_RESULT_TYPE", resultType.name());
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            Log.w("DbxChooser", "no Dropbox app installed: the chooser can't open");
            return false;
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
        return true;
    }
}
