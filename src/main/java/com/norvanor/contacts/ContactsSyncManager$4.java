/*
 * Background task for the initial contacts sync. It records each user and group in the manager's
 * URI maps and syncs each one. Then, holding manager.lock, it drains pendingMessages and sets
 * initDone, processes the drained messages, and finally runs syncInitialEntries over both maps.
 * Cancellation is checked before each item. An early return still goes through finally, where
 * completeInit runs only if this task is still manager.initTask.
 */
package com.norvanor.contacts;

import android.os.AsyncTask;

import com.norvanor.chat.UserProfile;
import com.norvanor.group.GroupSettings;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.Message2;

import java.util.Iterator;
import java.util.List;

/**
 * Task that syncs the given users and groups, then processes the messages that were queued
 * while this initial sync was running.
 */
final class ContactsSyncManager$4 extends AsyncTask {
    final ContactsSyncManager manager;
    /**
     * Elements are cast to UserProfile when read, and those of groups to GroupSettings, so lists
     * holding other types fail with ClassCastException inside the loops.
     */
    final List users;
    final List groups;

    ContactsSyncManager$4(ContactsSyncManager manager, List users, List groups) {
        this.manager = manager;
        this.users = users;
        this.groups = groups;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        try {
            long startMs = System.currentTimeMillis();
            for (Iterator iterator = users.iterator(); iterator.hasNext();) {
                final UserProfile userProfile = (UserProfile)iterator.next();
                // The check comes before each item, so an item already being synced finishes
                // first. Returning here still runs the finally block.
                if (isCancelled()) {
                    Logger.error("ContactsSyncManager: cancelled while processing users");
                    return null;
                }
                // The map is filled before the sync call. A later user with the same uri replaces
                // the earlier entry, but both are synced.
                manager.usersByUri.put(userProfile.uri, userProfile);
                ContactsSyncManager.syncUserContact(manager, userProfile);
            }

            for (Iterator iterator1 = groups.iterator(); iterator1.hasNext();) {
                final GroupSettings groupSettings = (GroupSettings)iterator1.next();
                if (isCancelled()) {
                    Logger.error("ContactsSyncManager: cancelled while processing groups");
                    return null;
                }
                manager.groupsByUri.put(groupSettings.uri, groupSettings);
                ContactsSyncManager.syncGroupContact(manager, groupSettings);
            }

            Logger.debug((new StringBuilder("ContactsSyncManager: took=")).append(System.currentTimeMillis() - startMs).append("ms to do initial sync with ").append(users.size()).append(" users and ").append(groups.size()).append(" groups").toString());
            Message2[] messages = null;
            // Copying and clearing the queue and setting initDone happen under one hold of
            // manager.lock. Code that appends to pendingMessages while holding the same lock
            // therefore cannot slip a message in between the drain and the flag change.
            synchronized (manager.lock) {
                // When the queue is empty, messages stays null and the processing loop below is
                // skipped.
                if (manager.pendingMessages.size() > 0) {
                    messages = new Message2[manager.pendingMessages.size()];
                    messages = (Message2[])manager.pendingMessages.toArray(messages);
                    manager.pendingMessages.clear();
                }
                manager.initDone = true;
            }
            // The drained messages are handled outside the lock, in queue order, one
            // processMessage call each.
            if (messages != null) {
                Logger.debug((new StringBuilder("ContactsSyncManager: have ")).append(messages.length).append(" messages to process after init is now done").toString());
                Message2[] messagesToProcess = messages;
                int length = messagesToProcess.length;
                for (int i = 0; i < length; i++) {
                    Message2 message = messagesToProcess[i];
                    if (isCancelled()) {
                        Logger.error("ContactsSyncManager: cancelled while processing messagesToProcess");
                        return null;
                    }
                    ContactsSyncManager.processMessage(manager, message);
                }
            }
            // These run after the queued messages and take the manager's full maps rather than
            // this task's input lists.
            ContactsSyncManager.syncInitialEntries(manager, 1, manager.usersByUri);
            ContactsSyncManager.syncInitialEntries(manager, 2, manager.groupsByUri);
            Logger.debug((new StringBuilder("ContactsSyncManager: took ")).append(System.currentTimeMillis() - startMs).append("ms to finish init of ").append(users.size()).append(" users and ").append(groups.size()).append(" groups").toString());
        } finally {
            // Runs on normal completion, on a cancellation return and on an exception. The
            // identity check lets only the task the manager currently holds as initTask complete
            // init; any other instance just logs.
            synchronized (manager.lock) {
                if (this == manager.initTask) {
                    ContactsSyncManager.completeInit(manager);
                } else {
                    Logger.error((new StringBuilder("ContactsSyncManager: Unexpected mInitWithUsersAndGroups=")).append(String.valueOf(manager.initTask)).append(" not matching ").append(this).toString());
                }
            }
        }
        return null;
    }
}
