package com.norvanor.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.log.Logger;
import com.norvanor.setup.SetupLauncherActivity;

/**
 * Activity that shows a dialog prompting the user to upgrade the app.
 */
public class InAppUpgradeActivity extends SetupLauncherActivity {

    /** Custom body text */
    private static String message = null;

    /** Custom negative button text */
    private static String negativeButtonText = null;
    private AlertDialog upgradeDialog;
    private boolean dialogDismissed;

    /**
     * Create a default in-app upgrade dialog that can be used to prompt the user for app upgrade.
     * If the user presses the update button a browser is launched with the upgrade URI.
     * Clicks on any other button are passed to updateClickListener.
     * @param context Context
     * @param updateClickListener OnClickListener for the other buttons
     */
    public static AlertDialog createUpgradeDialog(final Context context, final DialogInterface.OnClickListener updateClickListener)
    {
        // The positive button opens the upgrade URI. Every other button is forwarded, so
        // updateClickListener must be non-null.
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int which)
            {
                if (which == DialogInterface.BUTTON_POSITIVE){
                    final String UPGRADE_URI = "https://messenger.example/upgrade/";

                    final Uri upgradeUri = Uri.parse(UPGRADE_URI);
                    Intent intent = new Intent(Intent.ACTION_VIEW, upgradeUri);

                    // The context may not be an Activity, and starting an activity from such a
                    // context needs FLAG_ACTIVITY_NEW_TASK. A missing browser is only logged.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(intent);
                    }
                    catch (ActivityNotFoundException e) {
                        Logger.error(e,
                                "Failed to start browser for in app upgrade; context=" + context +" uri=" + upgradeUri + " component=" + (intent.getComponent() != null ? intent.getComponent().getClassName() : ""), new Object[0]);
                    }
                }
                else {
                    updateClickListener.onClick(dialogInterface, which);
                }
            }
        };

        final AlertDialog.Builder builder = new AlertDialog.Builder(context, com.norvanor.R.style.BBMAppTheme_dialog);
        builder.setTitle(context.getString(com.norvanor.R.string.inapp_upgrade_dialog_title));

        // The static overrides apply to every caller of createUpgradeDialog, not only this
        // activity.
        String body = (message == null) ? context.getString(R.string.inapp_upgrade_dialog_body_text) : message;
        builder.setMessage(body);
        builder.setPositiveButton(context.getString(com.norvanor.R.string.inapp_upgrade_dialog_update_button), listener);
        String negativeLabel = (negativeButtonText == null) ? context.getString(R.string.inapp_upgrade_dialog_ignore_button) : negativeButtonText;
        builder.setNegativeButton(negativeLabel, listener);

        AlertDialog dialog = builder.create();
        //Don't allow user to dismiss the dialog by clicking outside of it
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //Set the whole activity background as white
        final View backgroundView = new View(this);
        backgroundView.setBackgroundResource(R.color.setup2_background_white);
        setContentView(backgroundView);

        // These fields are static, so they are set from every launch's Intent; a missing extra
        // yields null, which restores the default text.
        message = getIntent().getStringExtra("message");
        negativeButtonText = getIntent().getStringExtra("negativeButtonText");

        upgradeDialog = createUpgradeDialog(this, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int which)
            {
                // The negative button and cancel both store the current time under the same
                // preference key. Only this one replaces the activity, while cancel just finishes
                // it.
                dialogDismissed = true;
                Alaskaki.getDefaultPreferences().edit().putLong("inapp_upgrade_notification_last_show_timestamp", System.currentTimeMillis()).commit();
                replaceWithActivity();
            }
        });

        upgradeDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialogInterface)
            {
                dialogDismissed = true;
                Alaskaki.getDefaultPreferences().edit().putLong("inapp_upgrade_notification_last_show_timestamp", System.currentTimeMillis()).commit();
                finish();
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The dialog is re-shown on every resume until dismissed. The upgrade button does not set
        // dialogDismissed, so coming back from the browser shows it again.
        if(!dialogDismissed) {
            upgradeDialog.show();
        } else {
            upgradeDialog = null;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // This avoids leaving the dialog window attached while paused. Once dismissed,
        // upgradeDialog may be null, so the flag check must come first.
        if(!dialogDismissed) {
            upgradeDialog.dismiss();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        message = null;
        negativeButtonText = null;
    }
}
