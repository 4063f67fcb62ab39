/*
 * Asks the user during setup whether contacts may be uploaded, using two chained dialogs: an
 * upload prompt and a confirmation shown when the user skips. Choices are stored in default
 * preferences, and then the dismiss listener lets the activity move on through
 * replaceWithActivity. Cancelling with Back finishes the activity instead. The dismissed flag
 * stops resume and pause from showing or dismissing the dialog once the step is over.
 */
package com.norvanor.setup;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.suggestions.ContactSuggestionLoader;
import com.norvanor.util.UiUtils;

public final class ContactListAccessPromptActivity extends SetupLauncherActivity {
    /**
     * Set once the step is finished or cancelled; after that the lifecycle methods leave the
     * dialog alone.
     */
    private boolean dismissed = false;
    private AlertDialog uploadDialog;

    /**
     * Returns only the first dialog; the confirmation is reached through its buttons. Both dialogs
     * share cancelListener and ignore touches outside, so only a button or Back closes them.
     */
    public static AlertDialog createAccessDialog(final SetupLauncherActivity activity, final DialogInterface.OnDismissListener dismissListener, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder uploadDialogBuilder = new AlertDialog.Builder(activity, R.style.BBMAppTheme_dialog).setTitle(R.string.find_friend_allow_upload_dialog_title).setMessage(R.string.find_friend_allow_upload_text).setOnCancelListener(cancelListener);
        final AlertDialog doubleCheckDialog = new AlertDialog.Builder(activity, R.style.BBMAppTheme_dialog).setTitle(R.string.find_friend_allow_upload_dialog_double_check_title).setMessage(R.string.find_friend_allow_upload_dialog_double_check_text).setOnCancelListener(cancelListener).create();
        final AlertDialog firstDialog = uploadDialogBuilder.create();
        firstDialog.setCanceledOnTouchOutside(false);
        doubleCheckDialog.setCanceledOnTouchOutside(false);
        DialogInterface.OnClickListener uploadListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // The positive button is given the OK label below; the negative one is Skip.
                boolean allowedUpload = which == DialogInterface.BUTTON_POSITIVE;
                if (allowedUpload) {
                    if (UiUtils.isMarshmallowOrLater()) {
                        // On Marshmallow and later no preferences are written here; READ_CONTACTS
                        // is requested with request code 15, and the dismiss listener is not
                        // called.
                        ActivityCompat.requestPermissions(activity, new String[]{"android.permission.READ_CONTACTS"}, 15);
                    } else {
                        SharedPreferences.Editor preferences = Alaskaki.getDefaultPreferences().edit();
                        preferences.putBoolean("has_shown_contact_upload", true);
                        preferences.putBoolean("icerberg_upload_allowed", true);
                        preferences.apply();
                        // Before Marshmallow the permission needs no runtime request, so the
                        // choice is saved as allowed and the step ends at once.
                        ContactSuggestionLoader.hasPendingContacts(Alaskaki.getDataModel());
                        dismissListener.onDismiss(dialog);
                    }
                } else {
                    // Skip on the first dialog leads to the confirmation instead of ending the
                    // step.
                    doubleCheckDialog.show();
                }
            }
        };
        DialogInterface.OnClickListener skipListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                boolean backAnyway = which == DialogInterface.BUTTON_POSITIVE;
                if (backAnyway) {
                    SharedPreferences.Editor preferences = Alaskaki.getDefaultPreferences().edit();
                    preferences.putBoolean("has_shown_contact_upload", true);
                    preferences.putBoolean("icerberg_upload_allowed", false);
                    // Skip anyway records the upload as refused and also marks the
                    // has_shown_pyk_add and has_shown_pyk_invite flags as shown.
                    preferences.putBoolean("has_shown_pyk_add", true);
                    preferences.putBoolean("has_shown_pyk_invite", true);
                    preferences.apply();
                    dismissListener.onDismiss(dialog);
                    return;
                }
                // Back on the confirmation reopens the first dialog, so the user can move between
                // the two dialogs any number of times.
                firstDialog.show();
            }
        };
        firstDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.ok), uploadListener);
        firstDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.button_skip), uploadListener);
        doubleCheckDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.button_skip_anyway), skipListener);
        doubleCheckDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.back), skipListener);
        return firstDialog;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.uploadDialog = createAccessDialog(this, new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialog) {
                ContactListAccessPromptActivity.this.replaceWithActivity();
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                ContactListAccessPromptActivity.this.dismissed = true;
                ContactListAccessPromptActivity.this.finish();
            }
        });
        View view = new View(this);
        view.setBackgroundResource(R.color.setup2_background_white);
        setContentView(view);
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // Each resume clears has_shown_contact_upload with commit, which writes synchronously,
        // before the dialog is shown; the flag is set true again only by a choice that ends the
        // step.
        Alaskaki.getDefaultPreferences().edit().putBoolean("has_shown_contact_upload", false).commit();
        if (!this.dismissed) {
            this.uploadDialog.show();
        }
    }

    @Override
    protected final void onPause() {
        super.onPause();
        if (!this.dismissed) {
            this.uploadDialog.dismiss();
        }
    }

    @Override
    protected final void onSetupStepDone() {
        // Closes the dialog and sets dismissed before leaving, so a later onPause does not touch
        // it.
        this.uploadDialog.dismiss();
        this.dismissed = true;
        replaceWithActivity();
    }
}
