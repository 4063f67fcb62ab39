/*
 * Derives the address-book contacts to suggest: those with an email or phone that are resolved and
 * match no user the data model already knows. compute drops contacts without email and phone, then
 * filterContacts removes contacts whose regId is in contactIds or whose lookups match a resolved
 * user's pin, an accepted invitee's pin when includeRelated is set, the local pin, or a name from
 * lowercaseNames. The two inner derived lists collect those names and regIds from message and
 * invitation activity items of users whose share state is YES. While any accepted invitee's share
 * state is MAYBE, filterContacts returns an empty list.
 */
package com.norvanor.suggestions;

import android.text.TextUtils;

import com.norvanor.phone.LocalContact;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.Value;
import com.norvanor.chat.ActivityItem;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Invite;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.d.text.DerivedList;
import com.norvanor.util.TriState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ContactSuggestionLoader extends DerivedList<LocalContact> {
    private Value<List<LocalContact>> contacts;
    BbmdsModel store;
    /**
     * Lowercased first alias of each user behind an incoming or outgoing message or a contact
     * invitation, kept only when the user's share state is YES and the name is non-empty.
     * Lowercasing matches the lookup.toLowerCase() comparison in filterContacts.
     */
    private DerivedList<String> lowercaseNames = new DerivedList<String>() {
        @Override
        protected final List<String> compute() throws ObservableException {
            boolean unresolved = false;
            List<String> invitedUsers = new ArrayList();
            ObservableList liveInviteList = ContactSuggestionLoader.this.store.observeUserBlockedItem();
            if (liveInviteList.isLoaded()) {
                unresolved = true;
            } else {
                for (ActivityItem item : (List<ActivityItem>) liveInviteList.get()) {
                    if (item.type == ActivityItem.ActivityType.IncomingMessage || item.type == ActivityItem.ActivityType.OutgoingMessage || item.type == ActivityItem.ActivityType.ContactInvitation) {
                        UserProfile user = ContactSuggestionLoader.this.store.getUser(item.userUri);
                        String name = ConversationText.firstAliasValue(user);
                        if (user.shareState == TriState.YES && !TextUtils.isEmpty(name)) {
                            invitedUsers.add(name.toLowerCase());
                        } else if (user.shareState == TriState.MAYBE) {
                            unresolved = true;
                        }
                    }
                }
            }
            // A user with an undecided share state makes the whole list unreliable
            if (unresolved) {
                invitedUsers.clear();
            }
            return invitedUsers;
        }
    };
    /**
     * Registration ids from the same activity items, kept for users with share state YES and a
     * non-zero id; emptied under the same condition as lowercaseNames.
     */
    private DerivedList<Long> contactIds = new DerivedList<Long>() {
        @Override
        protected final List<Long> compute() throws ObservableException {
            boolean unresolved = false;
            List<Long> regIds = new ArrayList();
            ObservableList liveInviteList = ContactSuggestionLoader.this.store.observeUserBlockedItem();
            if (liveInviteList.isLoaded()) {
                unresolved = true;
            } else {
                for (ActivityItem item : (List<ActivityItem>) liveInviteList.get()) {
                    if (item.type == ActivityItem.ActivityType.IncomingMessage || item.type == ActivityItem.ActivityType.OutgoingMessage || item.type == ActivityItem.ActivityType.ContactInvitation) {
                        UserProfile user = ContactSuggestionLoader.this.store.getUser(item.userUri);
                        if (user.shareState == TriState.YES && user.regId != 0) {
                            regIds.add(Long.valueOf(user.regId));
                        } else if (user.shareState == TriState.MAYBE) {
                            unresolved = true;
                        }
                    }
                }
            }
            if (unresolved) {
                regIds.clear();
            }
            return regIds;
        }
    };
    private boolean includeRelated;

    /**
     * True when the model reports missing contacts or when any accepted invite's user still has
     * share state MAYBE; a null store gives false.
     */
    public static boolean hasPendingContacts(BbmdsModel store) throws ObservableException {
        if (store != null) {
            boolean missingShareState = false;
            for (Invite invite : (List<Invite>) (List) store.getAcceptedInvites().get()) {
                if (store.getUser(invite.userUri).shareState == TriState.MAYBE) {
                    missingShareState = true;
                }
            }
            if (store.checkMissingContacts() || missingShareState) {
                return true;
            }
        }
        return false;
    }

    public ContactSuggestionLoader(Value<List<LocalContact>> contacts, BbmdsModel store, boolean includeRelated) {
        this.contacts = contacts;
        this.store = store;
        this.includeRelated = includeRelated;
    }

    /**
     * Collects invitePins from all accepted invites and usersPins from resolved users before the
     * scan, so each lookup test is a set lookup. Any invitee with share state MAYBE makes the
     * result empty rather than partial.
     */
    private List<LocalContact> filterContacts(List<LocalContact> contacts) {
        List<Invite> invites = (List) this.store.getAcceptedInvites().get();
        String localPin = this.store.getLocalPin();
        List<LocalContact> filtered = new ArrayList();
        Set<String> invitePins = new HashSet();
        boolean missingShareState = this.store.getAcceptedInvites().isLoaded();
        List<String> users = this.lowercaseNames.getItems();
        List<Long> invitedIds = this.contactIds.getItems();
        for (Invite invite : invites) {
            UserProfile user = this.store.getUser(invite.userUri);
            if (user.shareState == TriState.MAYBE) {
                missingShareState = true;
            }
            for (String pin : user.pins) {
                invitePins.add(pin);
            }
        }
        if (missingShareState) {
            return filtered;
        }
        Set<String> usersPins = new HashSet();
        for (UserProfile profile : (List<UserProfile>) (List) this.store.getResolvedUsers().get()) {
            for (String pin : profile.pins) {
                usersPins.add(pin);
            }
        }
        // Keep only contacts whose lookups match no known, related, local or already invited user
        for (LocalContact contact : contacts) {
            // A regId of 0 is never checked against contactIds, so such a contact is judged by its
            // lookups alone; unresolved contacts are never kept.
            if ((contact.regId == 0 || !invitedIds.contains(Long.valueOf(contact.regId))) && contact.isResolved()) {
                boolean invited = false;
                boolean related = false;
                boolean local = false;
                boolean yourContact = false;
                for (String lookup : contact.lookups) {
                    if (usersPins.contains(lookup)) {
                        yourContact = true;
                        related = false;
                        local = false;
                        break;
                    } else if (this.includeRelated && invitePins.contains(lookup)) {
                        related = true;
                        local = false;
                        yourContact = false;
                        break;
                    } else if (localPin == null || !localPin.equalsIgnoreCase(lookup)) {
                        if (users.contains(lookup.toLowerCase())) {
                            invited = true;
                            local = false;
                            related = false;
                            yourContact = false;
                            break;
                        }
                    } else {
                        local = true;
                        related = false;
                        yourContact = false;
                        break;
                    }
                }
                if (!(yourContact || related || local || invited)) {
                    filtered.add(contact);
                }
            }
        }
        return filtered;
    }

    /**
     * Recomputes from the current contacts value and drops contacts with neither email nor phone
     * before filtering.
     */
    @Override
    protected final List<LocalContact> compute() throws ObservableException {
        List<LocalContact> contacts = new ArrayList();
        for (LocalContact contact : this.contacts.get()) {
            if (contact.hasEmails() || contact.hasPhones()) {
                contacts.add(contact);
            }
        }
        return filterContacts(contacts);
    }
}
