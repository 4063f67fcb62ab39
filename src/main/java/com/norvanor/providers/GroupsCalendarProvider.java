/*
 * Keeps the system calendar in step with the groups and their calendar events, but only while the
 * app holds the WRITE_CALENDAR permission. initialize builds a chain: the group list feeds a
 * change-tracking list, whose listener diffs groups by URI. Each group is mapped to its event
 * list, wrapped as GroupAppointment objects. These lists are flattened into a second
 * change-tracking list, whose listener diffs events by event URI and calls GroupCalendarManager.
 * If either listener finds the permission gone, it drops the chain and clears initialized, so a
 * later initialize call can rebuild it.
 */
package com.norvanor.providers;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;

import com.norvanor.Alaskaki;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.Value;
import com.norvanor.chat.text.ChangeTrackingList;
import com.norvanor.d.text.FlattenedList;
import com.norvanor.d.text.TransformedList;
import com.norvanor.group.CalendarEvent;
import com.norvanor.group.GroupCalendarManager;
import com.norvanor.group.GroupSettings;
import com.norvanor.log.Logger;
import com.norvanor.util.CollectionDiff;
import com.norvanor.util.PermissionUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Connects observables from the UiModels to the GroupCalendarManager that will sync it to the system
 * calendar.
 */
public final class GroupsCalendarProvider {
    /**
     * Set to null on teardown; AppointmentChangeListener also checks it to ignore events while the
     * group list is missing or still pending.
     */
    ObservableList<GroupSettings> groupsSource;
    private ChangeTrackingList<GroupSettings> groupObservable;
    private GroupChangeListener groupListener;

    /**
     * Maps each group to its observable list of appointments; FlattenedList then joins these
     * per-group lists into one list.
     */
    private TransformedList<GroupSettings, Value<List<GroupAppointment>>> groupAppointments;
    private FlattenedList<GroupAppointment> appointmentsSource;
    private ChangeTrackingList<GroupAppointment> appointmentObservable;
    private AppointmentChangeListener appointmentListener;
    /**
     * Guards initialize against building the chain twice; the permission-loss paths in both
     * listeners reset it to false.
     */
    private boolean initialized = false;
    final GroupCalendarManager calendarClient;
    /**
     * Per-group cache of appointment lists keyed by group URI, so a group transformed again reuses
     * its list instead of issuing a new query. Teardown does not clear it, so entries persist
     * across a rebuild.
     */
    HashMap<String, TransformedList<CalendarEvent, GroupAppointment>> appointmentsByGroup = new HashMap();


    /**
     * The calendar manager is created before initialize runs, so it exists even when the
     * permission is missing and the chain is not built.
     */
    public GroupsCalendarProvider(ContentResolver contentResolver, Account account) {
        Logger.debug("GroupsCalendarProvider constructor");
        calendarClient = new GroupCalendarManager(contentResolver, account);
        initialize();
    }

    /**
     * Does nothing if the permission is missing or the chain is already built, so it can be called
     * repeatedly, for example after the permission is granted.
     */
    public void initialize() {
        Context appContext = Alaskaki.getInstance().getApplicationContext();
        if (PermissionUtils.hasPermission(appContext, android.Manifest.permission.WRITE_CALENDAR) && !initialized) {
            groupsSource = Alaskaki.getUiModels().queryGroups();
            groupObservable = new ChangeTrackingList<>();
            groupListener = new GroupChangeListener();
            groupObservable.addListener(groupListener);
            // Each transform looks up or creates the cached event list for the group's URI, so two
            // groups with the same URI share one list.
            groupAppointments = new TransformedList<GroupSettings, Value<List<GroupAppointment>>>(groupObservable) {
                @Override
                public Value<List<GroupAppointment>> transform(GroupSettings groupSettings) throws ObservableException {
                    final String groupUri = groupSettings.uri;
                    TransformedList<CalendarEvent, GroupAppointment> apps = appointmentsByGroup.get(groupUri);
                    Logger.debug("getAppointmentsForGroup: got appointments for groupUri: %s", groupUri);
                    // A cache miss queries the group's calendar events and wraps each
                    // CalendarEvent with the group URI captured from this transform call.
                    if (apps == null) {
                        apps = new TransformedList<CalendarEvent, GroupAppointment>(Alaskaki.getUiModels().queryGroupCalendarAppointments(groupUri)) {
                            @Override
                            public GroupAppointment transform(CalendarEvent calendarEvent) throws ObservableException {
                                return new GroupAppointment(calendarEvent, groupUri);
                            }
                        };
                        appointmentsByGroup.put(groupUri, apps);
                    }
                    return apps;
                }
            };
            // Concatenates the per-group appointment lists into one flat list for the appointment
            // diff.
            appointmentsSource = new FlattenedList<>(groupAppointments);
            appointmentObservable = new ChangeTrackingList<>();
            appointmentListener = new AppointmentChangeListener();
            appointmentObservable.addListener(appointmentListener);

            // The sources are attached only after both listeners are registered, so the listeners
            // are in place when the first contents arrive.
            groupObservable.setSource(groupsSource);
            appointmentObservable.setSource(appointmentsSource);
            initialized = true;
        }
    }

    /**
     * Pairs a calendar event with the URI of the group it belongs to; GroupCalendarManager takes
     * it when creating or editing an event.
     */
    public final class GroupAppointment {
        public final CalendarEvent group;
        public final String groupUri;

        public GroupAppointment(final CalendarEvent group, final String groupUri) {
            this.group = group;
            this.groupUri = groupUri;
        }

        /**
         * Two appointments are equal only when both the group URI and the event are equal, and
         * both are of exactly this class.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null) {
                return false;
            }
            if (getClass() != o.getClass()) {
                return false;
            }
            GroupAppointment that = (GroupAppointment) o;
            return groupUri.equals(that.groupUri) && group.equals(that.group);
        }

        /**
         * Hashes only the event's URI, which is also the key appointmentKeyFn uses for the diff.
         */
        @Override
        public int hashCode() {
            return group.uri.hashCode();
        }
    }

    /**
     * Diff key for groups: the group URI, or the empty string when it is null, so all groups
     * without a URI share one key.
     */
    CollectionDiff.KeyFunction<GroupSettings> groupKeyFn = new CollectionDiff.KeyFunction<GroupSettings>() {
        @Override
        public String extractKey(final GroupSettings value) {
            return (value.uri != null) ? value.uri : "";
        }
    };

    /**
     * Reacts to changes in the group list by creating or removing group calendars, or by tearing
     * down the chain when the permission is gone.
     */
    private final class GroupChangeListener implements ChangeTrackingList.ChangeListener<GroupSettings> {
        @Override
        public void onChanged(Collection<GroupSettings> before, Collection<GroupSettings> after) {
            // The diff splits before and after into removed, added and changed groups by key; each
            // set is then passed to applyChanges with a ChangeKind.
            CollectionDiff.DiffResult result = CollectionDiff.diff(before, after, groupKeyFn);
            Context appContext = Alaskaki.getInstance().getApplicationContext();
            if (PermissionUtils.hasPermission(appContext, android.Manifest.permission.WRITE_CALENDAR)) {
                applyChanges(result.removed, ChangeKind.ADD);
                applyChanges(result.added, ChangeKind.REMOVE);
                applyChanges(result.changed, ChangeKind.UPDATE);
            } else { // We don't have permission, Let's clean up
                // Teardown detaches both listeners, invalidates the per-group list and nulls every
                // link of the chain, so nothing keeps observing the group and event sources.
                if (appointmentListener != null && appointmentObservable != null) {
                    appointmentObservable.removeListener(appointmentListener);
                    appointmentListener = null;
                }
                appointmentObservable = null;
                if (groupAppointments != null) {
                    groupAppointments.invalidate();
                }
                groupAppointments = null;
                appointmentsSource = null;
                if (groupListener != null && groupObservable != null) {
                    groupObservable.removeListener(groupListener);
                    groupListener = null;
                }
                groupObservable = null;
                // Clearing initialized lets a later initialize call rebuild the whole chain once
                // the permission is granted again.
                initialized = false;
                groupsSource = null;
                groupObservable = null;
            }
        }

        /**
         * Handles ChangeKind.ADD and ChangeKind.REMOVE by creating or removing a group calendar
         * keyed by the group URI; any other kind falls through the switch with no call.
         */
        private void applyChanges(Collection<GroupSettings> changes, int type) {
            for (GroupSettings change : changes) {
                switch (type) {
                    case ChangeKind.ADD:
                        calendarClient.getOrCreateCalendar(change.uri);
                        break;
                    case ChangeKind.REMOVE:
                        calendarClient.removeGroupCalendar(change.uri);
                        break;
                }
            }
        }
    }

    /**
     * Diff key for appointments: the event's URI, or the empty string when it is null.
     */
    CollectionDiff.KeyFunction<GroupAppointment> appointmentKeyFn = new CollectionDiff.KeyFunction<GroupAppointment>() {
        @Override
        public String extractKey(final GroupAppointment value) {
            return (value.group.uri != null) ? value.group.uri : "";
        }
    };

    /**
     * Mirrors the calendar events of all groups into the system calendar, with the same
     * permission-loss teardown as the group listener.
     */
    private final class AppointmentChangeListener implements ChangeTrackingList.ChangeListener<GroupAppointment> {
        @Override
        public void onChanged(Collection<GroupAppointment> before, Collection<GroupAppointment> after) {
            // Ignore changes while the group list is missing or still pending
            if (groupsSource == null || groupsSource.isPending()) {
                return;
            }
            // The permission is checked again on every change, because it can be revoked after
            // initialize has run.
            Context appContext = Alaskaki.getInstance().getApplicationContext();
            if (PermissionUtils.hasPermission(appContext, android.Manifest.permission.WRITE_CALENDAR)) {
                CollectionDiff.DiffResult result = CollectionDiff.diff(before, after, appointmentKeyFn);
                applyChanges(result.removed, ChangeKind.ADD);
                applyChanges(result.added, ChangeKind.REMOVE);
                applyChanges(result.changed, ChangeKind.UPDATE);
            } else { // We don't have permission, Let's clean up
                // Same teardown as in GroupChangeListener: both listeners are removed, the chain
                // is nulled and initialized is cleared.
                if (appointmentListener != null && appointmentObservable != null) {
                    appointmentObservable.removeListener(appointmentListener);
                    appointmentListener = null;
                }
                appointmentObservable = null;
                if (groupAppointments != null) {
                    groupAppointments.invalidate();
                }
                groupAppointments = null;
                appointmentsSource = null;
                if (groupListener != null && groupObservable != null) {
                    groupObservable.removeListener(groupListener);
                    groupListener = null;
                }
                groupObservable = null;
                initialized = false;
                groupsSource = null;
                groupObservable = null;
            }
        }
        /**
         * ADD creates an event from the whole appointment, REMOVE deletes by the event's URI
         * alone, and UPDATE edits the existing event from the appointment.
         */
        private void applyChanges(Collection<GroupAppointment> changes, int type) {
            for (GroupAppointment change : changes) {
                switch (type) {
                    case ChangeKind.ADD:
                        calendarClient.createCalendarEvent(change);
                        break;
                    case ChangeKind.REMOVE:
                        calendarClient.removeGroupCalendarEvent(change.group.uri);
                        break;
                    case ChangeKind.UPDATE:
                        calendarClient.editCalendarEvent(change);
                        break;
                }
            }
        }
    }

    /**
     * ChangeKind is the set of valid state transitions to be applied to the system calendar.
     */
    public static final class ChangeKind {
        /**
         * Holds the same three constants as the fields below; values hands out copies of it.
         */
        private static final int[] VALUES;

        /**
         * Plain int constants 1, 2 and 3, used as case labels in the applyChanges switches.
         */
        public static final int ADD = 0x1;
        public static final int REMOVE = 0x2;
        public static final int UPDATE = 0x3;

        static {
            VALUES = new int[] {
                    ADD,
                    REMOVE,
                    UPDATE
            };
        }

        protected ChangeKind() {}

        /**
         * Returns a clone, so callers cannot change the shared array.
         */
        public static int[] values() {
            return VALUES.clone();
        }
    }
    
}
