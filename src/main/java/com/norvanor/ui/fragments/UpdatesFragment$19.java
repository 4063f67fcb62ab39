package com.norvanor.ui.fragments;

import android.view.View;
import android.widget.AbsListView;
import com.norvanor.ui.ParticipantListAdapter;

/**
 * When a row moves to the scrap heap, its view from ParticipantListAdapter.unwrapItemView is
 * passed to access$3800.
 */
final class UpdatesFragment$19
implements AbsListView.RecyclerListener {
    final UpdatesFragment this$0;

    UpdatesFragment$19(UpdatesFragment updatesFragment) {
        this.this$0 = updatesFragment;
    }

    @Override
    public final void onMovedToScrapHeap(View view) {
        View recycledView = ParticipantListAdapter.unwrapItemView(view);
        UpdatesFragment.access$3800(this.this$0, recycledView);
    }
}
