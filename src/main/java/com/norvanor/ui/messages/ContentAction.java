package com.norvanor.ui.messages;

import android.app.Activity;

/**
 * Something a message row offers to do with its content (open it, show it in full, ...), run on
 * the screen that shows the row.
 */
public interface ContentAction {
    void perform(Activity activity);

    interface Listener {
        void onAction(ContentAction action);
    }
}
