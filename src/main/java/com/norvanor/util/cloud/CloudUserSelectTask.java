package com.norvanor.util.cloud;

import android.app.Activity;
import android.text.TextUtils;

import com.norvanor.async.Condition;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.util.ChatLauncher;
import com.norvanor.util.TriState;

/**
 * Opens the chat with a user picked from the cloud directory. A user already known by its regId is
 * chatted with through its profile; anyone else is reached by directory email, or by PIN when the
 * entry has no email. Waits while the regId lookup is still loading.
 */
public final class CloudUserSelectTask implements Condition {
    private final CloudUser user;
    private final Activity activity;

    public CloudUserSelectTask(CloudUser user, Activity activity) {
        this.user = user;
        this.activity = activity;
    }

    @Override
    public final boolean test() throws ObservableException {
        if (this.user.regId != 0L) {
            UserProfile profile = ConversationText.loadContactById(this.user.regId).get();
            if (profile.getExists() == TriState.MAYBE) {
                return false;
            }
            if (profile.getExists() == TriState.YES && !TextUtils.isEmpty(profile.uri)) {
                ChatLauncher.openChat(this.activity, profile.uri);
                return true;
            }
        }
        if (!TextUtils.isEmpty(this.user.email)) {
            ChatLauncher.startChatWithEmail(this.activity, this.user.email, this.user.userId, null, null, null, true,
                    this.user.getDisplayName(), 0);
        } else {
            ChatLauncher.openChatByPin(this.activity, this.user.pin, this.user.regId);
        }
        return true;
    }
}
