package com.norvanor;

import com.norvanor.async.ComputedValue;
import com.norvanor.async.ObservableException;
import com.norvanor.models.ToggleState;
import com.norvanor.ui.activities.ChatBubbleStyleProvider;

/**
 * The application-wide model that Alaskaki creates once its data models exist; callers read it
 * through Alaskaki.getAppModel(), which is null before then.
 */
public final class BadgeCounts {
    private final ComputedValue<ToggleState> inviteNotificationState = new ComputedValue<ToggleState>() {
        @Override
        protected final ToggleState compute() throws ObservableException {
            return new ToggleState(Alaskaki.getDataModel().hasNewInvite(), 0);
        }
    };
    private final ComputedValue<ToggleState> channelNotificationState = new ComputedValue<ToggleState>() {
        @Override
        protected final ToggleState compute() throws ObservableException {
            return new ToggleState(Alaskaki.getDataModel().hasNewChannelNotification(), 0);
        }
    };
    private final ComputedValue<ToggleState> feedNotificationState = new ComputedValue<ToggleState>() {
        @Override
        protected final ToggleState compute() throws ObservableException {
            return new ToggleState(Alaskaki.getDataModel().getGlobal("hasNewFeedNotification").data.optBoolean("value", false), 0);
        }
    };

    // One provider for the whole app, so a sender keeps the same bubble style on every screen.
    private final ChatBubbleStyleProvider bubbleStyleProvider = new ChatBubbleStyleProvider();

    public final ChatBubbleStyleProvider getBubbleStyleProvider() {
        return bubbleStyleProvider;
    }

    /** Whether there are invites not yet seen, for the drawer's invites badge. */
    public final ComputedValue<ToggleState> getInviteNotificationState() {
        return inviteNotificationState;
    }

    /** Whether there are channel notifications not yet seen, for the drawer's channels badge. */
    public final ComputedValue<ToggleState> getChannelNotificationState() {
        return channelNotificationState;
    }

    /** Whether there are feed notifications not yet seen, for the updates tab's splat. */
    public final ComputedValue<ToggleState> getFeedNotificationState() {
        return feedNotificationState;
    }
}
