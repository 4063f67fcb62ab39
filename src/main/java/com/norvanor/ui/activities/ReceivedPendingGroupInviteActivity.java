/*
 * Shows a pending group invitation the user has received and lets them accept or ignore it from
 * the toolbar menu. onCreate reads the invitation id from the launching intent and binds the
 * views. While the screen is resumed, one observable monitor refills those views from the
 * invitation record and another caches the group-size limit. Accept compares the current group
 * count with that limit, then starts a conditional monitor that sends an Accept response directly
 * or after a passphrase or security-question dialog. Ignore runs a similar condition with a
 * decline dialog, and the shared acceptable flag hides the accept item once no passphrase attempts
 * remain.
 */
package com.norvanor.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norvanor.Alaskaki;
import com.norvanor.BadgeCounts;
import com.norvanor.R;
import com.norvanor.async.ComputedValue;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.chat.ContactEntry;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.group.Conversation;
import com.norvanor.group.GroupService.Requests.GroupClearSplatInvitation;
import com.norvanor.group.GroupService.Requests.GroupInvitationResponse.InvitationResponseType;
import com.norvanor.group.GroupStore.DefaultGroupListener;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.dialogs.CheckboxDialog;
import com.norvanor.ui.dialogs.InputDialog;
import com.norvanor.util.Passphrases;
import com.norvanor.util.TimeFormatter;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;

import java.util.List;
import java.util.Locale;

/**
 * Activity which displays the details of a GroupInvitation you have received, whose invitationStatus
 * is PENDING
 */

public class ReceivedPendingGroupInviteActivity extends BaliChildActivity {
    /**
     * Key for every invitation lookup and response sent from this screen; read from the invite_id
     * intent extra in onCreate.
     */
    String inviteId;
    SafeValidator messageRepository;
    private AvatarView avatarView;
    TextView nameView;
    private TextView pinView;
    private TextView messageView;
    private TextView statusView;
    private TextView dateView;
    private Context context;

    /**
     * Last limit read by maxMembersMonitor; the accept handler compares memberCountMonitor against
     * it before starting acceptMonitor.
     */
    private int maxMembers;

    private final BadgeCounts app = Alaskaki.getAppModel();

    /**
     * Whether the accept action is still offered; cleared once no passphrase attempts remain.
     */
    private boolean acceptable = true;
    /**
     * Stays null until onCreate gets past the invite id check; onCreateOptionsMenu uses it to
     * style the menu.
     */
    private ToolbarStyler actionBarHelper = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);

        setContentView(R.layout.activity_received_pending_invite);

        getActivityComponent().inject(this);

        final Intent intent = getIntent();
        // Kept for TimeFormatter, which inviteMonitor calls from inside its anonymous class.
        context = this;
        inviteId = intent.getStringExtra("invite_id");

        // The toolbar and view binding below runs only when this call returns false. The condition
        // passed is that invite_id is present and non-empty.
        if (!UiUtils.finishIfFalse(this, inviteId != null && !inviteId.isEmpty(), "No invite ID specified in Intent")) {
            final Toolbar toolbar = (Toolbar)findViewById(R.id.main_toolbar);
            actionBarHelper = new ToolbarStyler(this, toolbar);
            actionBarHelper.applyToolbarTheme();
            // Starts with an empty title; inviteMonitor sets the real title once the invitation is
            // known to exist.
            setupToolbarWithTitle(toolbar, "");
            avatarView = (AvatarView)findViewById(R.id.received_pending_avatar);
            nameView = (TextView)findViewById(R.id.received_pending_name);
            pinView = (TextView)findViewById(R.id.received_pending_pin);
            messageView = (TextView)findViewById(R.id.received_pending_message);
            statusView = (TextView)findViewById(R.id.status_message);
            dateView = (TextView)findViewById(R.id.received_pending_date);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume restarts the display monitor, sends a request clearing this invitation's
        // splat, starts the limit monitor and clears all notifications.
        inviteMonitor.start();
        Alaskaki.getUiModels().sendRequest(new GroupClearSplatInvitation().setInvitationId(inviteId));
        maxMembersMonitor.start();
        Alaskaki.getNotificationManager().clearAll();
    }

    @Override
    public void onPause() {
        // Both monitors are stopped here and started again in onResume, so they only update views
        // while the screen is in the foreground.
        inviteMonitor.stop();
        maxMembersMonitor.stop();
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.received_pending_invite, menu);
        actionBarHelper.applyInviteMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        switch (id) {
            case R.id.ignore_pending_invite:
                // test returns true to finish the watch in two cases: exists is YES and the ignore
                // has been handled, or exists is NO. For any other TriState value it returns false
                // and nothing is sent.
                ConditionalMonitor.startWatching(new Condition() {
                    @Override
                    public boolean test() throws ObservableException {
                        final Conversation invite = Alaskaki.getUiModels().getGroupInvitation(inviteId);
                        if (invite.exists == TriState.YES) {
                            // A passphrase invite with zero attempts left is declined without a
                            // response and without showing a dialog.
                            if (Passphrases.isSpecialUser(invite) && invite.attemptsLeft == 0) {
                                // Exhausted attempts. Ignore silently
                                Alaskaki.getUiModels().sendRequest(DefaultGroupListener.groupInvitationResponse(
                                        inviteId,
                                        InvitationResponseType.DeclineDontSendResponse
                                ));
                                finish();
                            } else {
                                // Uses the group name that inviteMonitor already put into
                                // nameView, so the dialog text matches the screen.
                                final String displayedGroupName = nameView.getText().toString();

                                final CheckboxDialog dialog = CheckboxDialog.create();
                                dialog.setFirstInfo(String.format(getString(R.string.received_pending_group_invite_ignore), displayedGroupName));
                                dialog.setFirstTextRes(R.string.send_decline_response);
                                dialog.setSecondInfo(String.format(getString(R.string.contact_will_see_declined_invitation), displayedGroupName));
                                dialog.setNegativeText(R.string.cancel_narrowbutton);
                                dialog.setPositiveText(R.string.ok);
                                dialog.positiveListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialogInterface, final int which) {
                                        Logger.info("handleInviteIgnore Dialog PositiveButton Clicked", ReceivedPendingGroupInviteActivity.class);
                                        // A checked box sends DeclineSendResponse, so the inviter
                                        // learns of the decline; an unchecked box sends
                                        // DeclineDontSendResponse.
                                        final InvitationResponseType responseType = dialog.isFirstCheckboxChecked() ?
                                                InvitationResponseType.DeclineSendResponse : InvitationResponseType.DeclineDontSendResponse;
                                        Alaskaki.getUiModels().sendRequest(DefaultGroupListener.groupInvitationResponse(inviteId, responseType));
                                        dialog.dismiss();
                                        finish();
                                    }
                                };
                                dialog.show(ReceivedPendingGroupInviteActivity.this);
                            }
                            return true;
                        } else {
                            return invite.exists == TriState.NO;
                        }
                    }
                });
                break;
            case R.id.accept_pending_invite:
                // Compares the size of the queryGroups list with the cached limit. With a limit of
                // 30 and 30 groups, the user only sees the toast and acceptMonitor is not started.
                if(memberCountMonitor.get() >= maxMembers) {
                    final String errorMessage =
                            String.format(getString(R.string.group_max_limit), maxMembers);
                    // Toast anchored to the top of the screen with a vertical offset of 100.
                    UiUtils.showToastAtPosition(this, errorMessage, Gravity.TOP, 0, 100,
                            Toast.LENGTH_LONG);
                } else {
                    acceptMonitor.start();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // acceptable only ever changes from true to false, in inviteMonitor, which then calls
        // invalidateOptionsMenu so this hides the accept item.
        if (!acceptable) {
            menu.findItem(R.id.accept_pending_invite).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Same completion rule as the ignore condition: true once the invitation exists and has been
     * handled, or is known not to exist. An invitation with an empty securityQuestion is accepted
     * at once. Otherwise a passphrase dialog is shown when Passphrases.isSpecialUser holds, and a
     * security-question dialog when it does not.
     */
    private final ConditionalMonitor acceptMonitor = new ConditionalMonitor() {
        @Override
        public boolean isSatisfied() {
            final Conversation invite = Alaskaki.getUiModels().getGroupInvitation(inviteId);
            if (invite.exists == TriState.YES) {
                if (TextUtils.isEmpty(invite.securityQuestion)) {
                    // This group doesn't require a passphrase. Just respond.
                    Alaskaki.getUiModels().sendRequest(DefaultGroupListener.groupInvitationResponse(
                            inviteId, InvitationResponseType.Accept));
                    finish();
                } else {
                    final InputDialog dialog = InputDialog.create();
                    if (Passphrases.isSpecialUser(invite)) {
                        dialog.setTitle(R.string.submit_passphrase_title);

                        // This group requires a passphrase
                        final long maxAttempts = invite.maxAttempts;
                        // Counts the attempts already used. With maxAttempts 3 and attemptsLeft 1,
                        // numAttempted is 2 and the prompt shows attempt 3 of 3. When numAttempted
                        // is 0, the plain enter-passphrase prompt is shown instead.
                        final long numAttempted = maxAttempts - invite.attemptsLeft;
                        final String messageText = (numAttempted == 0) ?
                                getResources().getString(R.string.group_invite_enter_passphrase) :
                                getResources().getString(R.string.group_invite_enter_passphrase_multi_attempts,
                                        numAttempted + 1, maxAttempts);

                        dialog.setFirstInfo(messageText);
                        dialog.setHintRes(R.string.enter_passphrase_hint);
                        // Input in both dialog variants is capped at 32 characters.
                        dialog.maxLength = 32;
                        dialog.setNegativeText(R.string.cancel);
                        dialog.setPositiveText(R.string.submit_passphrase);

                        dialog.positiveListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int i) {
                                Logger.info("mAcceptGroupInviteMonitor Dialog RightButton Clicked", ReceivedPendingGroupInviteActivity.class);
                                // The passphrase is uppercased with Locale.US, so the text sent
                                // does not depend on the device's locale case rules. The activity
                                // finishes right after sending, without waiting for verification.
                                Alaskaki.getUiModels().sendRequest(DefaultGroupListener.groupInvitationResponse(
                                        inviteId, InvitationResponseType.Accept)
                                        .setSecurityResponse(dialog.getInputText().toUpperCase(Locale.US)));
                                dialogInterface.dismiss();
                                finish();
                            }
                        };
                    } else {
                        dialog.setTitle(R.string.dialog_invite_security_question_title);
                        dialog.setFirstInfo(invite.securityQuestion);
                        dialog.setHintRes(R.string.dialog_invite_security_question_hint);
                        dialog.maxLength = 32;
                        dialog.setNegativeText(R.string.cancel);
                        dialog.setPositiveText(R.string.submit_passphrase);

                        dialog.positiveListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int i) {
                                Logger.info("mAcceptGroupInviteMonitor Dialog RightButton Clicked", ReceivedPendingGroupInviteActivity.class);
                                // The security-question answer is sent exactly as typed, with no
                                // case change.
                                Alaskaki.getUiModels().sendRequest(DefaultGroupListener.groupInvitationResponse(
                                        inviteId, InvitationResponseType.Accept)
                                        .setSecurityResponse(dialog.getInputText()));
                                dialogInterface.dismiss();
                                finish();
                            }
                        };
                    }
                    dialog.show(ReceivedPendingGroupInviteActivity.this);
                }
                return true;
            } else {
                return invite.exists == TriState.NO;
            }
        }
    };

    /**
     * Rebuilds the screen from the invitation record each time it is evaluated. It issues
     * queryGroupInvitations before reading the record by id, and it changes the views only when
     * exists is YES.
     */
    private final ObservableMonitor inviteMonitor = new ObservableMonitor() {
        @Override
        public void evaluate() {
            Alaskaki.getAppModel();
            Alaskaki.getUiModels().queryGroupInvitations();
            final Conversation invite = Alaskaki.getUiModels().getGroupInvitation(inviteId);

            if (invite.exists == TriState.YES) {
                final ActionBar actionBar = getDelegate().getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setTitle(getResources().getString(R.string.received_pending_invite_title));
                }

                nameView.setText(invite.groupName);
                // The PIN line shows the first alias value of the inviter's user record.
                pinView.setText(String.format(getResources().getString(R.string.received_pending_invite_pin), ConversationText.firstAliasValue(Alaskaki.getDataModel().getUser(invite.inviterUri))));
                // The protected-group wording is used only when the invite is a passphrase invite
                // and also carries a non-empty security question.
                messageView.setText(
                        String.format(
                                getResources().getString(
                                        (Passphrases.isSpecialUser(invite) && !TextUtils.isEmpty(invite.securityQuestion)) ?
                                                R.string.pending_invite_protected_group_invites_you_to :
                                                R.string.pending_invite_group_invites_you_to
                                ),
                                invite.groupName, ConversationText.rawName(Alaskaki.getDataModel().getUser(invite.inviterUri))));


                // Status precedence: a too-many-members failure wins first. Next come the
                // passphrase statuses for special-user invites, then the no-invitation and
                // incorrect-answer statuses for the rest. This method makes statusView visible but
                // never hides it again.
                if (invite.joinStatus == Conversation.JoinStatus.FailedToJoinTooManyMembers) {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(getResources().getString(R.string.pending_invite_group_too_many_members));
                } else if (Passphrases.isSpecialUser(invite)) {
                    if (invite.joinStatus == Conversation.JoinStatus.FailedToJoinBadPassword) {
                        statusView.setVisibility(View.VISIBLE);
                        final String status;
                        final long maxAttempts = invite.maxAttempts;
                        // With maxAttempts 3: attemptsLeft 0 gives the max-attempts text, and 1 or
                        // 2 give the multi-attempts text. A value of 3 leaves the status text null
                        // even though the view is shown.
                        if (invite.attemptsLeft == 0) {
                            status = getResources().getString(R.string.group_invite_status_enter_passphrase_max_attempts_reached);
                        } else if (invite.attemptsLeft < maxAttempts) {
                            status = getResources().getString(R.string.group_invite_status_enter_passphrase_multi_attempts);
                        } else {
                            status = null;
                        }
                        statusView.setText(status);
                    } else if (invite.joinStatus == Conversation.JoinStatus.InvitationAcceptedWaitingForPasswordVerification) {
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setText(getResources().getString(R.string.verify_passphrase));
                    }

                    // Checking acceptable as well means the menu is invalidated only once, on the
                    // first evaluation that sees zero attempts left.
                    if (invite.attemptsLeft == 0 && acceptable) {
                        // Max attempts reached, remove accept from the menu
                        acceptable = false;
                        invalidateOptionsMenu();
                    }
                } else {
                    if (invite.joinStatus == Conversation.JoinStatus.FailedToJoinNoInvitation) {
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setText(String.format(getResources().getString(R.string.pending_invite_group_no_invitation), invite.groupName));
                    } else if (invite.joinStatus == Conversation.JoinStatus.FailedToJoinBadPassword) {
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setText(getResources().getString(R.string.pending_invite_group_incorrect_answer));
                    }
                }

                // The invitation's sortKey is shown as its received time.
                dateView.setText(TimeFormatter.formatTimestamp(context, invite.sortKey));
                // Finds a contact through the inviter's first alias. The default avatar is used
                // when either that contact or its user profile does not exist.
                final ContactEntry contact = Alaskaki.getDataModel().getPinToUser(ConversationText.firstAliasValue(Alaskaki.getDataModel().getUser(invite.inviterUri)));

                if (contact.exists != TriState.YES) {
                    avatarView.setContent(R.drawable.default_avatar);
                } else {
                    final UserProfile userprofile = Alaskaki.getDataModel().getUser(contact.userUri);
                    if (userprofile.getExists() != TriState.YES) {
                        avatarView.setContent(R.drawable.default_avatar);
                    } else {
                        avatarView.setContent(userprofile);
                    }
                }
            }
        }
    };
    private final ObservableMonitor maxMembersMonitor = new ObservableMonitor() {
        @Override
        public void evaluate() throws ObservableException {
            // The limit observable's value is cast to Integer. An ObservableException from get()
            // propagates out of evaluate.
            maxMembers = (Integer) Alaskaki.getUiModels().getMaxMembersLimit().get();
        }
    };

    @SuppressWarnings("FieldCanBeLocal")
    private ComputedValue<Integer> memberCountMonitor = new ComputedValue<Integer>() {
        @Override
        protected Integer compute() throws ObservableException {
            // The value is the number of entries in the queryGroups list. It is computed on demand
            // when accept is tapped and compared against maxMembers.
            return ((List<?>) Alaskaki.getUiModels().queryGroups().get()).size();
        }
    };
}
