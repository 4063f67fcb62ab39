/*
 * Lists invites and address-book contacts in sticky-header sections, one per InviteSection value,
 * fed by the observable section list given to the constructor. The base adapter calls
 * createHeaderView and bindHeader for headers, and createItemView and bindItem for rows.
 * createItemView stores a ViewHolder as the view's tag and every bind method reads it back, so a
 * row view must come from createItemView. A row's view type is its section's ordinal, so a view is
 * only recycled within the same section. All row click handlers extend ThrottledClickListener and
 * share lastClickTime, so one accepted click blocks clicks on every row for a second.
 */
package com.norvanor.invite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.ads.AdRepository;
import com.norvanor.ads.AdViewabilityTracker;
import com.norvanor.ads.Promotion;
import com.norvanor.async.ObservableException;
import com.norvanor.async.Value;
import com.norvanor.bali.ui.visibility.ListVisibilityTracker;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ContactEntry;
import com.norvanor.chat.Invite;
import com.norvanor.chat.UserProfile;
import com.norvanor.chat.core.Entity;
import com.norvanor.d.text.ConversationText;
import com.norvanor.group.Conversation;
import com.norvanor.group.GroupInvitationSentEntity;
import com.norvanor.group.GroupSettings;
import com.norvanor.log.Logger;
import com.norvanor.phone.LocalContact;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.ListHeaderView;
import com.norvanor.ui.Section;
import com.norvanor.ui.StickyHeaderGridAdapter;
import com.norvanor.ui.activities.ReceivedPendingGroupInviteActivity;
import com.norvanor.ui.activities.ReceivedPendingInviteActivity;
import com.norvanor.ui.activities.SentPendingInviteActivity;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.HandlerExecutor;
import com.norvanor.util.Passphrases;
import com.norvanor.util.TimeFormatter;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.ImageCache;
import com.norvanor.util.image.ImageFetcher;

import java.util.List;

public class InviteListAdapter extends StickyHeaderGridAdapter {
    /**
     * Source of user profiles for avatars and names, and target of the delete request sent for a
     * bad-password invite.
     */
    BbmdsModel contactStore;
    final Activity activity;
    /**
     * Handed to each AdViewabilityTracker created for an ad row that is not yet viewed.
     */
    private final ListVisibilityTracker actionHandler;
    /**
     * Loads sponsor images into the avatars of ad rows.
     */
    private final ImageFetcher avatarLoader;
    /**
     * Time of the last accepted click in elapsedRealtime milliseconds, shared by the listeners of
     * every row; starting at 0 lets the first click pass.
     */
    private long lastClickTime = 0;

    /** Ignores clicks that come within a second of the previous accepted click. */
    class ThrottledClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // elapsedRealtime counts steadily from boot, so changes to the wall clock do not
            // affect the throttle.
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // Example: with an accepted click at 5000 ms, a click at 5800 is dropped (800 is not
            // over 1000) and one at 6001 is accepted and becomes the new reference. A dropped
            // click never moves the reference.
            if (elapsedRealtime - InviteListAdapter.this.lastClickTime > 1000) {
                InviteListAdapter.this.lastClickTime = elapsedRealtime;
                onThrottledClick();
            }
        }

        /**
         * Subclasses put the row's action here; the default does nothing.
         */
        protected void onThrottledClick() {
        }
    }

    /**
     * Keeps a row's child views so bind calls reuse them without looking them up again; a field is
     * null where the inflated layout has no view with that id.
     */
    private static final class ViewHolder {
        AvatarView avatar;
        TextView dateText;
        ImageView inviteImage;
        /**
         * Set when a not-yet-viewed ad is bound and left as it was when a viewed ad is bound.
         */
        AdViewabilityTracker imageRequest;
        TextView messageText;
        TextView nameText;

        private ViewHolder() {
        }
    }

    public InviteListAdapter(Activity activity, Value<List<Section<InviteItem, InviteSection>>> value, ListVisibilityTracker listVisibilityTracker, BbmdsModel bbmdsModel) {
        // The executor posts to the looper of the thread that constructs the adapter.
        super(activity, value, new HandlerExecutor(new Handler(Looper.myLooper())));
        this.activity = activity;
        this.actionHandler = listVisibilityTracker;
        this.avatarLoader = new ImageFetcher(activity, -1);
        this.avatarLoader.memoryCacheEnabled = false;
        this.avatarLoader.setCacheParams(new ImageCache.Config());
        this.avatarLoader.loadPlaceholderResource(R.drawable.default_avatar_channel);
        this.contactStore = bbmdsModel;
    }

    @Override
    protected final View createHeaderView() {
        return new ListHeaderView(this.activity);
    }

    @Override
    protected final View createItemView(ViewGroup viewGroup, int i) {
        // The view type i is a section ordinal (see getItemViewType). Only IncomingAds rows get
        // the ad layout; every other section shares the find-friend layout and is adjusted below.
        View view = LayoutInflater.from(this.activity).inflate(i == InviteSection.IncomingAds.ordinal() ? R.layout.list_item_invite_ads : R.layout.list_item_find_friend_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.avatar = (AvatarView) view.findViewById(R.id.contact_avatar);
        viewHolder.inviteImage = (ImageView) view.findViewById(R.id.image_invite);
        viewHolder.nameText = (TextView) view.findViewById(R.id.contact_name);
        viewHolder.messageText = (TextView) view.findViewById(R.id.contact_message);
        viewHolder.dateText = (TextView) view.findViewById(R.id.invite_date);
        view.setTag(viewHolder);
        // Visibility and styling are set once here, at creation. Because view types keep sections
        // apart, a recycled view already has the right setup for its section.
        if (i == InviteSection.IncomingAds.ordinal()) {
            view.setBackgroundColor(this.activity.getResources().getColor(R.color.whiteBackground));
            viewHolder.nameText.setTextColor(this.activity.getResources().getColor(R.color.sponsored_ad_name_color));
            viewHolder.nameText.setTypeface(null, Typeface.BOLD);
        } else if (i == InviteSection.IncomingBBM.ordinal() || i == InviteSection.IncomingGroup.ordinal() || i == InviteSection.NewInvites.ordinal() || i == InviteSection.OutgoingInvites.ordinal()) {
            viewHolder.messageText.setVisibility(View.VISIBLE);
            viewHolder.inviteImage.setVisibility(View.GONE);
            viewHolder.dateText.setVisibility(View.VISIBLE);
        } else if (i == InviteSection.FoundFriends.ordinal() || i == InviteSection.InivteToBBM.ordinal()) {
            viewHolder.messageText.setVisibility(View.GONE);
            viewHolder.inviteImage.setVisibility(View.VISIBLE);
            viewHolder.dateText.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    protected final Object getKey(Object item) {
        String key;
        InviteItem inviteItem = (InviteItem) item;
        switch (inviteItem.section) {
            case IncomingAds:
            case IncomingBBM:
            case IncomingGroup:
            case OutgoingInvites:
                key = inviteItem.invite.label;
                break;
            case InivteToBBM:
            case FoundFriends:
                key = inviteItem.friend.lookupKey;
                break;
            default:
                key = "";
                break;
        }
        return key;
    }

    @Override
    public int getItemViewType(int position) {
        return ((InviteItem) getItem(position)).section.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return InviteSection.values().length;
    }

    @Override
    protected final void bindHeader(View view, Object item) throws ObservableException {
        int titleResId;
        InviteSection inviteSection = (InviteSection) item;
        ListHeaderView listHeaderView = (ListHeaderView) view;
        switch (inviteSection) {
            case IncomingAds:
                titleResId = R.string.add_contacts_category_incoming_ads;
                break;
            case IncomingBBM:
                titleResId = R.string.add_contacts_category_incoming_bbm;
                break;
            case IncomingGroup:
                titleResId = R.string.add_contacts_category_incoming_group;
                break;
            case InivteToBBM:
                titleResId = R.string.add_contacts_category_invite_to_bbm;
                break;
            case FoundFriends:
                titleResId = R.string.add_contacts_category_add_to_bbm;
                break;
            case OutgoingInvites:
                titleResId = R.string.add_contacts_category_sent;
                break;
            case NewInvites:
                titleResId = R.string.add_contacts_category_new_invites;
                break;
            default:
                throw new IllegalStateException("Unknown section type: ".concat(String.valueOf(inviteSection.name())));
        }
        listHeaderView.setLeftLabel(this.activity.getResources().getString(titleResId));
        listHeaderView.setRightLabel(getHeaderCount(inviteSection));
    }

    @Override
    protected final void bindItem(View view, Object item) throws ObservableException {
        InviteItem inviteItem = (InviteItem) item;
        Entity entity = inviteItem.invite != null ? inviteItem.invite.source : null;
        switch (inviteItem.section) {
            case IncomingAds:
                // Ad row: loads the sponsor image into the avatar and fills in header, time and
                // description. A Rendered banner event is recorded each time the row is bound,
                // including when it is rebound.
                final Promotion promotion = (Promotion) entity;
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                this.avatarLoader.loadImage(promotion.sponsorImage, viewHolder.avatar.getImageView());
                viewHolder.nameText.setText(promotion.header);
                viewHolder.dateText.setText(TimeFormatter.formatTimestamp(this.activity, promotion.creationTime));
                viewHolder.messageText.setText(promotion.description);
                Alaskaki.getSessionModel().adsCache.recordAction(promotion, AdRepository.EventFactory.TrackAd.AdAction.Rendered, AdRepository.EventFactory.TrackAd.AdContext.Banner);
                // A viewability tracker is attached only while the ad is not marked viewed.
                if (!promotion.viewed) {
                    viewHolder.imageRequest = new AdViewabilityTracker(promotion, view, this.actionHandler);
                    return;
                }
                return;
            case IncomingBBM:
                bindContactInvite(view, (Invite) entity);
                return;
            case IncomingGroup:
                bindGroupInvite(view, (Conversation) entity);
                return;
            case InivteToBBM:
            case FoundFriends:
                ViewHolder friendHolder = (ViewHolder) view.getTag();
                final LocalContact localContact = inviteItem.friend;
                friendHolder.nameText.setText(localContact.displayName);
                friendHolder.nameText.requestLayout();
                // FoundFriends rows get the add-contact icon and InivteToBBM rows get the email
                // icon.
                if (inviteItem.section == InviteSection.FoundFriends && friendHolder.inviteImage != null) {
                    friendHolder.inviteImage.setImageResource(R.drawable.ic_menu_add_contact);
                } else if (inviteItem.section == InviteSection.InivteToBBM) {
                    friendHolder.inviteImage.setImageResource(R.drawable.ic_invite_email);
                }
                friendHolder.avatar.setContent(localContact);
                // Each bind replaces the row's click listener, so a recycled view acts on the
                // contact it now shows.
                view.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    protected final void onThrottledClick() {
                        InviteHelper.getInstance(InviteListAdapter.this.activity).handleInviteOptions(localContact, InviteListAdapter.this.activity);
                    }
                });
                return;
            case OutgoingInvites:
                // Outgoing rows choose the binder by invite type. SPONSORED_INVITE and any other
                // type return without binding anything.
                if (inviteItem.invite.type == PendingInvite.InviteType.CONTACT) {
                    bindContactInvite(view, (Invite) entity);
                    return;
                } else if (inviteItem.invite.type == PendingInvite.InviteType.GROUP) {
                    bindGroupInvite(view, (Conversation) entity);
                    return;
                } else if (inviteItem.invite.type == PendingInvite.InviteType.GROUP_SENT) {
                    final GroupInvitationSentEntity groupInvitationSentEntity = (GroupInvitationSentEntity) entity;
                    final ViewHolder sentInviteHolder = (ViewHolder) view.getTag();
                    // The group settings found by groupUri supply the name used in the status
                    // message and in the click extras.
                    final GroupSettings groupSettings = Alaskaki.getUiModels().getGroup(groupInvitationSentEntity.groupUri);
                    // The avatar is the contact that ConversationText finds in contactStore for
                    // the entity's file name.
                    sentInviteHolder.avatar.setContent(ConversationText.findContactBySession(GroupUtils.getFileName(groupInvitationSentEntity), this.contactStore));
                    sentInviteHolder.nameText.setText(GroupUtils.getGroupName(groupInvitationSentEntity));
                    sentInviteHolder.dateText.setText(TimeFormatter.formatTimestamp(this.activity, groupInvitationSentEntity.timestamp));
                    // rejected is checked before failed, so an invite flagged as both shows as
                    // declined.
                    if (groupInvitationSentEntity.rejected) {
                        sentInviteHolder.messageText.setText(this.activity.getString(R.string.pending_group_invite_declined, new Object[]{groupSettings.name}));
                    } else if (groupInvitationSentEntity.failed) {
                        sentInviteHolder.messageText.setText(this.activity.getString(R.string.pending_group_invite_failed, new Object[]{groupSettings.name}));
                    } else {
                        sentInviteHolder.messageText.setText(this.activity.getString(R.string.pending_invite_group_pending, new Object[]{groupSettings.name}));
                    }
                    view.setOnClickListener(new ThrottledClickListener() {
                        @Override
                        protected final void onThrottledClick() {
                            Logger.logGesture("outgoing group invite clicked", InviteListAdapter.class);
                            // Passes the invitation id, invitee, time, group name, protection and
                            // auto-passphrase flags and custom PIN to the sent-invite screen, with
                            // isGroup set to true.
                            Intent intent = new Intent(InviteListAdapter.this.activity, SentPendingInviteActivity.class);
                            intent.putExtra("inviteId", groupInvitationSentEntity.invitationId);
                            intent.putExtra("invitee", groupInvitationSentEntity.invitee);
                            intent.putExtra("isGroup", true);
                            intent.putExtra("group_timestamp", groupInvitationSentEntity.timestamp);
                            intent.putExtra("group_name", groupSettings.name);
                            intent.putExtra("isProtectedGroup", groupSettings.isProtected);
                            intent.putExtra("isAutoPassphraseEnabled", groupSettings.isAutoPassphrase);
                            intent.putExtra("inviteeCustomPin", groupInvitationSentEntity.pinUri);
                            InviteListAdapter.this.activity.startActivity(intent);
                            // Every screen opened from a row uses the same fade-and-scale-in and
                            // fade-out transition, which must follow startActivity directly to
                            // take effect.
                            InviteListAdapter.this.activity.overridePendingTransition(R.anim.fade_and_scale_in, R.anim.fade_out);
                        }
                    });
                    return;
                } else {
                    return;
                }
            case NewInvites:
                // New invites are dispatched by the runtime class of the source rather than by
                // invite type; any other class is only logged.
                if (entity instanceof Invite) {
                    bindContactInvite(view, (Invite) entity);
                    return;
                } else if (entity instanceof Conversation) {
                    bindGroupInvite(view, (Conversation) entity);
                    return;
                } else {
                    Logger.info("Unknown data: " + entity.getClass().getCanonicalName(), new Object[0]);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Fills a row from a contact invite, for incoming, outgoing and new contact rows. Avatar and
     * name come from the profile looked up by userUri, and unread invites are shown in bold. The
     * message is a status text for bad-password or rejected invites and the greeting otherwise.
     * The click handler depends on direction.
     */
    private void bindContactInvite(View view, final Invite invite) throws ObservableException {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        UserProfile user = this.contactStore.getUser(invite.userUri);
        viewHolder.avatar.setContent(user);
        viewHolder.nameText.setText(InviteHelper.describeContact(this.activity, user, invite));
        // Both typefaces are set in each branch because a recycled view may still carry the other
        // style.
        if (invite.read) {
            viewHolder.nameText.setTypeface(null, Typeface.NORMAL);
            viewHolder.messageText.setTypeface(null, Typeface.NORMAL);
        } else {
            viewHolder.nameText.setTypeface(null, Typeface.BOLD);
            viewHolder.messageText.setTypeface(null, Typeface.BOLD);
        }
        viewHolder.dateText.setText(TimeFormatter.formatTimestamp(this.activity, invite.timestamp));
        if (invite.status == Invite.InviteStatus.BadPassword) {
            viewHolder.messageText.setText(this.activity.getString(R.string.pending_invite_answer_incorrect));
        } else if (invite.status == Invite.InviteStatus.Rejected) {
            viewHolder.messageText.setText(this.activity.getString(R.string.pending_invite_declined));
        } else {
            viewHolder.messageText.setText(invite.greeting);
        }
        // Incoming invites open the received-invite screen and outgoing ones the sent-invite
        // screen, each keyed by inviteId.
        if (invite.incoming) {
            view.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected final void onThrottledClick() {
                    Logger.logGesture("clicked incoming invite", InviteListAdapter.class);
                    // Checked when the click happens: a bad-password invite is deleted through
                    // contactInvitationDelete and a toast is shown instead of opening a screen.
                    if (invite.status == Invite.InviteStatus.BadPassword) {
                        InviteListAdapter.this.contactStore.sendRequest(BbmdsModel.DefaultModel.contactInvitationDelete(invite.inviteId, false));
                        UiUtils.showToast(InviteListAdapter.this.activity, InviteListAdapter.this.activity.getString(R.string.pending_invite_answer_incorrect_dialog));
                        return;
                    }
                    Intent intent = new Intent(InviteListAdapter.this.activity, ReceivedPendingInviteActivity.class);
                    intent.putExtra("pending_contact_id", invite.inviteId);
                    InviteListAdapter.this.activity.startActivity(intent);
                    InviteListAdapter.this.activity.overridePendingTransition(R.anim.fade_and_scale_in, R.anim.fade_out);
                }
            });
        } else {
            view.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected final void onThrottledClick() {
                    Logger.logGesture("outgoing invite clicked", InviteListAdapter.class);
                    Intent intent = new Intent(InviteListAdapter.this.activity, SentPendingInviteActivity.class);
                    intent.putExtra("pending_contact_id", invite.inviteId);
                    InviteListAdapter.this.activity.startActivity(intent);
                    InviteListAdapter.this.activity.overridePendingTransition(R.anim.fade_and_scale_in, R.anim.fade_out);
                }
            });
        }
    }

    /**
     * Fills a row from a group conversation. The avatar is the inviter's profile, unread makes
     * name and message bold, and the time comes from sortKey. The message is chosen by
     * conversation state and formatted with the group name. A click always opens the received
     * group invite screen with the invitation id.
     */
    private void bindGroupInvite(View view, final Conversation conversation) throws ObservableException {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.avatar.setContent(this.contactStore.getUser(conversation.inviterUri));
        viewHolder.nameText.setText(conversation.groupName);
        if (conversation.unread) {
            viewHolder.nameText.setTypeface(null, Typeface.BOLD);
            viewHolder.messageText.setTypeface(null, Typeface.BOLD);
        } else {
            viewHolder.nameText.setTypeface(null, Typeface.NORMAL);
            viewHolder.messageText.setTypeface(null, Typeface.NORMAL);
        }
        viewHolder.dateText.setText(TimeFormatter.formatTimestamp(this.activity, conversation.sortKey));
        if (conversation.state == Conversation.ConversationState.New) {
            viewHolder.messageText.setText(String.format(this.activity.getResources().getString(R.string.pending_invite_group_pending), conversation.groupName));
        } else if (conversation.state == Conversation.ConversationState.InvitationAcceptedWaitingForConfirmation) {
            viewHolder.messageText.setText(String.format(this.activity.getResources().getString(R.string.pending_group_invite_accepted), conversation.groupName));
        } else if (conversation.state == Conversation.ConversationState.InvitationAcceptedWaitingForPasswordVerification) {
            // In the password-verification state, Passphrases.isSpecialUser picks between the two
            // verifying messages.
            viewHolder.messageText.setText(String.format(this.activity.getResources().getString(Passphrases.isSpecialUser(conversation) ? R.string.pending_group_invite_verifying_passphrase : R.string.pending_group_invite_verifying), conversation.groupName));
        } else {
            viewHolder.messageText.setText(String.format(this.activity.getResources().getString(R.string.pending_group_invite_failed), conversation.groupName));
        }
        view.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected final void onThrottledClick() {
                Logger.logGesture("incoming group invite clicked", InviteListAdapter.class);
                Intent intent = new Intent(InviteListAdapter.this.activity, ReceivedPendingGroupInviteActivity.class);
                intent.putExtra("invite_id", conversation.invitationId);
                InviteListAdapter.this.activity.startActivity(intent);
                InviteListAdapter.this.activity.overridePendingTransition(R.anim.fade_and_scale_in, R.anim.fade_out);
            }
        });
    }
}
