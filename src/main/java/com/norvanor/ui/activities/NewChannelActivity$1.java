package com.norvanor.ui.activities;

import com.norvanor.ui.HeaderSpinnerAdapter;

/**
 * Header spinner listener that holds the activity but ignores every selected position.
 */
final class NewChannelActivity$1 implements HeaderSpinnerAdapter.OnPositionSelectedListener {
    final NewChannelActivity activity;

    NewChannelActivity$1(NewChannelActivity newChannelActivity) {
        this.activity = newChannelActivity;
    }

    @Override // com.norvanor.ui.HeaderSpinnerAdapter.OnPositionSelectedListener
    public final void onPositionSelected(int position) {
        // Selection changes need no handling here.
    }
}
