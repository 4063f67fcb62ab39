/*
 * Drives a two-step consent flow for an upload: a first dialog asks the user to allow it, and
 * choosing skip opens a second dialog that asks for confirmation. All outcomes reach one
 * UploadDialogListener. Allowing, or confirming the skip, reports that choice and then
 * onDismissed. Back on the second dialog reopens the first, and the back key on either dialog
 * reports onCancelled. The caller shows uploadDialog itself, and dismissAll closes whatever is
 * open and reports a single dismissal.
 */
package com.norvanor.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.norvanor.R;

public final class FindFriendUploadDialogs {
    public interface UploadDialogListener {
        void onUploadAllowed();
        void onUploadSkipped();
        void onDismissed();
        void onCancelled(); // Back button pressed on dialog
    }

    public AlertDialog uploadDialog;
    AlertDialog confirmDialog;
    /**
     * May be null; the callbacks that report to it check for null, while the two that only reopen
     * a dialog do not use it.
     */
    public UploadDialogListener listener;

    private final DialogInterface.OnClickListener onAllowUploadClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (listener != null) {
                listener.onUploadAllowed();
                listener.onDismissed();
            }
        }
    };

    /**
     * AlertDialog buttons close their dialog on click, so the first dialog is gone when the
     * confirmation appears.
     */
    private final DialogInterface.OnClickListener onDenyUploadClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            confirmDialog.show();
        }
    };

    private final DialogInterface.OnClickListener onConfirmDenyClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onUploadSkipped();
                    listener.onDismissed();
                }
        }
    };

    /**
     * Going back from the confirmation reopens the first dialog and reports nothing.
     */
    private final DialogInterface.OnClickListener onCancelConfirmDenyClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            uploadDialog.show();
        }
    };

    /**
     * Shared by both dialogs; cancelling reports onCancelled only, not onDismissed.
     */
    private final DialogInterface.OnCancelListener onUploadDialogCancelledListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (listener != null) {
                listener.onCancelled();
            }
        }
    };


    public FindFriendUploadDialogs(final Context context) {
        uploadDialog = new AlertDialog.Builder(context, R.style.BBMAppTheme_dialog)
                .setTitle(R.string.find_friend_allow_upload_dialog_title)
                .setMessage(R.string.find_friend_allow_upload_text)
                .setOnCancelListener(onUploadDialogCancelledListener)
                .setPositiveButton(R.string.ok,                     onAllowUploadClickListener)
                .setNegativeButton(R.string.button_skip,    onDenyUploadClickListener)
                .create();
        // Touching outside does not cancel either dialog, so only a button or the back key closes
        // it.
        uploadDialog.setCanceledOnTouchOutside(false);

        confirmDialog = new AlertDialog.Builder(context, R.style.BBMAppTheme_dialog)
                .setTitle(R.string.find_friend_allow_upload_dialog_double_check_title)
                .setMessage(R.string.find_friend_allow_upload_dialog_double_check_text)
                .setOnCancelListener(onUploadDialogCancelledListener)
                .setPositiveButton(R.string.button_skip_anyway, onConfirmDenyClickListener)
                .setNegativeButton(R.string.back,               onCancelConfirmDenyClickListener)
                .create();

        confirmDialog.setCanceledOnTouchOutside(false);
    }

    public void dismissAll() {
        // Sampled before dismissing, since afterwards neither dialog is showing.
        final boolean atleastOneWasShowing = isAnyShowing();
        if (uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
        if (confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        if (atleastOneWasShowing && listener != null) {
            // Fire a single event even if both dialogs were showing
            listener.onDismissed();
        }
    }

    public boolean isAnyShowing() {
        if (uploadDialog.isShowing() || confirmDialog.isShowing()) {
            return true;
        }
        return false;
    }
}
