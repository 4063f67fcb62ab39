/*
 * Opens a group picture's comments screen once the group is ready. test() reaches the profile
 * activity through the click listener, view holder and adapter. It returns false while groupLoader
 * holds no settings or visibility is still MAYBE. Otherwise it starts GroupPictureCommentsActivity
 * with the activity's groupUri and the picture's uri, and returns true.
 */
package com.norvanor.ui.activities;

import android.content.Intent;

import com.norvanor.async.Condition;
import com.norvanor.async.ObservableException;
import com.norvanor.group.GroupSettings;
import com.norvanor.util.TriState;

final class CommentsOpener implements Condition {
    final PictureClickListener clickListener;

    CommentsOpener(PictureClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final boolean test() throws ObservableException {
        GroupSettings groupSettings = (GroupSettings) this.clickListener.viewHolder.adapter.getProfileActivity().groupLoader.get();
        // Wait until the group has loaded and its visibility is known.
        if (groupSettings == null || groupSettings.visibility == TriState.MAYBE) {
            return false;
        }
        Intent intent = new Intent(this.clickListener.viewHolder.adapter.context, GroupPictureCommentsActivity.class);
        intent.putExtra("groupUri", this.clickListener.viewHolder.adapter.getProfileActivity().groupUri);
        intent.putExtra("pictureUri", this.clickListener.picture.uri);
        this.clickListener.viewHolder.adapter.context.startActivity(intent);
        return true;
    }
}
