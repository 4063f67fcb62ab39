/*
 * Runs a confirmation dialog for deleting or leaving a group. The constructor configures the
 * CheckboxDialog and starts dialogTitleUpdater, which fills the title and texts according to
 * actionType and, for MEMBER, loads groupMembers; dismissing the dialog stops it. The positive
 * button sends a delete or leave request, starts adminTransferTask, or opens the new-admin picker,
 * and in most cases then starts leaveTask, which blanks the stored setting for the group's chat.
 * groupMembers is assigned only in dialogTitleUpdater, so the MEMBER click path relies on that
 * monitor having evaluated first.
 */
package com.norvanor.util.autodownload;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.norvanor.R;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableList;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.async.Value;
import com.norvanor.group.ActiveMember;
import com.norvanor.group.Chat;
import com.norvanor.group.Contact;
import com.norvanor.group.GroupService;
import com.norvanor.group.GroupSettings;
import com.norvanor.group.GroupStore;
import com.norvanor.log.Logger;
import com.norvanor.ui.activities.GroupSelectNewAdminActivity;
import com.norvanor.ui.dialogs.CheckboxDialog;
import com.norvanor.util.TriState;

import java.util.List;

public final class GroupDialogController
{
    final Activity activity;
    final GroupSettings group;
    final GroupStore messenger;
    final boolean finishOnClick;
    public CheckboxDialog dialog = CheckboxDialog.create();
    /**
     * Expected to be GroupDialogAction.ADMIN or MEMBER; any other value leaves the title unset and
     * makes the click only start leaveTask and dismiss.
     */
    int actionType;
    /**
     * Filled by dialogTitleUpdater on each evaluation for MEMBER and read by the click listener.
     */
    Value<List<ActiveMember>> groupMembers;
    /**
     * Set only in the two-member branch of the click listener, just before adminTransferTask
     * starts, and dereferenced by that task.
     */
    ActiveMember newAdmin;

    public GroupDialogController(Activity activity, GroupSettings group, int actionType, GroupStore messenger)
    {
        this.activity = activity;
        this.group = group;
        this.finishOnClick = false;
        this.actionType = actionType;
        this.messenger = messenger;

        this.dialog.setNegativeText(R.string.cancel_narrowbutton);
        this.dialog.setPositiveText(R.string.ok);
        // rightButtonListener is a field initialised before this constructor body runs, so it is
        // already non-null here.
        this.dialog.positiveListener = this.rightButtonListener;
        this.dialog.dismissListener = new DialogInterface.OnDismissListener()
        {
            public final void onDismiss(DialogInterface dialogInterface)
            {
                // Stopping the updater on dismiss ends its writes to a dialog that is no longer
                // shown.
                GroupDialogController.this.dialogTitleUpdater.stop();
            }
        };
        // Started after the listeners are wired, so the title and texts are filled in for the
        // dialog that is already fully configured.
        this.dialogTitleUpdater.start();
    }

    final ConditionalMonitor leaveTask = new ConditionalMonitor()
    {
        // When chats.isLoaded() is false, blanks the setting of every chat whose uri equals the
        // group uri and returns true. Otherwise it returns false and changes nothing.
        protected final boolean isSatisfied()
        {
            ObservableList<Chat> chats = GroupDialogController.this.messenger.queryGroupConversations();

            if (!chats.isLoaded()) {
                // The list is re-read through chats.get() on each pass, and every matching entry
                // is blanked, including duplicates.
                for (int i = 0; i < ((List)chats.get()).size(); i++) {
                    if (((Chat)((List)chats.get()).get(i)).uri.equals(GroupDialogController.this.group.uri)) {
                        GroupDialogController.this.messenger.putSetting(((Chat)((List)chats.get()).get(i)).uri, "");
                    }
                }
                return true;
            }
            return false;
        }
    };
    private final DialogInterface.OnClickListener rightButtonListener = new DialogInterface.OnClickListener()
    {
        // Chooses between delete, leave, admin hand-over and the picker. Example: MEMBER, isAdmin,
        // three members with one admin gives admins = 1 and a size other than 2, so the picker
        // opens and leaveTask is not started. With two members and one admin, the non-admin
        // becomes newAdmin and adminTransferTask runs.
        public final void onClick(DialogInterface dialogInterface, int i)
        {
            Logger.logGesture("mOnRightButtonClickListener Clicked", GroupDialogController.this.activity.getClass());
            boolean opensPicker = false;
            switch (GroupDialogController.this.actionType)
            {
                case GroupDialogController.GroupDialogAction.ADMIN:
                    GroupDialogController.this.messenger.sendRequest(new GroupService.Requests.GroupDelete(GroupDialogController.this.group.uri));
                    break;
                case GroupDialogController.GroupDialogAction.MEMBER:
                    // A sole remaining member leaves directly, with no admin check.
                    if (GroupDialogController.this.groupMembers.get().size() <= 1)
                    {
                        GroupDialogController.this.messenger.sendRequest(GroupStore.Requests.groupLeave(GroupDialogController.this.group.uri));
                    }
                    else if (GroupDialogController.this.group.isAdmin)
                    {
                        // Counts every member flagged admin in the loaded list.
                        int admins = 0;
                        for (ActiveMember contact : GroupDialogController.this.groupMembers.get()) {
                            if (contact.admin) {
                                admins++;
                            }
                        }
                        // With another admin in the list, leaving needs no hand-over.
                        if (admins > 1)
                        {
                            GroupDialogController.this.messenger.sendRequest(GroupStore.Requests.groupLeave(GroupDialogController.this.group.uri));
                        }
                        else if (GroupDialogController.this.groupMembers.get().size() == 2)
                        {
                            newAdmin = null;
                            // Takes the first non-admin; if none is found, the code falls back to
                            // the picker below.
                            for (ActiveMember member : GroupDialogController.this.groupMembers.get()) {
                                if (!member.admin)
                                {
                                    newAdmin = member;
                                    break;
                                }
                            }
                            if (newAdmin != null)
                            {
                                // The leave request is sent later by adminTransferTask, once the
                                // chosen contact is visible.
                                GroupDialogController.this.adminTransferTask.start();
                            }
                            else
                            {
                                Intent selectNewAdminActivityIntent = new Intent(GroupDialogController.this.activity,
                                        GroupSelectNewAdminActivity.class);
                                selectNewAdminActivityIntent.putExtra("groupUri", GroupDialogController.this.group.uri);
                                GroupDialogController.this.activity.startActivity(selectNewAdminActivityIntent);
                                opensPicker = true;
                            }
                        }
                        else
                        {
                            Intent selectNewAdminActivityIntent = new Intent(GroupDialogController.this.activity,
                                    GroupSelectNewAdminActivity.class);
                            selectNewAdminActivityIntent.putExtra("groupUri", GroupDialogController.this.group.uri);
                            GroupDialogController.this.activity.startActivity(selectNewAdminActivityIntent);
                            opensPicker = true;
                        }
                    }
                    else
                    {
                        GroupDialogController.this.messenger.sendRequest(GroupStore.Requests.groupLeave(GroupDialogController.this.group.uri));
                    }
                    break;
            }
            // Starts for every action, including delete, except the paths that only open the admin
            // picker. adminTransferTask starts it again later.
            if (!opensPicker) {
                GroupDialogController.this.leaveTask.start();
            }
            GroupDialogController.this.dialog.dismiss();
            // finishOnClick is set to false in the constructor, so whether the activity finishes
            // depends on that value.
            if (GroupDialogController.this.finishOnClick) {
                GroupDialogController.this.activity.finish();
            }
        }
    };
    final ObservableMonitor dialogTitleUpdater = new ObservableMonitor()
    {
        // ADMIN shows the group name and the delete texts. MEMBER queries the members on every
        // evaluation and shows leave texts when there is more than one member, or last-member
        // delete texts otherwise. Other action types keep the "ok" text and set no title.
        protected final void evaluate()
        {
            if (GroupDialogController.this.actionType == GroupDialogController.GroupDialogAction.ADMIN)
            {
                GroupDialogController.this.dialog.title = GroupDialogController.this.group.name;
                GroupDialogController.this.dialog.setFirstInfo(R.string.dialog_delete_group_label_admin);
                GroupDialogController.this.dialog.setFirstText("");
                GroupDialogController.this.dialog.setPositiveText(R.string.delete_group);
            }
            else if (GroupDialogController.this.actionType == GroupDialogController.GroupDialogAction.MEMBER)
            {
                GroupDialogController.this.groupMembers = GroupDialogController.this.messenger.queryGroupMembers(GroupDialogController.this.group.uri);
                if (GroupDialogController.this.groupMembers.get().size() > 1)
                {
                    GroupDialogController.this.dialog.title = String.format(GroupDialogController.this.activity.getString(R.string.dialog_contact_delete_title_last),
                            new Object[] { GroupDialogController.this.group.name });
                    GroupDialogController.this.dialog.setFirstInfo(R.string.dialog_delete_group_label);
                    GroupDialogController.this.dialog.setFirstText("");
                    GroupDialogController.this.dialog.setPositiveText(R.string.group_leave_button);
                }
                else
                {
                    GroupDialogController.this.dialog.title = String.format(GroupDialogController.this.activity.getString(R.string.dialog_contact_delete_title_last),
                            new Object[] { GroupDialogController.this.group.name });
                    GroupDialogController.this.dialog.setPositiveText(R.string.delete_group);
                    GroupDialogController.this.dialog.setFirstText("");
                    GroupDialogController.this.dialog.setFirstInfo(R.string.dialog_delete_group_label_last);
                }
            }
        }
    };
    final ConditionalMonitor adminTransferTask = new ConditionalMonitor()
    {
        // Returns false until the chosen member's contact has visibility YES. It then sends the
        // admin grant, then the leave request, then starts leaveTask, in that order, and returns
        // true.
        protected final boolean isSatisfied()
        {
            // Relies on newAdmin having been set by the click listener before this task was
            // started.
            Contact contact = GroupDialogController.this.messenger.getGroupContact(GroupDialogController.this.newAdmin.uri);
            if (contact.visibility == TriState.YES)
            {
                GroupDialogController.this.messenger.sendRequest(GroupStore.Requests.groupMemberAdminAdd(contact.uri, GroupDialogController.this.group.uri));
                GroupDialogController.this.messenger.sendRequest(GroupStore.Requests.groupLeave(GroupDialogController.this.group.uri));
                GroupDialogController.this.leaveTask.start();
                return true;
            }
            return false;
        }
    };

    /**
     * Int constants for actionType, shared with TopicDeleteDialog.
     */
    public static final class GroupDialogAction
    {
        public static final int ADMIN = 1;
        public static final int MEMBER = 2;
        private static final int[] VALUES = new int[] { ADMIN, MEMBER };

        public static int[] values()
        {
            // Returns a copy, so callers that change the returned array leave VALUES intact.
            return (int[])VALUES.clone();
        }

        protected GroupDialogAction()
        {
        }
    }
}
