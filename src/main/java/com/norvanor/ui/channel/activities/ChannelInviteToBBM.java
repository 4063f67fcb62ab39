/*
 * Fills the name and avatar from the intent extras. On a button tap it watches the data model
 * until the commenter's profile share state is settled. It then either sends one invite or shows
 * an error, toasts the outcome and finishes the activity.
 */
package com.norvanor.ui.channel.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.chat.UserProfile;
import com.norvanor.invite.InviteHelper;
import com.norvanor.ui.activities.ViewChannelPostActivity;
import com.norvanor.util.TriState;

import java.util.Collections;

/**
 * A channel commenter who is not a contact: the picture and name the comment carries, and a
 * button that invites the commenter to BBM. Opened from a comment's avatar with the extras
 * "userUri", "userName" and "imageUri".
 */
public class ChannelInviteToBBM extends BaliChildActivity {
    String userUri;
    String userName;

    public ChannelInviteToBBM() {
        super(ViewChannelPostActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_invite_to_bbm);
        this.userUri = getIntent().getStringExtra("userUri");
        this.userName = getIntent().getStringExtra("userName");
        String imageUri = getIntent().getStringExtra("imageUri");
        ((TextView) findViewById(R.id.channel_invite_to_bbm_name)).setText(this.userName);
        ImageView avatar = (ImageView) findViewById(R.id.channel_invite_to_bbm_avatar);
        // A missing or empty imageUri shows the default avatar directly; otherwise Glide loads the
        // image with the default avatar as placeholder until it arrives.
        if (TextUtils.isEmpty(imageUri)) {
            avatar.setImageResource(R.drawable.default_avatar);
        } else {
            Glide.with(this).load(imageUri).placeholder(R.drawable.default_avatar).into(avatar);
        }
        findViewById(R.id.channel_invite_to_bbm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Disabling the button first keeps repeated taps from starting more watches and
                // sending more invites.
                v.setEnabled(false);
                invite();
            }
        });
    }

    /**
     * Waits for the commenter's profile, then invites the first PIN it lists and closes.
     */
    void invite() {
        ConditionalMonitor.startWatching(new Condition() {
            @Override
            public boolean test() throws ObservableException {
                UserProfile user = Alaskaki.getDataModel().getUser(ChannelInviteToBBM.this.userUri);
                // MAYBE means the profile is not yet known; returning false leaves the condition
                // unmet, so the monitor keeps watching.
                if (user.shareState == TriState.MAYBE) {
                    return false;
                }
                // A profile with no PIN cannot be invited, so only an error toast is shown; both
                // branches finish the activity.
                if (user.pins.isEmpty()) {
                    showToast(getString(R.string.channel_invite_error));
                } else {
                    // Only the first PIN is invited, with the default invite message and the
                    // commenter's name.
                    InviteHelper.sendInvites(getString(R.string.invite_message_default), Collections.singletonList(user.pins.get(0)), ChannelInviteToBBM.this.userName);
                    showToast(getString(R.string.invitation_sent));
                }
                finish();
                // Returning true marks the condition met, which ends the watch.
                return true;
            }
        });
    }
}
