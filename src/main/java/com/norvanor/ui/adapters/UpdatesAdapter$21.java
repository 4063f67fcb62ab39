package com.norvanor.ui.adapters;

import android.content.Context;
import android.view.View;

import com.norvanor.async.ConditionalMonitor;
import com.norvanor.group.FeedUpdate;

final class UpdatesAdapter$21 implements View.OnClickListener {
    final UpdatesAdapter updatesAdapter;
    final FeedUpdate feedUpdate;
    final String groupId;
    final Context context;

    UpdatesAdapter$21(UpdatesAdapter updatesAdapter, FeedUpdate feedUpdate, String str, Context context) {
        this.updatesAdapter = updatesAdapter;
        this.feedUpdate = feedUpdate;
        this.groupId = str;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        // The group list state may still be loading, so the action waits in a watched condition.
        // Each click starts a new watch.
        ConditionalMonitor.startWatching(new UpdatesAdapter$21$1(this));
    }
}
