/*
 * Lists the user's conversations as AttachmentBundle entries, keyed by name, and unblocks the
 * invites and incoming messages inside the selected ones. A contextual delete stores the checked
 * entries in the inherited items field and opens the inherited confirmation dialog. onItemsLoaded
 * walks every ActivityItem of the entries it receives and sorts each user URI by its type. It then
 * makes one InviteHelper.notifyBlockedUsers call per non-empty group, and shows a confirmation
 * snackbar if at least one call was made.
 */
package com.norvanor.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.Value;
import com.norvanor.chat.ActivityItem;
import com.norvanor.chat.ActivityItem.ActivityType;
import com.norvanor.invite.InviteHelper;
import com.norvanor.log.Logger;
import com.norvanor.models.AttachmentBundle;
import com.norvanor.util.UiUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BlockedInvitesFragment extends BlockedListFragment {
    @Override
    public final String toTitle(Object checkedItem) {
        return null;
    }

    @Override
    final Object resolveItem(Object item) throws ObservableException {
        return (AttachmentBundle) item;
    }

    @Override
    final Object getItemKey(Object item) {
        return ((AttachmentBundle) item).name;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        Logger.logLifecycle("onCreateView", BlockedInvitesFragment.class);
        ((TextView) layout.findViewById(R.id.empty_label)).setText(R.string.no_blocked_invites);
        return layout;
    }

    @Override
    final Value<List<AttachmentBundle>> createLoader() {
        return Alaskaki.getDataModel().getConversations();
    }

    @Override
    final void onItemsLoaded(List items) {
        Logger.logGesture("Delete Blocked invites", BlockedInvitesFragment.class);
        boolean needToNotify = false;
        ArrayList<String> contactInvitationsList = new ArrayList<>();
        ArrayList<String> incomingMessageList = new ArrayList<>();
        for (Object entry : items) {
            Iterator it = ((AttachmentBundle) entry).items.iterator();
            while (it.hasNext()) {
                ActivityItem activityItem = (ActivityItem) it.next();
                if (activityItem.type == ActivityType.ContactInvitation) {
                    contactInvitationsList.add(activityItem.userUri);
                } else if (activityItem.type == ActivityType.IncomingMessage) {
                    incomingMessageList.add(activityItem.userUri);
                }
            }
        }
        // Each type gets its own call, because notifyBlockedUsers takes a single ActivityType for
        // the whole list.
        if (!contactInvitationsList.isEmpty()) {
            InviteHelper.notifyBlockedUsers(contactInvitationsList, ActivityType.ContactInvitation);
            needToNotify = true;
        }
        if (!incomingMessageList.isEmpty()) {
            InviteHelper.notifyBlockedUsers(incomingMessageList, ActivityType.IncomingMessage);
            needToNotify = true;
        }
        // If no ContactInvitation or IncomingMessage items were found, no snackbar is shown.
        if (needToNotify) {
            UiUtils.showSnackbarWithDuration(getActivity(), getString(R.string.update_removed_from_blocked_list), 1);
        }
    }

    @Override
    public final boolean handleItemClick(MenuItem menuItem, ArrayList checkedItems) {
        if (checkedItems.isEmpty() || menuItem.getItemId() != R.id.contextual_delete) {
            return false;
        }
        this.items = checkedItems;
        confirmDeleteDialog.show();
        return true;
    }
}
