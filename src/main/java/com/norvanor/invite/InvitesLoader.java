/*
 * Builds the sectioned list for the invites screen as a value that is recomputed on demand.
 * loadAll returns a ComputedValue whose compute assembles up to four sections in a fixed order:
 * sponsored ads, new incoming invites (one-to-one and group together), accepted invites under the
 * OutgoingInvites header, and contacts. Each section is a chain of observable list stages that
 * sorts by largest timestamp first, wraps items into InviteItem and filters them by the query,
 * ending in a ComputedValue of Section. A section is kept only if it has items. The four sources
 * come from the constructor, and every value that loadAll returns shares them.
 */
package com.norvanor.invite;

import com.norvanor.Alaskaki;
import com.norvanor.phone.LocalContact;
import com.norvanor.phone.LocalContactEnhancer;
import com.norvanor.ads.AdsModel;
import com.norvanor.ads.Promotion;
import com.norvanor.async.ComputedValue;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.Value;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Invite;
import com.norvanor.d.text.DerivedList;
import com.norvanor.d.text.FilteredList;
import com.norvanor.d.text.SortedList;
import com.norvanor.d.text.TransformedList;
import com.norvanor.group.Conversation;
import com.norvanor.group.GroupStore;
import com.norvanor.suggestions.SuggestionSectionLoader;
import com.norvanor.ui.Section;
import com.norvanor.ui.fragments.FriendCategory;
import com.norvanor.util.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class InvitesLoader {
    /**
     * These sources are package-visible and final. The anonymous classes inside loadAll reach them
     * through InvitesLoader.this.
     */
    final AdsModel adsSource;
    final BbmdsModel invitesSource;
    final LocalContactEnhancer bbmContacts;
    final GroupStore groupSource;

    public InvitesLoader(BbmdsModel invitesDataSource, AdsModel adsDataSource, GroupStore groupDataSource, LocalContactEnhancer bbmContactsDataSource) {
        this.invitesSource = invitesDataSource;
        this.adsSource = adsDataSource;
        this.groupSource = groupDataSource;
        this.bbmContacts = bbmContactsDataSource;
    }

    // Adds the section held by the value only when it has items.
    private static void addIfNotEmpty(List<Section<InviteItem, InviteSection>> sections, Value<Section<InviteItem, InviteSection>> value) throws ObservableException {
        // Calling get() evaluates the section's ComputedValue at this point, so an
        // ObservableException raised while sorting, wrapping or filtering propagates to the outer
        // compute.
        Section<InviteItem, InviteSection> section = value.get();
        if (!section.items.isEmpty()) {
            sections.add(section);
        }
    }

    /**
     * includeAds puts the ads section first and includeContacts puts the contacts section last.
     * The query is not read here; every filter reads it at the moment it matches an item.
     */
    public final Value<List<Section<InviteItem, InviteSection>>> loadAll(final boolean includeAds, final Value<String> query, final boolean includeContacts) {
        return new ComputedValue<List<Section<InviteItem, InviteSection>>>() {
            @Override
            protected final List<Section<InviteItem, InviteSection>> compute() throws ObservableException {
                // Sections are appended in the order the blocks below run, which fixes the order
                // on screen: ads, new invites, outgoing invites, contacts.
                List<Section<InviteItem, InviteSection>> sections = new ArrayList();
                if (includeAds) {
                    ObservableList<Promotion> ads = InvitesLoader.this.adsSource.getInviteAds();
                    final InviteSection section = InviteSection.IncomingAds;
                    // The comparator returns signum(item2 - item1), so larger creation times sort
                    // first: ads created at 100 and 200 compare as +1 and come out as 200 then
                    // 100.
                    TransformedList<Promotion, InviteItem> transformedAds = new TransformedList<Promotion, InviteItem>(new SortedList<Promotion>(ads) {
                        @Override
                        public final int compareItems(Promotion item1, Promotion item2) throws ObservableException {
                            return UiUtils.signum(item2.creationTime - item1.creationTime);
                        }
                    }) {
                        @Override
                        public final InviteItem transform(Promotion promotion) throws ObservableException {
                            // Each ad goes through PendingInvite, which marks it SPONSORED_INVITE,
                            // before it becomes an InviteItem under the IncomingAds header.
                            return InviteItem.create(new PendingInvite(promotion), section);
                        }
                    };
                    final FilteredList<InviteItem> filteredList = new FilteredList<InviteItem>(transformedAds) {
                        @Override
                        public final boolean matches(InviteItem value) throws ObservableException {
                            // The query is read inside matches rather than captured once, so each
                            // filtering pass uses its current text.
                            return value.matchesQuery(query.get());
                        }
                    };
                    ComputedValue<Section<InviteItem, InviteSection>> sectionOfAds = new ComputedValue<Section<InviteItem, InviteSection>>() {
                        @Override
                        protected final Section<InviteItem, InviteSection> compute() throws ObservableException {
                            return new Section<InviteItem, InviteSection>(filteredList.getItems(), section);
                        }
                    };
                    // The empty check runs on the filtered items, so an ad list with no matches
                    // for the query adds no ads section at all.
                    addIfNotEmpty(sections, sectionOfAds);
                }
                ObservableList<Invite> pendingInvites = InvitesLoader.this.invitesSource.getPendingInvites();
                ObservableList<Conversation> pendingGroupInvites = InvitesLoader.this.groupSource.getVisibleInvitations();
                // One-to-one and group invites are each wrapped in PendingInvite. That lets both
                // kinds share one timestamp field for sorting in a single list.
                final TransformedList<Invite, PendingInvite> wrappedInvites = new TransformedList<Invite, PendingInvite>(pendingInvites) {
                    @Override
                    public final PendingInvite transform(Invite invite) throws ObservableException {
                        return new PendingInvite(invite);
                    }
                };
                final TransformedList<Conversation, PendingInvite> wrappedGroupInvites = new TransformedList<Conversation, PendingInvite>(pendingGroupInvites) {
                    @Override
                    public final PendingInvite transform(Conversation conversation) throws ObservableException {
                        return new PendingInvite(conversation);
                    }
                };
                // Concatenates the two wrapped lists, one-to-one invites first and then group
                // invites. Their relative order does not matter because the sort that follows
                // reorders them, and the capacity is sized to the combined count.
                DerivedList<PendingInvite> derivedList = new DerivedList<PendingInvite>() {
                    @Override
                    protected final List<PendingInvite> compute() throws ObservableException {
                        List<PendingInvite> inviteItems = wrappedInvites.getItems();
                        List<PendingInvite> groupInviteItems = wrappedGroupInvites.getItems();
                        List<PendingInvite> result = new ArrayList<>(inviteItems.size() + groupInviteItems.size());
                        result.addAll(inviteItems);
                        result.addAll(groupInviteItems);
                        return result;
                    }
                };
                SortedList<PendingInvite> sortedInvites = new SortedList<PendingInvite>(derivedList) {
                    @Override
                    public final int compareItems(PendingInvite item1, PendingInvite item2) throws ObservableException {
                        // Both kinds are compared on PendingInvite.timestamp. For example, an
                        // invite with timestamp 300 and a group whose sortKey is 250 give
                        // signum(250 - 300) = -1, so the invite is listed first.
                        return UiUtils.signum(item2.timestamp - item1.timestamp);
                    }
                };
                final InviteSection newSection = InviteSection.NewInvites;
                TransformedList<PendingInvite, InviteItem> newInviteItems = new TransformedList<PendingInvite, InviteItem>(sortedInvites) {
                    @Override
                    public final InviteItem transform(PendingInvite item) throws ObservableException {
                        // Wrapping happens after sorting, so the InviteItem list keeps the merged,
                        // newest-first order.
                        return InviteItem.create(item, newSection);
                    }
                };
                final FilteredList<InviteItem> matchingNewInvites = new FilteredList<InviteItem>(newInviteItems){
                    @Override
                    public final boolean matches(InviteItem value) throws ObservableException {
                        return value.matchesQuery(query.get());
                    }
                };
                ComputedValue<Section<InviteItem, InviteSection>> sectionOfNewInvites = new ComputedValue<Section<InviteItem, InviteSection>>() {
                    @Override
                    protected final Section<InviteItem, InviteSection> compute() throws ObservableException {
                        return new Section<InviteItem, InviteSection>(matchingNewInvites.getItems(), newSection);
                    }
                };
                addIfNotEmpty(sections, sectionOfNewInvites);
                // Accepted invites are sorted on the raw Invite before wrapping, using the same
                // descending comparison as the other lists.
                ObservableList<Invite> acceptedInvites = InvitesLoader.this.invitesSource.getAcceptedInvites();
                final InviteSection outgoingSection = InviteSection.OutgoingInvites;
                TransformedList<Invite, InviteItem> outgoingInviteItems = new TransformedList<Invite, InviteItem>(new SortedList<Invite>(acceptedInvites) {
                    @Override
                    public final int compareItems(Invite item1, Invite item2) throws ObservableException {
                        return UiUtils.signum(item2.timestamp - item1.timestamp);
                    }
                }) {
                    @Override
                    public final InviteItem transform(Invite invite) throws ObservableException {
                        // These wrap as type CONTACT, like new one-to-one invites, and differ only
                        // in the outgoingSection header they carry.
                        return InviteItem.create(new PendingInvite(invite), outgoingSection);
                    }
                };

                final FilteredList<InviteItem> matchingOutgoingInvites = new FilteredList<InviteItem>(outgoingInviteItems) {
                    @Override
                    public final boolean matches(InviteItem value) throws ObservableException {
                        return value.matchesQuery(query.get());
                    }
                };
                ComputedValue<Section<InviteItem, InviteSection>> sectionOfOutgoingInvites = new ComputedValue<Section<InviteItem, InviteSection>>() {
                    @Override
                    protected final Section<InviteItem, InviteSection> compute() throws ObservableException {
                        return new Section<InviteItem, InviteSection>(matchingOutgoingInvites.getItems(), outgoingSection);
                    }
                };
                addIfNotEmpty(sections, sectionOfOutgoingInvites);
                // The contacts section is built differently: contacts are read, filtered and
                // sorted in one pass inside compute instead of through chained list stages.
                if (includeContacts) {
                    ComputedValue<Section<InviteItem, InviteSection>> sectionOfContacts = new ComputedValue<Section<InviteItem, InviteSection>>() {
                        @Override
                        protected final Section<InviteItem, InviteSection> compute() throws ObservableException {
                            // Contacts are fetched inside compute, so each evaluation works from
                            // the current contact list.
                            Value<List<LocalContact>> contacts = InvitesLoader.this.bbmContacts.getContacts();
                            // SuggestionSectionLoader returns sections whose header is a
                            // FriendCategory. Only the InivteToBBM one is turned into invite
                            // items.
                            Iterator it = new SuggestionSectionLoader(contacts, Alaskaki.getAppModel()).getItems().iterator();
                            while (it.hasNext()) {
                                Section<LocalContact, FriendCategory> originalSection = (Section) it.next();
                                List<LocalContact> originalItems = originalSection.items;
                                List<InviteItem> filteredSection = new ArrayList<>();
                                // Other categories fall through to the break and are skipped. The
                                // first InivteToBBM section returns at once, so any later section
                                // is never examined.
                                switch (originalSection.header) {
                                    case InivteToBBM:
                                        for (LocalContact contact : originalItems) {
                                            InviteSection section = InviteSection.InivteToBBM;
                                            InviteItem friendInvViewModel = new InviteItem(contact, section);
                                            // Filtering by the query happens before sorting, so
                                            // only matching contacts are sorted.
                                            if (friendInvViewModel.matchesQuery(query.get())) {
                                                filteredSection.add(friendInvViewModel);
                                            }
                                        }
                                        Collections.sort(filteredSection, new Comparator<InviteItem>() {
                                            @Override
                                            public final int compare(InviteItem invFriend1, InviteItem invFriend2) {
                                                // Names are compared after toLowerCase, so the sort
                                                // ignores case: "bob" sorts before "Carol" even
                                                // though 'b' comes after 'C' in plain string order.
                                                return invFriend1.friend.displayName.toLowerCase().compareTo(invFriend2.friend.displayName.toLowerCase());
                                            }
                                        });
                                        return new Section<InviteItem, InviteSection>(filteredSection, InviteSection.InivteToBBM);
                                    default:
                                        break;
                                }
                            }
                            // With no InivteToBBM section, an empty section is returned, which
                            // addIfNotEmpty then drops.
                            return new Section<InviteItem, InviteSection>(Collections.<InviteItem>emptyList(), InviteSection.InivteToBBM);
                        }
                    };
                    addIfNotEmpty(sections, sectionOfContacts);
                }
                // The list may be empty when every source has nothing matching the query.
                return sections;
            }
        };
    }
}
