/*
 * Shows the account settings screen, which has the account name row, an optional secondary id row,
 * two toggles saved to the data model, and the flow that edits the account in EditActivity.
 * Tapping either id row needs the RECEIVE_SMS permission; once it is held or the request returns,
 * openEditActivity checks the network and starts EditActivity under request code 1.
 * onActivityResult then finishes the screen, sends a failure to BbidErrorActivity under request
 * code 2 and reopens the editor on retry, or marks the account deleted. Two monitors refresh the
 * rows between onResume and onPause, and once accountDeleted is set onResume shows a blocking
 * dialog instead.
 */
package com.norvanor.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.CompoundButton;

import com.bbm.ap.PlatformIds;
import com.garrobex.ids.EditActivity;
import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.sms.SmsReceiver;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.views.SettingCompoundButton;
import com.norvanor.ui.views.SettingView;
import com.norvanor.util.JsonSetting;
import com.norvanor.util.NetworkUtils;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;

public final class SettingsAccountActivity extends BaliChildActivity {
    SafeValidator messages;
    private SettingView secondaryBbidSetting;
    private SettingCompoundButton showLocationToggle;
    private SettingCompoundButton swiltToggle;
    private SettingView bbidSetting;
    private ToolbarStyler toolbarController = null;
    /**
     * Set in onActivityResult for one result case and read by the next onResume, which then shows
     * the deleted-account dialog instead of starting the monitors.
     */
    private boolean accountDeleted;
    /**
     * Fills both id rows each time evaluate runs; it returns early, leaving the secondary row
     * untouched, until the adUISettings global setting reaches TriState.YES.
     */
    private final ObservableMonitor accountInfoRefresher = new ObservableMonitor() {
        @Override
        public final void evaluate() {
            String accountName = Alaskaki.getConnectionState().bbid.trim();
            // An empty or all-blank name leaves the row summary as it was.
            if (!TextUtils.isEmpty(accountName)) {
                SettingsAccountActivity.this.bbidSetting.setSummary(accountName);
            }
            JsonSetting adUiSettings = Alaskaki.getSessionModel().getGlobalSetting("adUISettings");
            if (adUiSettings.state != TriState.YES) {
                Logger.debug("SettingsAccountActivity: Waiting for adUISettings");
                return;
            }
            // A missing key counts as false, so the secondary row stays hidden unless the setting
            // turns it on.
            boolean optBoolean = adUiSettings.getValue().optBoolean("enablePhoneAttributeField", false);
            StringBuilder sb = new StringBuilder("SettingsAccountActivity: enablePhoneAttributeField=");
            sb.append(optBoolean);
            Logger.debug(sb.toString());
            // The secondary id row only applies to accounts identified by an e-mail address
            boolean showSecondaryId = optBoolean && Patterns.EMAIL_ADDRESS.matcher(accountName).matches();
            // Not shown (GONE) when the feature is off or the name is not an e-mail. Shown but
            // blank when the phone attribute flag is false; the summary is INVISIBLE, so it
            // keeps its space. Otherwise shown with the mark and a number or hint.
            if (!showSecondaryId || !Alaskaki.getDataModel().bbidUserProperties.fetchDone.get()) {
                // Traced through both conditions, the row is GONE exactly when showSecondaryId is
                // false; the blank placeholder below is reached only when showSecondaryId is true
                // while bbidUserProperties.fetchDone is still false.
                if (!showSecondaryId || Alaskaki.getDataModel().bbidUserProperties.fetchDone.get()) {
                    SettingsAccountActivity.this.secondaryBbidSetting.setVisibility(View.GONE);
                    return;
                }
                SettingsAccountActivity.this.secondaryBbidSetting.setVisibility(View.VISIBLE);
                SettingsAccountActivity.this.secondaryBbidSetting.setMarkVisible(false);
                SettingsAccountActivity.this.secondaryBbidSetting.setExclamationVisible(false);
                SettingsAccountActivity.this.secondaryBbidSetting.setSummary("");
                SettingsAccountActivity.this.secondaryBbidSetting.setSummaryVisibility(View.INVISIBLE);
                return;
            }
            SettingsAccountActivity.this.secondaryBbidSetting.setVisibility(View.VISIBLE);
            SettingsAccountActivity.this.secondaryBbidSetting.setMarkVisible(true);
            String phoneAttribute = Alaskaki.getDataModel().getBbidSecondaryId();
            if (!TextUtils.isEmpty(phoneAttribute)) {
                SettingsAccountActivity.this.secondaryBbidSetting.setSummary(phoneAttribute);
                SettingsAccountActivity.this.secondaryBbidSetting.setMarkVisible(true);
            } else {
                SettingsAccountActivity.this.secondaryBbidSetting.setSummary(Alaskaki.getInstance().getResources().getString(R.string.secondary_title_phone_info));
                SettingsAccountActivity.this.secondaryBbidSetting.setExclamationVisible(true);
            }
        }
    };
    /**
     * Copies the location and now-playing values from the data model into the two toggles; each
     * toggle is skipped while its field is still null.
     */
    private final ObservableMonitor settingsRefresher = new ObservableMonitor() {
        @Override
        public final void evaluate() {
            if (SettingsAccountActivity.this.showLocationToggle != null) {
                SettingsAccountActivity.this.showLocationToggle.setChecked(Alaskaki.getDataModel().isLocationVisible());
            }
            if (SettingsAccountActivity.this.swiltToggle != null) {
                SettingsAccountActivity.this.swiltToggle.setChecked(Alaskaki.getDataModel().isNowPlayingMessageEnabled());
            }
        }
    };
    /**
     * Passed to requestPermission by both id rows; when it is called on Marshmallow or later it
     * opens the edit flow, and on older versions it does nothing.
     */
    private final PermissionUtils.PermissionDeniedCallback smsPermissionCallback = new PermissionUtils.PermissionDeniedCallback() {
        @Override
        public final void onPermissionResult() {
            if (UiUtils.isMarshmallowOrLater()) {
                SettingsAccountActivity.this.openEditActivity();
            }
        }
    };

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_settings_account);
        getActivityComponent().inject(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setupToolbarWithTitle(toolbar, getResources().getString(R.string.account));
        this.toolbarController = new ToolbarStyler(this, toolbar);
        this.toolbarController.applyToolbarTheme();
        this.bbidSetting = (SettingView) findViewById(R.id.setting_bbid);
        // Tapping the account row registers the SMS receiver and opens the editor at once when
        // RECEIVE_SMS is held; otherwise it asks for the permission under request code 39, which
        // onRequestPermissionsResult matches.
        this.bbidSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (PermissionUtils.hasPermission(SettingsAccountActivity.this, "android.permission.RECEIVE_SMS")) {
                    SmsReceiver.register(SettingsAccountActivity.this);
                    SettingsAccountActivity.this.openEditActivity();
                    return;
                }
                // When requestPermission returns true the receiver is registered here without
                // opening the editor; the editor then opens from smsPermissionCallback or
                // onRequestPermissionsResult.
                if (PermissionUtils.requestPermission(SettingsAccountActivity.this, "android.permission.RECEIVE_SMS", 39, R.string.rationale_sms_recieve, SettingsAccountActivity.this.smsPermissionCallback)) {
                    Logger.warn("LoginWrapper does not have SMS permission: android.permission.RECEIVE_SMS");
                    SmsReceiver.register(SettingsAccountActivity.this);
                }
            }
        });
        this.bbidSetting.setMarkVisible(true);
        this.secondaryBbidSetting = (SettingView) findViewById(R.id.setting_bbSecondaryId);
        // Same permission and editor flow as the account row, so both rows lead to the same
        // EditActivity.
        this.secondaryBbidSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (PermissionUtils.hasPermission(SettingsAccountActivity.this, "android.permission.RECEIVE_SMS")) {
                    SmsReceiver.register(SettingsAccountActivity.this);
                    SettingsAccountActivity.this.openEditActivity();
                    return;
                }
                if (PermissionUtils.requestPermission(SettingsAccountActivity.this, "android.permission.RECEIVE_SMS", 39, R.string.rationale_sms_recieve, SettingsAccountActivity.this.smsPermissionCallback)) {
                    Logger.warn("LoginWrapper does not have SMS permission: android.permission.RECEIVE_SMS");
                    SmsReceiver.register(SettingsAccountActivity.this);
                }
            }
        });
        this.secondaryBbidSetting.setMarkVisible(true);
        // Each toggle writes its new state straight to the data model; settingsRefresher reads the
        // stored values back into the toggles while the screen is resumed.
        this.showLocationToggle = SettingCompoundButton.bind(this, R.id.view_show_location, false, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Logger.debugWithClass("showLocation onCheckedChanged", SettingsAccountActivity.class);
                Alaskaki.getDataModel().setShowLocationTimezone(isChecked);
            }
        });
        this.swiltToggle = SettingCompoundButton.bind(this, R.id.view_swilt, false, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Logger.debugWithClass("SWILT onCheckedChanged", SettingsAccountActivity.class);
                // The now-playing toggle is sent as the nowPlayingMessageEnabled global property
                // rather than through a dedicated setter.
                Alaskaki.getDataModel().sendGlobalProperty("nowPlayingMessageEnabled", Boolean.valueOf(isChecked));
            }
        });
        Intent intent = getIntent();
        // When this screen is started with an IDS_ACTIVTY_RESULT extra, any value other than 0
        // shows the generic account error toast, and PlatformIds properties are refreshed for
        // every value.
        if (intent != null && intent.hasExtra("IDS_ACTIVTY_RESULT")) {
            if (intent.getIntExtra("IDS_ACTIVTY_RESULT", 49999) != 0) {
                UiUtils.showToast(this, getString(R.string.settings_activity_blackberry_id_generic_error));
            }
            PlatformIds.refreshProperties();
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The monitors are not started on this path, so the rows are not refreshed while the
        // dialog is up; the dialog cannot be cancelled, and only its OK button leaves it.
        if (this.accountDeleted) {
            new android.support.v7.app.AlertDialog.Builder(this, R.style.BBMAppTheme_dialog).setTitle(getResources().getString(R.string.app_name)).setMessage(getResources().getString(R.string.account_deleted)).setCancelable(false).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    if (dialogInterface != null) {
                        dialogInterface.dismiss();
                        // Setup is marked as required before AppSplashActivity is launched, so the
                        // next start goes through setup again.
                        Alaskaki.getInstance().getSetupState().clearAllData(false);
                        // The splash activity is started from the application context with
                        // NEW_TASK and CLEAR_TOP, and finishAffinity then closes this activity and
                        // the ones below it in the task.
                        Intent intent = new Intent(Alaskaki.getInstance().getApplicationContext(), com.norvanor.setup.AppSplashActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Alaskaki.getInstance().startActivity(intent);
                        android.support.v4.app.ActivityCompat.finishAffinity(SettingsAccountActivity.this);
                    }
                }
            }).show();
            return;
        }
        // Both monitors are started here and stopped in onPause, so they touch the views only
        // while the screen is in the foreground.
        this.settingsRefresher.start();
        this.accountInfoRefresher.start();
    }

    @Override
    public final void onPause() {
        this.settingsRefresher.stop();
        this.accountInfoRefresher.stop();
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The receiver may have been registered by a row tap or a permission result, so it is
        // released here if it is still listening.
        if (SmsReceiver.isListening()) {
            SmsReceiver.unregister(this);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        StringBuilder sb = new StringBuilder("SettingsAccountActivity.onRequestPermissionsResult: requestCode=");
        sb.append(requestCode);
        sb.append(" ");
        sb.append(PermissionUtils.describeResults(permissions, grantResults));
        Logger.debug(sb.toString());
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A call with both arrays empty is only logged and opens nothing.
        if (permissions.length == 0 && grantResults.length == 0) {
            Logger.warn("empty permissions and/or grantResults");
        } else if (requestCode == 39) {
            if (PermissionUtils.allGranted(grantResults)) {
                SmsReceiver.register(this);
            }
            openEditActivity();
        }
    }

    /**
     * Without a network connection the network settings dialog is shown and the editor is not
     * started. Request code 1 pairs with the first case of onActivityResult.
     */
    private void openEditActivity() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            NetworkUtils.showNetworkSettingsDialog(this);
            return;
        }
        Intent intent = new Intent(this, EditActivity.class);
        // The extras pass the app logo, a background colour and a caller tag to EditActivity.
        intent.putExtra("IDS_ACTIVITY_BBM_IMG", R.drawable.logo_bbm);
        intent.putExtra("IDS_ACTIVITY_BBM_BG", getResources().getColor(R.color.setup2_background_white));
        intent.putExtra("IDS_ACTIVITY_INTENT_CALLER", "IDS_ACTIVITY_CALLER_BBM_UI");
        startActivityForResult(intent, 1);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 1:
                // Services are stopped for every result of the editor, before the result is
                // examined.
                Alaskaki.getInstance().stopServices();
                // idsResult falls back to 49999 when the intent is null or has no
                // IDS_ACTIVTY_RESULT extra, and errorInfo stays empty without IDS_ACTIVTY_INFO.
                int idsResult;
                String errorInfo = "";
                if (intent != null) {
                    if (intent.hasExtra("IDS_ACTIVTY_RESULT")) {
                        idsResult = intent.getIntExtra("IDS_ACTIVTY_RESULT", 49999);
                        StringBuilder sb = new StringBuilder("BBM received error code: ");
                        sb.append(idsResult);
                        Logger.debug(sb.toString());
                    } else {
                        idsResult = 49999;
                    }
                    if (intent.hasExtra("IDS_ACTIVTY_INFO")) {
                        errorInfo = intent.getStringExtra("IDS_ACTIVTY_INFO");
                        StringBuilder sb = new StringBuilder("BBM received error info: ");
                        sb.append(errorInfo);
                        Logger.debug(sb.toString());
                    }
                } else {
                    idsResult = 49999;
                }
                // Result codes 0 and 2 fall through to the success path, which releases the SMS
                // receiver and finishes. Result code -1 opens BbidErrorActivity with the code and
                // info under request code 2. Any other result code acts only when idsResult is
                // 50156. For example, resultCode 5 with idsResult 50156 clears setup data and sets
                // accountDeleted for onResume. Otherwise nothing happens and the screen stays
                // open.
                if (resultCode != 0 && resultCode != 2) {
                    if (resultCode == -1) {
                        Logger.info("SettingsActivity: EditActivity closed with result IdsResult.IDS_FAILURE");
                        Intent errorIntent = new Intent(this, BbidErrorActivity.class);
                        errorIntent.putExtra("IDS_ACTIVTY_RESULT", idsResult);
                        errorIntent.putExtra("IDS_ACTIVTY_INFO", errorInfo);
                        startActivityForResult(errorIntent, 2);
                    } else if (idsResult == 50156) {
                        Alaskaki.getInstance().getSetupState().clearAllData(true);
                        this.accountDeleted = true;
                    }
                    return;
                }
                Logger.info("SettingsActivity: EditActivity closed with result IdsResult.IDS_SUCCESS or EditActivity.INTENT_RESULT_OK");
                if (SmsReceiver.isListening()) {
                    SmsReceiver.unregister(this);
                }
                finish();
                return;
            case 2:
                StringBuilder sb = new StringBuilder("SettingsActivity: BbidErrorActivity returned. resultCode = ");
                sb.append(resultCode);
                Logger.info(sb.toString());
                // Only RESULT_RETRY reopens the editor, passing again through the network check;
                // any other result leaves the screen as it is.
                if (resultCode == BbidErrorActivity.RESULT_RETRY) {
                    Logger.info("SettingsActivity: BbidErrorActivity returned with BbidErrorActivity.RESULT_RETRY");
                    openEditActivity();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
