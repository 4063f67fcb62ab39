/*
 * Lists groups the user can pick as the target of a share, and sends the shared item to the chosen
 * group's chat. onCreateView reads the share type and payload from the fragment arguments and
 * attaches an AdminAdapter to a vertical list, with this fragment as its selection listener.
 * Picking a group creates a GroupLookupTask for that group's uri. The task starts at once, or only
 * after the user confirms a dialog when the share mode is 101. The task checks the group's chats:
 * with exactly one, it shares straight away and finishes the activity; with several, it opens a
 * chat picker whose result onActivityResult turns into the share.
 */
package com.norvanor.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.d.text.FilteredList;
import com.norvanor.group.Chat;
import com.norvanor.group.GroupSettings;
import com.norvanor.ui.SearchEditText;
import com.norvanor.ui.activities.GroupChatListActivity;
import com.norvanor.ui.adapters.AdminAdapter;
import com.norvanor.ui.decoration.DividerItemDecoration;
import com.norvanor.ui.dialogs.InfoDialog;
import com.norvanor.util.ShareIntents;

public final class GroupShareFragment extends Fragment implements SearchEditText.SearchListener, AdminAdapter.OnAdminSelectedListener {
    /**
     * The same value is passed to startActivityForResult in GroupLookupTask and checked in
     * onActivityResult, so the two must stay equal.
     */
    public static int groupChatRequestCode = 1;
    private AdminAdapter groupsAdapter;
    private GroupLookupTask lookupTask;
    /**
     * The share type and payload are set in onCreateView and passed unchanged to every
     * ShareIntents.dispatchShare call, on both the direct path and the picker path.
     */
    private int shareMode;
    private Object shareData;
    /**
     * Kept so onDestroyView can dismiss the forward confirmation if it is still open when the view
     * goes away.
     */
    private InfoDialog confirmDialog;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        View view = inflater.inflate(R.layout.fragment_single_entry_share_with_group, container, false);

        Bundle args = getArguments();
        // Both fields must be filled before any selection arrives, because onAdminSelected and the
        // lookup task read them.
        shareMode = ShareIntents.getShareType(args);
        shareData = ShareIntents.getSharedData(args);

        RecyclerView groupsList = (RecyclerView) view.findViewById(R.id.groups_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        groupsList.setLayoutManager(layoutManager);
        groupsList.addItemDecoration(new DividerItemDecoration(context));
        groupsAdapter = new AdminAdapter(context, groupsList);
        // Without this listener, taps on a group row never reach onAdminSelected.
        groupsAdapter.listener = this;
        groupsList.setAdapter(groupsAdapter);
        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Teardown order is dialog, then lookup, then adapter, so a confirmation tapped late
        // cannot start a lookup whose view is gone.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }

        // Stopping the task ends any pending lookup, so it cannot launch the picker or dispatch a
        // share after the view is destroyed.
        if (lookupTask != null) {
            lookupTask.stop();
            lookupTask = null;
        }

        if (groupsAdapter != null) {
            groupsAdapter.observer.stop();
            groupsAdapter.store.invalidate();
        }
    }

    @Override
    public final void onAdminSelected(GroupSettings groupSettings) {
        if (groupSettings != null) {
            // An earlier selection's task is stopped before it is replaced, so only the latest
            // choice can dispatch.
            if (lookupTask != null) {
                lookupTask.stop();
            }
            lookupTask = new GroupLookupTask(groupSettings.uri);
            // Forwarding messages asks for confirmation first
            if (shareMode == 101) {
                // The dialog's click handler reads the lookupTask field when it is clicked, not
                // when the dialog is built, so it starts whichever task is current at that moment.
                confirmDialog = ShareIntents.createForwardDialog(getContext(),
                        String.format(getString(R.string.forward_messages_confirmation), groupSettings.name),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                lookupTask.start();
                            }
                        });
            } else {
                lookupTask.start();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or a result for any other request code is ignored, and the activity
        // stays open.
        if (resultCode == Activity.RESULT_OK && requestCode == groupChatRequestCode) {
            String selectedGroupUri = data.getStringExtra("groupUri");
            String selectedGroupConversationUri = data.getStringExtra("groupConversationUri");
            ShareIntents.dispatchShare(getActivity(), shareMode, shareData, selectedGroupUri, selectedGroupConversationUri);
            getActivity().finish();
        }
    }

    @Override
    public final void onQueryChanged(String query) {
        if (groupsAdapter != null && groupsAdapter.store != null) {
            // A null query becomes an empty filter string.
            String queryString = query == null ? "" : query;
            groupsAdapter.store.setFilterText(queryString);
            // The whole list is refreshed, because the filter can change any row.
            groupsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A non-static inner class, so it can use the fragment's getActivity, shareMode, shareData and
     * startActivityForResult.
     */
    final class GroupLookupTask extends ConditionalMonitor {
        private String groupUri;

        public GroupLookupTask(String groupUri) {
            this.groupUri = groupUri;
        }

        @Override
        protected final boolean isSatisfied() throws ObservableException {
            FilteredList filteredGroupInfoList = Alaskaki.getUiModels().getGroupChats(groupUri);
            // A null or empty chat list returns false and nothing happens on this check.
            if (filteredGroupInfoList.getItems() != null && filteredGroupInfoList.getItems().size() != 0) {
                int numOfChats = filteredGroupInfoList.getItems().size();
                // For example, 3 chats open GroupChatListActivity for a result, while 1 chat with
                // a non-empty uri dispatches the share directly.
                if (numOfChats > 1) {
                    Intent launchChatList = new Intent(getActivity(), GroupChatListActivity.class);
                    launchChatList.putExtra("groupUri", this.groupUri);
                    launchChatList.putExtra("extra_for_result", true);
                    startActivityForResult(launchChatList, GroupShareFragment.groupChatRequestCode);
                } else if (numOfChats == 1 && filteredGroupInfoList.getItems().get(0) != null
                        && ((Chat) filteredGroupInfoList.getItems().get(0)).uri.isEmpty() == false) {
                    ShareIntents.dispatchShare(getActivity(), shareMode, shareData, this.groupUri, ((Chat) filteredGroupInfoList.getItems().get(0)).uri);
                    getActivity().finish();
                }
                // True is returned for any non-empty list, including a single chat that is null or
                // has an empty uri; in that case nothing is shared.
                return true;
            }
            return false;
        }
    }

}
