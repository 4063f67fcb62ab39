/*
 * Lets the user choose a custom PIN, checks it on the device, confirms it in a dialog and passes
 * it to pinManager. The outcome arrives as a "setVanityPinResult" message, which this activity
 * receives as a consumer of the primary data store. On resume it needs a phone number. If none
 * resolves and the user has not yet been prompted, it opens CustomPinPhoneNumberActivity for a
 * result. After that returns OK, it resets the model's bbid data and waits for the user properties
 * to be done. The pinValid flag, set by text edits and the IME done action, enables the Done menu
 * item through invalidateOptionsMenu and onPrepareOptionsMenu.
 */
package com.norvanor.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.OptionalValue;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.BbmdsModel.VanityPinResult;
import com.norvanor.d.text.ConversationText;
import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.invite.InviteHelper;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.nativeservice.ServiceLayer;
import com.norvanor.ui.StatusBarDarkModeHelper;
import com.norvanor.ui.dialogs.InfoDialog;
import com.norvanor.util.UiUtils;

import org.json.JSONException;

public class CustomPinCreateActivity extends BaliWatchedActivity implements ConsumerListener {
    @BindView(R.id.custom_pin_progress)
    View mCpinProgressBar;
    @BindView(R.id.custom_pin_edit_text)
    EditText mCustomPinEditView;
    @BindView(R.id.error_textview)
    TextView mErrorTextView;
    @BindView(R.id.info_textview)
    TextView mInfoTextView;
    @BindView(R.id.progress_bar)
    View mLoadingProgressBar;
    @BindView(R.id.main_toolbar)
    Toolbar mToolbar;
    /**
     * The view binding sets neither this field nor phoneNumberHolder, and onResume reads both, so
     * they must be set before then.
     */
    BbmdsModel pinManager;
    OptionalValue<ServiceLayer.BbidCredentials> phoneNumberHolder;
    /**
     * Becomes true only after the phone number screen returns OK, so the next onResume waits for
     * the ids data instead of prompting again.
     */
    private boolean phoneNumberPrompted;
    /**
     * Read only by onPrepareOptionsMenu; every write here is followed by invalidateOptionsMenu so
     * the Done item picks up the change.
     */
    private boolean pinValid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_pin_create);
        // Runs after setContentView so that ButterKnife.bind finds the views in the inflated
        // layout.
        getActivityComponent().inject(this);
        ButterKnife.bind(this);
        // Paired with removeConsumer in onDestroy; while registered, messages reach onMessage.
        Alaskaki.getPrimaryDataStore().addConsumer(this);
        StatusBarDarkModeHelper.applyDarkStatusBar(this);
        this.mInfoTextView.setText(Html.fromHtml(getString(R.string.custom_pin_free_info)));
        this.mInfoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Logger.debug("CustomPinCreateActivity:Open in app webview");
                BrowserActivity.startInAppBrowser("http://www.messenger.example/en/legal/custompintos", CustomPinCreateActivity.this, "custom pin guideline");
            }
        });
        // Each API level branch applies the same toolbar colour, using the background call that
        // level offers.
        if (UiUtils.isKitKatOrLater()) {
            this.mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_color));
        } else if (UiUtils.isJellyBeanOrLater()) {
            this.mToolbar.setBackground(new ColorDrawable(ContextCompat.getColor(this, R.color.toolbar_color)));
        } else {
            this.mToolbar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.toolbar_color)));
        }
        this.mToolbar.setTitleTextColor(-16777216);
        setupToolbarWithTitle(this.mToolbar, getString(R.string.custom_pin_activity_title));
        this.mCustomPinEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 6 is the IME "done" action
                if (actionId == 6) {
                    // Passing SUCCESS hides any error from an earlier attempt before the new
                    // check.
                    CustomPinCreateActivity.this.showPinError(VanityPinResult.SUCCESS);
                    String pin = CustomPinCreateActivity.this.mCustomPinEditView.getText().toString();
                    // Empty text disables Done without an error; text that fails
                    // InviteHelper.isValidCode disables it and shows the invalid error.
                    if (pin == null || pin.isEmpty()) {
                        CustomPinCreateActivity.this.pinValid = false;
                        CustomPinCreateActivity.this.invalidateOptionsMenu();
                    } else if (InviteHelper.isValidCode(pin)) {
                        CustomPinCreateActivity.this.pinValid = true;
                        CustomPinCreateActivity.this.invalidateOptionsMenu();
                    } else {
                        CustomPinCreateActivity.this.showPinError(VanityPinResult.INVALID);
                        CustomPinCreateActivity.this.pinValid = false;
                        CustomPinCreateActivity.this.invalidateOptionsMenu();
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // for it still runs.
                return false;
            }
        });
        this.mCustomPinEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty or whitespace-only text hides the error and leaves pinValid as it was.
                // Otherwise only length counts here: "ab" gives false and "abc" gives true, and
                // the format is checked when Done is pressed.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    CustomPinCreateActivity.this.mErrorTextView.setVisibility(View.GONE);
                    return;
                }
                CustomPinCreateActivity.this.pinValid = s.length() >= 3;
                CustomPinCreateActivity.this.invalidateOptionsMenu();
            }

            @Override
            public final void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        UiUtils.hideSoftKeyboardAndClearFocus(this, true);
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        String phoneNumber = ConversationText.resolveUserPhoneNumber(this.phoneNumberHolder);
        Logger.debug("CustomPinCreateActivity:get phoneNumber" + phoneNumber);
        // Without a phone number the user is sent to verify one first; otherwise wait for the ids data
        if (this.phoneNumberPrompted || !TextUtils.isEmpty(phoneNumber)) {
            // The test returns false while bbidUserProperties is not done. Once it is done, it
            // returns true after finishing the activity if still no number resolves, or after
            // hiding the loading bar if one does.
            ConditionalMonitor.startWatching(new Condition() {
                @Override
                public final boolean test() throws ObservableException {
                    if (!CustomPinCreateActivity.this.pinManager.bbidUserProperties.isDone()) {
                        Logger.info("CustomPinCreateActivity:waiting ids result");
                        return false;
                    }
                    String phoneNumber = ConversationText.resolveUserPhoneNumber(CustomPinCreateActivity.this.phoneNumberHolder);
                    if (TextUtils.isEmpty(phoneNumber)) {
                        Logger.error("CustomPinCreateActivity:phone number verified error", new Object[0]);
                        CustomPinCreateActivity.this.finish();
                        return true;
                    }
                    Logger.info("CustomPinCreateActivity:phone number gained");
                    Logger.debug("CustomPinCreateActivity:phone number->" + phoneNumber);
                    CustomPinCreateActivity.this.mLoadingProgressBar.setVisibility(View.GONE);
                    return true;
                }
            });
            return;
        }
        // Request code 1000 must match the check in onActivityResult.
        startActivityForResult(new Intent(getApplicationContext(), CustomPinPhoneNumberActivity.class), 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a result other than -1 (Android's RESULT_OK), closes this
        // screen.
        if (requestCode != 1000 || resultCode != -1) {
            Logger.error("CustomPinCreateActivity:onActivityResult Failed, requstCode:" + requestCode + "resultCode:" + resultCode, new Object[0]);
            finish();
            return;
        }
        // Android delivers onActivityResult before onResume, so setting phoneNumberPrompted here
        // sends the following onResume into the waiting branch, with the loading bar shown.
        this.mLoadingProgressBar.setVisibility(View.VISIBLE);
        this.phoneNumberPrompted = true;
        this.pinManager.resetBbid();
        Logger.debug("CustomPinCreateActivity:onActivityResult success");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Alaskaki.getPrimaryDataStore().removeConsumer(this);
    }

    @Override
    public final void onMessage(ServiceLayerMessage message) {
        // Messages of any other type are ignored.
        if ("setVanityPinResult".equals(message.type)) {
            try {
                // A missing or non-string "result" field jumps to the catch, which only logs.
                VanityPinResult result = VanityPinResult.fromString(message.payload.getString("result"));
                if (result == VanityPinResult.SUCCESS) {
                    UiUtils.showToast((Context) this, getString(R.string.set_vanitypin_result_success));
                    // When this remote flag is off, the activity finishes with 90 straight away.
                    // When it is on, the user may be offered a feed post.
                    if (RemoteConfig.getInstance().getBoolean("enable_custom_pin_feed_post")) {
                        // The PIN for the feed text comes from pinManager.getPersonalMessage(),
                        // not from the edit text. If it is empty, or the activity is stopped, no
                        // dialog is shown and the result is 91.
                        final String pin = this.pinManager.getPersonalMessage();
                        if (pin == null || pin.isEmpty() || this.stopped) {
                            finishWithResult(91);
                        } else {
                            final String feedText = getString(R.string.custom_pin_shared_feed_item, new Object[]{pin});
                            InfoDialog dialog = InfoDialog.newInstance(true);
                            // Skip dismisses the dialog and finishes with 91. OK, set below,
                            // broadcasts feedText as a personal message and finishes with 90.
                            dialog.setTitle(R.string.share_to_feed_title).setFirstInfo(getString(R.string.custom_pin_share_to_feed_body, new Object[]{pin})).setNegativeText(R.string.button_skip).negativeListener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    CustomPinCreateActivity.this.finishWithResult(91);
                                }
                            };
                            dialog.setPositiveText(R.string.ok).positiveListener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    CustomPinCreateActivity.this.pinManager.sendRequest(BbmdsModel.DefaultModel.personalMessageBroadcast(feedText));
                                    CustomPinCreateActivity.this.finishWithResult(90);
                                }
                            };
                            // A non-cancelable dialog means the user must choose Skip or OK to
                            // leave.
                            dialog.setCancelable(false);
                            dialog.showDialog(this);
                        }
                        // On success the error view is reused in green to show the typed PIN.
                        this.mErrorTextView.setVisibility(View.VISIBLE);
                        this.mErrorTextView.setTextColor(getResources().getColor(R.color.cpin_success_green));
                        this.mErrorTextView.setText(getString(R.string.cpin_success, new Object[]{this.mCustomPinEditView.getText().toString()}));
                    } else {
                        finishWithResult(90);
                    }
                    Logger.info("CustomPinCreateActivity:setting cpin successful");
                } else {
                    // Editing, which was disabled when the PIN was submitted, is turned back on so
                    // the user can try another PIN.
                    this.mCustomPinEditView.setEnabled(true);
                    showPinError(result);
                    Logger.info("CustomPinCreateActivity:setting cpin failed");
                }
                // The PIN progress bar is hidden for both success and failure results.
                this.mCpinProgressBar.setVisibility(View.GONE);
            } catch (JSONException e) {
                Logger.error("Error parsing custom pin response", new Object[0]);
                Logger.debug(e);
            }
        }
    }

    @Override
    public final void onClosed() {
    }

    /**
     * setResult runs before finish so the caller receives this code.
     */
    protected final void finishWithResult(int result) {
        setResult(result);
        finish();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The Done item's enabled state mirrors pinValid.
        menu.findItem(R.id.custom_pin_done).setEnabled(this.pinValid);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_custompin_create, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.custom_pin_done:
                // showPinError either hides or shows the error view, and the visibility check
                // below then acts as the validity gate.
                if (InviteHelper.isValidCode(this.mCustomPinEditView.getText().toString())) {
                    showPinError(VanityPinResult.SUCCESS);
                } else {
                    showPinError(VanityPinResult.INVALID);
                }
                if (this.mErrorTextView.getVisibility() != View.VISIBLE && this.mCustomPinEditView != null) {
                    final String pin = this.mCustomPinEditView.getText().toString();
                    // A valid code must also have at least three characters. A shorter one skips
                    // the dialog, falls past the break and shows the invalid error.
                    if (!TextUtils.isEmpty(pin) && pin.length() >= 3) {
                        final InfoDialog dialog = InfoDialog.newInstance(true);
                        dialog.title = pin;
                        // The confirm dialog uses the PIN as its title. Its positive button shows
                        // progress, disables editing so the PIN cannot change while the request is
                        // pending, and passes the PIN to setCurrentChannel.
                        dialog.setSecondInfo(getResources().getString(R.string.custom_pin_free_confirm_text)).setNegativeText(R.string.cancel).setPositiveText(R.string.correct).positiveListener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int which) {
                                dialog.dismiss();
                                CustomPinCreateActivity.this.mCpinProgressBar.setVisibility(View.VISIBLE);
                                CustomPinCreateActivity.this.mCustomPinEditView.setEnabled(false);
                                CustomPinCreateActivity.this.pinManager.setCurrentChannel(pin);
                            }
                        };
                        dialog.setCancelable(false);
                        dialog.showDialog(this);
                        break;
                    }
                    showPinError(VanityPinResult.INVALID);
                }
        }
        // Returns true for every item, including those this switch does not handle.
        return true;
    }

    /**
     * SUCCESS hides the error view. INVALID shows the invalid text, USED and RESERVED share the
     * reserved text, and any other value shows the temporary-failure text, all in red.
     */
    protected final void showPinError(VanityPinResult result) {
        if (result == VanityPinResult.SUCCESS) {
            Logger.debug("custom pin error gone");
            this.mErrorTextView.setVisibility(View.GONE);
            return;
        }
        String pinHint;
        switch (result) {
            case INVALID:
                pinHint = getResources().getString(R.string.set_vanitypin_result_invalid);
                break;
            case USED:
            case RESERVED:
                pinHint = getResources().getString(R.string.set_vanitypin_result_reserved);
                break;
            default:
                pinHint = getResources().getString(R.string.set_vanitypin_result_temporary_failure);
                break;
        }
        this.mErrorTextView.setText(pinHint);
        this.mErrorTextView.setVisibility(View.VISIBLE);
        this.mErrorTextView.setTextColor(getResources().getColor(R.color.red));
        Logger.debug("custom pin error: " + result.toString());
    }
}
