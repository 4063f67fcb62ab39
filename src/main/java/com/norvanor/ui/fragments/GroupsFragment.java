/*
 * Shows the user's groups in a grid and turns taps, long presses and menu choices into group
 * requests. onCreateView builds the list and a gesture detector. A tap opens a group's
 * conversation, or reacts to the restore status of a restore entry. A long press starts a
 * contextual action mode, and the adapter's selectedPosition holds the selection. onResume and
 * onPause drive enableMonitors and disableMonitors, which start and stop the adapter's data
 * observer, the group-count values and a tab timer. The action-mode callbacks read the adapter's
 * selection to set menu visibility, act on the selected entry and clear the selection when the
 * mode ends.
 */
package com.norvanor.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ComputedValue;
import com.norvanor.bali.ui.main.base.MonitoredFragment;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.group.GroupRestoreInfo;
import com.norvanor.group.GroupService;
import com.norvanor.group.GroupSettings;
import com.norvanor.group.GroupStore;
import com.norvanor.invite.InviteHelper;
import com.norvanor.log.Logger;
import com.norvanor.ui.activities.NewGroupActivity;
import com.norvanor.ui.activities.ViewGroupProfileActivity;
import com.norvanor.ui.adapters.GroupListAdapter;
import com.norvanor.ui.adapters.SelectableRecyclerAdapter;
import com.norvanor.ui.dialogs.InfoDialog;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.UiUtils;
import com.norvanor.util.autodownload.GroupDialogController;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupsFragment extends MonitoredFragment implements ActionMode.Callback {

    private RecyclerView groupsList;
    private GroupListAdapter groupsAdapter;
    private Button addGroupButton;
    private View emptyLayout;
    private GestureDetectorCompat gestureDetector;

    /**
     * Non-null while the contextual action mode is shown. While it is set, taps move the selection
     * instead of opening a group. onDestroyActionMode and disableMonitors both clear it.
     */
    private ActionMode actionMode;

    /**
     * This class never assigns it; the members injector sets it. It is passed to
     * GroupDialogController when leaving a group.
     */
    GroupStore groupManager;

    /**
     * The joined count and its limit are compared when the join menu item is chosen. Both are
     * disposed in disableMonitors and refreshed in enableMonitors.
     */
    private ComputedValue<Integer> joinedGroupCount = Alaskaki.getUiModels().getGroupCount();
    private ComputedValue<Integer> maxGroupCount = Alaskaki.getUiModels().getMaxGroupsLimit();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu would not be invoked and the join item would not
        // appear.
        setHasOptionsMenu(true);
        View fragmentLayout = inflater.inflate(R.layout.fragment_groups, container, false);

        emptyLayout = fragmentLayout.findViewById(R.id.groups_empty_layout);
        addGroupButton = (Button) fragmentLayout.findViewById(R.id.add_group_button);
        addGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startNewGroupActivity = new Intent(getContext(), NewGroupActivity.class);
                startActivity(startNewGroupActivity);
            }
        });

        groupsList = (RecyclerView) fragmentLayout.findViewById(R.id.groups_list);
        RecyclerView.ItemAnimator itemAnimator = groupsList.getItemAnimator();
        // Change animations are turned off so notifyItemChanged, which onDestroyActionMode uses to
        // drop a highlight, redraws the row without a cross-fade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.group_fragment_columns_count));
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        groupsList.setLayoutManager(layoutManager);
        groupsAdapter = new GroupListAdapter(getContext(), groupsList);
        // The adapter keeps the empty-state view; this class never shows or hides it itself.
        groupsAdapter.emptyView = emptyLayout;
        groupsList.setAdapter(groupsAdapter);

        // Item taps and long presses are detected from the list's touch events by the gesture detector
        this.groupsList.addOnItemTouchListener(
                new RecyclerView.OnItemTouchListener() {
                    @Override
                    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                        // gestureDetector is assigned only after this listener is added, but it is
                        // first read when a touch arrives, after onCreateView has returned. A true
                        // result makes the list intercept the event.
                        return gestureDetector.onTouchEvent(e);
                    }

                    @Override
                    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                    }

                    @Override
                    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                    }
                }
        );

        gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // findChildViewUnder gives null for a touch between items, and
                // getChildAdapterPosition gives NO_POSITION for a view with no known adapter
                // position. Both cases are ignored.
                View tappedView = groupsList.findChildViewUnder(e.getX(), e.getY());
                if (tappedView != null) {
                    int childPos = groupsList.getChildAdapterPosition(tappedView);

                    if (childPos != RecyclerView.NO_POSITION) {
                        tappedView.playSoundEffect(SoundEffectConstants.CLICK);
                        // While the action mode is open, a tap moves the selection to the tapped
                        // item instead of opening it.
                        if (actionMode != null) {
                            startActionMode(childPos);
                        } else {
                            GroupStore.GroupKey groupKey = groupsAdapter.getGroupKey(childPos);

                            switch (groupKey.kind) {
                                case GROUP:
                                    String groupUri = groupKey.uri;
                                    // The conversation lookup is asynchronous. directExecutor runs
                                    // GroupRestoreRunnable on the thread that completes the
                                    // future, or at once if the future is already done.
                                    ListenableFuture<String> conversationUri = GroupUtils.findGroupConversationUri(groupUri);
                                    conversationUri.addListener(new GroupRestoreRunnable(GroupsFragment.this, conversationUri, groupUri), MoreExecutors.directExecutor());
                                    break;

                                case GROUP_RESTORE:
                                    // A restore entry is looked up by the same uri field. A null
                                    // status ends this case with nothing shown.
                                    GroupRestoreInfo restoreInfo = Alaskaki.getUiModels().getGroupRestoreStatus(groupKey.uri);
                                    if (restoreInfo.status == null) {
                                        break;
                                    }
                                    // In-progress states show a toast and a protected group shows
                                    // a join hint. The two failure states open a dialog, and any
                                    // other state does nothing.
                                    switch (restoreInfo.status) {
                                        case NegotiatingReEntryWithDevice:
                                        case SharedGroupRecoveryRequestSent:
                                        case RecoverySuccessful:
                                            UiUtils.showToastAtPosition(getContext(), getString(R.string.groups_restore_in_progress), Gravity.CENTER, 0, 0, Toast.LENGTH_LONG);
                                            break;

                                        case ProtectedGroupRequiresJoin:
                                            UiUtils.showToastAtPosition(getContext(), getString(R.string.protected_group_requires_join), Gravity.CENTER, 0, 0, Toast.LENGTH_LONG);
                                            break;

                                        case RecoveryFailedSuggestManualRetry:
                                        case RecoveryFailed:
                                            showRestoreStatusDialog(restoreInfo);
                                            break;
                                    }
                                    break;
                            }
                        }
                    }
                }
                // Every single tap counts as consumed, even one on empty space, so the list
                // intercepts it.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View tappedView = groupsList.findChildViewUnder(e.getX(), e.getY());
                if (tappedView != null) {
                    int childPos = groupsList.getChildAdapterPosition(tappedView);

                    if (childPos != RecyclerView.NO_POSITION) {
                        // A long press always selects the item, starting the action mode if none
                        // is open.
                        tappedView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        startActionMode(childPos);
                    }
                }
            }
        });
        return fragmentLayout;
    }

    /**
     * onResume calls this only when the fragment is visible. It also sends a GroupClearSplat
     * request with events, lists, members and pictures set, and it starts the groups-tab timer.
     */
    @Override
    public final void enableMonitors() {
        resetToolbar(getResources().getString(R.string.nav_groups));
        // groupsAdapter stays null until onCreateView has run.
        if (groupsAdapter != null) {
            groupsAdapter.dataObserver.start();
        }
        maxGroupCount.refresh();
        joinedGroupCount.refresh();
        Alaskaki.getAppModel();
        Alaskaki.getUiModels().sendRequest(new GroupService.Requests.GroupClearSplat().setEvents().setLists().setMembers().setPictures());
        Alaskaki.getEventTracker().startFragmentTimer(EventTracker.EventProperty.TimeInGroupsTab);
    }

    /**
     * Reverses enableMonitors. It also finishes any open action mode, so no selection lasts while
     * the fragment is hidden.
     */
    @Override
    public final void disableMonitors() {
        if (groupsAdapter != null) {
            groupsAdapter.dataObserver.stop();
        }
        if (maxGroupCount != null) {
            maxGroupCount.dispose();
        }

        if (joinedGroupCount != null) {
            joinedGroupCount.dispose();
        }
        Alaskaki.getEventTracker().stopFragmentTimer(EventTracker.EventProperty.TimeInGroupsTab);
        UiUtils.dismissTransientMessages();
        if (actionMode != null) {
            actionMode.finish();
            // Nulling the field here stops a later tap from acting as if the list were still in
            // selection mode.
            actionMode = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.debug("GroupsFragment.onRequestPermissionsResult: requestCode=" + requestCode + " " + PermissionUtils.describePermissions(permissions, grantResults));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty pair of result arrays is only logged.
        if (permissions.length == 0 && grantResults.length == 0) {
            Logger.warn("empty permissions and/or grantResults");
        } else if (requestCode == 17 || requestCode == 18) {
            if (PermissionUtils.allGranted(grantResults)) {
                Logger.debug("initializing Group Calendar");
                Alaskaki.getInstance().initializeGroupCalendar();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logLifecycle("onResume", GroupsFragment.class);
        // Monitors start only when the fragment is visible to the user. onPause stops them no
        // matter what.
        if (isVisibleToUser()) {
            enableMonitors();
        }
    }

    @Override
    public void onPause() {
        Logger.logLifecycle("onPause", GroupsFragment.class);
        disableMonitors();
        super.onPause();
    }

    @Override
    public final void refreshContent() {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_groups_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handled stays true for the join item, even when the limit toast is shown or no activity
        // is attached.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_join_group:
                // Joining is refused once the joined count reaches the limit. For example, 30
                // joined with a limit of 30 shows the limit toast containing the limit 30 and starts no
                // scan.
                if (joinedGroupCount.get().intValue() >= maxGroupCount.get().intValue()) {
                    // The limit value fills the format placeholder. The toast sits at the top with
                    // a vertical offset of 100.
                    UiUtils.showToastAtPosition(getContext(), String.format(getString(R.string.group_max_limit), new Object[]{maxGroupCount.get()}), Gravity.TOP, 0, 100, Toast.LENGTH_LONG);
                    break;
                }
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // The scan starts with request code 1000 and the local PIN from the data
                    // model.
                    InviteHelper.startBarcodeScan(activity, 1000, Alaskaki.getDataModel().getLocalPin());
                    break;
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Selects childPos in the adapter, then opens the action mode, or invalidates the open one so
     * onPrepareActionMode resets menu visibility for the new selection. Nothing happens when the
     * host is not an AppCompatActivity.
     */
    private void startActionMode(int childPos) {
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            this.groupsAdapter.setSelectedPosition(childPos);
            if (this.actionMode == null) {
                this.actionMode = ((AppCompatActivity) activity).startSupportActionMode(this);
            } else {
                this.actionMode.invalidate();
            }
            // The title is the selected group's name. It is set only if the adapter still reports
            // a selection after setSelectedPosition; otherwise the mode is finished.
            if (this.groupsAdapter.selectedPosition != -1) {
                this.actionMode.setTitle(this.groupsAdapter.getGroupKey(childPos).name);
            } else {
                this.actionMode.finish();
            }
        }
    }

    /**
     * Builds an info dialog for the two failure states. For RecoveryFailed, Delete removes the
     * restore status entry by its id. For RecoveryFailedSuggestManualRetry, Retry sends a manual
     * retry request for that id. The tap handler calls this only for those two states. A null
     * state shows nothing.
     */
    private void showRestoreStatusDialog(GroupRestoreInfo restoreInfo) {
        // statusId is held in a final local so the click listeners can capture it after this
        // method returns.
        final String statusId = restoreInfo.restoreStatusId;
        GroupRestoreInfo.RestoreState state = restoreInfo.status;
        InfoDialog dialog = InfoDialog.newInstance(true);


        if (state != null) {
            switch (state) {
                case RecoveryFailed:
                    dialog.setTitle(R.string.groups_restore_cannot_restore_group);
                    dialog.setMessage(R.string.groups_restore_unrecoverable);
                    dialog.setPositiveText(R.string.delete);
                    dialog.positiveListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Logger.logGesture("showGroupRestoreStatusDialog RightButton Clicked", getClass());

                            ArrayList<JSONObject> listItem = new ArrayList<>();

                            try {
                                // The removal request takes a list of JSON items keyed by
                                // restoreStatusId, under the list name groupRestoreStatus. A
                                // JSONException from put is logged and the dialog still closes.
                                listItem.add(new JSONObject().put("restoreStatusId", statusId));
                                Alaskaki.getUiModels().sendRequest(GroupStore.DefaultGroupListener.requestListRemove(listItem, "groupRestoreStatus"));
                            } catch (JSONException e) {
                                Logger.logJson(e);
                            }

                            dialog.dismiss();
                        }
                    };
                    dialog.setNegativeText(R.string.cancel);
                    break;

                case RecoveryFailedSuggestManualRetry:
                    dialog.setTitle(R.string.groups_restore_restore_group);
                    dialog.setMessage(R.string.groups_restore_restore_group);
                    dialog.setPositiveText(R.string.retry);
                    dialog.positiveListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Logger.logGesture("showGroupRestoreStatusDialog RightButton Clicked", getClass());

                            // The retry request carries only the status id captured when the
                            // dialog was built.
                            Alaskaki.getUiModels().sendRequest(GroupStore.DefaultGroupListener.groupRestoreManualRetry(statusId));

                            dialog.dismiss();
                        }
                    };
                    dialog.setNegativeText(R.string.cancel);
                    break;
            }

            // The dialog can only be shown with an attached activity. When the fragment is
            // detached, it is built but never shown.
            if (getActivity() != null) {
                dialog.showDialog(getActivity());
            }
        }
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.actionmode_group_fragment, menu);
        return true;
    }

    /**
     * The view-profile item shows only for real groups and is hidden for restore entries. A null
     * mode or menu, or no selection, leaves the menu as it is.
     */
    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        if (mode == null || menu == null) {
            return false;
        }
        int selectedPosition = this.groupsAdapter.selectedPosition;
        if (selectedPosition != -1) {
            GroupStore.GroupKey group = this.groupsAdapter.getGroupKey(selectedPosition);
            MenuItem viewGroupProfile = menu.findItem(R.id.actionmode_view_profile);
            if (!(group == null || viewGroupProfile == null)) {
                switch (group.kind) {
                    case GROUP:
                        viewGroupProfile.setVisible(true);
                        break;
                    case GROUP_RESTORE:
                        viewGroupProfile.setVisible(false);
                        break;
                }
            }
        }
        return false;
    }

    /**
     * Acts on the adapter's selected entry, then always finishes the mode, even with no selection
     * or an item id that matched no case.
     */
    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (mode == null || item == null) {
            return false;
        }
        GroupRestoreInfo restoreInfo;
        final int selectedPosition = this.groupsAdapter.selectedPosition;
        if (selectedPosition != -1) {
            final GroupStore.GroupKey group = this.groupsAdapter.getGroupKey(selectedPosition);

            switch (item.getItemId()) {
                case R.id.actionmode_view_profile:
                    // Restore entries have no profile, so view profile does nothing for them.
                    if (group.kind == GroupStore.GroupKey.GroupKind.GROUP) {
                        GroupSettings groupSettings = Alaskaki.getUiModels().getGroup(group.uri);
                        Intent intent = new Intent(getContext(), ViewGroupProfileActivity.class);
                        intent.putExtra("groupUri", groupSettings.uri);
                        startActivity(intent);
                    }
                    break;
                case R.id.actionmode_leave_group:

                    ArrayList<JSONObject> listItem = new ArrayList<>();
                    switch (group.kind) {
                        case GROUP:
                            GroupSettings groupSettings = Alaskaki.getUiModels().getGroup(group.uri);
                            // For a real group, leaving goes through a member dialog that gets the
                            // injected groupManager.
                            GroupDialogController groupDialogController = new GroupDialogController(getActivity(), groupSettings, GroupDialogController.GroupDialogAction.MEMBER, groupManager);
                            groupDialogController.dialog.show(getActivity());

                            break;

                        case GROUP_RESTORE:
                            // A restore entry is removed at once, with the same removal request
                            // the failure dialog's Delete sends.
                            restoreInfo = Alaskaki.getUiModels().getGroupRestoreStatus(group.uri);

                            try {
                                listItem.add(new JSONObject().put("restoreStatusId", restoreInfo.restoreStatusId));
                                Alaskaki.getUiModels().sendRequest(GroupStore.DefaultGroupListener.requestListRemove(listItem, "groupRestoreStatus"));
                            } catch (JSONException e) {
                                Logger.logJson(e);
                            }

                            break;
                    }

                    break;
            }
        }
        mode.finish();
        return true;
    }

    /**
     * Clears the adapter's selection and redraws only the row that was selected, so its highlight
     * goes away. Dropping actionMode then makes later taps open groups again.
     */
    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        SelectableRecyclerAdapter adapter = this.groupsAdapter;
        if (adapter.selectedPosition != -1) {
            int previousPosition = adapter.selectedPosition;
            adapter.selectedPosition = -1;
            adapter.notifyItemChanged(previousPosition);
        }
        this.actionMode = null;
    }
}
