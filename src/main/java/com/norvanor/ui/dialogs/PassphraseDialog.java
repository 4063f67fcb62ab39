/*
 * Runs one dialog through modes that decide which panels are visible. Create shows a generated,
 * editable passphrase; share offers SMS, email or other delivery; submit answers an inbound auth
 * session; confirm only shows a notice panel. setMode swaps the panels but first shows the notice
 * panel while shouldShowProtectedPlusMessage holds, and acknowledging it replays the stored mode.
 * setPassphraseState snapshots the session and picks the mode from it, the text watcher enables
 * the confirm button by mode, and dismissWithResult hides the keyboard, reports the outcome and
 * passphrase to the listener, and resets the mode for the next show.
 */
package com.norvanor.ui.dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.BadgeCounts;
import com.norvanor.R;
import com.norvanor.chat.AuthSession;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.invite.InviteHelper;
import com.norvanor.util.Passphrases;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.StringUtils;

import java.util.Locale;

/**
 * Handles the UI for creating, sharing and submitting passphrases.
 */
public final class PassphraseDialog extends Dialog {

    /**
     * Create mode.  User wants to initiate and send a shared key.
     */
    public final int MODE_CREATE = 1;
    /**
     * Share mode.  User wants to share the generated passphrase out-of-band.
     */
    public final int MODE_SHARE = 2;
    /**
     * Submit mode.  User wants to (or is prompted to) respond to a shared key.
     */
    public final int MODE_SUBMIT = 3;
    /**
     * Confirm mode has no case in setMode's switch: it shows the notice panel when that panel is
     * due, otherwise leaves the panels as they were. Confirming the panel in this mode dismisses
     * with a false result.
     */
    public final int MODE_CONFIRM = 4;
    /**
     * The input passphrase has changed
     */
    TextWatcher passphraseWatcher = new TextWatcher() {
        @Override
        public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            // No side--effects expected
        }

        @Override
        public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            final String t = getPassphrase();
            // Slot 2 is the right-hand drawable; the icon is added once and removed only by the
            // touch listener.
            if (!StringUtils.isEmpty(t)
                    && passphraseField.getCompoundDrawables()[2] == null) {
                passphraseField.setCompoundDrawables(null, null, clearIcon, null);
            }
            // In submit mode any non-empty input enables confirm; in other modes the text must
            // pass Passphrases.isValidPassphrase. getPassphrase never returns null, so only the
            // length matters there.
            final boolean isEnabled = mode == MODE_SUBMIT ? t != null && t.length() > 0 : Passphrases.isValidPassphrase(t);
            if (confirmButton.isEnabled() != isEnabled) {
                confirmButton.setEnabled(isEnabled);
            }
        }

        @Override
        public final void afterTextChanged(final Editable s) {
            // Do nothing
        }
    };
    /**
     * Handle clear field button press in the edittext.
     */
    private final View.OnTouchListener fieldTouchListener = new View.OnTouchListener() {
        @Override
        public final boolean onTouch(final View v, final MotionEvent event) {
            // A release is treated as a tap on the icon when x falls within the icon's width left
            // of the right padding. Example: width 600, padding 20, icon 48 means x above 532
            // clears.
            if (passphraseField.getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP
                    && event.getX() > passphraseField.getWidth() - passphraseField.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
                passphraseField.setText("");
                passphraseField.setCompoundDrawables(null, null, null, null);
            }
            // Returning false lets the EditText still handle the touch, so focus and cursor
            // placement keep working.
            return false;
        }
    };
    /**
     * Next step after the create mode
     */
    private final int initialStep = MODE_SHARE;
    private final BadgeCounts settings;
    /**
     * Current mode, one of the MODE_ values
     */
    public int mode;
    /**
     * Swaps the field background when the focus changes
     */
    private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public final void onFocusChange(final View v, final boolean hasFocus) {
            // An empty field that loses focus is reset and gets the empty-state background.
            if (!hasFocus) {
                if (StringUtils.isEmpty(getPassphrase())) {
                    passphraseField.setText("");
                    passphraseField.setBackgroundResource(R.drawable.edit_background_empty);
                }
            } else {
                passphraseField.setBackgroundResource(R.drawable.edit_background);
                // Setting a background may reset padding to the drawable's own, so the padding is
                // applied again afterwards.
                passphraseField.setPadding(10, 10, 10, 10);
            }
        }
    };
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(final View v) {
            if (v == cancelButton) {
                dismissWithResult(false);
            } else if (v == confirmButton) {
                // Confirm advances create to share and finishes submit; in share and confirm modes
                // it does nothing.
                if (mode == MODE_CREATE) {
                    setMode(initialStep);
                } else if (mode == MODE_SUBMIT) {
                    dismissWithResult(true);
                }
            } else if (v == smsButton) {
                // When the permission is not yet granted, nothing is sent and the dialog stays
                // open.
                if (PermissionUtils.checkOrRequestPermission(activity, Manifest.permission.SEND_SMS,
                        36, R.string.rationale_sms_invite)) {
                    final String passphrase = getPassphrase();
                    final String ownPassphrase = getOwnPassphrase();
                    final String link = buildPassphraseLink(InviteHelper.getInviteLink(ownPassphrase), passphrase);
                    final String sms = activity.getResources().getString(
                            R.string.passphrase_message_sms,
                            ownPassphrase,
                            link,
                            passphrase);
                    final Intent smsIntent = InviteHelper.buildSmsIntent(activity, null, sms);
                    // Dismisses with true even when no SMS intent could be built.
                    if (smsIntent != null) {
                        activity.startActivity(smsIntent);
                    }
                    dismissWithResult(true);
                }
            } else if (v == emailButton) {
                final String passphrase = getPassphrase();
                final String ownPassphrase = getOwnPassphrase();
                final String link = buildPassphraseLink(InviteHelper.getInviteLink(ownPassphrase), passphrase);
                final String email = activity.getResources().getString(
                        R.string.passphrase_message_email,
                        ownPassphrase,
                        link,
                        passphrase);
                final String subject = activity.getResources().getString(R.string.out_of_band_passphrase_subject);

                // The mailto URI carries no address, so the user picks recipients in the chosen
                // mail app.
                final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, email);
                Intent chooser = Intent.createChooser(emailIntent, activity.getResources().getString(
                        R.string.invite_menu_choose_email_client));
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(chooser);
                dismissWithResult(true);
            } else if (v == otherButton) {
                // No delivery happens here; the listener still receives the passphrase with a true
                // result.
                dismissWithResult(true);
            } else if (v == protectedPlusConfirm) {
                // Kept for this dialog only; the preference written below persists the choice
                // across dialogs.
                protectedPlusAcknowledged = true;
                if (protectedPlusDismissCheck.isChecked()) {
                    final SharedPreferences.Editor preferences = Alaskaki.getDefaultPreferences().edit();
                    preferences.putBoolean("has_shown_protected_plus_message", true);
                    preferences.apply();
                }
                // With acknowledgement now true, setMode skips the notice branch.
                // bottomRowVisible, still true, makes the switch run even though the mode is
                // unchanged, so the mode's panels come back.
                if (mode == MODE_CREATE) {
                    setMode(MODE_CREATE);
                } else if (mode == MODE_SUBMIT) {
                    setMode(MODE_SUBMIT);
                } else if (mode == MODE_CONFIRM) {
                    dismissWithResult(false);
                }
            }
        }
    };
    private LinearLayout buttonRow1;
    private LinearLayout buttonRow2;
    private View protectedPlusDivider;
    private TextView protectedPlusMessage;
    private CheckBox protectedPlusDismissCheck;
    private Button protectedPlusConfirm;
    private TextView detailsText;
    private Button emailButton;
    private Button smsButton;
    private Button otherButton;
    private TextView creationDetails;
    private View dividerTop;
    private View dividerMiddle;
    private Drawable clearIcon;
    private EditText passphraseField;
    private Button confirmButton;
    private Button cancelButton;
    private LinearLayout createButtons;
    private View createDivider;
    /**
     * True while the notice panel is visible; lets setMode redraw a mode it is already in.
     */
    private boolean bottomRowVisible = false;
    private boolean protectedPlusAcknowledged = false;
    private final Activity activity;
    private final UserProfile contact;
    /**
     * A copy taken in setPassphraseState, so later changes to the caller's session do not show
     * here until it is passed in again.
     */
    private AuthSession passphraseState;
    private PassphraseDialogListener listener;

    public PassphraseDialog(final Activity activity, final PassphraseDialogListener listener, final UserProfile contact) {
        super(activity);
        this.settings = Alaskaki.getAppModel();
        this.activity = activity;
        this.contact = contact;
        this.listener = listener;
    }

    /**
     * Close the dialog and report the passphrase to the listener
     *
     * @param deleteState true when the user went ahead, false when the user cancelled
     */
    public final void dismissWithResult(final boolean deleteState) {
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard before reporting, so the listener sees a closed keyboard.
        imm.hideSoftInputFromWindow(passphraseField.getWindowToken(), 0);
        if (listener != null) {
            // The listener gets the session and text as they are now, before the reset below.
            listener.onPassphraseResult(deleteState, passphraseState, getPassphrase());
        }
        // A null or outbound session resets to create and an inbound one to submit, so the next
        // show opens in the matching mode.
        setMode(passphraseState == null || !passphraseState.inbound ? MODE_CREATE : MODE_SUBMIT);
        super.dismiss();
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_protected_key_exchange);
        setCancelable(false);
        setTitle(R.string.share_passphrase_title);
        clearIcon = activity.getResources().getDrawable(R.drawable.ic_protected_passphrase_clear);
        // setCompoundDrawables uses the drawable's bounds, so without these the icon would have
        // zero size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        passphraseField = (EditText) findViewById(R.id.key_exchange_passphrase_field);
        cancelButton = (Button) findViewById(R.id.key_exchange_cancel_passphrase);
        confirmButton = (Button) findViewById(R.id.key_exchange_confirm_passphrase);
        emailButton = (Button) findViewById(R.id.passphrase_email);
        smsButton = (Button) findViewById(R.id.passphrase_sms);
        otherButton = (Button) findViewById(R.id.passphrase_other);
        creationDetails = (TextView) findViewById(R.id.passphrase_creation_details);
        detailsText = (TextView) findViewById(R.id.key_exchange_passphrase_details);
        detailsText.setText(activity.getResources().getString(
                R.string.passphrase_share_details, ConversationText.displayName(contact)));
        createButtons = (LinearLayout) findViewById(R.id.create_passphrase_buttons);
        buttonRow1 = (LinearLayout) findViewById(R.id.share_passphrase_buttons_1);
        buttonRow2 = (LinearLayout) findViewById(R.id.share_passphrase_buttons_2);
        createDivider = findViewById(R.id.create_passphrase_divider);
        dividerTop = findViewById(R.id.share_passphrase_divider_top);
        dividerMiddle = findViewById(R.id.share_passphrase_divider_middle);

        passphraseField.setFilters(new InputFilter[]{Passphrases.ALPHANUMERIC_FILTER});
        // The watcher is attached before fillGeneratedPassphrase runs, so the generated text shows
        // the clear icon and enables confirm when valid.
        passphraseField.addTextChangedListener(passphraseWatcher);
        passphraseField.setOnFocusChangeListener(focusListener);
        passphraseField.setHint(activity.getResources().getString(R.string.enter_passphrase_hint));

        // Allow user to clear the field by clicking the icon on the right
        passphraseField.setOnTouchListener(fieldTouchListener);

        cancelButton.setClickable(true);
        cancelButton.setOnClickListener(clickListener);

        confirmButton.setClickable(true);
        confirmButton.setOnClickListener(clickListener);
        // Stays disabled until the watcher sees acceptable text.
        confirmButton.setEnabled(false);

        emailButton.setClickable(true);
        emailButton.setOnClickListener(clickListener);

        smsButton.setClickable(true);
        smsButton.setOnClickListener(clickListener);

        otherButton.setClickable(true);
        otherButton.setOnClickListener(clickListener);

        protectedPlusMessage = (TextView) findViewById(R.id.protected_plus_message);
        protectedPlusMessage.setMovementMethod(LinkMovementMethod.getInstance());
        protectedPlusDismissCheck = (CheckBox) findViewById(R.id.protected_plus_dismiss_future);
        protectedPlusDivider = findViewById(R.id.protected_plus_divider_line);
        protectedPlusConfirm = (Button) findViewById(R.id.protected_plus_confirm);

        protectedPlusConfirm.setClickable(true);
        protectedPlusConfirm.setOnClickListener(clickListener);

        // mode starts at 0, so this counts as a change and the create panel is drawn.
        setMode(MODE_CREATE);

        fillGeneratedPassphrase();
    }

    private void setMode(final int newMode) {

        // Show the protected plus message first while it has not been acknowledged
        if (mode != MODE_SHARE && shouldShowProtectedPlusMessage()) {
            // The check uses the current mode, so leaving share mode, for example back to create,
            // never shows the notice. setProtectedPlusVisibility runs last, so its title is the
            // one shown.
            setCreateVisibility(View.GONE);
            setShareVisibility(View.GONE);
            setProtectedPlusVisibility(View.VISIBLE);
        } else {

            // No change, don't do anything
            if (newMode != mode || mode == MODE_SUBMIT || bottomRowVisible) {
                // Redraws when the mode changes, always in submit mode so the attempt count
                // refreshes, and while the notice panel is up so acknowledging restores an
                // unchanged mode.
                switch (newMode) {
                    case MODE_SHARE:
                        setProtectedPlusVisibility(View.GONE);
                        setCreateVisibility(View.GONE);
                        setShareVisibility(View.VISIBLE);
                        break;
                    case MODE_CREATE:
                        setProtectedPlusVisibility(View.GONE);
                        setCreateVisibility(View.VISIBLE);
                        setShareVisibility(View.GONE);
                        break;
                    case MODE_SUBMIT:
                        setProtectedPlusVisibility(View.GONE);
                        // Example: attemptsMax 3 and attemptsRemaining 2 give attempt 2, which
                        // selects the multi-attempt text with 2 and 3. A null session counts as
                        // attempt 1.
                        final long attemptNumber = passphraseState == null ? 1L : passphraseState.attemptsMax - passphraseState.attemptsRemaining + 1L;
                        String detailsTemplate = activity.getResources().getString(R.string.submit_passphrase_details);

                        // After the first attempt, show the attempt count
                        if (attemptNumber > 1L) {
                            detailsTemplate = activity.getResources().getString(
                                    R.string.submit_passphrase_multi_attempts_details,
                                    attemptNumber,
                                    passphraseState.attemptsMax);
                        }

                        setTitle(R.string.submit_passphrase_title);
                        confirmButton.setText(activity.getResources().getString(R.string.submit_passphrase));
                        creationDetails.setText(withPreferredDetails(detailsTemplate));
                        creationDetails.setVisibility(View.VISIBLE);
                        createDivider.setVisibility(View.VISIBLE);
                        passphraseField.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.VISIBLE);
                        confirmButton.setVisibility(View.VISIBLE);
                        createButtons.setVisibility(View.VISIBLE);

                        setShareVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        }

        // Stored even when the notice panel took over, so acknowledging can replay this mode.
        mode = newMode;
    }

    public final boolean shouldShowProtectedPlusMessage() {
        // The notice shows only if the data model enables the feature, the user has not
        // acknowledged it in this dialog, and the persisted flag is unset.
        return Alaskaki.getDataModel().isProtectedPlusEnabled()
                && !protectedPlusAcknowledged
                && !Alaskaki.getDefaultPreferences().getBoolean("has_shown_protected_plus_message", false);
    }

    private void setProtectedPlusVisibility(final int visibility) {
        // The title is set whatever the visibility, so among panel calls the last one decides the
        // title.
        setTitle(R.string.submit_passphrase_title);
        protectedPlusMessage.setVisibility(visibility);
        protectedPlusDismissCheck.setVisibility(visibility);
        protectedPlusDivider.setVisibility(visibility);
        protectedPlusConfirm.setVisibility(visibility);
        bottomRowVisible = visibility == View.VISIBLE;
    }

    private String withPreferredDetails(final String details) {
        if (Alaskaki.getDataModel().isProtectedPlusEnabled()) {
            // Prepends the preferred-details text with a single space when the feature is enabled.
            return String.format(
                    "%s %s",
                    activity.getResources().getString(R.string.protected_preferred_details),
                    details);
        }
        return details;
    }

    private void setCreateVisibility(final int visibility) {
        // Title and confirm label are set even when hiding, so submit mode, which never calls
        // this, keeps its own label.
        setTitle(R.string.share_passphrase_title);
        confirmButton.setText(activity.getResources().getString(R.string.next));
        final String detailsTemplate = activity.getResources().getString(R.string.passphrase_creation_details);
        creationDetails.setText(withPreferredDetails(detailsTemplate));
        creationDetails.setVisibility(visibility);
        passphraseField.setVisibility(visibility);
        cancelButton.setVisibility(visibility);
        confirmButton.setVisibility(visibility);
        createButtons.setVisibility(visibility);
        createDivider.setVisibility(visibility);
        if (visibility != View.VISIBLE) {
            // Hiding the create panel also hides the keyboard that belonged to its field.
            InputMethodManager in = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            in.hideSoftInputFromWindow(passphraseField.getWindowToken(), 0);
        }
    }

    private void setShareVisibility(final int visibility) {
        detailsText.setVisibility(visibility);
        emailButton.setVisibility(visibility);
        smsButton.setVisibility(visibility);
        otherButton.setVisibility(visibility);
        buttonRow1.setVisibility(visibility);
        buttonRow2.setVisibility(visibility);
        dividerTop.setVisibility(visibility);
        dividerMiddle.setVisibility(visibility);
    }

    private static String buildPassphraseLink(final String encodedKey, final String passphrase) {
        // Example: invite link L and passphrase P give L?ebbmphrase= followed by P in URL-safe
        // Base64.
        return encodedKey + "?ebbmphrase=" + Passphrases.encodeBase64Url(passphrase);
    }

    public final String getPassphrase() {
        // Locale.US keeps upper-casing independent of the device locale, so the same input always
        // produces the same string.
        return passphraseField.getText().toString().toUpperCase(Locale.US);
    }

    private static String getOwnPassphrase() {
        // Uses the self user's first alias value, upper-cased the same way as the entered
        // passphrase.
        return ConversationText.firstAliasValue(Alaskaki.getDataModel().getSelfUser()).toUpperCase(Locale.US);
    }

    /**
     * Shows the dialog and updates it for the given auth session.
     *
     * @param newState the new auth session, or null to create a passphrase
     */
    public final void setPassphraseState(final AuthSession newState) {

        // Show it independent of the reason the user received the UI show event
        if (!isShowing()) {
            show();
        }

        // A stored null always enters, so passing null twice regenerates the passphrase each time.
        if (passphraseState == null || !passphraseState.equals(newState)) {

            // Make a snapshot in time of the session
            passphraseState = newState == null ? null : new AuthSession(newState);

            // If the auth_session is null, then treat this dialog as a create dialog
            if (newState == null) {
                fillGeneratedPassphrase();
                setMode(MODE_CREATE);
            } else if (newState.inbound) {
                // Clears any generated text show() may just have filled, so the user types the
                // other side's passphrase.
                passphraseField.setText(null);
                setMode(MODE_SUBMIT);
            } else if (mode == MODE_SUBMIT) {
                passphraseField.setText(null);
                setMode(MODE_CREATE);
            }
        }
    }

    /**
     * Shows the dialog in confirm mode.
     */
    public final void startShare() {
        if (!isShowing()) {
            // Calls the base show directly, skipping this class's override, so no passphrase is
            // generated and the field is not focused.
            super.show();
        }
        setMode(MODE_CONFIRM);
    }

    @Override
    public final void show() {
        // Dialog.show runs onCreate on first display, so the views used below exist by then.
        super.show();
        // In submit mode the field keeps what the user typed.
        if (mode != MODE_SUBMIT) {
            fillGeneratedPassphrase();
        }

        passphraseField.setSelection(passphraseField.getText().length());
        passphraseField.requestFocus();
    }

    private void fillGeneratedPassphrase() {
        passphraseField.setText(Passphrases.generatePassphrase(activity));
    }

    @Override
    public final void onBackPressed() {
        switch (mode) {
            case MODE_SUBMIT:
            case MODE_CREATE:
            case MODE_CONFIRM:
                // Routes through clickListener, so these modes end in a false result.
                cancelButton.performClick();
                break;
            case MODE_SHARE:
                // Back from share returns to create without dismissing and keeps the typed text.
                setMode(MODE_CREATE);
                break;
            default:
                break;
        }
    }

    /**
     * Interface for a listener for the result of the PassphraseDialog
     */
    public interface PassphraseDialogListener {

        /**
         * When the dialog closes
         *
         * @param deleteState true when the user went ahead, false when the user cancelled
         * @param authSession the auth_session
         * @param passphrase  the passphrase string
         */
        void onPassphraseResult(final boolean deleteState, final AuthSession authSession, final String passphrase);
    }
}
