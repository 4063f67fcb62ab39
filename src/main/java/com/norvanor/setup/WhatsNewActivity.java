/*
 * Shows the what's-new screen after an upgrade and, on continue, either moves on or asks whether
 * contact uploads may be allowed. onCreate builds two linked dialogs: the first asks for
 * permission, and its skip button opens a confirmation whose cancel button leads back to the
 * first. Either final answer stores the choice in default preferences and calls
 * replaceWithActivity through the shared dismissed listener. Cancelling either dialog sets
 * cancelled and finishes the activity, and onPause reads that flag.
 */
package com.norvanor.setup;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.suggestions.ContactSuggestionLoader;
import com.norvanor.util.LinkifyHelper;

public final class WhatsNewActivity extends SetupLauncherActivity
{

    /**
     * The permission dialog; the continue button shows it and onPause dismisses it.
     */
    private AlertDialog dialog;

    /**
     * The confirmation dialog, kept in a field so onDestroy can dismiss it.
     */
    private AlertDialog doubleCheckDialog;

    /**
     * Set by the cancel listener before finish(), so onPause leaves the dialog alone during that
     * close.
     */
    private boolean cancelled = false;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup2_whats_new);

        final TextView title = (TextView) findViewById(R.id.first_launch_after_upgrade_title);
        final TextView subtitle = (TextView) findViewById(R.id.first_launch_after_upgrade_subtitle);
        final Button   button = (Button) findViewById(R.id.first_launch_after_upgrade_continue_button);
        final TextView privacyTerms = (TextView) findViewById(R.id.first_launch_after_upgrade_privacy_terms);

        title.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
        subtitle.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));

        privacyTerms.setText(Html.fromHtml(getString(R.string.first_launch_after_upgrade_privacy_terms)));
        privacyTerms.setLinksClickable(true);
        privacyTerms.setMovementMethod(LinkMovementMethod.getInstance());
        // Runs after setText because it works on the URL spans that Html.fromHtml has already
        // placed in the text.
        LinkifyHelper.replaceUrlSpans(privacyTerms);

        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                // Stores 7 before branching; onResume writes 0 to the same key, so 7 lasts only
                // until the next resume.
                Alaskaki.getDefaultPreferences().edit().putInt("whats_new_version", 7).commit();

                // When iceberg uploads are already allowed, the upload question is skipped entirely.
                if (Alaskaki.getSetupConfig().isIcebergUploadAllowed())
                {
                    launchNestedActivity();
                }
                else
                {
                    // dialog is assigned at the end of onCreate, so it is set by the time a click
                    // can arrive.
                    dialog.show();
                }
            }
        }
        );

        // Result listener for the dialogs dismiss.
        final DialogInterface.OnDismissListener dismissed = new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface d)
            {
                // Both final answers end here whichever dialog gave them; the passed dialog
                // argument is not used.
                replaceWithActivity();
            }
        };

        // Result listener for the dialogs cancel.
        final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
        {
            @Override
            public final void onCancel(DialogInterface dialog)
            {
                // When the dialog is cancelled, we simply close this activity
                cancelled = true;
                finish();
            }
        };

        // Build the first dialog.
        final AlertDialog.Builder dialogBuilder1 = new AlertDialog.Builder(this, R.style.BBMAppTheme_dialog)
            .setTitle(R.string.find_friend_allow_upload_dialog_title)
            .setMessage(R.string.find_friend_allow_upload_text)
            .setOnCancelListener(cancelListener);

        // Build the second dialog.
        final AlertDialog.Builder dialogBuilder2 = new AlertDialog.Builder(this, R.style.BBMAppTheme_dialog)
            .setTitle(R.string.find_friend_allow_upload_dialog_double_check_title)
            .setMessage(R.string.find_friend_allow_upload_dialog_double_check_text)
            .setOnCancelListener(cancelListener);

        // We do this so we can reference these inside the buttons callback.
        final AlertDialog dialog1 = dialogBuilder1.create();
        final AlertDialog dialog2 = dialogBuilder2.create();
        // dialog2 is captured as a final local for the listeners and also stored in the field for
        // onDestroy.
        doubleCheckDialog = dialog2;

        // Outside taps cannot close either dialog; only the buttons, or a cancel that runs
        // cancelListener, end it.
        dialog1.setCanceledOnTouchOutside(false);
        dialog2.setCanceledOnTouchOutside(false);

        // Handles the buttons of the first dialog.
        final DialogInterface.OnClickListener handleAnswer1 =
            new DialogInterface.OnClickListener()
        {
            @Override
            public final void onClick(DialogInterface dialog,
                                      int which)
            {
                // Positive is OK and saves consent; negative is skip, which saves nothing and
                // opens the confirmation.
                if (which == DialogInterface.BUTTON_POSITIVE)
                {
                    // save the result
                    final SharedPreferences.Editor updatePrefs = Alaskaki.getDefaultPreferences().edit();
                    // commit() writes synchronously, so the flag is stored before the loader call
                    // and the navigation that follow.
                    updatePrefs.putBoolean("icerberg_upload_allowed", true);
                    updatePrefs.commit();

                    // Called only after the consent flag is committed; its return value is
                    // discarded.
                    ContactSuggestionLoader.hasPendingContacts(Alaskaki.getDataModel());
                    dismissed.onDismiss(dialog);
                }
                else
                {
                    dialog2.show();
                }
            }
        };

        // Handles the buttons of the second dialog, shown when the user skips the first one.
        final DialogInterface.OnClickListener handleAnswer2 =
            new DialogInterface.OnClickListener()
        {
            @Override
            public final void onClick(DialogInterface dialog,
                                      int which)
            {
                if (which == DialogInterface.BUTTON_POSITIVE)
                {
                    // Cancel was pressed: re-show the "Allow contact upload" dialog
                    dialog1.show();
                }
                else
                {
                    // OK was pressed: Disable contact upload.
                    final SharedPreferences.Editor updatePrefs = Alaskaki.getDefaultPreferences().edit();
                    // Written only after the user passes both dialogs and declines.
                    updatePrefs.putBoolean("icerberg_upload_allowed", false);
                    updatePrefs.commit();

                    dismissed.onDismiss(dialog);
                }
            }
        };

        // Pressing skip on the first dialog shows dialog2
        dialog1.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), handleAnswer1);
        // Both buttons share handleAnswer1, which tells them apart by the which argument.
        dialog1.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_skip), handleAnswer1);
        // Labels are placed opposite to dialog1: the positive slot shows Cancel and returns to
        // dialog1, while the negative slot shows OK and declines uploads.
        dialog2.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.cancel), handleAnswer2);
        dialog2.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ok), handleAnswer2);
        dialog = dialog1;
    }

    @Override
    protected final void onDestroy()
    {
        super.onDestroy();

        if (dialog != null)
        {
            // The field is only cleared here; the permission dialog was already dismissed in
            // onPause unless the activity was closing through a cancel.
            dialog = null;
        }

        if (doubleCheckDialog != null)
        {
            // Dismissed before the reference is dropped, so the confirmation dialog does not stay
            // attached to the destroyed activity's window.
            doubleCheckDialog.dismiss();
            doubleCheckDialog = null;
        }
    }

    @Override
    protected final void onResume()
    {
        super.onResume();

        // Reset 'What's New' version
        final SharedPreferences preferences = Alaskaki.getDefaultPreferences();
        // Runs on every resume, so a return to this screen resets the value that the continue
        // button set to 7.
        preferences.edit().putInt("whats_new_version", 0).commit();
    }

    @Override
    protected final void onPause()
    {
        super.onPause();

        // Skipped when closing through a cancel, since that dialog is already being cancelled.
        if ((cancelled == false) &&
            (dialog != null))
        {
            dialog.dismiss();
        }
    }
}
