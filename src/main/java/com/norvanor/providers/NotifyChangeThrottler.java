/*
 * Turns change callbacks from an ObservableConversationList into content change notifications,
 * posting at most one pending notification to a Handler at a time. On each change it compares the
 * new list with the last one it saw. If the size differs it asks for a full notification. If
 * exactly one item differs it asks for a notification about that item. A later change whose URI
 * differs from the pending one widens the pending notification to a full one. run, called on the
 * handler, sends the notification through the ContentResolver and resets the state for the next
 * batch.
 */
package com.norvanor.providers;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Handler;

import com.norvanor.Alaskaki;
import com.norvanor.async.Observer;
import com.norvanor.log.Logger;
import com.norvanor.util.ObjectUtil;

import java.util.List;

/** Coalesces conversation list changes into one content change notification that is posted
 *  to a handler.
 */
public final class NotifyChangeThrottler implements Observer, Runnable {
    private ObservableConversationList mSource;

    /**
     * Counts changes since the last notification; run logs it and then resets it to zero.
     */
    private int mChangesThrottled;
    private ChangeUriBuilder.ChangeType mChangeType = ChangeUriBuilder.ChangeType.Unknown;
    /**
     * Time of the first change since the last notification, or 0 when none is pending; run logs
     * the delay from it.
     */
    private long mCreateTime;
    private boolean mNotifyPending;
    private Handler mHandler;
    /**
     * URI the pending notification will be sent for; null while nothing has been computed since
     * the last run.
     */
    private Uri mUrlToNotifyFor;
    private ChangeUriBuilder mUriBuilder;
    /**
     * Last list seen, compared item by item with the next one to find what changed.
     */
    private List<ConversationListItem> mLastList;

    /**
     * The constructor subscribes to the source and takes its current list as the baseline, so the
     * first change is compared with the contents at construction time.
     */
    protected NotifyChangeThrottler(final ObservableConversationList source, final Handler handler,
                                    final ChangeUriBuilder uriBuilder) {
        mUriBuilder = uriBuilder;
        mHandler = handler;
        mSource = source;
        mSource.addObserver(this);
        mLastList = mSource.untrackedGet();
    }

    @Override
    public void onChanged() {
        Logger.debug("NotifyChangeThrottler.changed: start");
        // Only the first change of a batch records a time, because run resets it to 0.
        if (mCreateTime == 0L) {
            mCreateTime = System.currentTimeMillis();
        }
        ++mChangesThrottled;
        // A pending full notification already covers any change, so later changes are only
        // counted. mLastList is not refreshed on this path, so the next comparison uses the list
        // from before these changes.
        if (mChangeType == ChangeUriBuilder.ChangeType.Full && mNotifyPending) {
            Logger.debug("NotifyChangeThrottler.changed: already waiting to send full notify");
            return;
        }

        // A null list is counted but not compared or posted, and mLastList keeps its old value.
        final List<ConversationListItem> newListP = mSource.untrackedGet();
        if (newListP == null) {
            Logger.debug("NotifyChangeThrottler.changed: NULL newList");
            return;
        }
        final List<ConversationListItem> oldListP = mLastList;
        mLastList = newListP;

        // With no previous list the old size is -1, which never equals a real size, so the first
        // comparison always asks for a full notification.
        final int oldSize = oldListP == null ? -1 : oldListP.size();
        final int newSize = newListP.size();
        ConversationListItem changedItem = null;
        // Example: going from 5 items to 6 gives Full with no changed item; two lists of 5 that
        // differ only at index 2 give One with the new item at index 2.
        if (oldSize != newSize) {
            mChangeType = ChangeUriBuilder.ChangeType.Full;
            Logger.debug("NotifyChangeThrottler.changed: need full notify oldSize=" + oldSize
                    + " newSize=" + newSize);
        } else {
            // Scans until a second differing index is found. If no item differs at all,
            // mChangeType keeps its previous value and changedItem stays null.
            for (int i = 0; i < newSize; ++i) {
                final ConversationListItem oldC = oldListP.get(i);
                final ConversationListItem newC = newListP.get(i);
                if (!ObjectUtil.areEqual(oldC, newC)) {
                    if (changedItem != null) {
                        // More than one item changed, we need a full notification
                        mChangeType = ChangeUriBuilder.ChangeType.Full;
                        Logger.debug("NotifyChangeThrottler.changed: i=" + i +
                                " second change old=" + oldC + " newC=" + newC);
                        break;
                    } else {
                        changedItem = newC;
                        mChangeType = ChangeUriBuilder.ChangeType.One;
                        Logger.debug("NotifyChangeThrottler.changed: i=" + i
                                + " first change old=" + oldC + " newC=" + newC);
                    }
                }
            }
        }

        // When a URI is already pending and the new one differs, for example One notices for two
        // different items in a batch, the pending notice is widened to a full one built without an
        // item.
        final Uri newUrl = mUriBuilder.buildUri(mChangeType, changedItem);
        if (mUrlToNotifyFor == null) {
            mUrlToNotifyFor = newUrl;
        } else {
            if (!newUrl.equals(mUrlToNotifyFor)) {
                mChangeType = ChangeUriBuilder.ChangeType.Full;
                mUrlToNotifyFor = mUriBuilder.buildUri(mChangeType, null);
            }
        }
        // Only one post is outstanding at a time; later changes only update the pending type and
        // URI that run will read.
        if (!mNotifyPending) {
            int delay = 0;
            Logger.debug("NotifyChangeThrottler.changed: will post to run later"
                    + " mChangeType=" + mChangeType
                    + " uri=" + mUrlToNotifyFor
                    + " delay=" + delay
            );
            mHandler.post(this);
            mNotifyPending = true;
        }
        Logger.debug("NotifyChangeThrottler.changed: done mNotifyChangeThrottler=" + this);
    }

    @Override
    public void run() {
        // The state is copied before the reset, so the log shows the values of the batch that is
        // being sent.
        final long sentTime = System.currentTimeMillis();
        final long mChanges = mChangesThrottled;
        final ChangeUriBuilder.ChangeType changeType = mChangeType;
        Logger.debug("NotifyChangeThrottler.run: about to notify."
                + "  mChangesThrottled=" + mChanges
                + " mChangeType=" + changeType
                + " mUrlToNotifyFor=" + mUrlToNotifyFor
                + " mCreateTime=" + mCreateTime
                + " sentTime=" + sentTime
                + " delayed=" + (sentTime - mCreateTime)
        );
        // Reset the throttling state before notifying
        mChangesThrottled = 0;
        mChangeType = ChangeUriBuilder.ChangeType.Unknown;
        mCreateTime = 0L;
        mNotifyPending = false;
        // The ContentResolver comes from the application instance; without it the notification is
        // dropped with a warning, but the state is still reset.
        final Alaskaki alaska = Alaskaki.getInstance();
        if (alaska != null) {
            ContentResolver cr = alaska.getContentResolver();
            cr.notifyChange(mUrlToNotifyFor, null);
        } else {
            Logger.warn("NotifyChangeThrottler.run: NULL alaska, can not notify change");
        }
        // Cleared after notifying, so the next change starts a new URI instead of being compared
        // with the one already sent.
        mUrlToNotifyFor = null;
        Logger.debug("NotifyChangeThrottler.run: done"
                + " this=" + this
        );
    }

    @Override
    public String toString() {
        return "NotifyChangeThrottler{" +
                "mChangesThrottled=" + mChangesThrottled +
                ", mChangeType=" + mChangeType +
                ", mCreateTime=" + mCreateTime +
                ", mUrlToNotifyFor=" + mUrlToNotifyFor +
                '}';
    }
}
