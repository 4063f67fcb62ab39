/*
 * Works out how a contact relates to the local user and opens the matching screen: own profile,
 * chat, invite dialog or a pending-invite screen. ContactItem wraps an active member, an inactive
 * member or a sent group invite together with a ContactRelation and a lookup key in userId.
 * getRelation derives that relation once from the pin entry, the pending-invite list, presence
 * profiles and conversations. ContactActionTask and openPendingInvite repeat their lookups while
 * any of them reports TriState.MAYBE and act once the data reads YES or NO. showInviteMenu builds
 * the four-entry group invite sheet when the group is visible and below its member limit.
 */
package com.norvanor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.chat.ContactEntry;
import com.norvanor.chat.Invite;
import com.norvanor.chat.UserProfile;
import com.norvanor.chat.core.Entity;
import com.norvanor.d.text.ConversationText;
import com.norvanor.group.ActiveMember;
import com.norvanor.group.Contact;
import com.norvanor.group.GroupInvitationSentEntity;
import com.norvanor.group.GroupSettings;
import com.norvanor.group.GroupStore;
import com.norvanor.group.TimestampedUri;
import com.norvanor.invite.InviteHelper;
import com.norvanor.ui.activities.ReceivedPendingInviteActivity;
import com.norvanor.ui.activities.SentPendingInviteActivity;
import com.norvanor.ui.activities.ViewProfileActivity;
import com.norvanor.ui.animation.GroupInviteHandler;
import com.norvanor.ui.dialogs.BottomSheetDialogs;
import com.norvanor.util.ChatLauncher;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.Passphrases;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class ContactActions
{

    public static final class ContactItem
    {
        /**
         * ACTIVE_MEMBER comes only from the ActiveMember constructor; the TimestampedUri and
         * sent-invite constructors both set INACTIVE_MEMBER.
         */
        public final MemberType memberType;
        public final String groupId;
        /**
         * Holds whichever entity the constructor received (ActiveMember, TimestampedUri or
         * GroupInvitationSentEntity), so equals and hashCode depend on that entity's own equals
         * and hashCode.
         */
        public final Entity data;
        public final String displayName;
        /**
         * Set only by the ActiveMember constructor; the other two constructors leave it null.
         */
        public final String pin;
        public final ContactRelation relation;
        /**
         * The member uri for both member constructors but the invitation id for a sent invite;
         * ContactActionTask passes it to getGroupContact or to getGroupInvitationSent depending on
         * the relation.
         */
        public final String userId;


        public ContactItem(String groupId, ActiveMember member, String displayName, String pin, ContactRelation relation)
        {
            this.memberType = MemberType.ACTIVE_MEMBER;
            this.groupId = groupId;
            this.data = member;
            this.displayName = displayName;
            this.pin = pin;
            this.relation = relation;
            this.userId = member.uri;
        }


        public ContactItem(String groupId, TimestampedUri member, String displayName, ContactRelation relation)
        {
            this.memberType = MemberType.INACTIVE_MEMBER;
            this.groupId = groupId;
            this.data = member;
            this.displayName = displayName;
            this.pin = null;
            this.relation = relation;
            this.userId = member.uri;
        }


        /**
         * Fixes the relation to GroupInviteSent, so ContactActionTask takes the branch that looks
         * userId up as an invitation id.
         */
        public ContactItem(String groupId, GroupInvitationSentEntity invite, String displayName)
        {
            this.memberType = MemberType.INACTIVE_MEMBER;
            this.groupId = groupId;
            this.data = invite;
            this.displayName = displayName;
            this.pin = null;
            this.relation = ContactRelation.GroupInviteSent;
            this.userId = invite.invitationId;
        }


        /**
         * Folds all seven fields with multiplier 31, counting null as 0, over the same fields
         * equals compares, so equal items always produce equal hashes.
         */
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((this.memberType == null) ? 0 : this.memberType.hashCode());
            result = prime * result + ((this.groupId == null) ? 0 : this.groupId.hashCode());
            result = prime * result + ((this.data == null) ? 0 : this.data.hashCode());
            result = prime * result + ((this.displayName == null) ? 0 : this.displayName.hashCode());
            result = prime * result + ((this.pin == null) ? 0 : this.pin.hashCode());
            result = prime * result + ((this.relation == null) ? 0 : this.relation.hashCode());
            result = prime * result + ((this.userId == null) ? 0 : this.userId.hashCode());
            return result;
        }


        @Override
        public boolean equals(Object other)
        {
            if (this == other)
            {
                return true;
            }
            if (other == null)
            {
                return false;
            }
            // Exact class comparison; because ContactItem is final this is the same as an
            // instanceof check.
            if (getClass() != other.getClass())
            {
                return false;
            }
            ContactItem othercontact = (ContactItem) other;
            // Each field is compared in turn: null equals only null, otherwise the field's own
            // equals decides, and the first mismatch returns false.
            if (memberType == null)
            {
                if (othercontact.memberType != null)
                {
                    return false;
                }
            } else if (!memberType.equals(othercontact.memberType))
            {
                return false;
            }
            if (groupId == null)
            {
                if (othercontact.groupId != null)
                {
                    return false;
                }
            } else if (!groupId.equals(othercontact.groupId))
            {
                return false;
            }
            if (data == null)
            {
                if (othercontact.data != null)
                {
                    return false;
                }
            } else if (!data.equals(othercontact.data))
            {
                return false;
            }
            if (displayName == null)
            {
                if (othercontact.displayName != null)
                {
                    return false;
                }
            } else if (!displayName.equals(othercontact.displayName))
            {
                return false;
            }
            if (pin == null)
            {
                if (othercontact.pin != null)
                {
                    return false;
                }
            } else if (!pin.equals(othercontact.pin))
            {
                return false;
            }
            if (relation == null)
            {
                if (othercontact.relation != null)
                {
                    return false;
                }
            } else if (!relation.equals(othercontact.relation))
            {
                return false;
            }
            if (userId == null)
            {
                if (othercontact.userId != null)
                {
                    return false;
                }
            } else if (!userId.equals(othercontact.userId))
            {
                return false;
            }
            return true;
        }


        public enum MemberType
        {
            ACTIVE_MEMBER,
            INACTIVE_MEMBER
        }
    }


    /**
     * Opens the screen that fits the relation of the <code>Contact</code> passed in through the constructor.
     */
    public static final class ContactActionTask extends ConditionalMonitor
    {
        private ContactItem contact;
        private Context context;
        private ContactRelation relation;


        /**
         * Initialises a new instance of <code>ContactActionTask</code>.
         *
         * @param context the context to start activities from.
         * @param contact the <code>Contact</code> to perform the actions on.
         */
        public ContactActionTask(Context context, ContactItem contact)
        {
            this.contact = contact;
            this.context = context;
            // Cached at construction from the final field of the item.
            this.relation = contact.relation;
        }


        /**
         * Starts the screen that fits the relationship once the needed data is loaded.
         *
         * @return true when done, false while data is still loading.
         */
        @Override
        protected final boolean isSatisfied() throws ObservableException
        {
            // With no context nothing can be started, so the task reports itself done at once.
            if (context == null)
            {
                return true;
            }

            // relation must be non-null here, since switching on a null enum throws
            // NullPointerException.
            switch (relation)
            {
                // Needs no lookup, so the profile opens on the first evaluation.
                case Me:
                {
                    Intent startIntent = new Intent(context, ViewProfileActivity.class);
                    context.startActivity(startIntent);
                    return true;
                }

                case NonContact:
                {
                    Contact contactLookup = Alaskaki.getUiModels().getGroupContact(contact.userId);

                    // MAYBE means the contact has not loaded yet; returning false keeps the task
                    // waiting, while NO ends it without opening anything.
                    if (contactLookup.visibility == TriState.MAYBE)
                    {
                        return false;
                    }
                    else if (contactLookup.visibility == TriState.YES)
                    {
                        InviteHelper.openInviteForContact(context, contactLookup);
                    }
                    return true;
                }

                case BbmdsInviteReceived:
                {
                    Contact lookup = Alaskaki.getUiModels().getGroupContact(contact.userId);

                    if (lookup.visibility == TriState.MAYBE)
                    {
                        return false;
                    }
                    else if (lookup.visibility == TriState.YES)
                    {
                        // openPendingInvite starts its own watcher, so this task finishes here
                        // while that watcher may still be waiting for the invite list.
                        openPendingInvite(context, lookup, false);
                    }
                    return true;
                }

                case BbmdsInviteSent:
                {
                    Contact lookup = Alaskaki.getUiModels().getGroupContact(contact.userId);

                    if (lookup.visibility == TriState.MAYBE)
                    {
                        return false;
                    }
                    else if (lookup.visibility == TriState.YES)
                    {
                        openPendingInvite(context, lookup, true);
                    }
                    return true;
                }

                case GroupInviteSent:
                {
                    // For this relation userId holds the invitation id set by the sent-invite
                    // constructor.
                    GroupInvitationSentEntity inviteLookup = Alaskaki.getUiModels().getGroupInvitationSent(contact.userId);

                    // Waits in two stages: first the invite, then, only if the invite reads YES,
                    // the group it belongs to.
                    if (inviteLookup.acceptState == TriState.MAYBE)
                    {
                        return false;
                    } else if (inviteLookup.acceptState == TriState.YES)
                    {
                        GroupSettings groupLookup = Alaskaki.getUiModels().getGroup(contact.groupId);

                        if (groupLookup.visibility == TriState.MAYBE)
                        {
                            return false;
                        } else if (groupLookup.visibility == TriState.YES)
                        {
                            Context ctx = context;
                            Intent intent = new Intent(ctx, SentPendingInviteActivity.class);
                            // Passes the invite and group details as extras so the screen can show
                            // them.
                            intent.putExtra("inviteId", inviteLookup.invitationId);
                            intent.putExtra("invitee", inviteLookup.invitee);
                            intent.putExtra("isGroup", true);
                            intent.putExtra("group_timestamp", inviteLookup.timestamp);
                            intent.putExtra("group_name", groupLookup.name);
                            intent.putExtra("isProtectedGroup", groupLookup.isProtected);
                            intent.putExtra("isAutoPassphraseEnabled", groupLookup.isAutoPassphrase);
                            intent.putExtra("inviteeCustomPin", GroupUtils.getFileName(inviteLookup));
                            ctx.startActivity(intent);
                            return true;
                        }
                    }
                    // Reached when the invite or group reads NO; the task ends without opening a
                    // screen.
                    return true;
                }

                // Both relations fall through to the same chat launch, keyed by the contact's pin.
                case BBMContact:
                case OuterCircle:
                {
                    Contact lookup = Alaskaki.getUiModels().getGroupContact(contact.userId);

                    if (lookup.visibility == TriState.MAYBE)
                    {
                        return false;
                    }
                    else if (lookup.visibility == TriState.YES)
                    {
                        ChatLauncher.launchChat(context, lookup.pin);
                    }
                    return true;
                }
                // Default, and any relation without a case, ends the task with no action.
                default:
                   return true;
            }
        }
    }


    /**
     * Relations a contact can have to the user.
     */
    public enum ContactRelation
    {
        /**
         * The contact is the user; shows the own profile.
         */
        Me,
        /**
         * Shows the pending sent BBMDS invite screen.
         */
        BbmdsInviteSent,
        /**
         * Shows the pending group invite screen.
         */
        GroupInviteSent,
        /**
         * Shows the pending received BBMDS invite screen.
         */
        BbmdsInviteReceived,
        /**
         * Opens the chat with the contact.
         */
        BBMContact,
        /**
         * Opens the chat with the contact.
         */
        OuterCircle,
        /**
         * Presents the invite dialog for the <code>Contact</code>.
         */
        NonContact,
        /**
         * No action.
         */
        Default
    }


    /**
     * Opens the pending invite screen associated with the <code>Contact</code> once the needed data is loaded.
     *
     * @param context  the containing context.
     * @param contact  the <code>Contact</code> that's related to the pending invite state.
     * @param sentInvite true if the invite was sent by the user, false otherwise.
     */
    public static void openPendingInvite(final Context context, final Contact contact, final boolean sentInvite)
    {
        // The condition is tested again each time it returns false; it stops once it returns true,
        // whether or not a screen was opened.
        ConditionalMonitor.startWatching(new Condition()
        {
            @Override
            public boolean test() throws ObservableException
            {
                String inviteId = null;
                // Resolves the pin to a user entry whose userUri is matched against the pending
                // invites below.
                ContactEntry entry = Alaskaki.getInstance().getDataModel().getPinToUser(contact.pin);

                if (entry.state == TriState.MAYBE)
                {
                    return false;
                }
                else if (entry.state == TriState.NO)
                {
                    // The pin maps to no user, so there is no invite to show and the watch ends.
                    return true;
                }
                else
                {
                    ObservableList inviteParam = Alaskaki.getInstance().getDataModel().observePendingContact();

                    // Waits until the pending-contact list has loaded, because an unloaded list
                    // would hide a matching invite.
                    if (inviteParam.isPending())
                    {
                        return false;
                    }
                    else
                    {
                        // Linear scan; the first invite whose userUri equals the entry's wins.
                        for (Invite item : (List<Invite>) inviteParam.getItems())
                        {
                            if (item.userUri.equals(entry.userUri))
                            {
                                inviteId = item.inviteId;
                                break;
                            }
                        }

                        // If no invite matches, the watch still ends, with nothing opened.
                        if (inviteId != null)
                        {
                            // The same invite id opens the sent or the received screen depending
                            // on sentInvite.
                            Intent startIntent = new Intent(context, sentInvite ? SentPendingInviteActivity.class : ReceivedPendingInviteActivity.class);
                            startIntent.putExtra("pending_contact_id", inviteId);
                            context.startActivity(startIntent);
                        }
                        return true;
                    }
                }
            }
        });
    }

    /**
     * Determines the relationship that the contact has with the user.
     *
     * @param contact the <code>Contact</code> object to analyze.
     * @return a <code>ContactRelation</code> value describing the relationship to the <code>Contact</code>.
     */
    public static ContactRelation getRelation(Contact contact)
    {
        // A single read that never waits: anything not loaded yet leads to a fallback answer
        // rather than a retry.
        ObservableList inviteLookup = Alaskaki.getInstance().getDataModel().observePendingContact();
        ContactEntry entry = Alaskaki.getInstance().getDataModel().getPinToUser(contact.pin);

        // An unresolved pin counts as NonContact, so a caller that reads the relation too early
        // gets the invite-dialog case.
        if (entry.state == TriState.MAYBE)
        {
            return ContactRelation.NonContact;
        }
        else
        {
            String pinUserUri = entry.userUri;

            // The local user is recognised by comparing the local uri with the uri the pin
            // resolves to.
            if (Alaskaki.getDataModel().getLocalUri().equals(pinUserUri))
            {
                return ContactRelation.Me;
            } else
            {
                // Pending invites are checked only once the list has loaded; otherwise the code
                // goes straight to the profile and conversation checks.
                if (!inviteLookup.isPending())
                {
                    Invite pinInvite;
                    List<Invite> inviteList = (List<Invite>) inviteLookup.getItems();

                    for (Invite invite : inviteList)
                    {
                        if (invite.userUri.equals(pinUserUri))
                        {
                            pinInvite = invite;

                            // The incoming flag tells a received invite from one the user sent.
                            if (pinInvite.incoming)
                            {
                                return ContactRelation.BbmdsInviteReceived;
                            } else
                            {
                                return ContactRelation.BbmdsInviteSent;
                            }
                        }
                    }
                }

                // First candidate profile comes from presence; its conversation, if any, becomes
                // the first candidate conversation.
                Optional<UserProfile> profileLookup = ConversationText.loadContactForPresence(contact);
                Optional valuesLookup = Optional.absent();

                // Looks up a conversation for the presence profile only when profileLookup.isPresent()
                // holds.
                if (profileLookup.isPresent())
                {
                    valuesLookup = Optional.fromNullable(ConversationText.findConversationForContact(profileLookup.get()));
                }

                // A regId of 0 skips the lookups by id, leaving the presence results in place.
                if (contact.regId != 0)
                {
                    Optional<UserProfile> regLookup = ConversationText.loadContactById(contact.regId);

                    if (regLookup.isPresent())
                    {
                        // The profile found by id replaces the presence profile only when its
                        // shareState is YES.
                        if (regLookup.get().shareState == TriState.YES)
                        {
                            profileLookup = regLookup;
                        }
                    }

                    Optional listLookup = Optional.fromNullable(ConversationText.findConversationById(contact.regId));

                    // A conversation found by id overrides the one found through the presence
                    // profile.
                    if (listLookup.isPresent())
                    {
                        valuesLookup = listLookup;
                    }
                }

                // Decision: profile with isNotSelf false gives BBMContact; otherwise a found
                // conversation gives OuterCircle and none gives NonContact. Example: a profile
                // with isNotSelf true and no conversation by either route returns NonContact.
                if (profileLookup.isPresent())
                {
                    if (ConversationText.isNotSelf(profileLookup.get().uri))
                    {
                        if (valuesLookup.isPresent())
                        {
                            return ContactRelation.OuterCircle;
                        } else
                        {
                            return ContactRelation.NonContact;
                        }
                    } else
                    {
                        return ContactRelation.BBMContact;
                    }
                } else
                {
                    if (valuesLookup.isPresent())
                    {
                        return ContactRelation.OuterCircle;
                    } else
                    {
                        return ContactRelation.NonContact;
                    }
                }
            }
        }
    }

    /**
     * Does nothing at all unless the group reads YES and has a non-empty uri; under those
     * conditions it either shows the invite sheet or a member-limit toast.
     */
    public static void showInviteMenu(final Activity activity, final GroupSettings group, final int memberCount){
        //check the group is available and has a uri; the member limit is checked below
        if(group.visibility == TriState.YES && !TextUtils.isEmpty(group.uri) ) {
            int maxMembers = Alaskaki.getUiModels().getMaxMembersLimit().get();
            // Strictly below the limit: with memberCount 10 and a limit of 10 the toast is shown
            // instead of the menu.
            if(memberCount < maxMembers) {
                List<BottomSheetDialogs.BottomSheetItem> menuItems = new ArrayList<>();
                menuItems.add(new BottomSheetDialogs.BottomSheetItem(R.string.invite_menu_invite_barcode, R.drawable.ic_barcode_grey, new BottomSheetDialogs.BottomSheetItem.OnItemActionListener() {
                    @Override
                    public void onAction() {
                        InviteHelper.startBarcodeScan(activity, 10022, group.uri);
                    }
                }));
                menuItems.add(new BottomSheetDialogs.BottomSheetItem(R.string.invite_menu_invite_pin, R.drawable.ic_invite_by_pin, new BottomSheetDialogs.BottomSheetItem.OnItemActionListener() {
                    @Override
                    public void onAction() {
                        // The invite-by-pin entry passes the group's cloud-protection state along
                        // with its uri and name.
                        InviteHelper.openGroupInvite(activity, group.uri, group.name, Passphrases.isCloudProtectedUser(group));
                    }
                }));
                menuItems.add(new BottomSheetDialogs.BottomSheetItem(R.string.invite_bbm_contact, R.drawable.ic_invite_by_pin, new BottomSheetDialogs.BottomSheetItem.OnItemActionListener() {
                    @Override
                    public void onAction() {
                        // Reads the member limit again when tapped rather than reusing maxMembers
                        // from when the menu was built.
                        InviteHelper.openGroupMemberPicker(activity, group.uri, group.name, memberCount, Alaskaki.getUiModels().getMaxMembersLimit().get(), Passphrases.isCloudProtectedUser(group));
                    }
                }));
                menuItems.add(new BottomSheetDialogs.BottomSheetItem(R.string.invite_menu_invite_email, R.drawable.ic_invite_email, new BottomSheetDialogs.BottomSheetItem.OnItemActionListener() {
                    @Override
                    public void onAction() {
                        // A fresh random cookie ties the QR-code request to the handler built for
                        // this tap.
                        final String cookie = UUID.randomUUID().toString();
                        GroupInviteHandler inviteHandler = new GroupInviteHandler(activity, cookie, group);
                        // The handler is registered as a consumer before the request is sent, so
                        // it is already listening when the reply carrying the cookie arrives.
                        Alaskaki.getInstance().getUiModels().globalCache.connection.addConsumer(inviteHandler);
                        Alaskaki.getInstance().getUiModels().sendRequest(GroupStore.DefaultGroupListener.groupQRCodeGet(group.uri).setCookie(cookie));
                    }
                }));
                // The sheet shows the entries in the order added: barcode, pin, contact picker,
                // email.
                InviteHelper.getInstance(activity).showInviteMenu(activity, menuItems);
            }
            else{
                UiUtils.showToast(activity, Alaskaki.getInstance().getString(R.string.group_max_members));
            }
        }
    }

}
