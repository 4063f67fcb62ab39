/*
 * Screen for picking a custom pin. The toolbar's positive button is enabled only when the typed
 * pin passes InviteHelper.isValidCode and entitlementAllowed is true. That flag is set from the
 * intent extra or by the entitlement monitor, which runs between onResume and onPause. Confirming
 * opens an InfoDialog whose listener sends the pin to the data model. The reply comes back through
 * onMessage, because the activity is a primary data store consumer from onCreate to onDestroy. On
 * success the activity finishes, sometimes after offering a feed post; on failure an error line is
 * shown.
 */
package com.norvanor.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.invite.InviteHelper;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.ui.HeaderButtonProgressActionBar;
import com.norvanor.ui.dialogs.InfoDialog;
import com.norvanor.util.UiUtils;

import org.json.JSONException;

public final class CustomPinSubscriptionActivity extends BaliWatchedActivity implements ConsumerListener {
    private ImageView bannerImage;

    private TextView errorText;

    /**
     * Tells the monitor whether to query entitlement. onCreate reads it from the
     * runEntitlementCheck extra, and it is true when there are no extras or the key is absent.
     */
    private boolean runEntitlementCheck;

    HeaderButtonProgressActionBar progressActionBar;

    EditText pinEditText;

    /**
     * Starts false, so nothing can be confirmed until onCreate (when no check is requested) or the
     * monitor sets it to true.
     */
    private boolean entitlementAllowed;

    /**
     * The field initializer runs before onCreate, but evaluate only acts once runEntitlementCheck
     * is set. onCreate settles that flag before onResume starts the monitor.
     */
    private ObservableMonitor entitlementChecker = new ObservableMonitor((byte) 0) {
        @Override
        public final void evaluate() throws ObservableException {
            if (runEntitlementCheck) {
                BbmdsModel.VanityPinState pinState = Alaskaki.getDataModel().getVanityPinEntitlement();
                // NOT_ENTITLED and RESTORING each show a toast and block confirmation. Any other
                // state, including null, allows confirmation.
                if (pinState == BbmdsModel.VanityPinState.NOT_ENTITLED) {
                    UiUtils.showToast((Context) CustomPinSubscriptionActivity.this, getString(R.string.subscriptions_not_entitled));
                    entitlementAllowed = false;
                } else if (pinState == BbmdsModel.VanityPinState.RESTORING) {
                    UiUtils.showToast((Context) CustomPinSubscriptionActivity.this, getString(R.string.subscriptions_restoring));
                    entitlementAllowed = false;
                } else {
                    entitlementAllowed = true;
                }
            }

        }

    };
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_custompin);
        progressActionBar = (HeaderButtonProgressActionBar) findViewById(R.id.header_progress_toolbar);
        progressActionBar.setTitle(getResources().getString(R.string.custom_pin_activity_title));
        progressActionBar.setNegativeButtonOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finishWithResult(91);
            }
        });
        // The label is empty. updatePositiveButton(false) below disables the button, and only the
        // validation listeners enable it again.
        progressActionBar.setPositiveButtonLabel("");
        progressActionBar.setPositiveButtonOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (pinEditText != null) {
                    final String pin = pinEditText.getText().toString();

                    // The pin is captured when the button is pressed and shown in the dialog. Only
                    // its positive listener is set, and that listener sends this exact string.
                    final InfoDialog infoDialog = InfoDialog.newInstance(true);
                    infoDialog.title = getResources().getString(R.string.custom_pin_activity_title);
                    infoDialog.setFirstInfo(pin)
                              .setSecondInfo(getResources().getString(R.string.custom_pin_confirm_text))
                              .setNegativeText(R.string.cancel_narrowbutton)
                              .setPositiveText(R.string.custom_pin_confirm_postivie_text)
                              .positiveListener = new CustomPinConfirmClickListener(CustomPinSubscriptionActivity.this, infoDialog, pin);

                    // Back or an outside touch will not close the dialog; only its buttons do.
                    infoDialog.setCancelable(false);
                    infoDialog.showDialog(CustomPinSubscriptionActivity.this);
                }
            }
        });

        configureToolbar(progressActionBar, true, progressActionBar.getNegativeListener());
        updatePositiveButton(false);
        bannerImage = (ImageView) findViewById(R.id.custom_pin_banner_image);
        bannerImage.setImageDrawable(getResources().getDrawable(R.drawable.custom_pin_banner));

        pinEditText = (EditText) findViewById(R.id.custom_pin_edit_text);

        errorText = (TextView) findViewById(R.id.custom_pin_error_text);
        errorText.setVisibility(View.GONE);

        pinEditText.setFocusable(true);
        pinEditText.setFocusableInTouchMode(true);
        pinEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // On Done, the error line is cleared first. When entitled: a non-empty valid pin
                // enables the button, a non-empty invalid pin shows the invalid error and disables
                // it, and an empty pin only disables it. When not entitled, only the error
                // clearing happens.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    showVanityPinResult(BbmdsModel.VanityPinResult.SUCCESS);
                    final String pin = pinEditText.getText().toString();
                    if (entitlementAllowed) {
                        if (pin != null && !pin.isEmpty()) {
                            if (InviteHelper.isValidCode(pin)) {
                                updatePositiveButton(true);
                                // Every path returns false, so the IME still does its default Done
                                // handling.
                                return false;
                            }
                            showVanityPinResult(BbmdsModel.VanityPinResult.INVALID);
                        }
                        updatePositiveButton(false);
                    }
                }
                return false;
            }
        });
        pinEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int
                    after) { }
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Validation starts at three characters. For "ab" nothing runs and the earlier
                // error and button state stay; "abc" is checked. Deleting back below three resets
                // nothing.
                if (entitlementAllowed && s.length() >= 3) {
                    final String pin = s.toString();
                    if (InviteHelper.isValidCode(pin)) {
                        showVanityPinResult(BbmdsModel.VanityPinResult.SUCCESS);
                        updatePositiveButton(true);
                    } else {
                        showVanityPinResult(BbmdsModel.VanityPinResult.INVALID);
                        updatePositiveButton(false);
                    }
                }
            }
            @Override
            public void afterTextChanged(final Editable s) { }
        });

        final TextView learnMoreTextView = (TextView) findViewById(R.id.custom_pin_learn_more);

        learnMoreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Starts the text screen with the application context; this activity stays open
                // underneath it.
                Intent i = new Intent(Alaskaki.getInstance().getApplicationContext(), GenericTextActivity.class);
                startActivity (i);
            }
        });
        // Needed so onMessage receives the setVanityPinResult reply; onDestroy removes it again.
        Alaskaki.getPrimaryDataStore().addConsumer(this);
        if (getIntent() != null && getIntent().getExtras() != null) {
            runEntitlementCheck = getIntent().getExtras().getBoolean("runEntitlementCheck", true);
            // With the check off, confirmation is allowed at once and the monitor's evaluate does
            // nothing.
            if (!runEntitlementCheck) {
                entitlementAllowed = true;
            }
        } else {
            runEntitlementCheck = true;
        }

        // By default, exit cleanly.
        setResult(90);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Entitlement is watched only while the screen is resumed; onPause stops what this starts.
        entitlementChecker.start();
    }

    @Override
    public final void onPause() {
        super.onPause();
        entitlementChecker.stop();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        bannerImage.setImageDrawable(null);
        Alaskaki.getPrimaryDataStore().removeConsumer(this);
    }

    /**
     * When not entitled, the button is always disabled whatever the argument, so callers need not
     * check entitlementAllowed. Does nothing while progressActionBar is unset.
     */
    private void updatePositiveButton(final boolean enabled) {
        if (progressActionBar != null) {
            if (entitlementAllowed) {
                progressActionBar.setPositiveButtonEnabled(enabled);
            } else {
                progressActionBar.setPositiveButtonEnabled(false);
            }
        }
    }


    /**
     * SUCCESS hides the error line; every other result shows a message and logs at debug. USED and
     * RESERVED share a message, and anything besides REFUSED, USED, RESERVED and INVALID gets the
     * temporary failure text. result must not be null, because a switch on a null enum throws
     * NullPointerException.
     */
    protected final void showVanityPinResult(final BbmdsModel.VanityPinResult result) {
        final String msg;
        if (result == BbmdsModel.VanityPinResult.SUCCESS) {
            errorText.setVisibility(View.GONE);
        } else {
            switch (result) {
                case REFUSED:
                    msg = getResources().getString(R.string.set_vanitypin_result_refused);
                    break;
                case USED:
                case RESERVED:
                    msg = getResources().getString(R.string.set_vanitypin_result_reserved);
                    break;
                case INVALID:
                    msg = getResources().getString(R.string.set_vanitypin_result_invalid);
                    break;
                default:
                    msg = getResources().getString(R.string.set_vanitypin_result_temporary_failure);
            }
            errorText.setText(msg);
            errorText.setVisibility(View.VISIBLE);
            Logger.debug("custom pin error: " + result.toString());
        }
    }

    /**
     * Sets the result before finish so the caller receives it; called with 90 or 91.
     */
    protected final void finishWithResult (final int result) {
        setResult(result);
        finish();
    }

    //
    // ConsumerListener methods
    //
    @Override
    public final void onMessage(final ServiceLayerMessage msg) {
        // Only setVanityPinResult messages are handled; all other types fall through untouched.
        boolean isVanityPinResponse = "setVanityPinResult".equals(msg.type);
        try {
            if (isVanityPinResponse) {
                // getString throws JSONException when the payload has no result. The catch below
                // then only logs, so setSaving(false) and re-enabling the field are skipped.
                BbmdsModel.VanityPinResult result = BbmdsModel.VanityPinResult.fromString(msg.payload.getString("result"));
                progressActionBar.setSaving(false);
                if (result == BbmdsModel.VanityPinResult.SUCCESS) {
                    UiUtils.showToast((Context) this, getString(R.string.set_vanitypin_result_success));
                    // With this remote flag on, a missing or empty personal message, or stopped
                    // being set, finishes with 91 instead of showing the share dialog. With the
                    // flag off, the activity finishes with 90.
                    if (RemoteConfig.getInstance().getBoolean("enable_custom_pin_feed_post")) {
                        final String myLatestMessage = Alaskaki.getDataModel().getPersonalMessage();
                        if (myLatestMessage == null || myLatestMessage.isEmpty() || stopped) {
                            finishWithResult(91);
                        } else {
                            final InfoDialog infoDialog = InfoDialog.newInstance(true);
                            // The feed item and the dialog body are both formatted from the latest
                            // personal message. OK posts the item; Skip finishes with 91.
                            final String item = getString(R.string.custom_pin_shared_feed_item, myLatestMessage);
                            infoDialog.setTitle(R.string.share_to_feed_title)
                                    .setFirstInfo(getString(R.string.custom_pin_share_to_feed_body, myLatestMessage))
                                    .setNegativeText(R.string.button_skip)
                                    .negativeListener = new CustomPinShareSkipClickListener(this);
                            infoDialog.setPositiveText(R.string.ok)
                                    .positiveListener = new CustomPinShareClickListener(this, item);
                            infoDialog.setCancelable(false);
                            infoDialog.showDialog(this);
                        }
                    } else {
                        finishWithResult(90);
                    }
                } else {
                    // Unlocks the field that CustomPinConfirmClickListener disabled, so another
                    // pin can be tried, and shows the reason.
                    pinEditText.setEnabled(true);
                    showVanityPinResult(result);
                }
            }
        } catch (final JSONException ex) {
            Logger.info("Error parsing custom pin response");
            Logger.debug(ex);
        }
    }

    @Override
    public final void onClosed() { }
}
