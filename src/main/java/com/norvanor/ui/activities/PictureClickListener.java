/*
 * Holds the tapped holder and picture; onClick hands ConditionalMonitor a new CommentsOpener built
 * from them, which opens the comments screen once the group settings are ready.
 */
package com.norvanor.ui.activities;

import android.view.View;

import com.norvanor.async.ConditionalMonitor;
import com.norvanor.group.GroupPictureEntity;

final class PictureClickListener implements View.OnClickListener {
    final GroupPictureViewHolder viewHolder;
    final GroupPictureEntity picture;

    PictureClickListener(GroupPictureViewHolder viewHolder, GroupPictureEntity picture) {
        this.viewHolder = viewHolder;
        this.picture = picture;
    }

    @Override
    public final void onClick(View v) {
        ConditionalMonitor.startWatching(new CommentsOpener(this));
    }
}
