/*
 * Handles accept on a higher-quality picture request. The first time, when automatic large-picture
 * download is off, it shows a yes/no dialog offering to turn that setting on. It stores the dialog
 * in binder.dialog so the yes and no listeners can dismiss it. It then always forwards the accept
 * to the binder's listener.
 */
package com.norvanor.ui.messages.attachments;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.chat.Message;

public final class HdRequestAcceptClickListener implements View.OnClickListener {
    final HdRequestBinder binder;
    /**
     * The constructor fixes these three flags to allowed, not suppressed and enabled. The prompt
     * therefore depends only on the auto-download setting and the stored preference flag.
     */
    final boolean promptAllowed;
    final boolean promptSuppressed;
    final boolean promptEnabled;
    final Message message;

    public HdRequestAcceptClickListener(HdRequestBinder binder, Message message) {
        this.binder = binder;
        this.promptAllowed = true;
        this.promptSuppressed = false;
        this.promptEnabled = true;
        this.message = message;
    }

    @Override
    public final void onClick(View v) {
        boolean showPrompt;
        // An unset preference reads as false, so the first accept with auto-download off shows the
        // prompt.
        boolean alreadyPrompted = PreferenceManager.getDefaultSharedPreferences(binder.context).getBoolean("hd_request_nag_prompt", false);
        if (binder.dataSource.isAutoLargePictures()) {
            showPrompt = false;
        }
        else {
            if (promptAllowed && !alreadyPrompted && !promptSuppressed && promptEnabled) {
                showPrompt = true;
            }
            else {
                showPrompt = false;
            }
        }

        // ask once whether large pictures should be downloaded automatically
        if (showPrompt) {
            // The flag is saved before the dialog appears, so even closing it without an answer
            // stops later prompts; apply writes in the background.
            SharedPreferences.Editor editor = Alaskaki.getDefaultPreferences().edit();
            editor.putBoolean("hd_request_nag_prompt", true);
            editor.apply();
            AlertDialog.Builder builder = new AlertDialog.Builder(binder.context, R.style.BBMAppTheme_dialog);
            builder.setTitle(binder.context.getResources().getString(R.string.hdimage_prompt_title));
            builder.setMessage(binder.context.getResources().getString(R.string.hdimage_prompt_message));
            builder.setPositiveButton(binder.context.getResources().getString(R.string.yes), new HdAutoDownloadYesClickListener(binder));
            builder.setNegativeButton(binder.context.getResources().getString(R.string.no), new HdAutoDownloadNoClickListener(binder));
            binder.dialog = builder.create();
            // A touch outside the dialog does not close it.
            binder.dialog.setCanceledOnTouchOutside(false);
            binder.dialog.show();
        }

        // The accept is forwarded at once, whether or not the prompt shows, and without waiting
        // for the answer.
        binder.listener.onAccept(this.message);
    }
}
