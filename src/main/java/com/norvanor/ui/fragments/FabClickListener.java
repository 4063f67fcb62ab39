/*
 * Handles taps on ChatTabsFragment's floating action button. On page 0, the messages page, it
 * starts a chat through ChatLauncher; on any other page it opens StartGroupChatActivity. Taps
 * whose view has no context are ignored.
 */
package com.norvanor.ui.fragments;

import android.content.Intent;
import android.view.View;

import com.norvanor.ui.activities.StartGroupChatActivity;
import com.norvanor.util.ChatLauncher;

final class FabClickListener implements View.OnClickListener {
    final ChatTabsFragment fragment;

    FabClickListener(ChatTabsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (v.getContext() != null) {
            if (this.fragment.viewPager.getCurrentItem() == 0) {
                ChatLauncher.launch(this.fragment.getContext());
            } else {
                this.fragment.startActivity(new Intent(this.fragment.getContext(), StartGroupChatActivity.class));
            }
        }
    }
}
