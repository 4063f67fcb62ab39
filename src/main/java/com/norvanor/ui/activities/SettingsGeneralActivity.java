/*
 * Shows the general settings screen, where the activity itself is both the click listener and the
 * checked-change listener for every toggle and button it binds. onCheckedChanged chooses the
 * setting to write from the toggle's tag. Two settings go to the chat model, and the rest go to
 * the PreferenceStore from Alaskaki.getSetupConfig(), with the mobile-calls value also passed to
 * the call service. The two model-backed toggles are bound unchecked and then filled by
 * settingsRefresher, which runs only between onResume and onPause.
 */
package com.norvanor.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;

import com.norvanor.Alaskaki;
import com.norvanor.PreferenceStore;
import com.norvanor.R;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ApiClient;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.views.SettingCompoundButton;
import com.norvanor.util.UiUtils;
import com.norvanor.wallet.DanaWalletConfig;
import com.norvanor.wallet.WalletUi;
import com.brarovia.bbm.BbmMediaCallService;

public final class SettingsGeneralActivity extends BaliChildActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private SettingCompoundButton showListeningToggle;
    private SettingCompoundButton allowHqPicturesToggle;
    SafeValidator messageStore;
    DanaWalletConfig walletManager;
    WalletUi walletPermissions;
    private ToolbarStyler toolbarController = null;
    /**
     * Copies the two model-backed values into their toggles on each evaluation. The other toggles
     * take their state once from appSettings in onCreate and are not refreshed.
     */
    private final ObservableMonitor settingsRefresher = new ObservableMonitor((byte) 0) {
        @Override
        final public void evaluate() {
            if (SettingsGeneralActivity.this.showListeningToggle != null) {
                SettingsGeneralActivity.this.showListeningToggle.setChecked(Alaskaki.getDataModel().isReceiveMusicUpdates());
            }
            if (SettingsGeneralActivity.this.allowHqPicturesToggle != null) {
                SettingsGeneralActivity.this.allowHqPicturesToggle.setChecked(Alaskaki.getDataModel().isAutoLargePictures());
            }
        }
    };
    private PreferenceStore appSettings;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_settings_general);
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setupToolbarWithTitle(toolbar, getResources().getString(R.string.general));
        this.toolbarController = new ToolbarStyler(this, toolbar);
        this.toolbarController.applyToolbarTheme();

        // Must be assigned before the bind calls below, which read their initial values from it.
        this.appSettings = Alaskaki.getSetupConfig();
        // Bound unchecked; the refresher sets the model value once it runs.
        this.showListeningToggle = SettingCompoundButton.bind(this, R.id.view_show_what_others_are_listening_to, false, this);
        // On KitKat or later this toggle is bound and made visible. On earlier
        // versions it keeps its layout visibility and has no listener.
        if (UiUtils.isKitKatOrLater()) {
            SettingCompoundButton.bind(this, R.id.view_open_links_externally, this.appSettings.shouldOpenLinksExternally(), this).setVisibility(View.VISIBLE);
        }
        SettingCompoundButton.bind(this, R.id.save_camera_captures, this.appSettings.shouldSaveCameraCaptures(), this);
        this.allowHqPicturesToggle = SettingCompoundButton.bind(this, R.id.view_allow_hq_pictures, false, this);
        findViewById(R.id.settings_remove_third_party_permissions_button).setOnClickListener(this);
        SettingCompoundButton.bind(this, R.id.view_security_question, this.appSettings.isSecurityQuestionInvite(), this);
        SettingCompoundButton.bind(this, R.id.view_allow_mobile_calls, this.appSettings.isAllowMobileCalls(), this);
        findViewById(R.id.settings_data_storage_usage).setOnClickListener(this);
        // The wallet-permissions button is hidden unless the wallet config reports the account as
        // whitelisted.
        if (!this.walletManager.isWhitelisted()) {
            findViewById(R.id.settings_remove_dana_permissions_button).setVisibility(View.GONE);
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        // Each toggle carries its view id as its tag
        if (buttonView.getTag() != null) {
            // Integer.parseInt throws NumberFormatException if a tag is not a decimal number, so
            // every toggle bound to this listener needs a numeric tag. A toggle with no tag is
            // ignored.
            switch (Integer.parseInt(buttonView.getTag().toString())) {
                case R.id.view_allow_hq_pictures:
                    // setAutoLargePictures is static on BbmdsModel, so the value returned by
                    // getDataModel() is not used.
                    Alaskaki.getDataModel();
                    BbmdsModel.setAutoLargePictures(checked);
                    break;
                case R.id.view_allow_mobile_calls:
                    // Written to appSettings, which fills this toggle on the next onCreate, and
                    // also passed to the call service.
                    this.appSettings.setAllowMobileCalls(checked);
                    BbmMediaCallService.getInstance().setSetting(0, checked);
                    break;
                case R.id.view_open_links_externally:
                    this.appSettings.setOpenLinksExternally(checked);
                    break;
                case R.id.view_security_question:
                    this.appSettings.setSecurityQuestionInvite(checked);
                    break;
                case R.id.save_camera_captures:
                    this.appSettings.setSaveCameraCaptures(checked);
                    break;
                case R.id.view_show_what_others_are_listening_to:
                    // Written as the "receiveMusicUpdates" global setting. The refresher reads it
                    // back through isReceiveMusicUpdates.
                    Alaskaki.getDataModel().sendGlobalProperty("receiveMusicUpdates", Boolean.valueOf(checked));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void onClick(View v) {
        // Dispatches on the view id rather than the tag. Ids other than the two below are ignored.
        switch (v.getId()) {
            case R.id.settings_data_storage_usage:
                startActivity(new Intent(this, DataStorageUsageActivity.class));
                return;
            case R.id.settings_remove_third_party_permissions_button:
                AlertDialog.Builder revokeThirdyPartyDialog = new AlertDialog.Builder(this, R.style.BBMAppTheme_dialog);
                // Cancel has a null listener and only dismisses. Remove sends the revoke request
                // and then closes walletPermissions, without waiting for a reply.
                revokeThirdyPartyDialog.setTitle(R.string.settings_remove_third_party_permissions_dialog_title).setMessage(R.string.settings_remove_third_party_permissions_dialog_info).setNegativeButton(R.string.cancel_narrowbutton, null).setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        Logger.logGesture("Game permissions dialog's remove button clicked: onRemoveThirdPartyPermissionsClicked", SettingsGeneralActivity.class);
                        dialog.dismiss();
                        Alaskaki.getDataModel().sendRequest(new ApiClient.Requests.RevokeAppAuthorizations());
                        SettingsGeneralActivity.this.walletPermissions.close();
                    }
                });
                revokeThirdyPartyDialog.create().show();
                return;
            default:
                return;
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
        // Runs the refresher only while the activity is resumed. It is stopped in onPause before
        // super.onPause.
        this.settingsRefresher.start();
    }

    @Override
    public final void onPause() {
        this.settingsRefresher.stop();
        super.onPause();
    }
}
