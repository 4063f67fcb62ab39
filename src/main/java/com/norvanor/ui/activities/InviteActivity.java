/*
 * Runs an invite screen that gathers invite targets (PINs, codes or free text typed by the user),
 * draws them as tags in a grid, and sends invites either to contacts under a chosen category or to
 * a group, with an optional security question and answer. All targets live in the static
 * inviteTargets list, which is reset when the screen is created and on back press. Text watchers,
 * spinner listeners, tag clicks and service messages change that list or the form, then restart
 * sendTask, which works out whether the send button is enabled and rebuilds the tag grid. The send
 * button starts submitTask, which looks up each target's user, waits while any lookup is
 * unresolved, may ask before unblocking blocked contacts, checks the security answer and hands the
 * send to InviteHelper. onResume starts the monitors, onPause stops them, and resolution results
 * for custom PINs arrive through onMessage while the activity is registered as a data store
 * consumer.
 */
package com.norvanor.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.norvanor.Alaskaki;
import com.norvanor.BadgeCounts;
import com.norvanor.R;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.chat.ActivityItem;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ContactCategory;
import com.norvanor.chat.ContactEntry;
import com.norvanor.chat.UserProfile;
import com.norvanor.invite.InviteHelper;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.ui.ActivityModule;
import com.norvanor.ui.HeaderSpinnerAdapter;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.MaxLengthTextWatcher;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.voice.VolumeStreamController;
import com.norvanor.d.text.ConversationText;
import com.norvanor.util.JsonSetting;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ConsumerListener so that the primary data store can deliver service messages to
 * onMessage; registration happens at the end of onCreate and ends in onDestroy.
 */
public class InviteActivity extends BaliWatchedActivity implements ConsumerListener {
    /**
     * Shared by both spinners; it returns false so the touch still reaches the spinner after the
     * keyboard is hidden and focus is cleared.
     */
    private final View.OnTouchListener hideKeyboardListener;
    private String displayName;
    /**
     * Maps each category name shown in the spinner to its category. The default category is stored
     * under a localized label rather than its own name, so the spinner text must go through this
     * table to find the category and its id.
     */
    private final Hashtable<String, ContactCategory> categoryLookup;
    /**
     * Runs the actual send when the toolbar's positive button is clicked; see isSatisfied below.
     */
    private final ConditionalMonitor submitTask;
    private HeaderSpinnerAdapter categoryAdapter;
    private Spinner categorySpinner;
    private final TextWatcher pinTextWatcher;
    private TextView pinSuggestion;
    private EditText pinInput;
    private final TextView.OnEditorActionListener pinEditorListener;
    private RelativeLayout inviteOptions;
    /**
     * Recomputes whether sending is allowed. Listeners restart it only while it reports running,
     * which is from onResume until onPause, so no view work happens while the screen is paused.
     */
    final ObservableMonitor sendTask;
    private final AdapterView.OnItemSelectedListener securityItemListener;
    private final ObservableMonitor categoryLoadTask;
    /**
     * Taken from the app model at construction, before onCreate runs.
     */
    protected final BadgeCounts service;
    private SecurityQuestionAdapter securityAdapter;
    private Spinner securitySpinner;
    private TextView securityQuestionLabel;
    private TextView groupMessageView;
    private LinearLayout customContainer;
    private EditText customQuestion;
    private EditText customResponse;
    private EditText inviteMessage;
    /**
     * Static, so it is shared by every instance; onCreate and onBackPressed replace it with a new
     * empty list. Watchers, the tag grid, both monitors and onMessage all read or change it.
     */
    static ArrayList<VanityPinResult> inviteTargets;
    private String[] securityTitles;
    private String[] securityQuestions;
    /**
     * Position in securityTitles and securityQuestions. Index 0 sends no question; index 5 takes
     * its question text from the custom question field instead of the array.
     */
    private int securityIndex;
    private SharedPreferences preferences;
    private final TextWatcher securityTextWatcher;
    private ButtonToolbar toolbar;
    private TextView customPinError;
    private ToolbarStyler toolbarHelper;
    private ScrollView scrollView;
    private ObservableList<ContactCategory> categories;
    final UserProfile userSettings;
    /**
     * Boxed flag read by many conditions; it is auto-unboxed there and set from the intent extras
     * in onCreate.
     */
    private Boolean groupInvite;
    private String groupUri;
    private boolean protectedGroup;
    private String groupName;
    private final ObservableList<ActivityItem> blockedContacts;
    SafeValidator inviteStore;
    /**
     * Number of targets the user typed that matched neither a PIN nor a valid code. It goes up on
     * the editor action and down when such a tag is deleted, and sending stays disabled while it
     * is above zero.
     */
    int pendingCustomCount;
    GridLayout tagGrid;
    /**
     * Grid index of the tag currently showing its delete button, or -1 when no tag is selected.
     */
    int selectedTagIndex;

    /**
     * Every listener and monitor is built here, before any view exists; each one reaches views
     * through InviteActivity.this only when it runs, which is after onCreate has assigned them.
     */
    public InviteActivity() {
        super();
        this.groupInvite = false;
        this.groupName = "";
        this.securityIndex = 0;
        this.pendingCustomCount = 0;
        this.selectedTagIndex = -1;
        this.toolbarHelper = null;
        this.service = Alaskaki.getAppModel();
        this.userSettings = Alaskaki.getDataModel().getSelfUser();
        // The invitation list is reused by submitTask to find which resolved users are currently
        // blocked.
        this.blockedContacts = Alaskaki. getDataModel().getContactInvitations();
        this.hideKeyboardListener = new View.OnTouchListener() {
            @Override
            public final boolean onTouch(final View v, final MotionEvent event) {
                // Returning false below leaves the touch unconsumed, so the spinner still opens.
                UiUtils.hideSoftKeyboardAndClearFocus(InviteActivity.this, true);
                return false;
            }
        };
        this.pinTextWatcher = new TextWatcher() {
            @Override
            public final void afterTextChanged(final android.text.Editable s) {
                boolean alreadyExists = false;
                // Upper-cased with Locale.US so that matching does not depend on the device
                // locale's case rules.
                String pin = s.toString().toUpperCase(Locale.US);
                // The suggestion text is refreshed on every edit, even when it ends up hidden
                // below.
                InviteActivity.this.pinSuggestion.setText(String.format(InviteActivity.this.getResources().getString(R.string.invite_activity_pin), pin));
                boolean isHex = InviteHelper.isHexId(pin);
                boolean isCustom = InviteHelper.isValidCode(pin);
                // An empty input skips the duplicate scan. A match on either the label or the
                // vanity PIN counts, ignoring case, so typing "abc" while a target holds "ABC"
                // marks the input as already present.
                if (!pin.isEmpty()) {
                    for (VanityPinResult target : InviteActivity.inviteTargets) {
                        if ((target.label != null && target.label.equalsIgnoreCase(pin)) || (target.vanityPin != null && target.vanityPin.equalsIgnoreCase(pin))) {
                            alreadyExists = true;
                        }
                    }
                }
                // The suggestion shows only for a PIN or a valid code that is not already a target.
                InviteActivity.this.pinSuggestion.setVisibility((!(isHex | isCustom)) | alreadyExists ? View.GONE : View.VISIBLE);
                // The invite options panel is shown only while the PIN box is empty, so typing
                // hides it and clearing the box brings it back.
                InviteActivity.this.inviteOptions.setVisibility(pin.isEmpty() ? View.VISIBLE : View.GONE);
                // The activated state follows visibility so the view's style can reflect whether
                // the suggestion can be tapped.
                InviteActivity.this.pinSuggestion.setActivated(InviteActivity.this.pinSuggestion.getVisibility() == View.VISIBLE);
                if (InviteActivity.this.pinSuggestion.getVisibility() == View.VISIBLE) {
                    // Posted so the scroll runs after the new visibility has been laid out.
                    InviteActivity.this.scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            InviteActivity.this.scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
            }

            @Override
            public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }
        };
        this.pinEditorListener = new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // Only the Done action is handled. The text is sorted into one of three kinds of
                // target, and anything else, including an empty box, only clears the input.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    EditText custom = (EditText) v;
                    String pin = custom.getText().toString().toUpperCase(Locale.US);
                    // A hex id is stored upper-cased as both the formatted label and the PIN.
                    if (InviteHelper.isHexId(pin)) {
                        String formatted = String.format(InviteActivity.this.getResources().getString(R.string.invite_activity_pin), pin);
                        InviteActivity.inviteTargets.add(new VanityPinResult(formatted, pin, 0));
                    } else if (InviteHelper.isValidCode(pin)) {
                        pin = custom.getText().toString();
                        String formatted = String.format(InviteActivity.this.getResources().getString(R.string.invite_activity_pin), pin);
                        InviteActivity.inviteTargets.add(new VanityPinResult(formatted, "", pin));
                    } else if (!TextUtils.isEmpty(pin)) {
                        InviteActivity.inviteTargets.add(new VanityPinResult(pin, null, -1));
                        InviteActivity.this.pendingCustomCount++;
                    }
                    if (InviteActivity.this.sendTask.running) {
                        InviteActivity.this.sendTask.start();
                    }
                    // Clearing the box fires pinTextWatcher again, which hides the suggestion and
                    // shows the options panel.
                    custom.setText("");
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        };
        this.securityTextWatcher = new TextWatcher() {
            @Override
            public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public final void afterTextChanged(final Editable s) {
                // Any edit to the custom question or answer can change isSecurityQuestionComplete,
                // so readiness is recomputed.
                if (InviteActivity.this.sendTask.running) {
                    InviteActivity.this.sendTask.start();
                }
            }
        };
        // Enables the send button only when every target is valid and no custom PIN is still resolving.
        this.sendTask = new ObservableMonitor((byte) 0) {
            @Override
            public final void evaluate() throws ObservableException {
                boolean hasTargets;
                // With no targets the PIN error is hidden at once, and the send button cannot be
                // enabled.
                if (InviteActivity.inviteTargets.size() == 0) {
                    InviteActivity.this.customPinError.setVisibility(View.GONE);
                    hasTargets = false;
                } else {
                    hasTargets = true;
                }
                // Every condition must hold: no unrecognised text targets, a complete security
                // answer when one is required, a category chosen (or a group invite), and at least
                // one target.
                boolean isReady = InviteActivity.this.pendingCustomCount == 0
                        && InviteActivity.this.isSecurityQuestionComplete()
                        && InviteActivity.this.isCategorySelected()
                        && hasTargets;
                boolean hasError = false;
                boolean isResolving = false;
                // Only kind 1 targets are checked. A target that is neither pending nor submitted
                // has a failed lookup and shows its status message as an error; a submitted one is
                // still being looked up and disables the button without an error. For example, one
                // target that is pending and one that is submitted give isResolving true, so the
                // button stays off.
                for (VanityPinResult target : InviteActivity.inviteTargets) {
                    if (target.kind == 1) {
                        if (!target.isPending && !target.isSubmitted) {
                            InviteActivity.this.customPinError.setText(target.getStatusMessage());
                            InviteActivity.this.customPinError.setVisibility(View.VISIBLE);
                            hasError = true;
                            isReady = false;
                            // continue skips the submitted check for a failed target. When several
                            // targets fail, each one overwrites the error text, so the last
                            // failure in list order is the one shown.
                            continue;
                        }
                        if (target.isSubmitted) {
                            isResolving = true;
                        }
                    }
                }
                // The error line is hidden only when no target failed in this pass, so a failure
                // stays visible until its tag is deleted.
                if (!hasError) {
                    InviteActivity.this.customPinError.setVisibility(View.GONE);
                }
                // Resolving and error targets block sending even when every form field is filled.
                InviteActivity.this.toolbar.setPositiveButtonEnabled(isReady && !hasError && !isResolving);
                // The tag grid is rebuilt on every evaluation, so any change to the targets shows
                // up as soon as the monitor runs.
                InviteActivity.this.refreshTags();
            }
        };
        this.securityItemListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Saved first because the adapter's dropdown badge and submitTask both read
                // securityIndex.
                InviteActivity.this.securityIndex = position;
                // Visibility is chosen by comparing the selected title, ignoring case, with the
                // "none" and "custom" title strings: both the container and the question label
                // hide for "none", and the custom question field shows only for "custom".
                InviteActivity.this.customContainer.setVisibility(InviteActivity.this.securityAdapter.securityTitleAt(position).equalsIgnoreCase(InviteActivity.this.getResources().getString(R.string.invite_activity_security_title_none)) ? View.GONE : View.VISIBLE);
                InviteActivity.this.securityQuestionLabel.setText(InviteActivity.this.securityQuestions[position]);
                InviteActivity.this.securityQuestionLabel.setVisibility(InviteActivity.this.securityAdapter.securityTitleAt(position).equalsIgnoreCase(InviteActivity.this.getResources().getString(R.string.invite_activity_security_title_none)) ? View.GONE : View.VISIBLE);
                InviteActivity.this.customQuestion.setVisibility(InviteActivity.this.securityAdapter.securityTitleAt(position).equalsIgnoreCase(InviteActivity.this.getResources().getString(R.string.invite_activity_security_title_custom)) ? View.VISIBLE : View.GONE);
                if (InviteActivity.this.sendTask.running) {
                    InviteActivity.this.sendTask.start();
                }
            }

            @Override
            public final void onNothingSelected(final AdapterView<?> parent) {
                // With no selection the form falls back to index 0, which sends no question.
                InviteActivity.this.securityIndex = 0;
                if (InviteActivity.this.sendTask.running) {
                    InviteActivity.this.sendTask.start();
                }
            }
        };
        this.submitTask = new ConditionalMonitor() {
            @Override
            public boolean isSatisfied() {
                // Only kind 0 and kind 1 targets are copied into this send list; a kind -1 entry
                // is left out.
                ArrayList<VanityPinResult> targets = new ArrayList<VanityPinResult>();
                ArrayList<String> targetsToUncheckBlockListNames = new ArrayList<String>();
                ArrayList<String> targetsToUncheckBlockListUris = new ArrayList<String>();
                // Starts out pending when the invitation list itself has not finished loading.
                boolean isDatamodelPending = InviteActivity.this.blockedContacts.isPending();
                boolean needUnblock = false;
                for (VanityPinResult target : InviteActivity.inviteTargets) {
                    // Both kinds go through the same steps. The break statements inside each case
                    // leave the switch only, so the loop over targets carries on.
                    switch (target.kind) {
                        case 0: {
                            targets.add(target);
                            ContactEntry entry = Alaskaki. getDataModel().getPinToUser(target.label);
                            // MAYBE means the data model does not know yet whether the PIN maps to
                            // a user, so the whole submit waits.
                            if (entry.state == TriState.MAYBE) {
                                isDatamodelPending = true;
                                break;
                            }
                            if (entry.state == TriState.YES) {
                                // URIs are compared ignoring case. Each blocked entry that matches
                                // adds one display name and one URI, so the two lists stay the
                                // same length and order.
                                for (ActivityItem blockedUser : InviteActivity.this.blockedContacts.getItems()) {
                                    if (blockedUser.userUri.equalsIgnoreCase(entry.userUri)) {
                                        needUnblock = true;
                                        targetsToUncheckBlockListNames.add(ConversationText.rawName(Alaskaki.getDataModel().getUser(entry.userUri)));
                                        targetsToUncheckBlockListUris.add(entry.userUri);
                                    }
                                }
                                break;
                            }
                            break;
                        }
                        case 1: {
                            targets.add(target);
                            ContactEntry entry = Alaskaki. getDataModel().getPinToUser(target.label);
                            if (entry.state == TriState.MAYBE) {
                                isDatamodelPending = true;
                                break;
                            }
                            if (entry.state == TriState.YES) {
                                for (ActivityItem blockedUser : InviteActivity.this.blockedContacts.getItems()) {
                                    if (blockedUser.userUri.equalsIgnoreCase(entry.userUri)) {
                                        needUnblock = true;
                                        targetsToUncheckBlockListNames.add(ConversationText.rawName(Alaskaki.getDataModel().getUser(entry.userUri)));
                                        targetsToUncheckBlockListUris.add(entry.userUri);
                                    }
                                }
                                break;
                            }
                            break;
                        }
                    }
                }
                // Any unresolved lookup stops the submit before a dialog is shown or anything is
                // sent.
                if (isDatamodelPending) {
                    return false;
                }
                if (needUnblock) {
                    // Copied into final locals so the anonymous click listener below can capture
                    // them.
                    final ArrayList<String> finalTargetsToUncheckBlockListUris = targetsToUncheckBlockListUris;
                    final ArrayList<VanityPinResult> finalTargets = targets;
                    // Title and message are plural when more than one URI was collected; with one
                    // blocked contact the singular strings are used. The names fill the message's
                    // format placeholder.
                    AlertDialog.Builder mAlertBuilder = new AlertDialog.Builder(InviteActivity.this, R.style.BBMAppTheme_dialog).setTitle(targetsToUncheckBlockListUris.size() > 1 ? InviteActivity.this.getString(R.string.contacts_are_blocked) : InviteActivity.this.getString(R.string.contact_is_blocked)).setMessage(String.format(targetsToUncheckBlockListUris.size() > 1 ? InviteActivity.this.getString(R.string.contacts_will_be_removed_from_blocked_list) : InviteActivity.this.getString(R.string.contact_will_be_removed_from_blocked_list), this.convertToUserNames(targetsToUncheckBlockListNames))).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            Logger.logGesture("unblockContacts Dialog onPositive button Clicked", InviteActivity.class);
                            // The blocked users are notified first, then the same validation and
                            // send as the non-blocked branch below follow.
                            InviteHelper.notifyBlockedUsers(finalTargetsToUncheckBlockListUris, ActivityItem.ActivityType.ContactInvitation);
                            boolean isSecurityQuestionValid = true;
                            // Index 5 reads the typed custom question, while any other index reads
                            // the fixed question from the array.
                            String question = (InviteActivity.this.securityIndex == 5) ? InviteActivity.this.customQuestion.getText().toString() : InviteActivity.this.securityQuestions[InviteActivity.this.securityIndex];
                            // A null answer field counts as an empty answer.
                            String response = (InviteActivity.this.customResponse == null) ? "" : InviteActivity.this.customResponse.getText().toString();
                            // When the question text is non-empty the answer must be at least 3
                            // characters: "ab" shows the toast and keeps the screen open with
                            // nothing sent, while "abc" passes.
                            if (question.length() > 0 && response.length() < 3) {
                                UiUtils.showToastAtPosition(InviteActivity.this, InviteActivity.this.getString(R.string.security_answer_min_length_notice, 3), Gravity.CENTER_VERTICAL, 0, 0, Toast.LENGTH_LONG);
                                isSecurityQuestionValid = false;
                            }
                            if (isSecurityQuestionValid) {
                                // Group invites use -1. Otherwise the selected spinner name is
                                // looked up in categoryLookup; a name that has no entry also gives
                                // -1, and a found category's id string is parsed as a long.
                                long categoryId;
                                if (InviteActivity.this.groupInvite) {
                                    categoryId = -1;
                                } else {
                                    final String selectedCategory = InviteActivity.this.categoryAdapter.getItem(InviteActivity.this.categoryAdapter.selectedPosition);
                                    final ContactCategory category = InviteActivity.this.categoryLookup.get(selectedCategory);
                                    categoryId = ((category != null) ? Long.parseLong(category.id) : -1);
                                }
                                // Index 0 sends a null question and answer. Group invites go to
                                // sendPendingInvites with the group URI and name; contact invites
                                // go to sendInvitesToContacts with the typed message, category id
                                // and display name.
                                if (InviteActivity.this.securityIndex == 0) {
                                    if (InviteActivity.this.groupInvite) {
                                        InviteHelper.getInstance(InviteActivity.this.getApplicationContext()).sendPendingInvites(InviteActivity.this.groupUri, InviteActivity.this.groupName, finalTargets, null, null);
                                    } else {
                                        InviteHelper.getInstance(InviteActivity.this.getApplicationContext()).sendInvitesToContacts(InviteActivity.this.inviteMessage.getText().toString(), finalTargets, categoryId, null, null, InviteActivity.this.displayName);
                                    }
                                } else {
                                    question = ((InviteActivity.this.securityIndex == 5) ? InviteActivity.this.customQuestion.getText().toString() : InviteActivity.this.securityQuestions[InviteActivity.this.securityIndex]);
                                    final String sentResponse = InviteActivity.this.customResponse.getText().toString();
                                    // The invite is sent only when the question text is non-empty.
                                    if (question.length() > 0) {
                                        if (InviteActivity.this.groupInvite) {
                                            InviteHelper.getInstance(InviteActivity.this.getApplicationContext()).sendPendingInvites(InviteActivity.this.groupUri, InviteActivity.this.groupName, finalTargets, question, sentResponse);
                                        } else {
                                            InviteHelper.getInstance(InviteActivity.this.getApplicationContext()).sendInvitesToContacts(InviteActivity.this.inviteMessage.getText().toString(), finalTargets, categoryId, question, sentResponse, InviteActivity.this.displayName);
                                        }
                                    }
                                }
                                // The screen closes after sending; a rejected answer above skips
                                // both the send and the close.
                                InviteActivity.this.finish();
                            }
                        }
                    }).setNegativeButton(R.string.cancel, null);
                    mAlertBuilder.create().show();
                } else {
                    // No blocked users among the targets, so validation and sending run at once
                    // using the local targets list.
                    boolean isSecurityQuestionValid = true;
                    String question = (InviteActivity.this.securityIndex == 5) ? InviteActivity.this.customQuestion.getText().toString() : InviteActivity.this.securityQuestions[InviteActivity.this.securityIndex];
                    String response = (InviteActivity.this.customResponse == null) ? "" : InviteActivity.this.customResponse.getText().toString();
                    if (question.length() > 0 && response.length() < 3) {
                        UiUtils.showToastAtPosition(InviteActivity.this, InviteActivity.this.getString(R.string.security_answer_min_length_notice, 3), Gravity.CENTER_VERTICAL, 0, 0, Toast.LENGTH_LONG);
                        isSecurityQuestionValid = false;
                    }
                    if (isSecurityQuestionValid) {
                        long categoryId;
                        if (InviteActivity.this.groupInvite) {
                            categoryId = -1;
                        } else {
                            final String selectedCategory = InviteActivity.this.categoryAdapter.getItem(InviteActivity.this.categoryAdapter.selectedPosition);
                            final ContactCategory category = InviteActivity.this.categoryLookup.get(selectedCategory);
                            categoryId = ((category != null) ? Long.parseLong(category.id) : -1);
                        }
                        if (InviteActivity.this.securityIndex == 0) {
                            if (InviteActivity.this.groupInvite) {
                                InviteHelper.getInstance(InviteActivity.this.getApplicationContext()).sendPendingInvites(InviteActivity.this.groupUri, InviteActivity.this.groupName, targets, null, null);
                            } else {
                                InviteHelper.getInstance(InviteActivity.this.getApplicationContext()).sendInvitesToContacts(InviteActivity.this.inviteMessage.getText().toString(), targets, categoryId, null, null, InviteActivity.this.displayName);
                            }
                        } else {
                            question = ((InviteActivity.this.securityIndex == 5) ? InviteActivity.this.customQuestion.getText().toString() : InviteActivity.this.securityQuestions[InviteActivity.this.securityIndex]);
                            final String sentResponse = InviteActivity.this.customResponse.getText().toString();
                            if (question.length() > 0) {
                                if (InviteActivity.this.groupInvite) {
                                    InviteHelper.getInstance(InviteActivity.this.getApplicationContext()).sendPendingInvites(InviteActivity.this.groupUri, InviteActivity.this.groupName, targets, question, sentResponse);
                                } else {
                                    InviteHelper.getInstance(InviteActivity.this.getApplicationContext()).sendInvitesToContacts(InviteActivity.this.inviteMessage.getText().toString(), targets, categoryId, question, sentResponse, InviteActivity.this.displayName);
                                }
                            }
                        }
                        InviteActivity.this.finish();
                    }
                }
                // Reached once every lookup is resolved, whether the invites were sent, the answer
                // was rejected or the dialog is waiting on the user.
                return true;
            }

            // Puts a space before every name, so ["Ann", "Bo"] becomes " Ann Bo" and an empty list
            // gives "".
            private String convertToUserNames(final ArrayList<String> displayNames) {
                String commaDelimitedNames = "";
                for (int x = 0; x < displayNames.size(); x = x + 1) {
                    commaDelimitedNames = commaDelimitedNames + " " + displayNames.get(x);
                }
                return commaDelimitedNames;
            }
        };
        ObservableMonitor categoryLoadTask = new ObservableMonitor((byte) 0) {
            @Override
            public void evaluate() {
                if (!InviteActivity.this.groupInvite) {
                    final ArrayList<String> categoryNames = new ArrayList<String>();
                    if (InviteActivity.this.categories == null) {
                        InviteActivity.this.categories = Alaskaki.getDataModel().getCategories(BbmdsModel.ValueSet.second);
                    }
                    final ObservableList<ContactCategory> temp = InviteActivity.this.categories;
                    // Rebuilds the lookup and spinner items only once the list has loaded. Each
                    // category is listed under its own name, except the one whose id equals the
                    // global defaultCategory value, which is listed first under a localized label.
                    // For example, with ids "3" and "5" and a default of 5, the items are that
                    // label followed by the name of category 3.
                    if (!temp.isPending()) {
                        InviteActivity.this.categoryLookup.clear();
                        JsonSetting defaultCategoryEntity = Alaskaki. getDataModel().getGlobal("defaultCategory");
                        // optInt gives 0 when the setting has no "value" key.
                        final long defaultCategory = defaultCategoryEntity.data.optInt("value");
                        for (final ContactCategory category : temp.getItems()) {
                            if (category.id.equals(String.valueOf(defaultCategory))) {
                                InviteActivity.this.categoryLookup.put(InviteActivity.this.getString(R.string.outer_circle_category_bbm_contacts), category);
                                categoryNames.add(0, InviteActivity.this.getString(R.string.outer_circle_category_bbm_contacts));
                            } else {
                                InviteActivity.this.categoryLookup.put(category.name, category);
                                categoryNames.add(category.name);
                            }
                        }
                        InviteActivity.this.categoryAdapter.replaceItems(categoryNames);
                        // If the old selection falls outside the new item range it is reset to the
                        // first item; for example a selection of 4 with 3 items becomes 0.
                        if (InviteActivity.this.categoryAdapter.selectedPosition < 0 || InviteActivity.this.categoryAdapter.selectedPosition >= InviteActivity.this.categoryAdapter.getCount()) {
                            InviteActivity.this.categoryAdapter.selectedPosition = 0;
                        }
                    }
                    // The category list feeds isCategorySelected, so readiness is recomputed
                    // whether or not the list has loaded yet.
                    if (InviteActivity.this.sendTask.running) {
                        InviteActivity.this.sendTask.start();
                    }
                }
            }
        };
        this.categoryLookup = new Hashtable<String, ContactCategory>();
        this.categoryLoadTask = categoryLoadTask;
        // Registered at construction, before onCreate runs.
        register(new ActivityModule());
        register(new VolumeStreamController());
    }

    // Security answers are required only when the option is enabled and the group is not protected.
    private boolean isSecurityQuestionComplete() {
        boolean isComplete = true;
        if (!this.protectedGroup && this.preferences.getBoolean("security_question_invite", false)) {
            switch (this.securityIndex) {
                case 0:
                    break;
                case 5:
                    if (this.customQuestion.length() <= 0 || this.customResponse.length() <= 0) {
                        isComplete = false;
                    }
                    break;
                default:
                    if (this.customResponse.length() <= 0) {
                        isComplete = false;
                    }
                    break;
            }
        }
        return isComplete;
    }

    private boolean isCategorySelected() {
        // && binds tighter than ||: group invites always pass, while contact invites need a
        // non-empty adapter whose selectedPosition is in the range 0 to count minus 1.
        return this.groupInvite || !this.categoryAdapter.isEmpty() && this.categoryAdapter.selectedPosition < this.categoryAdapter.getCount() && this.categoryAdapter.selectedPosition >= 0;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before anything else because the security checks and the visibility rules below
        // read this preference.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        getActivityComponent().inject(this);
        if (this.getIntent().getExtras() != null) {
            this.groupInvite = this.getIntent().getExtras().getBoolean("group_invite", false);
            // The group URI, name and protected flag are read only when the group_invite extra is
            // true.
            if (this.groupInvite) {
                this.groupUri = this.getIntent().getStringExtra("group_uri");
                // A missing or empty group URI makes the call end the activity, and setup stops
                // here.
                if (UiUtils.finishIfFalse(this, this.groupUri != null && !this.groupUri.isEmpty(), "Group InviteActivity invoked without group uri")) {
                    return;
                }
                Logger.info("InviteActivity: isGroupInvite=" + this.groupInvite);
                this.groupName = this.getIntent().getStringExtra("group_name");
                this.protectedGroup = this.getIntent().getBooleanExtra("group_is_protected", false);
            }
        }
        // The group layout and the contact layout share the view ids used below; invite_message is
        // read as a plain TextView for groups and as an editable field otherwise.
        this.setContentView(this.groupInvite ? R.layout.activity_group_invite : R.layout.activity_invite);
        this.toolbar = (ButtonToolbar) this.findViewById(R.id.button_toolbar);
        this.toolbar.setTitle(this.getResources().getString(R.string.invite));
        this.toolbar.setPositiveButtonLabel(this.getResources().getString(R.string.invite_send_button));
        // Starts disabled; only sendTask turns it on.
        this.toolbar.setPositiveButtonEnabled(false);
        this.toolbar.setPositiveButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Logger.logGesture("mButtonToolbar onPositive button Clicked", InviteActivity.class);
                // Sending goes through submitTask so that unresolved lookups and blocked contacts
                // are handled before anything is sent.
                InviteActivity.this.submitTask.start();
            }
        });
        this.toolbar.setNegativeButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Logger.logGesture("mButtonToolbar onNegative button Clicked", InviteActivity.class);
                InviteActivity.this.finish();
            }
        });
        this.toolbarHelper = new ToolbarStyler(this, this.toolbar);
        this.toolbarHelper.applyButtonToolbarStyle(this.toolbar, false);
        this.setupToolbarBack(this.toolbar);
        // Group invites show a fixed message built from the group name. Contact invites start from
        // a default text that the user can edit, up to 136 characters.
        if (this.groupInvite) {
            (this.groupMessageView = (TextView) this.findViewById(R.id.invite_message)).setText(InviteHelper.getInstance(this.getApplicationContext()).formatGroupInviteMessage(this.groupName));
        } else {
            (this.inviteMessage = (EditText) this.findViewById(R.id.invite_message)).setText(R.string.invite_message_default);
            MaxLengthTextWatcher.attach(this.inviteMessage, 136);
        }
        this.inviteOptions = (RelativeLayout) this.findViewById(R.id.invite_options);
        (this.pinSuggestion = (TextView) this.findViewById(R.id.invite_pin_suggestion)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Logger.logGesture("mPinSuggestion Clicked", InviteActivity.class);
                String inputText = InviteActivity.this.pinInput.getText().toString();
                if (InviteHelper.isHexId(inputText)) {
                    inputText = inputText.toUpperCase(Locale.US);
                    final String formatted = String.format(InviteActivity.this.getResources().getString(R.string.invite_activity_pin), inputText);
                    InviteActivity.inviteTargets.add(new VanityPinResult(formatted, inputText, 0));
                } else if (InviteHelper.isValidCode(inputText)) {
                    final String formatted = String.format(InviteActivity.this.getResources().getString(R.string.invite_activity_pin), inputText);
                    InviteActivity.inviteTargets.add(new VanityPinResult(formatted, "", inputText));
                }
                InviteActivity.this.pinInput.setText((CharSequence) "");
                if (InviteActivity.this.sendTask.running) {
                    InviteActivity.this.sendTask.start();
                }
            }
        });
        this.pinInput = (EditText) this.findViewById(R.id.invite_pin);
        // Focus is requested 100 ms later rather than immediately, once the view is in place.
        this.pinInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                InviteActivity.this.pinInput.requestFocus();
            }
        }, 100L);
        this.pinInput.addTextChangedListener(this.pinTextWatcher);
        this.pinInput.setOnEditorActionListener(this.pinEditorListener);
        // The category spinner exists only for contact invites; for groups categoryAdapter stays
        // null and isCategorySelected never touches it.
        if (!this.groupInvite) {
            this.categoryAdapter = new HeaderSpinnerAdapter(this, this.getString(R.string.invite_activity_category));
            (this.categorySpinner = (Spinner) this.findViewById(R.id.invite_category_spinner)).setOnItemSelectedListener((AdapterView.OnItemSelectedListener) new HeaderSpinnerAdapter.SpinnerSelectionListener(this.categoryAdapter, null));
            this.categorySpinner.setAdapter((SpinnerAdapter) this.categoryAdapter);
            this.categorySpinner.setOnTouchListener(this.hideKeyboardListener);
        }
        this.securitySpinner = (Spinner) this.findViewById(R.id.invite_security_spinner);
        this.customContainer = (LinearLayout) this.findViewById(R.id.invite_security_custom_container);
        this.customQuestion = (EditText) this.findViewById(R.id.invite_security_custom_question);
        // Custom questions are limited to 63 characters and answers to 32.
        MaxLengthTextWatcher.attach(this.customQuestion, 63);
        this.customResponse = (EditText) this.findViewById(R.id.invite_security_custom_response);
        MaxLengthTextWatcher.attach(this.customResponse, 32);
        this.securityQuestionLabel = (TextView) this.findViewById(R.id.invite_security_question_label);
        this.securityTitles = this.getResources().getStringArray(R.array.invite_activity_security_title);
        this.securityQuestions = this.getResources().getStringArray(R.array.invite_activity_security_question);
        // The spinner and the custom container follow the same rule as isSecurityQuestionComplete:
        // shown only when the preference is on and the group is not protected.
        this.securitySpinner.setVisibility(!this.protectedGroup && this.preferences.getBoolean("security_question_invite", false) ? View.VISIBLE : View.GONE);
        this.customContainer.setVisibility(!this.protectedGroup && this.preferences.getBoolean("security_question_invite", false) ? View.VISIBLE : View.GONE);
        this.securitySpinner.setOnItemSelectedListener(this.securityItemListener);
        this.securityAdapter = new SecurityQuestionAdapter(this);
        this.securitySpinner.setAdapter((SpinnerAdapter) this.securityAdapter);
        this.securitySpinner.setOnTouchListener(this.hideKeyboardListener);
        this.customQuestion.addTextChangedListener(this.securityTextWatcher);
        this.customResponse.addTextChangedListener(this.securityTextWatcher);
        (this.scrollView = (ScrollView) this.findViewById(R.id.invite_scroll_view)).requestDisallowInterceptTouchEvent(true);
        this.scrollView.setEnabled(false);
        this.scrollView.setActivated(false);
        // This view can be absent from the layout, in which case customPinError keeps its default
        // null.
        final View pinError = this.findViewById(R.id.custom_pin_error_text);
        if (pinError != null) {
            (this.customPinError = (TextView) pinError).setVisibility(View.GONE);
        }
        // A fresh list for each creation, so targets from an earlier screen do not carry over.
        InviteActivity.inviteTargets = new ArrayList<VanityPinResult>();
        this.tagGrid = (GridLayout) this.findViewById(R.id.invite_grid);
        String customPin = this.getIntent().getStringExtra("extra_user_pin");
        // A PIN passed in the intent becomes a kind 0 target at once, labelled with the display
        // name when one is given and otherwise with the formatted PIN; the grid is drawn here
        // directly because sendTask has not started yet.
        if (customPin != null) {
            this.displayName = this.getIntent().getStringExtra("extra_display_name");
            InviteActivity.inviteTargets.add(new VanityPinResult((this.displayName != null) ? this.displayName : String.format(this.getResources().getString(R.string.invite_activity_pin), customPin), customPin, 0));
            this.refreshTags();
        }
        // From now on onMessage receives data store messages until onDestroy removes this
        // consumer.
        Alaskaki.getPrimaryDataStore().addConsumer(this);
    }

    @Override
    public void onPause() {
        // Mirrors onResume: category loading is only stopped where it was started, and stopping
        // sendTask keeps listeners from restarting it while paused.
        if (!this.groupInvite) {
            this.categoryLoadTask.stop();
        }
        this.sendTask.stop();
        super.onPause();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 handles the scan result immediately, while request 1
        // passes it to handleBarcodeResult, which can wait on a condition. In both cases this screen
        // closes.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            InviteHelper inviteHelper = InviteHelper.getInstance(this.getApplicationContext());
            inviteHelper.handleContactBarcodeResult(data, this);
            this.finish();
        } else if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            InviteHelper inviteHelper = InviteHelper.getInstance(this.getApplicationContext());
            inviteHelper.handleBarcodeResult(data, this);
            this.finish();
        }
    }

    /**
     * Clears the grid and adds one tag per target in list order, so a tag's grid index always
     * equals its index in inviteTargets.
     */
    private void refreshTags() {
        this.tagGrid.removeAllViews();
        for (final VanityPinResult target : InviteActivity.inviteTargets) {
            final GridLayout grid = this.tagGrid;
            final TagViewHolder holder = new TagViewHolder();
            final View tag = LayoutInflater.from(this).inflate(R.layout.list_invite_tag, grid, false);
            (holder.tagView = tag).setTag(holder);
            holder.tagRight = (LinearLayout) tag.findViewById(R.id.invite_tag_right);
            holder.nameView = (InlineImageTextView) tag.findViewById(R.id.list_invite_target_name);
            holder.deleteButton = (ImageView) tag.findViewById(R.id.list_invite_target_delete);
            holder.progressBar = (ProgressBar) tag.findViewById(R.id.list_pin_progress);
            // The tag shows the target's userId field.
            holder.nameView.setText(target.userId);
            boolean isError = false;
            boolean isLoading = false;
            // Kind 1 targets are drawn in the normal colour while pending, with the spinner shown
            // only when also submitted, and in the error colour otherwise. Kind -1 is always an
            // error, and every other kind uses the normal colour.
            switch (target.kind) {
                case 1: {
                    if (target.isPending) {
                        holder.nameView.setTextColor(this.getResources().getColorStateList(R.color.grid_item_text_color));
                        if (target.isSubmitted) {
                            isLoading = true;
                        }
                        holder.progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
                        break;
                    }
                    holder.nameView.setTextColor(this.getResources().getColorStateList(R.color.error_text_color));
                    isError = true;
                    break;
                }
                case -1: {
                    holder.nameView.setTextColor(this.getResources().getColorStateList(R.color.error_text_color));
                    isError = true;
                    break;
                }
                default: {
                    holder.nameView.setTextColor(this.getResources().getColorStateList(R.color.grid_item_text_color));
                    break;
                }
            }
            // Before addView the child count is this tag's index, so the tag matching
            // selectedTagIndex is drawn as selected. Its delete button shows when it is selected
            // or in error.
            final boolean inputPin = (this.selectedTagIndex == this.tagGrid.getChildCount());
            tag.setActivated(inputPin);
            holder.deleteButton.setVisibility((inputPin || isError) ? View.VISIBLE : View.GONE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Logger.logGesture("deleteButton Clicked", InviteActivity.class);
                    ((View) v.getParent()).setActivated(false);
                    holder.nameView.setTextColor(InviteActivity.this.getResources().getColor(R.color.grid_item_text_color));
                    // Only unrecognised targets were counted in pendingCustomCount, so only they
                    // reduce it. The selection is cleared, and restarting sendTask rebuilds the
                    // grid without the removed target.
                    if (target.kind == -1) {
                        InviteActivity.this.pendingCustomCount--;
                    }
                    InviteActivity.this.selectedTagIndex = -1;
                    InviteActivity.inviteTargets.remove(target);
                    if (InviteActivity.this.sendTask.running) {
                        InviteActivity.this.sendTask.start();
                    }
                }
            });
            // A 1-based position, which the row and column arithmetic below relies on.
            final int position = this.tagGrid.getChildCount() + 1;
            tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Selecting a tag hides the previous tag's delete button and deactivates it;
                    // selectedTagIndex is a grid index, so getChildAt finds that tag.
                    if (InviteActivity.this.selectedTagIndex != -1) {
                        View oldTag = InviteActivity.this.tagGrid.getChildAt(InviteActivity.this.selectedTagIndex);
                        TagViewHolder oldHolder = (TagViewHolder) oldTag.getTag();
                        oldHolder.deleteButton.setVisibility(View.GONE);
                        oldHolder.tagView.setActivated(false);
                    }
                    InviteActivity.this.selectedTagIndex = position - 1;
                    holder.tagView.setActivated(true);
                    holder.deleteButton.setVisibility(View.VISIBLE);
                }
            });
            // With 3 columns, position 4 gives row ceil(4/3) - 1 = 1 and column 4 % 3 - 1 = 0,
            // while position 3 gives row 0 and column -1, which the check below turns into the
            // last column, 2.
            int row = (int) Math.ceil((double) position / this.tagGrid.getColumnCount()) - 1;
            int column = position % this.tagGrid.getColumnCount() - 1;
            if (column == -1) {
                column = this.tagGrid.getColumnCount() - 1;
            }
            final GridLayout.LayoutParams gp = (GridLayout.LayoutParams) tag.getLayoutParams();
            gp.columnSpec = GridLayout.spec(column, GridLayout.CENTER);
            gp.rowSpec = GridLayout.spec(row, GridLayout.CENTER);
            tag.setLayoutParams((ViewGroup.LayoutParams) gp);
            grid.addView(tag);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Category loading runs only for contact invites, matching onPause.
        if (!this.groupInvite) {
            this.categoryLoadTask.start();
        }
        UiUtils.hideSoftKeyboardAndClearFocus(this, true);
        Logger.info("close", "Invite");
        // Starting sendTask computes the initial button state and draws the tags.
        this.sendTask.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Alaskaki.getPrimaryDataStore().removeConsumer(this);
    }

    @Override
    public void onBackPressed() {
        // Empties the shared target list before leaving, so nothing stays in the static field.
        InviteActivity.inviteTargets = new ArrayList<VanityPinResult>();
        super.onBackPressed();
    }

    @Override
    public final void onMessage(final ServiceLayerMessage msg) {
        // Only vanity PIN resolution results are handled; every other message type is ignored.
        boolean isAuthorizeResult = "resolveVanityPinResult".equals(msg.type);
        try {
            if (isAuthorizeResult) {
                final JSONObject payload = msg.payload;
                String vanityPin = payload.optString("vanityPin");
                // Only the first target whose vanity PIN matches, ignoring case, is updated,
                // because of the break at the end of the match. getString throws when "result" is
                // missing, and that is logged below.
                for (final VanityPinResult target : InviteActivity.inviteTargets) {
                    if (target.vanityPin.equalsIgnoreCase(vanityPin)) {
                        target.status = BbmdsModel.LookupResult.fromString(payload.getString("result"));
                        // Cleared for every result, so a reply ends the spinner and the resolving
                        // state in sendTask.
                        target.isSubmitted = false;
                        switch (target.status) {
                            case SUCCESS: {
                                // On success the resolved PIN replaces the label, so submitTask
                                // later looks up the resolved PIN rather than the vanity text.
                                final String pin = payload.optString("pin");
                                if (pin != null && !pin.isEmpty()) {
                                    target.label = pin;
                                    if (!vanityPin.isEmpty()) {
                                        target.vanityPin = vanityPin;
                                    }
                                    target.isPending = true;
                                    break;
                                }
                                target.status = BbmdsModel.LookupResult.TEMPORARY_FAILURE;
                            }
                            // an empty PIN on success is reported as a temporary failure
                            case NOT_FOUND:
                            case TEMPORARY_FAILURE: {
                                target.isPending = false;
                                this.customPinError.setText(target.getStatusMessage());
                                this.customPinError.setVisibility(View.VISIBLE);
                                break;
                            }
                            default:
                                break;
                        }
                        // Readiness and the tag grid are refreshed after each result while the
                        // monitor is running.
                        if (this.sendTask.running) {
                            this.sendTask.start();
                        }
                        break;
                    }
                }
            }
        } catch (JSONException jsone) {
            Logger.info("Cannot verify Custom PIN - error", new Object[0]);
            Logger.error(jsone);
        }
    }

    @Override
    public final void onClosed() {
    }

    /**
     * Spinner adapter over securityTitles. The closed view shows only the title, while each
     * dropdown row shows the title, the question text and a badge on the selected index.
     */
    public final class SecurityQuestionAdapter extends ArrayAdapter implements ListAdapter {
        private final LayoutInflater inflater;

        public SecurityQuestionAdapter(final Context context) {
            super(context, R.layout.list_item_security_question_head);
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public final Object getItem(final int position) {
            // Items are the title strings, read by position from the activity's arrays.
            return this.securityTitleAt(position);
        }

        @Override
        public final int getCount() {
            return InviteActivity.this.securityTitles.length;
        }

        public final String securityTitleAt(final int index) {
            return InviteActivity.this.securityTitles[index];
        }

        @Override
        public final long getItemId(final int position) {
            return position;
        }

        @Override
        public final View getView(final int position, View converView, final ViewGroup parent) {
            SecurityQuestionHolder holder;
            // Views are reused: the holder is saved in the view's tag so a reused view skips the
            // lookups.
            if (converView == null) {
                holder = new SecurityQuestionHolder();
                converView = this.inflater.inflate(R.layout.list_item_security_question_head, parent, false);
                holder.textView = (TextView) converView.findViewById(R.id.list_head_security_current);
                holder.markView = (ImageView) converView.findViewById(R.id.list_head_security_mark);
                converView.setTag(holder);
            } else {
                holder = (SecurityQuestionHolder) converView.getTag();
            }
            String title = InviteActivity.this.securityTitles[position];
            holder.textView.setText(title);
            return converView;
        }

        @Override
        public final View getDropDownView(final int position, View converView, final ViewGroup parent) {
            SecurityQuestionHolder holder;
            if (converView == null) {
                holder = new SecurityQuestionHolder();
                converView = this.inflater.inflate(R.layout.list_item_security_question_dropdown, parent, false);
                holder.titleView = (TextView) converView.findViewById(R.id.list_security_title);
                holder.textView = (TextView) converView.findViewById(R.id.list_security_question);
                holder.markView = (ImageView) converView.findViewById(R.id.list_security_badge);
                converView.setTag(holder);
            } else {
                holder = (SecurityQuestionHolder) converView.getTag();
            }
            // The title and question arrays are read with the same position, so they are expected
            // to line up index for index.
            final String title = InviteActivity.this.securityTitles[position];
            final String label = InviteActivity.this.securityQuestions[position];
            holder.titleView.setText(title);
            holder.textView.setText(label);
            // INVISIBLE keeps the row layout the same with or without the badge.
            holder.markView.setVisibility((InviteActivity.this.securityIndex == position) ? View.VISIBLE : View.INVISIBLE);
            // The selected row is also activated so its style can differ.
            converView.setActivated(InviteActivity.this.securityIndex == position);
            return converView;
        }

        final class SecurityQuestionHolder {
            TextView titleView;
            TextView textView;
            ImageView markView;
        }
    }

    /**
     * Stored in each tag view's tag so that a later click on another tag can reach this tag's
     * delete button and active state.
     */
    final class TagViewHolder {
        View tagView;
        LinearLayout tagRight;
        InlineImageTextView nameView;
        ImageView deleteButton;
        ProgressBar progressBar;
    }
}
