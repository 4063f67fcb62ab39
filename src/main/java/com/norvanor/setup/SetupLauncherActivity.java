/*
 * Base activity that walks the setup flow by opening the activity named by the setup manager's
 * active screen, either nested for a result or as a replacement. It passes exit or success codes
 * back up the chain of activities. When the active screen names no activity, it finishes with
 * success so the flow moves on. It also handles contacts permission results and records the
 * outcome in default preferences before calling onSetupStepDone.
 */
package com.norvanor.setup;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.log.Logger;
import com.norvanor.suggestions.ContactSuggestionLoader;

public class SetupLauncherActivity extends BaliWatchedActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // appState must be set here before hide, launchNestedActivity or replaceWithActivity runs,
        // because hide reads the active screen from it.
        appState = Alaskaki.getInstance().getSetupState();
        getActivityComponent().inject(this);
    }

    /**
     * Hook called after a contacts permission result has been handled; the base does nothing here.
     */
    protected void onSetupStepDone() {
        //do this in children
    }

    protected final void launchNestedActivity() {
        SetupScreenState nextState = hide();

        com.google.common.base.Optional<Intent> intent = getSetupIntent(this, nextState);
        if (intent.isPresent()) {
            Logger.info("Launching nested activity " + nextState.activityClass, getClass());
            // onActivityResult matches request code 0 to forward the child's result up: an exit
            // leads to exitActivity and a success to finishWithSuccess.
            startActivityForResult(intent.get(), 0);
            this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            //when instantiating an activity which does not exist, move on
            finishWithSuccess();
        }
    }

    protected final void replaceWithActivity() {
        SetupScreenState nextState = hide();

        com.google.common.base.Optional<Intent> intentOpt = getSetupIntent(this, nextState);
        if (intentOpt.isPresent()) {
            Intent intent = intentOpt.get();

            // FLAG_ACTIVITY_FORWARD_RESULT sends the new activity's result to whoever started this
            // one, so finishing here keeps the result chain intact. setFlags replaces any flags
            // already on the intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            Logger.info("Replacing activity with " + nextState.activityClass, getClass());
            startActivity(intent);
            finish();
            this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            //when instantiating an activity which does not exist, move on
            finishWithSuccess();
        }
    }

    private SetupScreenState hide() {
        SetupManager.ScreenState screenState = appState.getActiveScreen();
        return screenState.state;
    }

    protected final void exitActivity() {
        Logger.info("Exiting activity", getClass());
        // A launching SetupLauncherActivity finishes in turn on this code, and
        // SetupLifecycleListener finishes its host on any code but success.
        setResult(SetupLifecycleListener.RESULT_EXIT_ACTIVITY);
        finish();
        this.overridePendingTransition(0, 0);
    }

    protected final void finishWithSuccess() {
        Logger.info("Returning success from activity", getClass());
        // A parent SetupLauncherActivity finishes with success in turn, and SetupLifecycleListener
        // starts its monitor again.
        setResult(SetupLifecycleListener.RESULT_SUCCESS);
        finish();
        this.overridePendingTransition(0, 0);
    }

    /**
     * Builds an explicit intent from the state's activity class name. STATE_MAIN_UI has an empty
     * name and so yields absent.
     */
    public static com.google.common.base.Optional<Intent> getSetupIntent(Context ctx, SetupScreenState state) {
        com.google.common.base.Optional<Intent> intent;
        if (!state.activityClass.isEmpty()) {
            Intent nextIntent = new Intent();
            nextIntent.setComponent(new ComponentName(ctx, state.activityClass));
            intent = com.google.common.base.Optional.of(nextIntent);
        } else {
            intent = com.google.common.base.Optional.absent();
        }

        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("onActivityResult", getClass());
        switch (requestCode) {
            case 0:
                // Any other result code, including the cancel from a back press, leaves this
                // activity open.
                if (resultCode == SetupLifecycleListener.RESULT_EXIT_ACTIVITY) {
                    exitActivity();
                } else if (resultCode == SetupLifecycleListener.RESULT_SUCCESS) {
                    finishWithSuccess();
                }
                break;
        }
    }

    private SetupManager appState;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When both arrays are empty, nothing is recorded and onSetupStepDone is not called.
        if ((permissions.length == 0) && (grantResults.length == 0)) {
            Logger.warn("empty permissions and/or grantResults");
        } else {
            // Only the first grant result is checked.
            boolean success = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            switch (requestCode) {
                // Code 15 is the first contacts request. A denial asks again under code 16 and
                // returns without finishing the step. A grant marks the prompt shown, allows
                // upload and calls ContactSuggestionLoader.hasPendingContacts with the data model.
                case 15:
                    if (!success) {
                        // denied - ask again?
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS},
                                16);
                        return;
                    } else {
                        SharedPreferences.Editor defaultPrefs = Alaskaki.getDefaultPreferences().edit();
                        defaultPrefs.putBoolean("has_shown_contact_upload", true);
                        defaultPrefs.putBoolean("icerberg_upload_allowed", true);
                        defaultPrefs.apply();

                        ContactSuggestionLoader.hasPendingContacts(Alaskaki.getDataModel());
                    }

                    break;
                case 16:
                    // A grant on the second request records the same as a grant on the first. A
                    // second denial disallows upload and marks the contact prompt and both pyk
                    // screens as shown.
                    if (success) {
                        SharedPreferences.Editor defaultPrefs = Alaskaki.getDefaultPreferences().edit();
                        defaultPrefs.putBoolean("has_shown_contact_upload", true);
                        defaultPrefs.putBoolean("icerberg_upload_allowed", true);
                        defaultPrefs.apply();

                        ContactSuggestionLoader.hasPendingContacts(Alaskaki.getDataModel());
                    } else {
                        // Denied again, don't show prompt
                        SharedPreferences.Editor defaultPrefs = Alaskaki.getDefaultPreferences().edit();
                        defaultPrefs.putBoolean("has_shown_contact_upload", true);
                        defaultPrefs.putBoolean("icerberg_upload_allowed", false);
                        defaultPrefs.putBoolean("has_shown_pyk_add", true);
                        defaultPrefs.putBoolean("has_shown_pyk_invite", true);
                        defaultPrefs.apply();
                    }
                    break;
                // Unknown request codes return without calling onSetupStepDone.
                default:
                    return;
            }

            onSetupStepDone();
        }
    }
}
