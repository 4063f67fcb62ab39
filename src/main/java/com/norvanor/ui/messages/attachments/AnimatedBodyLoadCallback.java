/*
 * Takes a loaded message body and, if the message's id is not already selected in the holder's
 * adapter, shows it with a growing animation. AssetBodyCondition creates this callback and hands
 * it to BodyLoader.tryLoadBody, so onLoaded runs only after the load task delivers the body. After
 * the animation starts, the id is added to the adapter's selectedIds, which keeps the holder's
 * adapter and this callback tied to the same set of ids.
 */
package com.norvanor.ui.messages.attachments;

import android.animation.ValueAnimator;
import android.view.View;

import com.norvanor.chat.Message;
import com.norvanor.messages.viewholders.AssetLargeMessageHolder;
import com.norvanor.messages.viewholders.AssetExpandUpdateListener;
import com.norvanor.messages.viewholders.AssetExpandEndListener;
import com.norvanor.ui.adapters.MessageListAdapter;
import com.norvanor.ui.messages.LargeMessageLoader;

final class AnimatedBodyLoadCallback implements LargeMessageLoader.LoadCallback {
    final BodyLoader loader;
    final Message message;

    AnimatedBodyLoadCallback(BodyLoader loader, Message message) {
        this.loader = loader;
        this.message = message;
    }

    @Override
    public final void onLoaded(String body, String extra) {
        // onStart fires before the selection check, so it is signalled even when an already
        // selected message leaves the body untouched.
        loader.callback.onStart();
        AssetLargeMessageHolder holder = loader.viewHolder;
        long id = message.id;
        if (!holder.contentPolicy.isSelected(id)) {
            holder.messageView.setMessageBody(body);
            // The read status is hidden once the body shows.
            holder.messageView.getReadMessageStatus().setVisibility(View.GONE);
            // The start height is read before measure() runs, because measuring with an exact
            // width and an unspecified height yields the height the new text needs at that width.
            // For example, a 40 px body that now needs 200 px animates from 40 to 200.
            int startHeight = holder.messageView.getMessageBody().getHeight();
            View messageBody = holder.messageView.getMessageBody();
            messageBody.measure(View.MeasureSpec.makeMeasureSpec(messageBody.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int endHeight = messageBody.getMeasuredHeight();
            messageBody.setVisibility(View.VISIBLE);
            // grow the body from its current height to the measured height
            holder.animator = ValueAnimator.ofInt(startHeight, endHeight);
            holder.animator.addUpdateListener(new AssetExpandUpdateListener(holder, messageBody));
            // The expansion runs for 3000 ms.
            holder.animator.setDuration(3000L);
            holder.animator.addListener(new AssetExpandEndListener(holder, messageBody));
            holder.animator.start();
            // Capping the max width at the current width keeps the text at the width used for the
            // measurement, so the measured end height still fits.
            holder.messageView.getMessageBody().setMaxWidth(holder.messageView.getMessageBody().getWidth());
            MessageListAdapter adapter = holder.contentPolicy;
            // The contains check keeps one entry per id.
            if (!adapter.selectedIds.contains(id)) {
                adapter.selectedIds.add(Long.valueOf(id));
            }
        }
    }
}
