/*
 * Receives spinner position selections for the new-channel screen and keeps a reference to the
 * activity, which onPositionSelected never reads.
 */
package com.norvanor.ui.activities;

import com.norvanor.ui.HeaderSpinnerAdapter;

final class NewChannelPositionSelectedListener implements HeaderSpinnerAdapter.OnPositionSelectedListener {
    final NewChannelActivity activity;

    NewChannelPositionSelectedListener(NewChannelActivity activity) {
        this.activity = activity;
    }

    @Override // com.norvanor.ui.HeaderSpinnerAdapter.OnPositionSelectedListener
    public final void onPositionSelected(int position) {
        // Selection changes need no handling here.
    }
}
