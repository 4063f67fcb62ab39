/*
 * Shows a confirmation dialog for blocking a conversation. If the user presses the positive
 * button, the dialog closes and the conversation id and thread id go to the listener. The
 * monitor's check reports itself satisfied as soon as the dialog is shown, without waiting for the
 * user's choice.
 */
package com.norvanor.util.monitor;

import android.content.DialogInterface;

import com.norvanor.R;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.log.Logger;
import com.norvanor.ui.dialogs.InfoDialog;

public final class BlockConversationAction extends ConditionalMonitor {
    private final android.support.v4.app.FragmentActivity activity;
    private final String displayName;
    private final String conversationId;
    private final long threadId;
    private final Listener listener;

    public BlockConversationAction(
            android.support.v4.app.FragmentActivity activity, String displayName, String conversationId, long threadId, Listener listener) {
        this.activity = activity;
        this.displayName = displayName;
        this.conversationId = conversationId;
        this.threadId = threadId;
        this.listener = listener;
    }

    @Override
    protected final boolean isSatisfied() throws ObservableException {
        InfoDialog infoDialog = InfoDialog.newInstance(true);

        // Both the title and the first line take the display name as their format argument.
        infoDialog.title = this.activity.getString(R.string.phone_contact_block_from_conversation_title, this.displayName);
        infoDialog
                .setFirstInfo(this.activity.getString(R.string.phone_contact_block_from_conversation_description, this.displayName))
                .setNegativeText(R.string.cancel_narrowbutton)
                .setPositiveText(R.string.phone_contact_block).positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                Logger.logGesture("right button clicked", BlockConversationAction.this.activity.getClass());
                dialog.dismiss();

                // A null listener is allowed; the dialog then just closes.
                if (BlockConversationAction.this.listener != null) {
                    BlockConversationAction.this.listener.onBlock(
                            BlockConversationAction.this.conversationId, BlockConversationAction.this.threadId);
                }
            }
        };

        infoDialog.showDialog(this.activity);
        return true;
    }

    /**
     * Receives the ids given to the constructor, from the positive button's handler after the
     * dialog is dismissed.
     */
    public interface Listener {
        void onBlock(String conversationId, long threadId);
    }
}
