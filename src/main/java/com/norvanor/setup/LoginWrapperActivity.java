/*
 * Wraps the login screen in the setup flow. On resume it settles the RECEIVE_SMS permission on
 * Marshmallow and later, registers SmsReceiver, then launches the login activity once. The launch
 * passes branding extras and, when one can be read, the device phone number. Login results under
 * request 1403 lead to success tracking and replaceWithActivity, to a wipe of setup data, or to
 * BbidErrorActivity under request 793, whose retry result relaunches login. hasBeenLaunchedBefore
 * survives instance state so a recreated activity does not relaunch login, and the injected
 * tracker records each outcome.
 */
package com.norvanor.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.ThresholdCheck;
import com.norvanor.adapters.trackers.BBMEvent;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.adapters.trackers.events.AuthenticationEvents;
import com.norvanor.log.Logger;
import com.norvanor.sms.SmsReceiver;
import com.norvanor.ui.activities.BbidErrorActivity;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.UiUtils;

public class LoginWrapperActivity extends SetupLauncherActivity {
    public static int activeInstances = 0;
    /**
     * Must be set before the first onResume, because showLoginScreenOnce reports through it.
     */
    EventTracker tracker;
    ThresholdCheck authHelper;
    private boolean hasBeenLaunchedBefore = false;
    private static final String HAS_BEEN_LAUNCHED_BEFORE = "hasBeenLaunchedBefore";
    /**
     * Set only after a result for request 39 with everything granted, or any result for request
     * 40. While it is false, each onResume on Marshmallow and later checks the permission again.
     */
    private boolean permissionHandled = false;
    private final PermissionUtils.PermissionCallback permissionCallback = new PermissionUtils.PermissionCallback() {

        @Override
        public final void onComplete() {
            // Runs when the permission flow completes, granted or not, and launches login on
            // Marshmallow and later.
            if (UiUtils.isMarshmallowOrLater()) {
                showLoginScreenOnce();
            }
        }
    };

    /**
     * Show the login screen.
     */

    private void showLoginScreen() {
        Logger.info("showLoginScreen started", getClass(), new Object[0]);
        Intent intent = new Intent(this, BbmLoginActivity.class);
        // The no-animation flag and overridePendingTransition(0, 0) make the switch to the login
        // screen appear without a transition.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("IDS_ACTIVITY_INTENT_CALLER", "IDS_ACTIVITY_CALLER_BBM_UI");
        intent.putExtra("IDS_ACTIVITY_BBM_IMG", R.drawable.logo_bbm);
        intent.putExtra("IDS_ACTIVITY_BBM_BG", ContextCompat.getColor(this, R.color.setup2_background_white));
        intent.putExtra("IDS_ACTIVITY_BBM_IMG_ANIM", false);

        String number = getPhoneNumber();
        // The phone number extra is added only when getPhoneNumber found one, in the
        // "countrycode-number" form.
        if (!(TextUtils.isEmpty(number))) {
            intent.putExtra("phone", number);
        }

        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // Forwards the caller's spinner delay, or 0 when the caller passed extras without it;
            // with no extras at all the key is not set.
            intent.putExtra("IDS_ACTIVITY_BBM_SPINNER_DELAY",
                    extra.getInt("IDS_ACTIVITY_BBM_SPINNER_DELAY", 0));
        }
        // Request code 1403 is the one onActivityResult matches for login results.
        startActivityForResult(intent, 1403);
        overridePendingTransition(0, 0);
        Logger.info("showLoginScreen finished", getClass(), new Object[0]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);

        if (UiUtils.isMarshmallowOrLater()) {
            // On Marshmallow and later, the light status bar flag gives dark icons over the white
            // bar. Lollipop uses the setup colour, and older versions leave the bar unchanged.
            int newFlags = getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(newFlags);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        } else if (UiUtils.isLollipopOrLater()) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.setup2_status_bar));
        }

    }

    @Override
    protected void onResume() {
        overridePendingTransition(0, 0);
        super.onResume();
        if (UiUtils.isMarshmallowOrLater()) {
            if (!permissionHandled) {
                // When checkOrRequest returns false, the method returns before launching login.
                // The launch then comes from permissionCallback or a later onResume.
                if (!PermissionUtils.checkOrRequest(this, "android.permission.RECEIVE_SMS",
                        39, R.string.rationale_sms_recieve, permissionCallback)) {
                    return;
                } else {
                    Logger.info("Do not have SMS permission: android.permission.RECEIVE_SMS");
                    SmsReceiver.register(this);
                }
            }
        } else {
            SmsReceiver.register(this);
        }
        showLoginScreenOnce();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Returns without setting permissionHandled, so the next onResume checks the permission
        // again.
        if (permissions.length == 0 && grantResults.length == 0) {
            Logger.info("empty permissions and/or grantResults");
            return;
        }
        boolean allGranted = PermissionUtils.allGranted(grantResults);

        switch (requestCode) {
            case 39:
                if (allGranted) {
                    SmsReceiver.register(this);
                } else {
                    // On denial, request 39 either re-asks through a rationale under request 40 or
                    // shows a denied notice. Both paths return before permissionHandled is set,
                    // whereas request 40 marks it handled whether granted or not.
                    if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.RECEIVE_SMS")) {
                        PermissionUtils.showRationale(this,
                                getResources().getString(R.string.permission_request_title),
                                getResources().getString(R.string.rationale_sms_recieve), "android.permission.RECEIVE_SMS",
                                40, null,
                                permissionCallback);
                    } else {
                        PermissionUtils.showPermissionDenied(this, "android.permission.RECEIVE_SMS",
                                R.string.ration_sms_recieve_denied, 39,
                                permissionCallback);
                    }
                    return;
                }
                break;
            case 40:
                if (allGranted) {
                    SmsReceiver.register(this);
                }
                break;
            default:
                return;
        }
        permissionHandled = true;
    }

    private void showLoginScreenOnce() {
        // Login is launched and the entrance event tracked at most once per activity instance,
        // including across recreation through saved state.
        if (!hasBeenLaunchedBefore) {
            Logger.info("showLoginscreen when onResume", getClass(), new Object[0]);
            showLoginScreen();
            tracker.initialize(AuthenticationEvents.buildEvent(AuthenticationEvents.AuthStep.ENTRANCE));
            hasBeenLaunchedBefore = true;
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
        // Restores the flag so a recreated activity does not launch login a second time.
        hasBeenLaunchedBefore = savedInstanceState.getBoolean(HAS_BEEN_LAUNCHED_BEFORE, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(HAS_BEEN_LAUNCHED_BEFORE, hasBeenLaunchedBefore);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("onActivityResult", getClass());
        switch (requestCode) {
            // Result 202 finishes with success; every other result exits.
            case 0:
                if (resultCode == 100) {
                    exitActivity();
                    return;
                }
                if (resultCode == 202) {
                    finishWithSuccess();
                    return;
                }
                exitActivity();
                return;
            case 793:
                // A retry from the error screen tracks a retry event and relaunches login. Other
                // results fall through to the cancel event and exit.
                if (resultCode == BbidErrorActivity.RESULT_RETRY) {
                    Logger.info("showLoginscreen when REQUEST_CODE_ERROR", getClass(), new Object[0]);
                    tracker.initialize(AuthenticationEvents.buildEvent(AuthenticationEvents.AuthStep.RETRY));
                    showLoginScreen();
                    return;
                }
                break;
            case 1403:
                // On failure, the result code (49999 when absent) and info are copied to the error
                // screen, and a "Failed::" plus info label is tracked. Result 50156 wipes the
                // setup state and config and moves on instead of showing the error screen.
                if (resultCode == -2) {
                    Intent intent = new Intent(this, BbidErrorActivity.class);
                    int activityResult = data.getIntExtra("IDS_ACTIVTY_RESULT", 49999);
                    String activityInfo = data.getStringExtra("IDS_ACTIVTY_INFO");
                    intent.putExtra("IDS_ACTIVTY_RESULT", activityResult);
                    intent.putExtra("IDS_ACTIVTY_INFO", activityInfo);
                    tracker.initialize(SignUpChecker.isSignUp()
                            ? new BBMEvent.Builder().setCategoryAction("Sign Up", "Impression", "Failed" + "::" + activityInfo).build()
                            : new BBMEvent.Builder().setCategoryAction("Sign In", "Impression", "Failed" + "::" + activityInfo).build());
                    if (activityResult == 50156) {
                        Alaskaki.getInstance().getSetupState().clearAllData(true);
                        Alaskaki.getSetupConfig().clearAll();
                        replaceWithActivity();
                        return;
                    } else {
                        startActivityForResult(intent, 793);
                        return;
                    }
                } else if (resultCode == 2) {
                    Alaskaki.getSetupConfig().noOp();
                    Alaskaki.getSetupConfig().markTermsAndPrivacyUpdateAccepted();
                    EventTracker tracker = this.tracker;
                    BBMEvent event;
                    if (SignUpChecker.isSignUp()) {
                        BBMEvent.Builder builder = new BBMEvent.Builder();
                        builder.ensureFabricEvent().signUp = true;
                        event = builder.setCategoryAction("Sign Up", "Impression", "Success").build();
                    } else {
                        BBMEvent.Builder builder = new BBMEvent.Builder();
                        builder.ensureFabricEvent().signIn = true;
                        event = builder.setCategoryAction("Sign In", "Impression", "Success").build();
                    }
                    tracker.initialize(event);
                    this.replaceWithActivity();
                    return;
                } else if (resultCode != 0) {
                    return;
                }
                break;
            default:
                return;
        }
        tracker.initialize(new BBMEvent.Builder().setFabricEventName("[Authentication] - Cancel").build());
        exitActivity();
    }

    /**
     * gets the phone number and country code if available and returns it as a string
     *
     * @return String containing country code and phone number separated with a dash or null if
     * permission has not been granted to read phone state or if the phone number cannot be found
     */

    private String getPhoneNumber() {
        String phoneNumber = null;
        // Without READ_PHONE_STATE it returns null before touching the telephony service.
        if (!(PermissionUtils.hasPermission(this, "android.permission.READ_PHONE_STATE"))) {
            Logger.info("Permission not given to read phone number");
            return null;
        }
        int countryCode;
        long phoneNum;
        try {
            TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String number = manager.getLine1Number();
            String countryIso = manager.getSimCountryIso();
            if (!(TextUtils.isEmpty(number)) && !(TextUtils.isEmpty(countryIso))) {
                com.google.i18n.phonenumbers.PhoneNumberUtil phoneNumberUtil = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
                // The SIM country ISO is upper-cased because the phone number library expects
                // upper-case region codes. A valid number with country code 44 and national number
                // 2071234567 yields "44-2071234567".
                com.google.i18n.phonenumbers.Phonenumber.PhoneNumber parsedNumber = phoneNumberUtil.parse(number, countryIso.toUpperCase());
                if ((phoneNumberUtil.isValidNumber(parsedNumber)) && (parsedNumber.hasNationalNumber()) && parsedNumber.hasCountryCode()) {
                    countryCode = parsedNumber.getCountryCode();
                    phoneNum = parsedNumber.getNationalNumber();
                    Logger.warn("countryCode = %d, phoneNumber = %d", countryCode, phoneNum);
                    phoneNumber = String.valueOf(countryCode) + '-' +
                            String.valueOf(phoneNum);
                } else {
                    Logger.warn("Invalid Phone Number.");
                }
            } else {
                Logger.warn("Could not find phone number and country code.");
            }
        } catch (com.google.i18n.phonenumbers.NumberParseException e) {
            // A number that cannot be parsed leaves phoneNumber null, so no phone extra is sent.
            Logger.warn("Failed to parse the number.");
        }
        return phoneNumber;
    }
}
