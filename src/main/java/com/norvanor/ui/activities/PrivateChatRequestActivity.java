/*
 * Shows a pending private chat request, incoming or outgoing, and lets the user accept it, ignore
 * it or back out of it. onCreate reads the conversation URI and the direction from the launching
 * intent. onStart wires the buttons to match that direction and caches the name and avatar views.
 * requestUpdater runs between onResume and onPause: it reads the conversation from the shared data
 * model, fills in the other party's name and avatar, and closes the screen once the request is no
 * longer pending. Each user action is sent to the data model as a request against the same
 * conversationUri.
 */
package com.norvanor.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.async.Value;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.chat.PrivateChatManager;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.ui.AvatarView;
import com.norvanor.util.TriState;

public class PrivateChatRequestActivity extends BaliWatchedActivity {

    /**
     * Set from the intent in onCreate and again in onNewIntent. The click listeners and
     * requestUpdater read this field only when they run, so they pick up a URI replaced by a later
     * intent.
     */
    private String conversationUri;
    /**
     * Defaults to false when the extra is missing, which makes onStart use the outgoing layout.
     */
    private boolean isIncoming;

    private TextView displayNameView;
    private AvatarView avatarView;

    /**
     * evaluate writes into displayNameView and avatarView, which are assigned in onStart; the
     * lifecycle runs onStart before onResume starts this monitor.
     */
    private ObservableMonitor requestUpdater = new ObservableMonitor((byte) 0) {
        @Override
        public void evaluate() throws ObservableException {
            ChatConversation conversation = Alaskaki.getDataModel().getConversation(conversationUri);
            // Only a confirmed conversation is displayed. TriState.NO finishes the screen, and any
            // other value leaves the screen untouched.
            if (conversation.confirmation == TriState.YES) {
                // The first participant is treated as the other party. With no participants, the
                // name, avatar and title keep their current values.
                if (conversation.participants.size() > 0) {
                    UserProfile userProfile = Alaskaki.getDataModel().getUser(conversation.participants.get(0));
                    displayNameView.setText(ConversationText.rawName(userProfile));
                    Value<DrawableHolder> avatarValue = Alaskaki.getDataModel().getAvatarForUser(userProfile);
                    avatarView.setContent(avatarValue.get());
                    setTitle(getString(R.string.private_chat_request_incoming_subtitle) + " "
                             + ConversationText.rawName(userProfile));
                }
                // The screen stays open only while the session decoded from the conversation
                // payload is in STATE_REQUESTED; any other state closes it.
                if (new PrivateChatManager.ChatSession(conversation.payload).state != PrivateChatManager.ChatState.STATE_REQUESTED) {
                    finish();
                }
            } else if (conversation.confirmation == TriState.NO) {
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_chat_request);

        conversationUri = getIntent().getStringExtra("extra_conversation_uri");
        isIncoming = getIntent().getBooleanExtra("extra_is_incoming", false);

        // Initialize the title
        setTitle(getString(R.string.private_chat_request_incoming_subtitle));

    }

    @Override public void onStart() {
        super.onStart();

        // This runs on every start, so button visibility, listeners and subtitle are applied again
        // each time the activity becomes visible.
        TextView typeText = (TextView)findViewById(R.id.incomingCallTypeText);
        if (isIncoming) {
            View acceptButton = findViewById(R.id.acceptCallButton);
            acceptButton.setVisibility(View.VISIBLE);
            View ignoreButton = findViewById(R.id.ignoreCallButton);

            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    BbmdsModel dataModel = Alaskaki.getDataModel();
                    dataModel.sendRequest(new ApiClient.Requests.ConversationAccept(conversationUri));
                }
            });
            // Ignoring an incoming request sends the same Remove stop request as cancelling an
            // outgoing one.
            ignoreButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.stopConversation(ApiClient.Requests.StopConversation.Action.Remove, conversationUri));
                }
            });
            typeText.setText(R.string.private_chat_request_incoming_subtitle);
        } else { // outgoing request
            // An outgoing request shows only the ignore button, which here withdraws the request.
            findViewById(R.id.acceptCallButton).setVisibility(View.GONE);

            findViewById(R.id.ignoreCallButton).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.stopConversation(ApiClient.Requests.StopConversation.Action.Remove, conversationUri));
                }
            });
            typeText.setText(R.string.private_chat_request_outgoing_subtitle);
        }

        // Cached here so that requestUpdater can write the other party's name and avatar into
        // them.
        displayNameView = (TextView)findViewById(R.id.incomingCallDisplayName);
        avatarView = (AvatarView) findViewById(R.id.incomingCallerAvatar);
    }

    @Override public void onResume() {
        super.onResume();

        requestUpdater.start();
    }

    @Override public void onPause() {
        // Stopped before super.onPause, mirroring the start after super.onResume.
        requestUpdater.stop();

        super.onPause();
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        conversationUri = intent.getStringExtra("extra_conversation_uri");
        isIncoming = intent.getBooleanExtra("extra_is_incoming", false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving with the back button also removes the conversation, the same as pressing ignore.
        Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.stopConversation(ApiClient.Requests.StopConversation.Action.Remove, conversationUri));
    }
}
