/*
 * Login screen that prepares a sign-in notice dialog only when the settings state is
 * NOT_AUTHORIZED. The dialog's single Continue button just dismisses it. The dialog is shown on
 * every resume and taken down on pause, and the status bar is tinted by platform version.
 */
package com.norvanor.setup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.garrobex.ids.LoginActivity;
import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.nativeservice.ServiceLayer;
import com.norvanor.log.Logger;
import com.norvanor.util.UiUtils;

public final class BbmLoginActivity extends LoginActivity {
    private AlertDialog signInDialog;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Alaskaki.getInstance().getSettingsState() == ServiceLayer.AuthState.NOT_AUTHORIZED) {
            this.signInDialog = new AlertDialog.Builder(this, R.style.BBMAppTheme_dialog).setTitle(R.string.setup_sign_in_BBM).setMessage(R.string.setup_sign_in_inactivity).setPositiveButton(R.string.setup_continue, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        try {
                            // Dismiss failures are logged and swallowed so the click cannot crash
                            // the login screen.
                            dialog.dismiss();
                        } catch (Exception e) {
                            Logger.error(e, "Error encountered when closing dialog in login", new Object[0]);
                        }
                    }
                }
            }).create();
        }
        if (UiUtils.isMarshmallowOrLater()) {
            // On Marshmallow and later a flag is ORed into the current system UI visibility so
            // existing flags stay, and the status bar turns white; Lollipop only gets the setup
            // status bar colour, and older versions get nothing.
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | 8192);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        } else if (UiUtils.isLollipopOrLater()) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.setup2_status_bar));
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();
        if (this.signInDialog != null) {
            this.signInDialog.show();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Dismissing on pause keeps the dialog from staying attached while the activity is off
        // screen; onResume shows it again.
        if (this.signInDialog != null && this.signInDialog.isShowing()) {
            this.signInDialog.dismiss();
        }
    }
}
