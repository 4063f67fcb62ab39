/*
 * Shows a non-cancelable notice about updated terms whose HTML message carries links, and reports
 * the Continue tap to the TermsCallback. The message links are made tappable only when the dialog
 * is shown, because the message view exists only by then.
 */
package com.norvanor.ui.dialogs

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.norvanor.R
import com.norvanor.util.LinkifyHelper
import com.norvanor.util.StringUtils

class TermsUpdateDialog(context: Context, private val callback: TermsCallback) : AlertDialog(context, R.style.BBMAppTheme_dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        this.setTitle(R.string.terms_and_privacy_update_header)
        val message = StringUtils.fromHtml(context.getString(R.string.terms_and_privacy_update_message))
        this.setMessage(message)
        // With cancelable false, back and outside touches leave the dialog open, so the Continue
        // button is the only way forward.
        this.setCancelable(false)
        this.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.button_continue), { _, _ ->
            callback.onConfirm()
        })
        this.setOnShowListener {
            // Make the links in the message clickable once the message view exists
            val messageTextView = this@TermsUpdateDialog.findViewById<View>(android.R.id.message) as? TextView
            messageTextView?.movementMethod = LinkMovementMethod.getInstance()
            messageTextView?.let { LinkifyHelper.replaceUrlSpans(it) }
        }
        // super.onCreate builds the dialog's views from the title, message and button set above,
        // so those calls come first.
        super.onCreate(savedInstanceState)
    }

    interface TermsCallback {
        fun onConfirm()
    }
}
