/*
 * Copies plain text to the system clipboard and builds that text from a chat message. Both helpers
 * are static, so callers use them without the lazily created, synchronized singleton.
 */
package com.norvanor.ui.activities.helpers;

import android.content.ClipData;
import android.content.Context;
import android.text.TextUtils;

import com.norvanor.R;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Message;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.log.Logger;
import com.norvanor.util.UiUtils;

public final class MessageCopyHelper {
    static MessageCopyHelper instance;

    public static synchronized MessageCopyHelper getInstance() {
        if (instance == null) {
            instance = new MessageCopyHelper();
        }
        return instance;
    }

    private MessageCopyHelper() {
    }

    public static String buildCopyText(Context context, BbmdsModel model, Message message, UserProfile profile) {
        // Turns the spanned notification text into a plain String, so styling spans are dropped
        // before copying.
        return ConversationText.getNotificationSpanned(context, model, message, profile).toString();
    }

    public static void copyText(Context context, String copyText) {
        // Null or empty text is only logged: nothing reaches the clipboard and no toast is shown.
        if (TextUtils.isEmpty(copyText)) {
            Logger.info("ConversationActivity: text is empty, cannot copy message to clip data", new Object[0]);
            return;
        }
        UiUtils.setClipboardData(context, ClipData.newPlainText("simple text", copyText));
        UiUtils.showToast(context, context.getString(R.string.message_copied));
    }
}
