/*
 * Listener that takes each row view the list moves to its scrap heap, unwraps it with
 * ParticipantListAdapter.unwrapItemView, and passes the result with the fragment to
 * UpdatesFragment.access$3800.
 */
package com.norvanor.ui.fragments;

import android.view.View;
import android.widget.AbsListView;
import com.norvanor.ui.ParticipantListAdapter;

final class UpdatesFragment$20
implements AbsListView.RecyclerListener {
    final UpdatesFragment this$0;

    UpdatesFragment$20(UpdatesFragment updatesFragment) {
        this.this$0 = updatesFragment;
    }

    @Override
    public final void onMovedToScrapHeap(View view) {
        View recycledView = ParticipantListAdapter.unwrapItemView(view);
        UpdatesFragment.access$3800(this.this$0, recycledView);
    }
}
