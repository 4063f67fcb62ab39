/*
 * Builds and shows the confirmation dialog for ending, leaving, blocking or retracting chats,
 * choosing its title, body, buttons and extra controls from the constructor flags. The dialog is
 * shown only once the backup state is settled and the user has the shred entitlement or the chat
 * is a group; otherwise the check reports unsatisfied. A checkbox or radio buttons change the
 * texts as the user clicks. The positive button reports the choices to the listener and shows a
 * matching toast. Dismissing the dialog stops this monitor.
 */
package com.norvanor.util.monitor;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.log.Logger;
import com.norvanor.ui.dialogs.CustomRadioInfoDialog;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;

public final class EndChatAction extends ConditionalMonitor {
    private final android.support.v4.app.FragmentActivity activity;
    private final boolean isMultiple;
    private final boolean isGroup;
    private final boolean isDeleted;
    private final boolean canRetract;
    private final boolean hasVoice;
    private final boolean isBlock;
    private final Listener listener;
    /**
     * Created on the first satisfied check and then kept, so later checks reconfigure the same
     * dialog and the click handlers read its current state.
     */
    private CustomRadioInfoDialog dialog;

    public EndChatAction(android.support.v4.app.FragmentActivity activity, boolean multiple, boolean group, boolean deleted, boolean hasVoice, boolean block,
            boolean retract, Listener listener) {
        this.activity = activity;
        this.isMultiple = multiple;
        this.isGroup = group;
        this.isDeleted = deleted;
        this.hasVoice = hasVoice;
        this.isBlock = block;
        this.canRetract = retract;
        this.listener = listener;
    }

    @Override
    protected final boolean isSatisfied() throws ObservableException {
        // Returns false without showing anything while the backup state is still MAYBE, or when
        // the user lacks the shred entitlement and the chat is not a group.
        if ((Alaskaki.getDataModel().getGlobal("dataBackup").state != TriState.MAYBE) &&
                (Alaskaki.getDataModel().shredEntitlement.get().entitled || this.isGroup)) {

            if (this.dialog == null) {
                this.dialog = CustomRadioInfoDialog.getPositiveButton();
            }

            // Title precedence is multiple, then block, then a single one-to-one chat that is not
            // deleted and can be retracted, else the plain end-chat title; e.g. isMultiple,
            // isBlock, isGroup and isDeleted false with canRetract true give chat_delete_title.
            int ended = this.isMultiple ? R.string.conversation_activity_end_multiple_chat_warning_title
                    : (this.isBlock ? R.string.chats_leave_chat : (!this.isGroup && !this.isDeleted && this.canRetract ?
                    R.string.chat_delete_title : R.string.chats_end_chat));

            this.dialog.setTitle(ended);

            // Whether history is backed up picks the wording of the retract options, the
            // multi-chat body and the end-chat toast.
            final boolean hasBackup = Alaskaki.getDataModel().hasBackup();

            // Block mode adds a checkbox, whose text is set only when the string is non-empty;
            // ticking it switches the body and positive button between block and leave wording.
            if (this.isBlock) {
                CustomRadioInfoDialog dialog = this.dialog;
                String checkBoxText = Alaskaki.getCtx().getString(R.string.chats_block_chat);
                if (!TextUtils.isEmpty(checkBoxText)) {
                    dialog.checkBoxText = checkBoxText;
                }

                this.dialog.checkBoxClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (EndChatAction.this.dialog.isCheckBoxChecked()) {
                            EndChatAction.this.dialog.setInfoText(R.string.conversation_activity_block_chat_warning_message);
                            EndChatAction.this.dialog.setPositiveText(R.string.slide_menu_block_chat);
                        } else {
                            EndChatAction.this.dialog.setInfoText(
                                    Alaskaki.getCtx().getResources().getString(R.string.conversation_activity_leave_chat_warning_message));
                            EndChatAction.this.dialog.setPositiveText(R.string.chats_leave_chat);
                        }
                    }
                };
            } else if (!this.isGroup && !this.isDeleted && !this.isMultiple && this.canRetract) {
                this.dialog.useHtml = true;
                // The option texts are treated as HTML; without a backup the plain wording is
                // used, otherwise the history-saved wording.
                this.dialog.setFirstText(Alaskaki.getCtx().getString((this.isBlock || !hasBackup) ? R.string.chat_delete_info :
                        R.string.chat_delete_info_history_saved));

                this.dialog.firstClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EndChatAction.this.dialog.setPositiveText(R.string.chats_end_chat);
                    }
                };

                // The first option starts selected, so ending without retracting is the default.
                this.dialog.selectFirstButton();

                this.dialog.secondClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selecting the second option forces its state to canRetract; when
                        // retraction is not allowed, it is unchecked, the first option is
                        // reselected and a not-supported toast is shown.
                        if (EndChatAction.this.dialog.isSecondChecked()) {
                            CustomRadioInfoDialog radioDialog = EndChatAction.this.dialog;
                            boolean checked = EndChatAction.this.canRetract;
                            if (radioDialog.secondButton != null) {
                                radioDialog.secondButton.setChecked(checked);
                                if (!checked) {
                                    radioDialog.selectFirstButton();
                                }
                            }
                            radioDialog.secondChecked = checked;
                            if (!EndChatAction.this.canRetract) {
                                UiUtils
                                        .showToast((Context) EndChatAction.this.activity,
                                                Alaskaki.getCtx().getString(R.string.message_recall_toast_not_supported));
                            }
                            // Reads the state again after that adjustment, so the positive text
                            // matches the option left selected.
                            EndChatAction.this.dialog.setPositiveText(EndChatAction.this.dialog.isSecondChecked() ? R.string.conversation_retract_chat :
                                    R.string.slide_menu_end_chat);
                        } else {
                            EndChatAction.this.dialog.setPositiveText(R.string.slide_menu_end_chat);
                        }
                    }
                };

                this.dialog.setSecondText(Alaskaki.getCtx().getString((this.isBlock || !hasBackup) ? R.string.chat_retract_info :
                        R.string.chat_retract_info_history_saved));
            }

            // For several chats the body depends on backup and groups. For one chat, block uses
            // the leave warning. The retractable one-to-one case uses the voice warning only when
            // hasVoice and otherwise passes 0. Any other chat gets the generic end warning. E.g.
            // isMultiple with hasBackup false gives the nobackup warning whatever isGroup is.
            int content = this.isMultiple ? (hasBackup ?
                    (this.isGroup ? R.string.conversation_activity_end_multiple_chat_withgroups_warning_backup :
                            R.string.conversation_activity_end_multiple_chat_nogroups_warning_backup) :
                    R.string.conversation_activity_end_multiple_chat_warning_nobackup) :
                    (this.isBlock ? R.string.conversation_activity_leave_chat_warning_message :
                            (!this.isGroup && !this.isDeleted && this.canRetract ? (this.hasVoice ?
                                    R.string.conversation_activity_end_chat_on_voice_warning_message : 0) :
                                    R.string.conversation_activity_end_chat_warning_message));

            this.dialog.setInfoText(content);
            this.dialog.setNegativeText(R.string.cancel_narrowbutton);
            // Set after the branch setup; the click handlers above change it only on later user
            // clicks.
            this.dialog.setPositiveText(this.isMultiple ? R.string.chats_end_chats :
                    (this.isBlock ? R.string.slide_menu_leave_chat : R.string.chats_end_chat));

            this.dialog.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    Logger.logGesture("right button clicked", EndChatAction.this.activity.getClass());
                    dialog.dismiss();

                    // Passes the second option, the checkbox, and a delete-contact flag that is
                    // true only for a deleted chat that is not being blocked.
                    if (EndChatAction.this.listener != null) {
                        EndChatAction.this.listener.onResult(EndChatAction.this.dialog.isSecondChecked(), EndChatAction.this.dialog.isCheckBoxChecked(),
                                EndChatAction.this.isDeleted && !EndChatAction.this.isBlock);
                    }

                    int toastContent;
                    android.support.v4.app.FragmentActivity toastLocation;

                    // Toast precedence: a block with the checkbox ticked, then a retract, then a
                    // plain end or leave whose wording depends on group and backup.
                    if (EndChatAction.this.isBlock && EndChatAction.this.dialog.isCheckBoxChecked()) {
                        toastLocation = EndChatAction.this.activity;
                        toastContent = R.string.conversation_toast_blocked_chat;

                    } else if (EndChatAction.this.dialog.isSecondChecked()) {
                        toastLocation = EndChatAction.this.activity;
                        toastContent = R.string.conversation_retract_chat_system_msg;

                    } else {
                        // What toast to show?  Did the user get a copy of the chat history?
                        toastLocation = EndChatAction.this.activity;
                        if (EndChatAction.this.isGroup) {
                            toastContent = R.string.conversation_toast_left_chat_no_history;
                        } else {
                            // Show the text to inform the user if the chat history was copied
                            // or not before it gets erased.
                            toastContent = hasBackup ? R.string.conversation_toast_ended_chat
                                    : R.string.conversation_toast_ended_chat_no_history;
                        }
                    }
                    UiUtils.showAutoCancelToast(toastLocation, toastLocation.getString(toastContent));
                }
            };

            // Stops the monitor whenever the dialog is dismissed, including after the positive
            // button closes it above.
            this.dialog.dismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialog) {
                    EndChatAction.this.stop();
                }
            };

            this.dialog.showDialog(this.activity);
        } else {
            return false;
        }

        // Reached only after the dialog is shown; the user's choice arrives later through the
        // listener.
        return true;
    }

    /**
     * Listener for the dialog actions.
     */
    public interface Listener {
        void onResult(boolean retract, boolean block, boolean deleteContact);
    }
}
