/*
 * Wraps EditActivity in the setup flow: it makes sure the SMS receiver is registered, asking for
 * RECEIVE_SMS at runtime on Marshmallow and later, then launches EditActivity once with request
 * code 1473. Success codes from EditActivity move on through replaceWithActivity. Failure opens
 * BbidErrorActivity with code 973, whose retry result relaunches EditActivity, and other outcomes
 * call exitActivity. hasBeenLaunched is saved and restored with instance state so a recreated
 * activity does not launch a second editor.
 */
package com.norvanor.setup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.garrobex.ids.EditActivity;
import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.log.Logger;
import com.norvanor.sms.SmsReceiver;
import com.norvanor.ui.activities.BbidErrorActivity;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.UiUtils;

public class EditWrapperActivity extends SetupLauncherActivity {
    public static int instanceCount = 0;
    private boolean hasBeenLaunched = false;
    private boolean permissionResolved = false;
    /**
     * Once the permission helper completes, the edit screen is launched, but only on Marshmallow
     * and later, where onResume may have returned early.
     */
    private final PermissionUtils.PermissionCallback permissionCallback = new PermissionUtils.PermissionCallback() {
        @Override
        public final void onComplete() {
            if (UiUtils.isMarshmallowOrLater()) {
                EditWrapperActivity.this.ensureEditScreen();
            }
        }
    };

    /**
     * Builds the EditActivity intent with caller, logo, background colour and upgrade extras; the
     * spinner delay is copied from this activity's own extras, defaulting to 0, and left out when
     * there are no extras.
     */
    private void hide() {
        Logger.debug("showEditScreen started", getClass(), new Object[0]);
        Intent intent = new Intent(this, EditActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("IDS_ACTIVITY_INTENT_CALLER", "IDS_ACTIVITY_CALLER_BBM_UI");
        intent.putExtra("IDS_ACTIVITY_BBM_IMG", R.drawable.bbm_logo_splash);
        intent.putExtra("IDS_ACTIVITY_BBM_BG", ContextCompat.getColor(this, R.color.setup2_background));
        intent.putExtra("upgrade", "nagToAddPhone");
        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            intent.putExtra("IDS_ACTIVITY_BBM_SPINNER_DELAY", intentExtras.getInt("IDS_ACTIVITY_BBM_SPINNER_DELAY", 0));
        }
        startActivityForResult(intent, 1473);
        overridePendingTransition(0, 0);
        Logger.debug("showEditScreen finished", getClass(), new Object[0]);
    }

    @Override
    protected void onResume() {
        // Passing 0, 0 turns off the transition animation.
        overridePendingTransition(0, 0);
        super.onResume();
        if (UiUtils.isMarshmallowOrLater()) {
            if (!this.permissionResolved) {
                // A false result returns without launching the editor, leaving permissionCallback
                // to do it; once permissionResolved is true, later resumes skip the request.
                if (PermissionUtils.requestPermission(this, "android.permission.RECEIVE_SMS", 39, R.string.rationale_sms_recieve, this.permissionCallback)) {
                    Logger.error("Do not have SMS permission: android.permission.RECEIVE_SMS");
                    SmsReceiver.register(this);
                } else {
                    return;
                }
            }
        } else {
            // Before Marshmallow, permissions are granted at install, so the receiver is
            // registered directly.
            SmsReceiver.register(this);
        }
        ensureEditScreen();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty arrays only log an error and leave permissionResolved false, so the next onResume
        // asks again.
        if (permissions.length != 0 || grantResults.length != 0) {
            if (requestCode == 39) {
                if (PermissionUtils.allGranted(grantResults)) {
                    SmsReceiver.register(this);
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.RECEIVE_SMS")) {
                    PermissionUtils.showRationale(this, getResources().getString(R.string.permission_request_title), getResources().getString(R.string.rationale_sms_recieve), "android.permission.RECEIVE_SMS", 40, null, this.permissionCallback);
                    return;
                } else {
                    PermissionUtils.showPermissionDenied(this, "android.permission.RECEIVE_SMS", R.string.ration_sms_recieve_denied, 39, this.permissionCallback);
                    return;
                }
            } else if (requestCode != 40) {
                return;
            } else {
                // For code 40 the request counts as resolved whether or not it was granted; the
                // receiver is registered only if every result was granted.
                if (PermissionUtils.allGranted(grantResults)) {
                    SmsReceiver.register(this);
                }
            }
            this.permissionResolved = true;
            return;
        }
        Logger.error("empty permissions and/or grantResults");
    }

    private void ensureEditScreen() {
        // Guards against launching EditActivity twice, for example once from onResume and again
        // from permissionCallback.
        if (!this.hasBeenLaunched) {
            Logger.debug("showEditscreen when onResume", getClass(), new Object[0]);
            hide();
            this.hasBeenLaunched = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SmsReceiver.unregister(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.hasBeenLaunched = savedInstanceState.getBoolean("hasBeenLaunchedBefore", false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outBundle) {
        super.onSaveInstanceState(outBundle);
        outBundle.putBoolean("hasBeenLaunchedBefore", this.hasBeenLaunched);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String info = "";
        // Defaults sent to BbidErrorActivity when EditActivity returns no extras: for resultCode
        // -1 with null data, the error screen gets 49999 and an empty string.
        int res = 49999;
        switch (requestCode) {
            case 0:
                // Result 100 breaks out to exitActivity below, 202 finishes with success, and any
                // other code also exits.
                if (resultCode == 100) {
                    break;
                }
                if (resultCode == 202) {
                    finishWithSuccess();
                    return;
                } else {
                    exitActivity();
                    return;
                }
            case 973:
                Logger.warn("EditWrapperActivity: BbidErrorActivity returned. resultCode = " + resultCode);
                if (resultCode == BbidErrorActivity.RESULT_RETRY) {
                    Logger.warn("EditWrapperActivity: BbidErrorActivity returned with BbidErrorActivity.RESULT_RETRY");
                    hide();
                    return;
                }
                break;
            case 1473:
                // Services are stopped for every EditActivity result before the result code is
                // examined.
                Alaskaki.getInstance().stopServices();
                if (data != null) {
                    if (data.hasExtra("IDS_ACTIVTY_RESULT")) {
                        res = data.getIntExtra("IDS_ACTIVTY_RESULT", 49999);
                        Logger.info("BBM received error code: " + res);
                    }
                    if (data.hasExtra("IDS_ACTIVTY_INFO")) {
                        info = data.getStringExtra("IDS_ACTIVTY_INFO");
                        Logger.info("BBM received error info: " + info);
                    }
                }
                // Codes 0, 2 and -2 all unregister a listening receiver and move on; -1 opens the
                // error screen; any other code exits.
                if (resultCode == 0 || resultCode == 2) {
                    Logger.warn("EditWrapperActivity: EditActivity closed with result IdsResult.IDS_SUCCESS");
                    if (SmsReceiver.isListening()) {
                        SmsReceiver.unregister(this);
                    }
                    replaceWithActivity();
                    return;
                } else if (resultCode == -1) {
                    Logger.warn("EditWrapperActivity: EditActivity closed with result IdsResult.IDS_FAILURE");
                    Intent intent = new Intent(this, BbidErrorActivity.class);
                    intent.putExtra("IDS_ACTIVTY_RESULT", res);
                    intent.putExtra("IDS_ACTIVTY_INFO", info);
                    startActivityForResult(intent, 973);
                    return;
                } else if (resultCode == -2) {
                    if (SmsReceiver.isListening()) {
                        SmsReceiver.unregister(this);
                    }
                    replaceWithActivity();
                    return;
                } else {
                    exitActivity();
                    return;
                }
            default:
                return;
        }
        exitActivity();
    }
}
