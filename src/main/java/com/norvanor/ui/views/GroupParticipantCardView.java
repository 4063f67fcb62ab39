/*
 * Shows a group's participants as a card. A monitor task reads the group's contact list and posts
 * one runnable for each of the first defaultColumns entries. Each runnable inflates a member row
 * with an avatar, a name, an admin marker and an add-contact icon. The title number comes from a
 * separate computed value that counts group members, while memberCount holds the contact list size
 * used for dividers. Row taps and view all go to an OnParticipantClickListener set by the host.
 * Detach stops the task, releases the image fetcher and disposes the member count value.
 */
package com.norvanor.ui.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ComputedValue;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.chat.UserProfile;
import com.norvanor.chat.core.Entity;
import com.norvanor.d.text.ConversationText;
import com.norvanor.group.ActiveMember;
import com.norvanor.group.GroupInvitationSentEntity;
import com.norvanor.group.TimestampedUri;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.ContactActions.ContactItem;
import com.norvanor.ui.ContactActions.ContactItem.MemberType;
import com.norvanor.ui.ContactActions.ContactRelation;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.image.ImageFetcher;

import java.util.List;

public final class GroupParticipantCardView extends GroupCardView {
    private ImageFetcher imageFetcher;
    private OnParticipantClickListener listener;
    /**
     * Zero without a group URI, otherwise the size of the group member query; read only for the
     * title number.
     */
    private ComputedValue<Integer> memberCountLoader = new ComputedValue<Integer>() {
        @Override
        protected final Integer compute() throws ObservableException {
            return Integer.valueOf(TextUtils.isEmpty(GroupParticipantCardView.this.getGroupUri()) ? 0 : ((List) Alaskaki.getUiModels().queryGroupMembers(GroupParticipantCardView.this.getGroupUri()).get()).size());
        }
    };
    /**
     * Size of the full contact list from the latest evaluation; each row uses it to decide its
     * divider.
     */
    private int memberCount;
    private final ObservableMonitor participantsTask = new ObservableMonitor((byte) 0) {
        @Override
        protected final void evaluate() throws ObservableException {
            List<ContactItem> items = Alaskaki.getUiModels().getContactsList(GroupParticipantCardView.this.getGroupUri()).getItems();
            // With no contacts, the title shows 0, pending rows are cancelled, the container is
            // cleared and view all is hidden.
            if (items == null || items.isEmpty()) {
                GroupParticipantCardView.this.titleNum.setText("0");
                for (Runnable runnable : GroupParticipantCardView.this.runnables) {
                    GroupParticipantCardView.this.container.removeCallbacks(runnable);
                }
                GroupParticipantCardView.this.container.removeAllViews();
                GroupParticipantCardView.this.viewMoreButton.setVisibility(View.GONE);
                return;
            }
            GroupParticipantCardView.this.setVisibility(View.VISIBLE);
            // View all appears only when there are more contacts than rows, e.g. 7 contacts if
            // defaultColumns were 3.
            GroupParticipantCardView.this.viewMoreButton.setVisibility(items.size() > CardView.defaultColumns ? View.VISIBLE : View.GONE);
            GroupParticipantCardView.this.memberCount = items.size();
            GroupParticipantCardView.this.container.removeAllViews();
            if (!GroupParticipantCardView.this.runnables.isEmpty()) {
                for (Runnable runnable : GroupParticipantCardView.this.runnables) {
                    GroupParticipantCardView.this.container.removeCallbacks(runnable);
                }
            }
            // cnt counts posted rows so the loop stops at defaultColumns.
            int cnt = 0;
            for (final ContactItem item : items) {
                if (cnt >= CardView.defaultColumns) {
                    break;
                }
                // The admin marker is set only for active members whose data marks them as admin.
                // The add-contact icon is shown for every relation except the six listed, e.g. a
                // Me or BBMContact entry gets no add icon.
                GroupParticipantItemRunnable itemRunnable = new GroupParticipantItemRunnable(item.memberType == MemberType.ACTIVE_MEMBER && ((ActiveMember) item.data).admin, (item.relation == ContactRelation.BBMContact || item.relation == ContactRelation.GroupInviteSent || item.relation == ContactRelation.BbmdsInviteSent || item.relation == ContactRelation.BbmdsInviteReceived || item.relation == ContactRelation.Default || item.relation == ContactRelation.Me) ? false : true, item.displayName, new OnClickListener() {
                    public final void onClick(View v) {
                        // listener stays null until setListener is called; until then taps do
                        // nothing.
                        if (GroupParticipantCardView.this.listener != null) {
                            GroupParticipantCardView.this.listener.onMemberClicked(item);
                        }
                    }
                }, item.data);
                GroupParticipantCardView.this.runnables.add(itemRunnable);
                GroupParticipantCardView.this.container.post(itemRunnable);
                cnt++;
            }
            // The title shows the member query count, not items.size(), so the title and the row
            // source can disagree.
            GroupParticipantCardView.this.titleNum.setText(String.valueOf(GroupParticipantCardView.this.memberCountLoader.get()));
        }
    };

    /**
     * Callbacks for the host: one for a tapped row, given its ContactItem, and one for view all.
     */
    public interface OnParticipantClickListener {
        void onMemberClicked(ContactItem contactItem);

        void onViewAllClicked();
    }

    /**
     * Holds one row's values, captured when evaluate runs, so the posted runnable does not read
     * the list later.
     */
    private final class GroupParticipantItemRunnable implements Runnable {
        private OnClickListener clickListener;
        private boolean isAdmin = false;
        private Entity member;
        private boolean showAddContact = false;
        private String username;

        public GroupParticipantItemRunnable(boolean isAdmin, boolean showAddContact, String username, OnClickListener clickListener, Entity member) {
            this.isAdmin = isAdmin;
            this.showAddContact = showAddContact;
            this.username = username;
            this.clickListener = clickListener;
            this.member = member;
        }

        public final void run() {
            int addContactVisibility = View.VISIBLE;
            View convertView = ((Activity) GroupParticipantCardView.this.getContext()).getLayoutInflater().inflate(R.layout.list_item_group_member, GroupParticipantCardView.this.container, false);
            AvatarView mAvatarView = (AvatarView) convertView.findViewById(R.id.member_photo);
            TextView textView = (TextView) convertView.findViewById(R.id.member_username);
            ImageView adminBar = (ImageView) convertView.findViewById(R.id.admin_bar);
            ImageView addContactPhoto = (ImageView) convertView.findViewById(R.id.add_contact_photo);
            // Divider visibility comes from isAllowed, given the contact count and the rows
            // already added when this runs.
            convertView.findViewById(R.id.view_list_divider).setVisibility(GroupParticipantCardView.isAllowed(GroupParticipantCardView.this.memberCount, GroupParticipantCardView.this.container.getChildCount()) ? View.VISIBLE : View.GONE);
            // The avatar source depends on the entity type. Active members and timestamped URIs
            // use the group contact's avatar key through imageFetcher. Sent invitations look up a
            // profile from the invitation and also show an invitation status line. Anything else
            // gets the default avatar.
            if (this.member instanceof ActiveMember) {
                mAvatarView.setContentFromKey(Alaskaki.getUiModels().getGroupContact(((ActiveMember) this.member).uri).avatar, GroupParticipantCardView.this.imageFetcher);
            } else if (this.member instanceof TimestampedUri) {
                mAvatarView.setContentFromKey(Alaskaki.getUiModels().getGroupContact(((TimestampedUri) this.member).uri).avatar, GroupParticipantCardView.this.imageFetcher);
            } else if (this.member instanceof GroupInvitationSentEntity) {
                UserProfile component = ConversationText.findContactBySession(GroupUtils.getFileName((GroupInvitationSentEntity) this.member), Alaskaki.getDataModel());
                InlineImageTextView inlineImageTextView = (InlineImageTextView) convertView.findViewById(R.id.member_status);
                inlineImageTextView.setVisibility(View.VISIBLE);
                inlineImageTextView.setText(GroupUtils.getInvitationText((GroupInvitationSentEntity) this.member, this.username));
                mAvatarView.setContent(component);
            } else {
                mAvatarView.setContent(R.drawable.default_avatar);
            }
            adminBar.setVisibility(this.isAdmin ? View.VISIBLE : View.GONE);
            // The add-contact icon stays visible only when showAddContact is true.
            if (!this.showAddContact) {
                addContactVisibility = View.GONE;
            }
            addContactPhoto.setVisibility(addContactVisibility);
            textView.setText(this.username);
            convertView.setOnClickListener(this.clickListener);
            GroupParticipantCardView.this.container.addView(convertView);
        }
    }

    public GroupParticipantCardView(Context context) {
        super(context);
    }

    public GroupParticipantCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupParticipantCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setListener(OnParticipantClickListener listener) {
        this.listener = listener;
    }

    /**
     * Passed to the avatar views of rows built later; detach releases it and clears it.
     */
    public final void setImageFetcher(ImageFetcher imageFetcher) {
        this.imageFetcher = imageFetcher;
    }

    @Override
    protected final void onViewMore() {
        // The host handles view all through the listener; with no listener the tap is ignored.
        if (this.listener != null) {
            this.listener.onViewAllClicked();
        }
    }

    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts only with a group URI and when the task is not already running.
        if (!(TextUtils.isEmpty(getGroupUri()) || this.participantsTask.running)) {
            this.participantsTask.start();
        }
        this.title.setText(R.string.team_care_chat_participants);
    }

    protected final void onDetachedFromWindow() {
        // Here the superclass detach runs first. Then the task stops, the fetcher is released for
        // this Activity and nulled, and the member count value is disposed.
        super.onDetachedFromWindow();
        this.participantsTask.stop();
        if (this.imageFetcher != null) {
            this.imageFetcher.clearActivity((Activity) getContext());
            this.imageFetcher = null;
        }
        this.imageFetcher = null;
        if (this.memberCountLoader != null) {
            this.memberCountLoader.dispose();
        }
    }
}
