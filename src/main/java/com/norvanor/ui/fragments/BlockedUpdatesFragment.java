/*
 * Lists the updates the user has blocked: blocked activity items that are not invitations or
 * messages, and groups marked to ignore updates. It also restores the selected ones. createLoader
 * merges the data model's blocked items with the UI models' groups into one Entity list. That list
 * stays empty until both sources have loaded. onItemsLoaded turns the selection into two batched
 * requests: a list remove on "userBlockedItem" for activity items, and a list change on "group"
 * that sets ignoreUpdatesForThisGroup back to false. handleItemClick stores the checked items and
 * opens the confirmation dialog for contextual_delete.
 */
package com.norvanor.ui.fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.Value;
import com.norvanor.chat.ActivityItem;
import com.norvanor.chat.ActivityItem.ActivityType;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.core.Entity;
import com.norvanor.d.text.DerivedList;
import com.norvanor.group.GroupSettings;
import com.norvanor.group.GroupStore;
import com.norvanor.log.Logger;
import com.norvanor.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockedUpdatesFragment extends BlockedListFragment {
    @Override
    public final String toTitle(Object checkedItem) {
        return null;
    }

    @Override
    final Object resolveItem(Object item) throws ObservableException {
        Entity entityItem = (Entity) item;
        return !(entityItem instanceof ActivityItem) ? Alaskaki.getUiModels().getGroup(((GroupSettings) entityItem).uri) : entityItem;
    }

    @Override
    final Object getItemKey(Object item) {
        Entity entityItem = (Entity) item;
        return entityItem instanceof ActivityItem ? ((ActivityItem) entityItem).userUri + ((ActivityItem) entityItem).type : ((GroupSettings) entityItem).uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        Logger.logLifecycle("onCreateView", BlockedUpdatesFragment.class);
        ((TextView) layout.findViewById(R.id.empty_label)).setText(R.string.no_blocked_updates);
        return layout;
    }

    @Override
    final Value<List<Entity>> createLoader() {
        return new DerivedList<Entity>() {
            @Override
            protected final List<Entity> compute() throws ObservableException {
                // The list stays empty until both sources have finished loading.
                boolean isPending = true;
                boolean blockedItemsPending = false;
                ArrayList<Entity> blockedUpdates = new ArrayList();
                // Both sources are queried on every computation, even when the first is still
                // pending.
                ObservableList blockedItems = Alaskaki.getDataModel().observeUserBlockedItem();
                if (blockedItems.isPending()) {
                    blockedItemsPending = true;
                } else {
                    for (ActivityItem activityItem : (List<ActivityItem>) blockedItems.get()) {
                        // Invitations, incoming messages and outgoing messages are left out, so
                        // only other blocked activity types appear as updates.
                        if (activityItem.type != ActivityType.ContactInvitation && activityItem.type != ActivityType.IncomingMessage && activityItem.type != ActivityType.OutgoingMessage) {
                            blockedUpdates.add(activityItem);
                        }
                    }
                }
                ObservableList blockedGroup = Alaskaki.getUiModels().queryGroups();
                if (!blockedGroup.isPending()) {
                    for (GroupSettings groupSettings : (List<GroupSettings>) blockedGroup.get()) {
                        // Only groups whose updates are ignored count as blocked.
                        if (groupSettings.ignoreUpdatesForThisGroup) {
                            blockedUpdates.add(groupSettings);
                        }
                    }
                    // Reached only when the groups have loaded. The result is then pending only if
                    // the blocked items are still pending. If the groups are pending, isPending
                    // stays true whatever the blocked items' state.
                    isPending = blockedItemsPending;
                }
                if (isPending) {
                    return new ArrayList();
                }
                return blockedUpdates;
            }
        };
    }

    @Override
    final void onItemsLoaded(List items) {
        Logger.logGesture("Delete Blocked updates", BlockedUpdatesFragment.class);
        try {
            ArrayList<JSONObject> blockedItemList = new ArrayList<>();
            ArrayList<JSONObject> groupEntityList = new ArrayList<>();
            for (Entity entityItem : (List<Entity>) items) {
                JSONObject jsonObject;
                if (entityItem instanceof ActivityItem) {
                    jsonObject = new JSONObject();
                    jsonObject.put("userUri", ((ActivityItem) entityItem).userUri);
                    jsonObject.put("type", ((ActivityItem) entityItem).type);
                    blockedItemList.add(jsonObject);
                } else if (entityItem instanceof GroupSettings) {
                    jsonObject = new JSONObject();
                    jsonObject.put("uri", ((GroupSettings) entityItem).uri);
                    // Writing false for the group turns off its ignore flag, which removes it from
                    // the blocked list on the next computation.
                    jsonObject.put("ignoreUpdatesForThisGroup", false);
                    groupEntityList.add(jsonObject);
                }
            }
            if (!blockedItemList.isEmpty()) {
                Alaskaki.getDataModel().sendRequest(BbmdsModel.Requests.requestListRemove(blockedItemList, "userBlockedItem"));
            }
            if (!groupEntityList.isEmpty()) {
                Alaskaki.getUiModels().sendRequest(GroupStore.DefaultGroupListener.requestListChange(groupEntityList, "group"));
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        // The confirmation is shown even if the lists were empty or JSON building failed.
        UiUtils.showSnackbarWithDuration(getActivity(), getString(R.string.update_removed_from_blocked_list), Snackbar.LENGTH_LONG);
    }

    @Override
    public final boolean handleItemClick(MenuItem menuItem, ArrayList checkedItems) {
        if (checkedItems.isEmpty()) {
            return false;
        }
        if (menuItem.getItemId() == R.id.contextual_delete) {
            this.items = checkedItems;
            confirmDeleteDialog.show();
        }
        return true;
    }
}
