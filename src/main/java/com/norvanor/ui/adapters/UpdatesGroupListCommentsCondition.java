/*
 * Decides what a tap on a group list's comments does once the list's state is known. Each test
 * reads the list's TriState from the UI models, using the listener's feed update URI and group id.
 * YES opens the list comments and NO shows a long snackbar saying the list was deleted.
 */
package com.norvanor.ui.adapters;

import android.support.design.widget.Snackbar;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.Condition;
import com.norvanor.async.ObservableException;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;

final class UpdatesGroupListCommentsCondition implements Condition {
    final UpdatesGroupListCommentsClickListener listener;

    UpdatesGroupListCommentsCondition(UpdatesGroupListCommentsClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean test() throws ObservableException {
        Alaskaki.getAppModel();
        TriState listState = Alaskaki.getUiModels().getGroupListField(this.listener.feedUpdate.groupListUri, this.listener.groupId);
        switch (listState) {
            case MAYBE:
                // Keep waiting until the list's state is known
                return false;
            case YES:
                GroupUtils.openGroupListComments(this.listener.context, this.listener.groupId, this.listener.feedUpdate.groupListUri);
                break;
            case NO:
                UiUtils.showSnackbarWithDuration(this.listener.updatesAdapter.activity, this.listener.context.getString(R.string.update_list_group_list_was_deleted), Snackbar.LENGTH_LONG);
                break;
        }
        // Reached for YES and NO only, since MAYBE has already returned false, so either outcome
        // ends the watch.
        return true;
    }
}
