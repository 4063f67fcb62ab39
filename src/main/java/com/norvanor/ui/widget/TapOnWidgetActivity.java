package com.norvanor.ui.widget;

import android.app.Activity;
import android.content.Intent;

import com.norvanor.ui.activities.ConversationActivity;
import com.norvanor.ui.activities.GroupConversationActivity;

/**
 * Opens the conversation tapped in the app widget, then finishes.
 */
public class TapOnWidgetActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();

        // Get the extras from the intent, it should contains the conversation URI to open
        if (getIntent() != null && getIntent().getExtras() != null) {
            // A one-to-one conversation takes precedence when both kinds of URI are present.
            final String chatUri = getIntent().getExtras().getString("conversation_uri");
            if (chatUri != null && !chatUri.isEmpty()) {
                // This is a one to one conversation
                final Intent conversationIntent =
                        new Intent(this, ConversationActivity.class);
                // CLEAR_TOP reuses a conversation activity already in the task and closes those
                // above it.
                conversationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                conversationIntent.putExtra("conversation_uri", chatUri);


                startActivity(conversationIntent);
            } else {
                // This might be a group conversation
                final String groupChatUri = getIntent().getExtras().getString("groupConversationUri");
                final String group = getIntent().getExtras().getString("groupUri");
                if (groupChatUri != null && !groupChatUri.isEmpty()) {
                    final Intent groupConversationIntent =
                            new Intent(this, GroupConversationActivity.class);
                    groupConversationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    groupConversationIntent.putExtra("groupConversationUri",
                            groupChatUri);
                    // The group URI is passed on as is and may be null.
                    groupConversationIntent.putExtra("groupUri", group);

                    startActivity(groupConversationIntent);
                }
            }
        }

        // This always finishes, even when nothing was started, so the activity never stays on
        // screen.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
