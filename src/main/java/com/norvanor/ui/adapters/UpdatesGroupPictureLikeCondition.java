/*
 * Toggles the like on a group picture once its state is known. The test looks up the picture by
 * the listener's picture URI and group id. If the picture exists and is liked, it sends a request
 * that removes the favorite tag. If it exists and is not liked, it sends a request that adds the
 * tag, with the localized group_likes_this_picture string as its message.
 */
package com.norvanor.ui.adapters;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.Condition;
import com.norvanor.async.ObservableException;
import com.norvanor.group.GroupPictureEntity;
import com.norvanor.group.GroupService;
import com.norvanor.util.TriState;

final class UpdatesGroupPictureLikeCondition implements Condition {
    final UpdatesGroupPictureLikeClickListener listener;

    UpdatesGroupPictureLikeCondition(UpdatesGroupPictureLikeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean test() throws ObservableException {
        Alaskaki.getAppModel();
        // Returning false keeps the watch going while the picture's exists state is MAYBE. Any other state returns
        // true and ends it.
        GroupPictureEntity groupPictureEntity = Alaskaki.getUiModels().getGroupPicture(this.listener.feedUpdate.pictureUri, this.listener.groupId);
        // Keep waiting until the picture's state is known
        if (groupPictureEntity.exists == TriState.MAYBE) {
            return false;
        }
        // A picture whose state is NO sends nothing, but the watch still ends.
        if (groupPictureEntity.exists == TriState.YES) {
            // The request is the opposite of the liked flag read at this moment: for example,
            // liked true sends the remove request.
            if (groupPictureEntity.liked) {
                Alaskaki.getAppModel();
                Alaskaki.getUiModels().sendRequest(GroupService.Requests.groupPictureFavoriteTagRemove(this.listener.feedUpdate.pictureUri));
            } else {
                Alaskaki.getAppModel();
                Alaskaki.getUiModels().sendRequest(GroupService.Requests.groupPictureFavoriteTagAdd(this.listener.feedUpdate.pictureUri).setMessage(this.listener.updatesAdapter.activity.getResources().getString(R.string.group_likes_this_picture)));
            }
        }
        return true;
    }
}
