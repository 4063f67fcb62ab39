// Stand-in for the identity kit's activity context setter: the context and flags sign-in screens start from.
package com.garrobex.ids;

import android.content.Context;

final class ActivityContextTask implements Runnable {
    private final Context context;
    private final int flags;

    ActivityContextTask(Context context, int flags) {
        this.context = context;
        this.flags = flags;
    }

    @Override
    public void run() {
        IDS.activityContext = context;
        IDS.activityFlags = flags;
    }
}
