/*
 * Runs a confirmation dialog for deleting a group topic. The constructor configures the
 * CheckboxDialog and starts titleTask, and dismissing the dialog stops it. The positive button
 * sends a conversation-delete request only for ADMIN, then always starts removeTopicTask and
 * dismisses the dialog.
 */
package com.norvanor.util.autodownload;

import android.app.Activity;
import android.content.DialogInterface;

import com.norvanor.R;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.group.Chat;
import com.norvanor.group.GroupStore;
import com.norvanor.log.Logger;
import com.norvanor.ui.dialogs.CheckboxDialog;

public final class TopicDeleteDialog
{
    final Activity activity;
    final Chat topic;
    final GroupStore messenger;
    final boolean dismissAfterClick;
    public CheckboxDialog dialog = CheckboxDialog.create();
    /**
     * Compared against GroupDialogController.GroupDialogAction values; only ADMIN changes
     * behaviour in this class.
     */
    int actionType;

    public TopicDeleteDialog(Activity activity, Chat topic, int actionType, GroupStore messenger)
    {
        this.activity = activity;
        this.topic = topic;
        this.dismissAfterClick = false;
        this.actionType = actionType;
        this.messenger = messenger;

        this.dialog.setNegativeText(R.string.cancel_narrowbutton);
        this.dialog.setPositiveText(R.string.ok);
        this.dialog.positiveListener = this.clickListener;
        this.dialog.dismissListener = new DialogInterface.OnDismissListener()
        {
            public final void onDismiss(DialogInterface dialogInterface)
            {
                // Stops title updates once the dialog is gone.
                TopicDeleteDialog.this.titleTask.stop();
            }
        };
        this.titleTask.start();
    }

    /**
     * When chats.isLoaded() is false, this blanks the setting stored under topic.uri and returns
     * true. Otherwise it returns false and changes nothing.
     */
    final ConditionalMonitor removeTopicTask = new ConditionalMonitor()
    {
        protected final boolean isSatisfied()
        {
            // Only the loaded flag of this list is consulted; its contents are not read.
            com.norvanor.async.ObservableList<Chat> chats = TopicDeleteDialog.this.messenger.queryGroupConversations();
            if (!chats.isLoaded())
            {
                TopicDeleteDialog.this.messenger.putSetting(TopicDeleteDialog.this.topic.uri, "");
                return true;
            }
            return false;
        }
    };
    private final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
    {
        public final void onClick(DialogInterface dialogInterface, int i)
        {
            Logger.logGesture("mOnRightButtonClickListener Clicked", TopicDeleteDialog.this.activity.getClass());
            // Only ADMIN sends the delete request. MEMBER, or any other value, skips it but still
            // starts removeTopicTask below.
            switch (TopicDeleteDialog.this.actionType)
            {
                case GroupDialogController.GroupDialogAction.ADMIN:
                    TopicDeleteDialog.this.messenger.sendRequest(GroupStore.Requests.groupConversationDelete(TopicDeleteDialog.this.topic.uri));
                    break;
            }
            // Started for every action type, before the dialog is dismissed.
            TopicDeleteDialog.this.removeTopicTask.start();
            TopicDeleteDialog.this.dialog.dismiss();
            // dismissAfterClick is assigned false in the constructor, so whether the activity
            // finishes depends on that value.
            if (TopicDeleteDialog.this.dismissAfterClick) {
                TopicDeleteDialog.this.activity.finish();
            }
        }
    };
    final ObservableMonitor titleTask = new ObservableMonitor()
    {
        // Fills the title and texts only for ADMIN; for other types the dialog keeps the "ok"
        // positive text and has no title.
        protected final void evaluate()
        {
            if (TopicDeleteDialog.this.actionType == GroupDialogController.GroupDialogAction.ADMIN)
            {
                TopicDeleteDialog.this.dialog.title = TopicDeleteDialog.this.topic.name;
                TopicDeleteDialog.this.dialog.setFirstInfo(R.string.conversation_activity_delete_group_topic_warning_message);
                TopicDeleteDialog.this.dialog.setFirstText("");
                TopicDeleteDialog.this.dialog.setPositiveText(R.string.contextual_delete_group_topic);
            }
        }
    };
}
