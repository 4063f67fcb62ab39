/*
 * GroupStore extends GroupService with observable, lazily built views over group data: chats
 * filtered per group, visible invitations, upcoming events, member and contact lists, topic lists,
 * and limits read from global settings with resource fallbacks. Most views are anonymous derived
 * lists or computed values whose compute() reads other observable queries when evaluated. The
 * invitation list, event lists and contact lists are cached in weakly held fields, so a cached
 * view lives only while something still reaches it. The three limit and count values are kept
 * strongly once created. A string settings map notifies observers whenever putSetting changes it,
 * and refreshGroup reuses one shared monitor task for every group.
 */
package com.norvanor.group;

import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ComputedValue;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.Value;
import com.norvanor.chat.ContactEntry;
import com.norvanor.chat.UserProfile;
import com.norvanor.chat.core.EntityKey;
import com.norvanor.chat.core.StorageConfig;
import com.norvanor.d.text.ConversationText;
import com.norvanor.d.text.DerivedList;
import com.norvanor.d.text.FilteredList;
import com.norvanor.d.text.FilteredListBase;
import com.norvanor.d.text.ReadOnlyDerivedList;
import com.norvanor.invite.InviteHelper;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ServiceLayerConnection;
import com.norvanor.ui.ContactActions;
import com.norvanor.ui.ContactActions.ContactItem;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.JsonSetting;
import com.norvanor.util.ObjectUtil;
import com.norvanor.util.ObservableMap;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.google.common.base.Optional;
import com.google.common.collect.MapMaker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONObject;

public final class GroupStore extends GroupService {

    /**
     * Declares no members of its own and carries only what Requests provides.
     */
    public static final class DefaultGroupListener extends Requests {

    }

    /**
     * Identifies a group entry built either from a restore record (kind GROUP_RESTORE, with uri
     * holding the restore status id) or from group settings (kind GROUP). Because kind takes part
     * in equals, a restore key and a group key never compare equal, even when name and uri match.
     */
    public static final class GroupKey {

        public final GroupKind kind;
        public final String name;
        public final String uri;

        public GroupKey(final GroupRestoreInfo restoreInfo) {
            this.kind = GroupKind.GROUP_RESTORE;
            this.name = restoreInfo.name;
            this.uri = restoreInfo.restoreStatusId;
        }

        public GroupKey(final GroupSettings settings) {
            this.kind = GroupKind.GROUP;
            this.name = settings.name;
            this.uri = settings.uri;
        }

        @Override
        public int hashCode() {
            // Each field is folded in with multiplier 101 and a null field adds 0. For example,
            // with all three fields null the result is ((1*101)*101)*101 = 1030301.
            final int prime = 101;
            int ret = 1;
            ret = prime * ret + (this.kind == null ? 0 : this.kind.hashCode());
            ret = prime * ret + (this.name == null ? 0 : this.name.hashCode());
            ret = prime * ret + (this.uri == null ? 0 : this.uri.hashCode());
            return ret;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            // The exact class check makes a key unequal to any object that is not a GroupKey.
            if (getClass() != obj.getClass()) {
                return false;
            }
            GroupKey other = (GroupKey) obj;
            // Each field pair matches when both are null or when equals holds, the same null rule
            // that hashCode uses.
            if (this.kind == null) {
                if (other.kind != null) {
                    return false;
                }
            } else if (!this.kind.equals(other.kind)) {
                return false;
            }
            if (this.name == null) {
                if (other.name != null) {
                    return false;
                }
            } else if (!this.name.equals(other.name)) {
                return false;
            }
            if (this.uri == null) {
                if (other.uri != null) {
                    return false;
                }
            } else if (!this.uri.equals(other.uri)) {
                return false;
            }
            return true;
        }

        public enum GroupKind {

            GROUP, GROUP_RESTORE
        }
    }

    /**
     * Holds the single GroupUpdateTask created with the store. refreshGroup overwrites its
     * groupUri on every call, so all refreshes share that one field.
     */
    private final class UpdateHolder {

        final GroupUpdateTask task;

        private UpdateHolder() {
            this.task = new GroupUpdateTask();
        }

        /**
         * A ConditionalMonitor whose isSatisfied succeeds only when the conversation for groupUri
         * reports splatted as YES. In that case it first sends a GroupClearSplatConversation
         * request for the same group. NO and MAYBE both yield false and send nothing.
         */
        private final class GroupUpdateTask extends ConditionalMonitor {

            String groupUri;

            GroupUpdateTask() {
            }

            @Override
            protected boolean isSatisfied() throws ObservableException {
                if (GroupStore.this.getGroupConversation(this.groupUri).splatted == TriState.YES) {
                    GroupStore.this.sendRequest(new Requests.GroupClearSplatConversation(this.groupUri));
                    return true;
                }
                return false;
            }
        }
    }

    /**
     * Setting keys mapped to string values. putSetting removes a key instead of storing an empty
     * or null value.
     */
    private final ObservableMap<String, String> settings = new ObservableMap<>();
    /**
     * This field and the two below are created on first call to their getters and then reused for
     * the life of the store.
     */
    private ComputedValue<Integer> maxMembersCache;
    private ComputedValue<Integer> maxGroupsCache;
    private ComputedValue<Integer> groupCountCache;
    private final UpdateHolder updateHolder = new UpdateHolder();
    /**
     * Weak so the invitation list can be collected once no caller holds it; getVisibleInvitations
     * builds a new one when get() returns null.
     */
    private WeakReference<ObservableList<Conversation>> groupListRef = new WeakReference(null);
    /**
     * Per-group upcoming event lists, filled by getGroupEvents and keyed by group URI.
     */
    private WeakHashMap<String, DerivedList<GroupEventsUpcomingEntity>> eventCache = new WeakHashMap();
    private WeakReference<Value<List<Chat>>> topicsRef = new WeakReference(null);
    /**
     * Guava weakKeys makes this map compare keys by identity (==), so a lookup hits only with the
     * same String instance that was stored. Weak values also let a cached list disappear once
     * unreferenced.
     */
    private ConcurrentMap<String, ReadOnlyDerivedList<ContactActions.ContactItem>> contactCache = new MapMaker().weakKeys().weakValues().makeMap();

    public GroupStore(ServiceLayerConnection serviceConnection, StorageConfig config) {
        super(serviceConnection, config);
    }

    public final void putSetting(String key, String value) {
        // A null or empty value means delete, and observers are notified only if the key was
        // actually present.
        if (TextUtils.isEmpty(value)) {
            if (this.settings.containsKey(key)) {
                ObservableMap<String, String> map = this.settings;
                map.getMutableMap().remove(key);
                map.listeners.notifyObservers();
            }
        } else {
            ObservableMap<String, String> map = this.settings;
            // Reads the backing map directly and notifies only when the value differs, so putting
            // ("a", "x") twice fires observers once.
            Object current = map.map.get(key);
            if (current == null || !ObjectUtil.areEqual(current, value)) {
                map.getMutableMap().put(key, value);
                map.listeners.notifyObservers();
            }
        }
    }

    /**
     * YES when the local user administers the group, MAYBE until the group has loaded.
     */
    public final TriState getGroupAdminState(String groupUri) throws ObservableException {
        // While the group's existence is still MAYBE, isAdmin is not consulted. After that,
        // isAdmin alone decides between YES and NO.
        GroupSettings group = getGroup(groupUri);
        if (group.getExists() == TriState.MAYBE) {
            return TriState.MAYBE;
        }
        return group.isAdmin ? TriState.YES : TriState.NO;
    }

    /**
     * A group is pinned to the chat list when its chats are shown among the other chats.
     */
    public final boolean isPinnedGroup(String groupUri) throws ObservableException {
        return getGroup(groupUri).showChatMessagesInMessageApp;
    }

    /**
     * A group is muted when its updates are ignored.
     */
    public final boolean isMuted(String groupUri) throws ObservableException {
        return getGroup(groupUri).ignoreUpdatesForThisGroup;
    }

    public final String getSetting(String key) {
        // An absent key yields "" rather than null. Since putSetting never stores empty strings,
        // "" here means unset.
        return this.settings.containsKey(key) ? (String) this.settings.get(key) : "";
    }

    public final boolean hasSetting(String key) {
        // True only for a present, non-empty value, which lines up with getSetting returning ""
        // for anything else.
        return this.settings.containsKey(key) ? !TextUtils.isEmpty((CharSequence) this.settings.get(key)) : false;
    }

    /**
     * Builds a new, uncached filter over queryGroupConversations on every call. An empty or null
     * groupUri matches every chat; otherwise matching ignores case.
     */
    public final FilteredListBase<Chat> getGroupChats(final String groupUri) {
        return new FilteredListBase<Chat>(queryGroupConversations()) {
            @Override
            protected final boolean matches(Chat element) throws ObservableException {
                if (TextUtils.isEmpty(groupUri)) {
                    return true;
                }
                return element.groupUri.equalsIgnoreCase(groupUri);
            }

            @Override
            public final boolean isLoaded() throws ObservableException {
                // Load state comes from the underlying conversation query, not from the filter.
                return queryGroupConversations().isLoaded();
            }
        };
    }

    public final Value<List<Chat>> getActiveGroups() {
        // Returns the list in topicsRef when one is held. Otherwise it builds a filter keeping
        // only chats whose memberCount is above zero.
        Value<List<Chat>> cached = (Value) this.topicsRef.get();
        return cached == null ? new FilteredList<Chat>(queryGroupConversations()) {
            @Override
            protected final boolean matches(Chat element) throws ObservableException {
                boolean active = element.memberCount > 0;
                return active;
            }
        } : cached;
    }

    public final boolean hasUnseenInvites() {
        // Reads the "invites" flag from the "unseenUpdates" global setting JSON, so a missing key
        // gives false.
        return getGlobalSettings("unseenUpdates").getValue().optBoolean("invites", false);
    }

    public final void refreshGroup(String groupUri) {
        // groupUri must be set before start(), because the task's isSatisfied reads it to choose
        // the conversation.
        final UpdateHolder updateHolder = this.updateHolder;
        updateHolder.task.groupUri = groupUri;
        updateHolder.task.start();
    }

    public final ObservableList<Conversation> getVisibleInvitations() {
        // Reuses the weakly held list while it is still reachable.
        ObservableList list = (ObservableList) this.groupListRef.get();
        if (list == null) {
            list = new ReadOnlyDerivedList<Conversation>() {
                @Override
                protected final List<Conversation> compute() throws ObservableException {
                    // Passes rhs.sortKey - lhs.sortKey to UiUtils.signum, which is the reverse of
                    // comparing lhs against rhs.
                    Comparator<Conversation> c = new Comparator<Conversation>() {
                        @Override
                        public final int compare(Conversation lhs, Conversation rhs) {
                            return UiUtils.signum(rhs.sortKey - lhs.sortKey);
                        }
                    };
                    List<Conversation> entities = new ArrayList();
                    ObservableList<Conversation> list = queryGroupInvitations();
                    if (!list.isLoaded()) {
                        List<Conversation> invites = list.get();
                        for (int i = 0; i < invites.size(); i++) {
                            Conversation invite = invites.get(i);
                            // Drops invitations in either of the two accepted-and-waiting states
                            // and keeps every other state.
                            if (!(invite.state == Conversation.ConversationState.InvitationAcceptedWaitingForConfirmation || invite.state == Conversation.ConversationState.InvitationAcceptedWaitingForPasswordVerification)) {
                                entities.add(invite);
                            }
                        }
                        Collections.sort(entities, c);
                    }
                    return entities;
                }

                @Override
                public final boolean isLoaded() throws ObservableException {
                    return queryGroupInvitations().isLoaded();
                }
            };
            // Stored weakly so later calls share this instance until it is collected.
            this.groupListRef = new WeakReference(list);
        }
        return list;
    }

    public final ComputedValue<Integer> getMaxMembersLimit() {
        if (this.maxMembersCache == null) {
            // Starts from the resource fallback. The "maxGroupMembersPerGroup" setting is used
            // only when its state is YES and its value is non-null, and even then a missing
            // memberCount falls back. For example, if the resource gives F and the JSON lacks
            // memberCount, F is returned.
            this.maxMembersCache = new ComputedValue<Integer>((byte) 0) {
                @Override
                protected final Integer compute() throws ObservableException {
                    int count = Alaskaki.getInstance().getResources().getInteger(R.integer.group_max_membership_failsafe);
                    // Reads global settings through Alaskaki.getUiModels() rather than this
                    // store's own getGlobalSettings, which hasUnseenInvites uses.
                    JsonSetting setting = Alaskaki.getUiModels().getGlobalSettings("maxGroupMembersPerGroup");
                    if (setting.state == TriState.YES) {
                        JSONObject value = setting.getValue();
                        if (value != null) {
                            return Integer.valueOf(value.optInt("memberCount", count));
                        }
                    }
                    return Integer.valueOf(count);
                }
            };
        }
        return this.maxMembersCache;
    }

    public final ComputedValue<Integer> getMaxGroupsLimit() {
        if (this.maxGroupsCache == null) {
            // Same pattern as the member limit, using the group_max_failsafe resource and the
            // groupCount field of "maxGroupsAllowed".
            this.maxGroupsCache = new ComputedValue<Integer>((byte) 0) {
                @Override
                protected final Integer compute() throws ObservableException {
                    int count = Alaskaki.getInstance().getResources().getInteger(R.integer.group_max_failsafe);
                    JsonSetting setting = Alaskaki.getUiModels().getGlobalSettings("maxGroupsAllowed");
                    if (setting.state == TriState.YES) {
                        JSONObject value = setting.getValue();
                        if (value != null) {
                            return Integer.valueOf(value.optInt("groupCount", count));
                        }
                    }
                    return Integer.valueOf(count);
                }
            };
        }
        return this.maxGroupsCache;
    }

    public final ComputedValue<Integer> getGroupCount() {
        if (this.groupCountCache == null) {
            this.groupCountCache = new ComputedValue<Integer>((byte) 0) {
                @Override
                protected final Integer compute() throws ObservableException {
                    // The count is the size of the current queryGroups() list at the time compute
                    // runs.
                    return Integer.valueOf(((List) Alaskaki.getUiModels().queryGroups().get()).size());
                }
            };
        }
        return this.groupCountCache;
    }

    public final DerivedList<GroupEventsUpcomingEntity> getGroupEvents(final String groupUri) {
        DerivedList<GroupEventsUpcomingEntity> result;
        // Event lists are cached per group URI, so repeated calls for one group return the same
        // derived list.
        if (this.eventCache.containsKey(groupUri)) {
            result = (DerivedList) this.eventCache.get(groupUri);
        } else {
            result = new DerivedList<GroupEventsUpcomingEntity>() {
                @Override
                protected final List<GroupEventsUpcomingEntity> compute() throws ObservableException {
                    List<GroupEventsUpcomingEntity> events = new ArrayList();
                    // Upcoming events come from the "groupEventsUpcoming" entity query keyed by
                    // this group URI.
                    ObservableList upcoming = Alaskaki.getUiModels().queryEntities(new EntityKey("groupEventsUpcoming", groupUri), GroupEventsUpcomingEntity.class);
                    for (GroupEventsUpcomingEntity event : (List<GroupEventsUpcomingEntity>) upcoming.get()) {
                        if (upcoming.isLoaded()) {
                            return events;
                        }
                        events.add(event);
                    }
                    // Sorted by start ascending, with equal starts ordered by subject ignoring
                    // case. For example, starts 5 and 3 put the event starting at 3 first.
                    Collections.sort(events, new Comparator<GroupEventsUpcomingEntity>() {
                        @Override
                        public final int compare(GroupEventsUpcomingEntity lhs, GroupEventsUpcomingEntity rhs) {
                            if (lhs.start > rhs.start) {
                                return 1;
                            }
                            if (lhs.start < rhs.start) {
                                return -1;
                            }
                            return lhs.subject.compareToIgnoreCase(rhs.subject);
                        }
                    });
                    return events;
                }
            };
            this.eventCache.put(groupUri, result);
        }
        return result;
    }

    public final ReadOnlyDerivedList<ContactItem> getContactsList(final String groupUri) {
        ReadOnlyDerivedList<ContactItem> result;
        // With an empty or null URI, the result is a fresh, uncached list that always reports no
        // items and isLoaded false.
        if (TextUtils.isEmpty(groupUri)) {
            result = new ReadOnlyDerivedList<ContactItem>() {
                @Override
                public final boolean isLoaded() throws ObservableException {
                    return false;
                }

                @Override
                protected final List<ContactItem> compute() throws ObservableException {
                    return Collections.emptyList();
                }
            };
        } else if (this.contactCache.containsKey(groupUri)) {
            // A cache hit needs the identical String instance, because the map's keys are weak.
            result = (ReadOnlyDerivedList) this.contactCache.get(groupUri);
        } else {
            result = new ReadOnlyDerivedList<ContactItem>() {
                // Shared between compute and isLoaded, starting true before the first computation.
                private ObservableValue<Boolean> blocked = new ObservableValue(Boolean.valueOf(true));

                @Override
                public final boolean isLoaded() throws ObservableException {
                    // Runs compute first so the flag reflects the current sources, then returns
                    // that flag.
                    compute();
                    return this.blocked.get().booleanValue();
                }

                @Override
                protected final List<ContactItem> compute() throws ObservableException {
                    List<ContactActions.ContactItem> contacts = new ArrayList();
                    if (TextUtils.isEmpty(groupUri)) {
                        this.blocked.setValue(Boolean.valueOf(false));
                    } else {
                        // The list draws on three sources: active members, inactive contacts from
                        // the "groupContactInactive" entities, and sent invitations.
                        ObservableList<ActiveMember> members = Alaskaki.getUiModels().queryGroupMembers(groupUri);
                        ObservableList<TimestampedUri> inactiveContacts = Alaskaki.getUiModels().queryEntities(new EntityKey("groupContactInactive", groupUri), TimestampedUri.class);
                        ObservableList<GroupInvitationSentEntity> sentInvites = Alaskaki.getUiModels().queryGroupInvitationsSent();
                        if (members.isLoaded() || inactiveContacts.isLoaded() || sentInvites.isLoaded()) {
                            this.blocked.setValue(Boolean.valueOf(true));
                        } else {
                            // Any entry whose profile or contact is still pending blocks the whole list.
                            boolean awaitingProfiles = false;
                            for (ActiveMember am : (List<ActiveMember>) members.get()) {
                                // Member items carry a status text, which is null when no profile
                                // is present.
                                Contact c = Alaskaki.getUiModels().getGroupContact(am.uri);
                                ContactActions.ContactRelation relation = ContactActions.getRelation(c);
                                Optional<UserProfile> profile = ConversationText.loadContactForPresence(c);
                                if (profile.isPresent() && profile.get().shareState == TriState.MAYBE) {
                                    awaitingProfiles = true;
                                }
                                String statusText = profile.isPresent() ? ConversationText.getContactStatusText(Alaskaki.getInstance(), profile.get()) : null;
                                contacts.add(new ContactActions.ContactItem(groupUri, am, ConversationText.getContactName(profile, c), statusText, relation));
                            }
                            // Inactive contact items are built without status text, using the
                            // overload that takes a TimestampedUri.
                            for (TimestampedUri uri : (List<TimestampedUri>) inactiveContacts.get()) {
                                Contact c = Alaskaki.getUiModels().getGroupContact(uri.uri);
                                Optional<UserProfile> profile = ConversationText.loadContactForPresence(c);
                                if (profile.isPresent() && profile.get().shareState == TriState.MAYBE) {
                                    awaitingProfiles = true;
                                }
                                ContactActions.ContactRelation relation = ContactActions.getRelation(c);
                                contacts.add(new ContactActions.ContactItem(groupUri, uri, ConversationText.getContactName(profile, c), relation));
                            }

                            // Sent invitations are narrowed to this group with an exact,
                            // case-sensitive URI match.
                            for (GroupInvitationSentEntity invite : new FilteredList<GroupInvitationSentEntity>(Alaskaki.getUiModels().queryGroupInvitationsSent()) {
                                @Override
                                protected final boolean matches(GroupInvitationSentEntity sent) throws ObservableException {
                                    return groupUri.equals(sent.groupUri);
                                }
                            }.getItems()) {
                                // MAYBE marks the list as waiting, YES adds an item, and NO drops
                                // the invitation silently.
                                if (invite.acceptState == TriState.MAYBE) {
                                    awaitingProfiles = true;
                                } else if (invite.acceptState == TriState.YES) {
                                    // The name defaults to one derived from the invitation. It is
                                    // replaced by the user's raw name only when the pin URI
                                    // resolves to a user entry whose profile is shared (YES).
                                    String name = GroupUtils.getGroupName(invite);
                                    if (InviteHelper.isPinUri(invite.pinUri)) {
                                        String id = InviteHelper.stripPinPrefix(invite.pinUri);
                                        ContactEntry entry = Alaskaki.getDataModel().getPinToUser(id);
                                        if (entry.state == TriState.YES) {
                                            UserProfile user = Alaskaki.getDataModel().getUser(entry.userUri);
                                            if (user.shareState == TriState.YES) {
                                                name = ConversationText.rawName(user);
                                            } else if (user.shareState == TriState.MAYBE) {
                                                awaitingProfiles = true;
                                            }
                                        } else if (entry.state == TriState.MAYBE) {
                                            awaitingProfiles = true;
                                        }
                                    }
                                    contacts.add(new ContactActions.ContactItem(groupUri, invite, name));
                                }
                            }
                            // The collected items are discarded rather than returned partially,
                            // with blocked set to true.
                            if (awaitingProfiles) {
                                this.blocked.setValue(Boolean.valueOf(true));
                                contacts.clear();
                            } else {
                                // Active members come before every other item, and admins come
                                // before non-admins among members; each tier is ordered by display
                                // name ignoring case. For example, admin "zed", member "amy" and
                                // invite "bob" sort as zed, amy, bob.
                                Collections.sort(contacts, new Comparator<ContactItem>() {
                                    @Override
                                    public final int compare(ContactItem item1, ContactItem item2) {
                                        if ((item1.data instanceof ActiveMember) && (item2.data instanceof ActiveMember)) {
                                            if (((ActiveMember) item1.data).admin) {
                                                if (((ActiveMember) item2.data).admin) {
                                                    return item1.displayName.compareToIgnoreCase(item2.displayName);
                                                }
                                                return -1;
                                            } else if (((ActiveMember) item2.data).admin) {
                                                return 1;
                                            } else {
                                                return item1.displayName.compareToIgnoreCase(item2.displayName);
                                            }
                                        } else if (item1.data instanceof ActiveMember) {
                                            return -1;
                                        } else {
                                            if (item2.data instanceof ActiveMember) {
                                                return 1;
                                            }
                                            return item1.displayName.compareToIgnoreCase(item2.displayName);
                                        }
                                    }
                                });
                                // The flag is cleared only after a complete, sorted list is ready.
                                this.blocked.setValue(Boolean.valueOf(false));
                            }
                        }
                    }
                    return contacts;
                }
            };
            // Cached under this exact String instance for later identity lookups.
            this.contactCache.put(groupUri, result);
        }
        return result;
    }

    public final DerivedList<Chat> getGroupTopics(final String groupUri) {
        // Builds a new, uncached derived list on every call.
        return new DerivedList<Chat>() {
            @Override
            protected final List<Chat> compute() throws ObservableException {
                // Newest sortTimestamp first, with ties ordered by name ignoring case. For
                // example, timestamps 10 and 20 put the chat with 20 first.
                Comparator<Chat> c = new Comparator<Chat>() {
                    @Override
                    public final int compare(Chat lhs, Chat rhs) {
                        if (lhs.sortTimestamp < rhs.sortTimestamp) {
                            return 1;
                        }
                        if (lhs.sortTimestamp > rhs.sortTimestamp) {
                            return -1;
                        }
                        return lhs.name.compareToIgnoreCase(rhs.name);
                    }
                };
                List<Chat> topics = new ArrayList();
                // An empty URI is logged as a warning and yields an empty list, not an error.
                if (TextUtils.isEmpty(groupUri)) {
                    Logger.warn("groupUri is empty in getSortedGroupTopicsList");
                } else if (!queryGroupConversations().isLoaded()) {
                    for (Chat chat : (List<Chat>) (List) queryGroupConversations().get()) {
                        // Only conversations with status YES that are not hidden qualify. The
                        // group URI must match exactly, unlike the case-insensitive match in
                        // getGroupChats.
                        if (chat.status == TriState.YES && chat.groupUri.equals(groupUri) && !chat.hidden) {
                            topics.add(chat);
                        }
                    }
                    // Sorting happens after filtering, so the comparator only sees chats that
                    // passed the filter.
                    Collections.sort(topics, c);
                }
                return topics;
            }
        };
    }
}
