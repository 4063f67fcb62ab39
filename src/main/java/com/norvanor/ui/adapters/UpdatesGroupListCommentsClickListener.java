/*
 * Stores a feed update, a group id and a context. On a tap it starts watching an
 * UpdatesGroupListCommentsCondition built from this listener, which reads those fields to decide
 * whether to open the group list's comments or report the list as deleted.
 */
package com.norvanor.ui.adapters;

import android.content.Context;
import android.view.View;

import com.norvanor.async.ConditionalMonitor;
import com.norvanor.group.FeedUpdate;

final class UpdatesGroupListCommentsClickListener implements View.OnClickListener {
    final UpdatesAdapter updatesAdapter;
    final FeedUpdate feedUpdate;
    final String groupId;
    final Context context;

    UpdatesGroupListCommentsClickListener(UpdatesAdapter updatesAdapter, FeedUpdate feedUpdate, String groupId, Context context) {
        this.updatesAdapter = updatesAdapter;
        this.feedUpdate = feedUpdate;
        this.groupId = groupId;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        ConditionalMonitor.startWatching(new UpdatesGroupListCommentsCondition(this));
    }
}
