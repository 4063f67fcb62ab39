/*
 * On a tap, starts watching an UpdatesGroupPictureLikeCondition built from this listener. That
 * condition reads the feed update, the group id and the adapter's activity to toggle the like on
 * the group picture once the picture's state is known.
 */
package com.norvanor.ui.adapters;

import android.view.View;

import com.norvanor.async.ConditionalMonitor;
import com.norvanor.group.FeedUpdate;

final class UpdatesGroupPictureLikeClickListener implements View.OnClickListener {
    final UpdatesAdapter updatesAdapter;
    final FeedUpdate feedUpdate;
    final String groupId;

    UpdatesGroupPictureLikeClickListener(UpdatesAdapter updatesAdapter, FeedUpdate feedUpdate, String groupId) {
        this.updatesAdapter = updatesAdapter;
        this.feedUpdate = feedUpdate;
        this.groupId = groupId;
    }

    @Override
    public final void onClick(View view) {
        ConditionalMonitor.startWatching(new UpdatesGroupPictureLikeCondition(this));
    }
}
