/*
 * Shows a loaded message body at once, without animation, selection tracking or an onStart call.
 * It sets the text, hides the read status and caps the body's max width at its current width.
 */
package com.norvanor.ui.messages.attachments;

import android.view.View;
import com.norvanor.messages.viewholders.AssetLargeMessageHolder;
import com.norvanor.ui.messages.LargeMessageLoader;

public final class InstantBodyLoadCallback implements LargeMessageLoader.LoadCallback {
    final BodyLoader loader;

    public InstantBodyLoadCallback(BodyLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onLoaded(String body, String extra) {
        AssetLargeMessageHolder holder = this.loader.viewHolder;
        holder.messageView.setMessageBody(body);
        holder.messageView.getReadMessageStatus().setVisibility(View.GONE);
        holder.messageView.getMessageBody().setMaxWidth(holder.messageView.getMessageBody().getWidth());
    }
}
