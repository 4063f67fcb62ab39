/*
 * Shows one received pending contact invite and lets the user accept or decline it. The invite id
 * comes from the launching intent. While the screen is resumed, an ObservableMonitor reads the
 * invite and the inviter from the injected model, marks the invite read and fills the bound views.
 * Accepting sends an accept request, and adds a security answer from an input dialog when the
 * invite carries a question. Declining opens a bottom sheet whose options set the contact's state
 * flag and, for spam, may also send a tracking event.
 */
package com.norvanor.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.adapters.trackers.BBMEvent;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.adapters.trackers.TrackerWrapper;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.async.OptionalValue;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Invite;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.invite.InviteHelper;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.monitor.MonitorFlags;
import com.norvanor.nativeservice.ServiceLayer;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.dialogs.DeclineInvitationDialog;
import com.norvanor.ui.dialogs.InputDialog;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.norvanor.util.timeformat.RelativeTimeFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The refresher writes to mAvatar, mName, mPin, mMessage and mDate, so ButterKnife.bind in
 * onCreate must run before onResume starts it.
 */
public class ReceivedPendingInviteActivity extends BaliChildActivity {

    @BindView(R.id.received_pending_avatar)
    AvatarView mAvatar;
    @BindView(R.id.received_pending_name)
    TextView mName;
    @BindView(R.id.received_pending_pin)
    TextView mPin;
    @BindView(R.id.received_pending_message)
    TextView mMessage;
    @BindView(R.id.received_pending_date)
    TextView mDate;

    private ToolbarStyler toolbarHelper = null;
    /**
     * Key for every model lookup and request in this class; it is set once in onCreate from the
     * "pending_contact_id" extra and is non-empty past that check.
     */
    String pendingContactId;

    @Inject
    BbmdsModel contacts;

    @Inject
    SafeValidator messageStore;

    @Inject
    TrackerWrapper tracker;

    @Inject
    protected OptionalValue<ServiceLayer.BbidCredentials> accountProvider;

    /**
     * Both fields are assigned only by the refresher, so the spam report in onOptionsItemSelected
     * uses the invite and inviter last read while the screen was resumed.
     */
    Invite pendingInvite;
    UserProfile inviter;

    /**
     * Constructed with byte 0. evaluate pulls the invite and the inviter from contacts and writes
     * to the views, which is why it is started in onResume and stopped in onPause.
     */
    private final ObservableMonitor refresher = new ObservableMonitor((byte) 0) {
        @Override
        public void evaluate() throws ObservableException {
            pendingInvite = contacts.getPendingContact(pendingContactId);
            if (pendingInvite.trustLevel == TriState.NO) {
                finish();
            }
            // Sends a list change of type "pendingContact" carrying {"id": pendingContactId,
            // "read": true}; the request is made only while the model still reports the invite
            // unread.
            if (!pendingInvite.read) {
                JSONObject change = new JSONObject();
                List<JSONObject> list = new LinkedList<>();
                try {
                    list.add(change.put("id", pendingContactId).put("read", true));
                    contacts.sendRequest(BbmdsModel.DefaultModel.requestListChange(list, "pendingContact"));
                } catch (JSONException e) {
                    // A failed put is only logged, and the read change is not sent.
                    Logger.logJson(e);
                }
            }
            inviter = contacts.getUser(pendingInvite.userUri);
            // Views are filled only when the inviter's profile reports that it exists as YES; for
            // any other value they keep what they showed before.
            if (inviter.getExists() == TriState.YES) {
                mAvatar.setContent(inviter);
                mName.setText(ConversationText.rawName(inviter));
                mPin.setText(String.format(getString(R.string.received_pending_invite_pin), ConversationText.firstAliasValue(inviter)));
                mMessage.setText(InviteHelper.getPendingInviteLabel(ReceivedPendingInviteActivity.this, pendingInvite));
                // Setting the Date

                // Invite timestamp is in seconds
                long timestampMilliseconds = pendingInvite.timestamp * 1000L;
                // The formatter gets both instants and only the text of its result is shown; for
                // example, a timestamp of 90 seconds is passed here as 90000 ms.
                long currentTimeMilliseconds = System.currentTimeMillis();
                // Set display text
                ReceivedPendingInviteActivity.this.mDate.setText(RelativeTimeFormat.getTodayYesterdayFormat().format(ReceivedPendingInviteActivity.this,
                        timestampMilliseconds, currentTimeMilliseconds).text);
            }
        }
    };


    /**
     * Reads the invite from contacts instead of using pendingInvite, because onCreate can call
     * this for the accept action before onResume has started the refresher, while that field is
     * still null.
     */
    private void handleInviteAccept() {
        Invite invite = contacts.getPendingContact(pendingContactId);
        String securityQuestion = invite.securityQuestion;

        // A null or empty question accepts at once and closes the screen; otherwise acceptance
        // waits for the user's answer in an InputDialog.
        if (TextUtils.isEmpty(securityQuestion)) {
            contacts.sendRequest(BbmdsModel.DefaultModel.contactInvitationAccept(pendingContactId));
            finish();
        } else {
            final InputDialog inputDialog = InputDialog.newInstance();
            inputDialog.setTitle(R.string.dialog_invite_security_question_title);
            inputDialog.setFirstInfo(securityQuestion);
            inputDialog.setHintRes(R.string.dialog_invite_security_question_hint);
            // Caps the typed answer at 32 characters.
            inputDialog.maxLength = 32;
            inputDialog.setNegativeText(R.string.cancel);
            inputDialog.setPositiveText(R.string.ok);
            // The positive button builds the same accept request as the no-question path, adds the
            // typed text under "securityAnswer", sends it, then dismisses the dialog and finishes.
            inputDialog.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Logger.logGesture("handleInviteAccept Dialog RightButton Clicked", ReceivedPendingInviteActivity.class);
                    String securityAnswer = inputDialog.getInputText();
                    ApiClient.Request request = BbmdsModel.DefaultModel.contactInvitationAccept(pendingContactId);
                    request.put("securityAnswer", securityAnswer);
                    contacts.sendRequest(request);
                    dialog.dismiss();
                    finish();
                }
            };
            inputDialog.show(this);
        }
    }

    /**
     * Order matters here: the id check returns before any layout is set, binding happens before
     * the toolbar lookup, and the intent action runs last, after the screen is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivityComponent().inject(this);

        Intent intent = getIntent();
        pendingContactId = intent.getStringExtra("pending_contact_id");

        // When the helper returns true, onCreate stops at once, before any layout or toolbar is
        // set; the condition passed is false for a null or empty id.
        if (UiUtils.finishIfFalse(this, !TextUtils.isEmpty(pendingContactId), "No pending contact ID specified in Intent")) {
            return;
        }

        setContentView(R.layout.activity_received_pending_invite);
        ButterKnife.bind(this);

        getActivityComponent().inject(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        toolbarHelper = new ToolbarStyler(this, toolbar);
        toolbarHelper.applyToolbarTheme();
        setupToolbarWithTitle(toolbar, getString(R.string.received_pending_invite_title));

        String action = intent.getAction();
        // Intent actions repeat the menu choices: "intent_accept_action" runs the same accept path
        // as the menu item, and "intent_ignore_action" sets the state flag to false as the IGNORE
        // option does, without showing the decline sheet.
        if ("intent_accept_action".equals(action)) {
            handleInviteAccept();
        } else if ("intent_ignore_action".equals(action)) {
            contacts.setStateFlag(pendingContactId, false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.received_pending_invite, menu);
        // toolbarHelper is non-null only after onCreate has passed the id check.
        toolbarHelper.applyInviteMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        switch (id) {
            case R.id.accept_pending_invite:
                handleInviteAccept();
                break;
            case R.id.ignore_pending_invite:
                // The decline sheet maps options to the contact state flag: MARK_SPAM and BLOCK
                // pass true, IGNORE passes false, and any other index changes nothing.
                final DeclineInvitationDialog dialog = new DeclineInvitationDialog(this);
                dialog.listener = new DeclineInvitationDialog.OptionListener() {
                    @Override
                    public void onOptionSelected(int index) {
                        if (index == DeclineInvitationDialog.InvitationOption.MARK_SPAM) {
                            final ServiceLayer.BbidCredentials credentials = accountProvider.get();
                            final MonitorFlags.MonitorType spamFlag = MonitorFlags.MonitorType.RECEIVED_PENDING_INVITE_DECLINE_DIALOG_MARK_SPAM;
                            MonitorFlags.MonitorType.initialize();
                            Alaskaki.getDataModel();
                            if (BbmdsModel.isUpinAllowed()) {
                                MonitorFlags.MonitorType.initialize();
                            }
                            // The spam event is sent only when the credentials are complete, but
                            // the flag below is set to true either way.
                            if (credentials.isComplete()) {
                                TrackerWrapper trackerWrapper = tracker;
                                String inviterPin = ConversationText.firstAliasValue(inviter);
                                String inviteePin = contacts.getLocalPin();
                                String inviteeBbid = credentials.bbid;
                                long inviteTime = pendingInvite.timestamp;
                                EventTracker eventTracker = trackerWrapper.tracker;
                                BBMEvent.Builder event = new BBMEvent.Builder();
                                event.eventName = "SPAM::USER";
                                event.plentyEnabled = false;
                                // Invite timestamps are in seconds, so they are scaled to
                                // milliseconds for Date and printed in UTC as year-month-day
                                // hour:minute:second, whatever the device time zone is.
                                Date date = new Date(inviteTime * 1000L);
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                                // The event has four properties: the inviter pin, the invitee pin,
                                // the invitee bbid and the formatted invite time. ImmutableMap.of
                                // rejects null keys and values, so a null pin or bbid throws here.
                                event.customProperties = com.google.common.collect.ImmutableMap.<String, Object>of("inviter_pin", inviterPin, "invitee_pin", inviteePin,
                                        "invitee_bbid", inviteeBbid, "invite_time", format.format(date));
                                eventTracker.initialize(event.build());
                            }
                            // Marking as spam also blocks the inviter
                            contacts.setStateFlag(pendingContactId, true);
                        } else if (index == DeclineInvitationDialog.InvitationOption.BLOCK) {
                            contacts.setStateFlag(pendingContactId, true);
                        } else if (index == DeclineInvitationDialog.InvitationOption.IGNORE) {
                            contacts.setStateFlag(pendingContactId, false);
                        }
                        // The sheet closes after any index, including indexes that match no
                        // option.
                        dialog.bottomSheet.dismiss();
                    }
                };
                // The sheet is built inline: the layout is inflated with the dialog's context, and
                // ButterKnife binds the dialog's annotated members to that view before the sheet
                // is shown.
                dialog.bottomSheet = new BottomSheetDialog(dialog.context);
                View view = LayoutInflater.from(dialog.context).inflate(R.layout.dialog_decline_invitation, null);
                ButterKnife.bind(dialog, view);
                dialog.bottomSheet.setContentView(view);
                dialog.bottomSheet.show();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Observation of the invite runs only between onResume and onPause.
        refresher.start();
    }

    @Override
    public void onPause() {
        refresher.stop();
        super.onPause();
    }
}
