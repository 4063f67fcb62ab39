/*
 * Runnable that calls UpdatesFragment.access$8200 with one past the captured position, so position
 * 4 passes 5.
 */
package com.norvanor.ui.fragments;

final class UpdatesFragment$18
implements Runnable {
    final UpdatesFragment val$fragment;
    final int val$position;

    UpdatesFragment$18(UpdatesFragment updatesFragment, int position) {
        this.val$fragment = updatesFragment;
        this.val$position = position;
    }

    @Override
    public final void run() {
        UpdatesFragment.access$8200(this.val$fragment, this.val$position + 1);
    }
}
