/*
 * Runs once a conversation lookup future has completed. It reads the result and opens the group
 * conversation for the stored group URI, or shows a centered long toast saying the restore is in
 * progress when the result is empty. Any exception from get() or the follow-up calls is logged,
 * not rethrown.
 */
package com.norvanor.ui.fragments;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.norvanor.R;
import com.norvanor.log.Logger;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.UiUtils;
import com.google.common.util.concurrent.ListenableFuture;

final class GroupRestoreRunnable implements Runnable {
    final GroupsFragment groupsFragment;
    final ListenableFuture future;
    final String uri;

    GroupRestoreRunnable(GroupsFragment groupsFragment, ListenableFuture future, String uri) {
        this.groupsFragment = groupsFragment;
        this.future = future;
        this.uri = uri;
    }

    @Override
    public final void run() {
        try {
            // get() does not block here because GroupsFragment registers this runnable as the
            // future's listener, so it runs only after the future is done.
            String conversationUri = (String) this.future.get();
            if (!TextUtils.isEmpty(conversationUri)) {
                GroupUtils.openGroupConversation(this.groupsFragment.getContext(), this.uri, conversationUri);
            } else {
                UiUtils.showToastAtPosition(this.groupsFragment.getContext(), this.groupsFragment.getString(R.string.groups_restore_in_progress), Gravity.CENTER, 0, 0, Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            Logger.logJson(e);
        }
    }
}
