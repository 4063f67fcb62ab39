/*
 * A ChatBubble that shows no bubble background: it clears the background right after inflation and
 * ignores later setBubbleBackground calls.
 */
package com.norvanor.messages.view;

import android.content.Context;

public final class PlainChatBubble extends ChatBubble {
    public PlainChatBubble(Context context, boolean isIncomingMessage) {
        super(context, isIncomingMessage);
    }

    @Override
    public final void inflateLayout(Context context, boolean isIncomingMessage) {
        super.inflateLayout(context, isIncomingMessage);
        // Runs after super has bound the views, so contentContainerParent is set; resource id 0
        // removes the background.
        this.contentContainerParent.setBackgroundResource(0);
    }

    @Override
    public final void setBubbleBackground(boolean isIncomingMessage, boolean showTail) {
    }
}
