/*
 * Builds the sections of a friend-suggestion list from two contact sources. compute returns a
 * FoundFriends section from the shared suggestion loader's contacts and an InivteToBBM section
 * from the unresolved contacts in milliContacts, both narrowed by the search matcher. A section is
 * left out when it is empty, hidden or dismissed, and no sections are returned when an app is
 * given and the data model reports missing contacts. hideFriendSuggestions and dismissInvites set
 * their flag and refresh the computed value so the sections are rebuilt.
 */
package com.norvanor.suggestions;

import com.norvanor.Alaskaki;
import com.norvanor.BadgeCounts;
import com.norvanor.phone.LocalContact;
import com.norvanor.async.ObservableException;
import com.norvanor.async.Value;
import com.norvanor.d.text.DerivedList;
import com.norvanor.ui.Section;
import com.norvanor.ui.fragments.FriendCategory;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.SubstringMatcher;

import java.lang.ref.WeakReference;
import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class SuggestionSectionLoader extends DerivedList<Section<LocalContact, FriendCategory>> {
    private final BadgeCounts app;
    private Value<List<LocalContact>> friendContacts;
    private boolean inviteDismissed;
    private final Value<List<LocalContact>> milliContacts;
    private final ObservableValue<SubstringMatcher> searchQuery;
    private boolean sortNames;
    private boolean suggestFriends;

    /**
     * Starts with an empty search string, both sections enabled and sorting off.
     */
    private SuggestionSectionLoader(Value<List<LocalContact>> milliSuggestions, Value<List<LocalContact>> contacts, BadgeCounts app) {
        this.searchQuery = new ObservableValue(SubstringMatcher.create(""));
        this.inviteDismissed = false;
        this.suggestFriends = true;
        this.friendContacts = contacts;
        this.milliContacts = milliSuggestions;
        this.app = app;
        this.sortNames = false;
    }

    /**
     * Friend contacts come from the loader shared through getOrCreateLoader, so instances reuse
     * one ContactSuggestionLoader while it is still reachable.
     */
    public SuggestionSectionLoader(Value<List<LocalContact>> milliSuggestions, BadgeCounts app) {
        this((Value) milliSuggestions, (Value) getOrCreateLoader(), app);
    }

    // Reuses the loader cached on the application, creating it when it has been collected
    private static ContactSuggestionLoader getOrCreateLoader() {
        Alaskaki controller = Alaskaki.getInstance();
        ContactSuggestionLoader suggestionLoader = (ContactSuggestionLoader) controller.currentActivityRef.get();
        if (suggestionLoader == null) {
            suggestionLoader = new ContactSuggestionLoader(Alaskaki.getPykRecords(), Alaskaki.getDataModel(), true);
            controller.currentActivityRef = new WeakReference(suggestionLoader);
        }
        return suggestionLoader;
    }

    /**
     * Keeps contacts whose display name matches the current query and that have an email or phone;
     * input order is preserved.
     */
    private List<LocalContact> filterBySearch(List<LocalContact> contacts) {
        SubstringMatcher matcher = this.searchQuery.get();
        List<LocalContact> filteredContacts = new ArrayList();
        for (LocalContact contact : contacts) {
            if (matcher.matches(contact.displayName) && (contact.hasEmails() || contact.hasPhones())) {
                filteredContacts.add(contact);
            }
        }
        return filteredContacts;
    }

    /**
     * Friend contacts are read only when suggestFriends is set; the invite section always follows
     * the friend section.
     */
    @Override
    protected final List<Section<LocalContact, FriendCategory>> compute() throws ObservableException {
        List<Section<LocalContact, FriendCategory>> sections = new ArrayList();
        List<LocalContact> milliSuggestions = (List) this.milliContacts.get();
        if (this.app != null && Alaskaki.getDataModel() != null && Alaskaki.getDataModel().checkMissingContacts()) {
            return sections;
        }
        List<LocalContact> friendsSuggestions = new ArrayList();
        if (this.suggestFriends) {
            friendsSuggestions = filterBySearch((List) this.friendContacts.get());
        }
        List<LocalContact> unresolvedContacts = new ArrayList();
        for (LocalContact contact : milliSuggestions) {
            if (!contact.isResolved()) {
                unresolvedContacts.add(contact);
            }
        }
        List<LocalContact> inviteUnresolvedContacts = filterBySearch(unresolvedContacts);
        if (this.suggestFriends && friendsSuggestions.size() > 0) {
            List<LocalContact> contactList = friendsSuggestions;
            if (this.sortNames) {
                contactList = sortByName(friendsSuggestions);
            }
            sections.add(new Section(contactList, FriendCategory.FoundFriends));
        }
        if (!this.inviteDismissed && inviteUnresolvedContacts.size() > 0) {
            List<LocalContact> contactList = inviteUnresolvedContacts;
            if (this.sortNames) {
                contactList = sortByName(inviteUnresolvedContacts);
            }
            sections.add(new Section(contactList, FriendCategory.InivteToBBM));
        }
        return sections;
    }

    // Sorts by locale-aware collation of the display names
    private static List<LocalContact> sortByName(List<LocalContact> list) {
        // Computes one collation key per name up front and sorts a list of indices by those keys,
        // so each name is converted once rather than on every comparison. For example, names
        // ["Cy", "Al", "Bo"] give indices [1, 2, 0] and the output ["Al", "Bo", "Cy"].
        // Collections.sort is stable, so equal names keep their input order.
        int inputCount = list.size();
        final CollationKey[] keys = new CollationKey[inputCount];
        final List<Integer> indices = new ArrayList();
        Collator collator = Collator.getInstance();
        for (int i = 0; i < inputCount; i++) {
            keys[i] = collator.getCollationKey(list.get(i).displayName);
            indices.add(Integer.valueOf(i));
        }
        Collections.sort(indices, new Comparator() {
            @Override
            public final int compare(Object lhs, Object rhs) {
                int lhsInt = ((Integer) lhs).intValue();
                return keys[lhsInt].compareTo(keys[((Integer) rhs).intValue()]);
            }
        });
        ArrayList<LocalContact> outputList = new ArrayList();
        outputList.ensureCapacity(inputCount);
        for (int index = 0; index < inputCount; index++) {
            outputList.add(list.get(indices.get(index).intValue()));
        }
        return outputList;
    }

    /**
     * Refreshes the computed value so the sections are rebuilt without FoundFriends.
     */
    public final void hideFriendSuggestions() {
        this.suggestFriends = false;
        this.computed.refresh();
    }

    /**
     * Like hideFriendSuggestions, but leaves out the invite section.
     */
    public final void dismissInvites() {
        this.inviteDismissed = true;
        this.computed.refresh();
    }
}
