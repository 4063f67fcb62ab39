/*
 * Marks the outer circle conversation tip as shown by writing a true flag to the default shared
 * preferences when the popup closes; apply writes it asynchronously.
 */
package com.norvanor.util;

import android.content.SharedPreferences;
import android.widget.PopupWindow;

import com.norvanor.Alaskaki;

public final class ConversationTipDismissListener
        implements PopupWindow.OnDismissListener {

        @Override // android.widget.PopupWindow$OnDismissListener
        public final void onDismiss() {
            SharedPreferences.Editor edit = Alaskaki.getDefaultPreferences().edit();
            edit.putBoolean("has_shown_outer_circle_conversation_tip", true);
            edit.apply();
        }
}
