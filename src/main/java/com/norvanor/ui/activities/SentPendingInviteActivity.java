package com.norvanor.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.chat.Invite;
import com.norvanor.d.text.ConversationText;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.util.UiUtils;

/**
 * Shows one invite the user sent: a contact invite named by the "pending_contact_id" extra, or a
 * group invite named by "inviteId" with its "invitee".
 */
public class SentPendingInviteActivity extends BaliChildActivity {
    // Filled in by getActivityComponent().inject(this).
    SafeValidator messages;
    String pendingContactId;
    String invitee;
    private TextView inviteeView;

    /**
     * Re-runs while resumed whenever the invite or its user changes.
     */
    private final ObservableMonitor refresher = new ObservableMonitor((byte) 0) {
        @Override
        public void evaluate() throws ObservableException {
            final Invite invite = Alaskaki.getDataModel().getPendingContact(pendingContactId);
            inviteeView.setText(ConversationText.rawName(Alaskaki.getDataModel().getUser(invite.userUri)));
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);
        final Intent intent = getIntent();
        pendingContactId = intent.getStringExtra("pending_contact_id");
        invitee = intent.getStringExtra("invitee");
        // A group invite carries its invitee; a contact invite needs its id.
        if (UiUtils.finishIfFalse(this, !TextUtils.isEmpty(pendingContactId) || intent.getBooleanExtra("isGroup", false), "No pending invite specified in Intent")) {
            return;
        }
        setContentView(R.layout.activity_sent_pending_invite);
        setupToolbarWithTitle((Toolbar) findViewById(R.id.main_toolbar), getString(R.string.sent_pending_invite_title));
        inviteeView = (TextView) findViewById(R.id.sent_pending_invitee);
        if (!TextUtils.isEmpty(invitee)) {
            inviteeView.setText(invitee);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(pendingContactId)) {
            refresher.start();
        }
    }

    @Override
    public void onPause() {
        refresher.stop();
        super.onPause();
    }
}
