/*
 * Feeds the navigation drawer list. Position 0 is a single header view with the self user's name,
 * status and avatar, and each later position inflates a row with an icon, a title and an optional
 * badge. Two ObservableMonitors write into these views: one copies self user profile data into the
 * header, the other toggles the invites and channels badges from app model notification states.
 * Binding the header starts both monitors, and stopUpdates stops them. Badge holders keep the last
 * bound badge view of each badged row, so the counts monitor reaches whichever view shows that row
 * now.
 */
package com.norvanor.bali.ui.main.drawer;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.customControls.SplatableImageView;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.models.ToggleState;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.views.BadgeTextView;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for custom drawer view.
 */
public final class DrawerAdapter implements ListAdapter {

    /**
     * Group ids for drawer rows, counting from 1; the constructor gives each row an item id of its
     * group minus one, so profile gets id 0 and help gets id 6.
     */
    public static final class DrawerItemId {
        public static final int profile = 1;
        public static final int invites = 2;
        public static final int channels = 3;
        public static final int scanBarcode = 4;
        public static final int extraGroup = 5;
        public static final int reportProblem = 6;
        public static final int help = 7;

        private static final int[] allIds = {profile, invites, channels,
            scanBarcode, extraGroup,
            reportProblem, help};

        /**
         * Hands out a copy so callers cannot change the shared array; it lists seven ids,
         * including extraGroup, for which the constructor makes no row.
         */
        public static int[] getAllIds() {
            return allIds.clone();
        }

        protected DrawerItemId() {
        }
    }

    /**
     * Remembers the badge view bound for one badged row together with the wanted visibility, so a
     * state set while no view is bound is applied at the next bind.
     */
    private final class ItemBadgeHolder {
        private SplatableImageView image;
        private BadgeTextView badge;

        ItemBadgeHolder(final SplatableImageView image, final BadgeTextView badge) {
            this.image = image;
            this.badge = badge;
        }

        private boolean shown;

        /**
         * Called on later binds of the same row; it points the holder at the new views and
         * reapplies the stored state, because getView has just hidden the recycled badge.
         */
        void rebind(final SplatableImageView image, final BadgeTextView badge) {
            this.image = image;
            this.badge = badge;
            setBadgeVisible(shown);
        }

        /**
         * Drops the views only when the given badge is the one this holder owns, which means that
         * view is being bound again, possibly to another row.
         */
        void release(final BadgeTextView view) {
            if (badge == view) {
                image = null;
                badge = null;
            }
        }

        public final void setBadgeVisible(boolean visible) {
            shown = visible;
            if (badge != null) {
                badge.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * One drawer row: group is a DrawerItemId value, titleRes and iconRes are resource ids, and
     * badgeVisible seeds a badge holder when it is first created.
     */
    public final class DrawerItem {

        final int itemId;
        public final int group;
        public final int titleRes;
        final int iconRes;
        boolean badgeVisible;

        public DrawerItem(final int itemId, final int groupId, final int titleResId, final int iconResId) {
            this.itemId = itemId;
            this.group = groupId;
            this.titleRes = titleResId;
            this.iconRes = iconResId;
            this.badgeVisible = false;
        }

    }

    /**
     * Header for position 0, inflated into itself; it shows the default avatar until the header
     * monitor sets the profile, and on JellyBean or older its frame gets a fixed background color.
     */
    public final class DrawerHeaderView extends LinearLayout {

        public AvatarView avatar;
        InlineImageTextView username;
        InlineImageTextView status;

        public DrawerHeaderView(Context context) {
            super(context);
            LayoutInflater.from(getContext()).inflate(R.layout.drawer_header, this, true);

            avatar = (AvatarView) findViewById(R.id.item_avatar);
            avatar.setContent(R.drawable.default_avatar);

            if (UiUtils.isAtMostJellyBean()) {
                findViewById(R.id.drawer_header_frame).setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getContext(),
                        R.color.jely_bean_primary_color));
            }

            username = (InlineImageTextView) findViewById(R.id.item_username);
            status = (InlineImageTextView) findViewById(R.id.item_status);
        }
    }

    private Context context;

    public DrawerHeaderView headerView;
    /**
     * Each evaluate reads the self user from the data model and writes name, status and avatar
     * into the header, checking each view for null first.
     */
    private ObservableMonitor headerRefresher = new ObservableMonitor((byte) 0) {
            @Override
            protected void evaluate() throws ObservableException {
                UserProfile userProfile = Alaskaki.getDataModel().getSelfUser();

                // Nothing is written while shareState is TriState.NO or before getView has built
                // the header.
                if (userProfile.shareState != TriState.NO && headerView != null) {
                    if (headerView.username != null) {
                        headerView.username.setText(ConversationText.rawName(userProfile));
                    }

                    if (headerView.status != null) {
                        InlineImageTextView statusView = headerView.status;
                        UserProfile profile = Alaskaki.getDataModel().getSelfUser();
                        String statusMessage = profile.personalMessage;
                        // The now playing message replaces the personal message only when music
                        // updates are on and it is not empty; with music on and an empty now
                        // playing message, the personal message shows. The chosen text is
                        // formatted together with currentStatus.
                        String status = Alaskaki.getDataModel().isReceiveMusicUpdates()
                                && !profile.nowPlayingMessage.isEmpty()
                                ? profile.nowPlayingMessage : statusMessage;
                        String detail = profile.currentStatus;
                        statusView.setText(ConversationText.formatStatusText(
                                Alaskaki.getInstance().getApplicationContext(), status, detail));
                    }

                    if (headerView.avatar != null) {
                        headerView.avatar.setContent(userProfile);
                    }
                }
            }

        };


    /**
     * Reads both notification states; a null state, or a holder that getView has not made yet,
     * leaves that badge unchanged.
     */
    private ObservableMonitor countsRefresher = new ObservableMonitor((byte) 0) {
            @Override
            protected void evaluate() throws ObservableException {
                ToggleState hasChannelNotifications =
                        (ToggleState) Alaskaki.getAppModel().getChannelNotificationState().get();

                if (hasChannelNotifications != null && channelsBadge != null) {
                    channelsBadge.setBadgeVisible(hasChannelNotifications.flag);
                }

                ToggleState hasInviteNotification =
                        (ToggleState) Alaskaki.getAppModel().getInviteNotificationState().get();

                if (hasInviteNotification != null && invitesBadge != null) {
                    invitesBadge.setBadgeVisible(hasInviteNotification.flag);
                }
            }
        };
    /**
     * Null until the invites or channels row is first bound; after that the same holder stays for
     * the adapter's life.
     */
    private ItemBadgeHolder invitesBadge;
    private ItemBadgeHolder channelsBadge;

    public final List<DrawerItem> items;

    /**
     * Builds six rows in display order, profile first so it falls on the header position, where
     * its zero title resource is never read; extraGroup gets no row.
     */
    public DrawerAdapter(Context context) {
        this.context = context;

        items = new ArrayList<DrawerItem>();
        items.add(new DrawerItem(DrawerItemId.profile - 1, DrawerItemId.profile, 0,
                R.drawable.default_avatar));
        items.add(new DrawerItem(DrawerItemId.invites - 1, DrawerItemId.invites, R.string.invites,
                R.drawable.main_drawer_selector_invites));
        items.add(new DrawerItem(DrawerItemId.channels - 1, DrawerItemId.channels, R.string.channels,
                R.drawable.main_drawer_selector_channels));
        items.add(new DrawerItem(DrawerItemId.scanBarcode - 1, DrawerItemId.scanBarcode,
                R.string.invite_to_bbm_scan_barcode, R.drawable.ic_barcode_grey));
        items.add(new DrawerItem(DrawerItemId.reportProblem - 1, DrawerItemId.reportProblem,
                R.string.settings_activity_report_a_problem, R.drawable.ic_drawer_report));
        items.add(new DrawerItem(DrawerItemId.help - 1, DrawerItemId.help, R.string.help,
                R.drawable.ic_drawer_help));
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final boolean isEnabled(int position) {
        return true;
    }

    /**
     * Observers are not kept, so the adapter sends no change notifications; updates go straight to
     * the views through the header and the badge holders.
     */
    @Override
    public final void registerDataSetObserver(DataSetObserver observer) {
        return;
    }

    @Override
    public final void unregisterDataSetObserver(DataSetObserver observer) {
        return;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns the row's group minus one; with hasStableIds true these ids stay fixed for each row.
     */
    @Override
    public final long getItemId(int position) {
        return items.get(position).itemId;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The header is built on the first header bind without a convert view, and that same
        // instance is returned for position 0 after that.
        if (getItemViewType(position) == 0) {
            if (convertView == null && headerView == null) {
                headerView = new DrawerHeaderView(context);
            }

            startUpdates();
            return headerView;
        }

        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.drawer_list_items, parent, false);
        }

        // Rows are read by position, so a row's index in items is its list position; position 0
        // never reaches here.
        DrawerItem dItem = items.get(position);

        SplatableImageView image = (SplatableImageView) convertView.findViewById(R.id.item_image);
        TextView title = (TextView) convertView.findViewById(R.id.item_name);
        BadgeTextView badge = (BadgeTextView) convertView.findViewById(R.id.item_badge);

        if (image != null) {
            image.setImageDrawable(context.getResources().getDrawable(dItem.iconRes));

            // The convert view may have shown a badged row before; releasing its badge from both
            // holders stops the counts monitor from toggling it once it shows another row. For
            // example, when the channels row's view is reused for help, channelsBadge lets go of
            // it and the badge is hidden.
            if (invitesBadge != null) {
                invitesBadge.release(badge);
            }
            if (channelsBadge != null) {
                channelsBadge.release(badge);
            }
            if (badge != null) {
                badge.setVisibility(View.GONE);
            }

            // Only invites and channels rows carry badges; every other row has its image splat
            // cleared.
            if (dItem.group == DrawerItemId.invites || dItem.group == DrawerItemId.channels) {
                // The first bind of each badged row creates its holder. Later binds point the
                // holder at the views of the current bind.
                if (dItem.group == DrawerItemId.invites) {
                    if (invitesBadge == null) {
                        invitesBadge = new ItemBadgeHolder(image, badge);
                        // A new holder takes the item's badgeVisible as its first state.
                        invitesBadge.setBadgeVisible(dItem.badgeVisible);
                    } else {
                        invitesBadge.rebind(image, badge);
                    }
                }

                if (dItem.group == DrawerItemId.channels) {
                    if (channelsBadge == null) {
                        channelsBadge = new ItemBadgeHolder(image, badge);
                        channelsBadge.setBadgeVisible(dItem.badgeVisible);
                    } else {
                        channelsBadge.rebind(image, badge);
                    }
                }
            } else {
                image.setSplat(false);
            }
        }

        if (title != null) {
            String titleText = context.getResources().getString(dItem.titleRes);

            // Alignment follows the title text itself when it is not empty, with RTL text going
            // right; an empty title falls back to the default locale's direction.
            if (!StringUtils.isEmpty(titleText)) {
                if (UiUtils.isRtlLanguage(titleText)) {
                    title.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                } else {
                    title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                }
            } else if (UiUtils.isDefaultLocaleRtl()) {
                title.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            } else {
                title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            }

            title.setText(titleText);
        }

        return convertView;
    }

    /**
     * Position 0, or any lower value, is header type 0; every other position is row type 1,
     * matching the two types from getViewTypeCount.
     */
    @Override
    public final int getItemViewType(int position) {
        return position <= 0 ? 0 : 1;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final boolean isEmpty() {
        return false;
    }

    public final void startUpdates() {
        headerRefresher.start();
        countsRefresher.start();
    }

    /**
     * This adapter never calls this itself; only getView starts the monitors.
     */
    public final void stopUpdates() {
        headerRefresher.stop();
        countsRefresher.stop();
    }
}
