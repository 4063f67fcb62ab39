/*
 * Copies the text of one chat message to the clipboard once its rich content has loaded, choosing
 * the source by content type. test() reads the sender and the rich content from the model on each
 * call and returns false only while the content status is MAYBE. Every other outcome returns true,
 * including status NO, where nothing is copied. Large messages whose file is available are read by
 * a LargeMessageLoader whose callback copies later, and unavailable ones fall back to a shorter
 * text.
 */
package com.norvanor.ui.activities.helpers;

import android.content.Context;

import com.norvanor.R;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Message;
import com.norvanor.chat.RichContent;
import com.norvanor.chat.UserProfile;
import com.norvanor.log.Logger;
import com.norvanor.models.AssetLargeMessage;
import com.norvanor.models.LargeMessage;
import com.norvanor.async.Condition;
import com.norvanor.async.ObservableException;
import com.norvanor.ui.messages.LargeMessageLoader;
import com.norvanor.util.MediaPaths;
import com.norvanor.util.TriState;

public final class CopyCondition implements Condition {
    final MessageCopyHelper helper;
    final Context context;
    final BbmdsModel model;
    final Message message;

    public CopyCondition(MessageCopyHelper helper, Context context, BbmdsModel model, Message message) {
        this.helper = helper;
        this.context = context;
        this.model = model;
        this.message = message;
    }

    @Override
    public final boolean test() throws ObservableException {
        Context context = this.context;
        BbmdsModel model = this.model;
        Message message = this.message;
        // Looked up on every call, though only the final plain-message branch uses it.
        UserProfile senderProfile = model.getUser(message.senderUri);
        RichContent rc = model.getTextMessageContext(message.textMessageContextId);
        // Not loaded yet: keep waiting
        if (rc.status == TriState.MAYBE) {
            return false;
        }
        if (rc.status == TriState.NO) {
            return true;
        }
        if (rc.type == RichContent.ContentType.LargeMessage) {
            // A fresh LargeMessage is filled through updateFrom so its status and path can be read
            // from a model object.
            LargeMessage largeMessage = new LargeMessage();
            largeMessage.updateFrom(rc.largeMessage);
            if (largeMessage.status.equals(LargeMessage.LargeMessageStatus.Available)) {
                // The file loads asynchronously and test() returns true before the copy happens.
                // The callback's own message parameter shadows the Message field, so the loaded
                // text is what gets copied.
                LargeMessageLoader loader = new LargeMessageLoader(largeMessage.path, context, new LargeMessageLoader.LoadCallback() {
                    @Override
                    public final void onCopy(String message, String largeMsg) {
                        MessageCopyHelper.copyText(context, message);
                    }
                });
                loader.forCopy = true;
                loader.execute();
                return true;
            }
            // Without the file, the first N characters of the message body are copied, where N is
            // the large_message_populate_text integer resource.
            MessageCopyHelper.copyText(context, message.message.substring(0, context.getResources().getInteger(R.integer.large_message_populate_text)));
            Logger.debug("ConversationActivity: largeMessage's file is not available, use first 1500 text for copy");
            return true;
        } else if (rc.type == RichContent.ContentType.AssetLargeMessage) {
            AssetLargeMessage assetLargeMessage = new AssetLargeMessage();
            assetLargeMessage.updateFrom(rc.assetLargeMessage);
            if (assetLargeMessage.status.equals(AssetLargeMessage.AssetLargeMessageStatus.Available)) {
                // Unlike the LargeMessage branch, the stored asset path is turned into an absolute
                // path before it is loaded.
                String absolutePath = MediaPaths.toAbsolutePath(assetLargeMessage.path, context);
                LargeMessageLoader task = new LargeMessageLoader(absolutePath, context, new LargeMessageLoader.LoadCallback() {
                    @Override
                    public final void onCopy(String message, String largeMsg) {
                        MessageCopyHelper.copyText(context, message);
                    }
                });
                task.forCopy = true;
                task.execute();
                return true;
            }
            // The fallback here is the asset message's own short text rather than a cut of the
            // message body; copyText skips it if it is empty.
            MessageCopyHelper.copyText(context, assetLargeMessage.shortText);
            Logger.debug("ConversationActivity: assetLargeMessage's file is not available, use first 1500 text for copy");
            return true;
        } else {
            // Every other content type copies the plain string form of the message's notification
            // text.
            MessageCopyHelper.copyText(context, MessageCopyHelper.buildCopyText(context, model, message, senderProfile));
            return true;
        }
    }
}
