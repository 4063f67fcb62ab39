/*
 * Binds a sticky-header grid of local contacts grouped into FriendCategory sections, fed by a
 * Value holding the section list. Headers show a category label and the section's count. Items
 * show the contact's name, an invite icon chosen by the hosting context, and an avatar decoded
 * from the contact's photo uri through the given image cache.
 */
package com.norvanor.ui.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.phone.LocalContact;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.Value;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.log.Logger;
import com.norvanor.setup.PykInviteFriendsActivity;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.ListHeaderView;
import com.norvanor.ui.Section;
import com.norvanor.ui.StickyHeaderGridAdapter;
import com.norvanor.ui.fragments.FriendCategory;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TaskExecutor;
import com.norvanor.util.image.ImageCache;
import com.norvanor.util.image.ImageUtil;

import java.io.FileNotFoundException;
import java.util.List;

public class FindFriendsAdapter extends StickyHeaderGridAdapter {
    protected final Context context;
    protected ImageCache imageCache;
    /**
     * Pixel size from the avatar_size dimension, used as both width and height when decoding
     * photos.
     */
    protected int avatarSize;

    public FindFriendsAdapter(Context context, Value<List<Section<LocalContact, FriendCategory>>> items, TaskExecutor taskExecutor, ImageCache imageCache) {
        super(context, items, taskExecutor);
        this.context = context;
        this.imageCache = imageCache;
        this.avatarSize = context.getResources().getDimensionPixelSize(R.dimen.avatar_size);
    }

    @Override
    protected final Object getKey(Object item) {
        // Contacts are identified by their lookup key.
        return ((LocalContact) item).lookupKey;
    }

    @Override
    protected final View createHeaderView() {
        return new ListHeaderView(this.context);
    }

    @Override
    protected void bindHeader(View view, Object header) throws ObservableException {
        this.bindCategoryHeader(view, (FriendCategory) header);
    }

    protected void bindCategoryHeader(View view, FriendCategory header) {
        ListHeaderView listHeader = (ListHeaderView) view;
        // FoundFriends gets the invite label; every other category gets the other label.
        if (header == FriendCategory.FoundFriends) {
            listHeader.setLeftLabel(this.context.getResources().getString(R.string.find_friend_category_invite));
        } else {
            listHeader.setLeftLabel(this.context.getResources().getString(R.string.find_friend_category_get_bbm));
        }
        // The right label shows the count the superclass reports for this header.
        listHeader.setRightLabel(this.getHeaderCount(header));
    }

    @Override
    protected final View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(this.context).inflate(R.layout.list_item_find_friend_item, parent, false);
    }

    @Override
    protected void bindItem(View view, Object contact) throws ObservableException {
        this.bindContact(view, (LocalContact) contact);
    }

    protected void bindContact(View view, LocalContact contact) {
        AvatarView avatarView;
        TextView name = (TextView) view.findViewById(R.id.contact_name);
        TextView msg = (TextView) view.findViewById(R.id.contact_message);
        ImageView inviteImage = (ImageView) view.findViewById(R.id.image_invite);
        name.setText(contact.displayName);
        // The message line is always hidden.
        msg.setVisibility(View.GONE);
        // The email invite icon is used when hosted by PykInviteFriendsActivity, and the
        // add-contact icon in any other context.
        if (this.context instanceof PykInviteFriendsActivity) {
            inviteImage.setImageResource(R.drawable.ic_invite_email);
        } else {
            inviteImage.setImageResource(R.drawable.ic_menu_add_contact);
        }
        avatarView = (AvatarView) view.findViewById(R.id.contact_avatar);
        // A contact with an empty photo uri falls through to the default avatar.
        if (!StringUtils.isEmpty(contact.photoUri)) {
            DrawableHolder avatar = this.imageCache.get(contact.photoUri);
            // On a cache miss the photo is decoded at avatarSize by avatarSize and stored under
            // its uri, so later binds of the same contact reuse it.
            if (avatar == null) {
                try {
                    avatar = new DrawableHolder(this.context.getResources(), ImageUtil.loadSampledBitmapFromUri(this.context, Uri.parse(contact.photoUri), this.avatarSize, this.avatarSize));
                    this.imageCache.put(contact.photoUri, avatar);
                } catch (FileNotFoundException fnf) {
                    Logger.logJson(fnf);
                }
            }
            avatarView.setContent(avatar);
            // Returns so the default avatar below is not applied over the photo.
            return;
        }
        avatarView.setContent(R.drawable.default_avatar);
    }
}
