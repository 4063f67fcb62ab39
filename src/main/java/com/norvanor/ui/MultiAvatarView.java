/*
 * An avatar that shows either AvatarView's single image or a grid of up to four user images with
 * an overflow count. setContent(List) fills the grid: first user bottom left, second bottom right,
 * third top left, fourth top right. It falls back to the single image when fewer than two users
 * are given. Every other content setter delegates to AvatarView and then hides the grid, so the
 * last setter called decides the mode. The grid is measured and laid out inside the view, inset by
 * the badge spacing on each side.
 */
package com.norvanor.ui;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.phone.LocalContact;
import com.norvanor.R;
import com.norvanor.chat.Channel;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.chat.UserProfile;
import com.norvanor.group.Contact;
import com.norvanor.group.GroupSettings;
import com.norvanor.log.Logger;
import com.norvanor.util.image.ImageFetcher;
import com.norvanor.util.image.LegacyImageLoader;

import java.util.List;
import java.util.Locale;

public class MultiAvatarView extends AvatarView {
    private ViewGroup bottomContainer;
    private ImageView leftBottomImage;
    private ImageView leftTopImage;
    private ViewGroup multiAvatarContainer;
    private TextView participantsText;
    private ImageView rightBottomImage;
    private ImageView rightTopImage;
    private ViewGroup topContainer;

    public MultiAvatarView(Context context) {
        this(context, null);
    }

    public MultiAvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 1);
    }

    public MultiAvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // With attachToRoot false, inflate returns the layout's own root and uses this view only
        // for layout params; addView then attaches that root.
        this.multiAvatarContainer = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.view_multi_avatar, this, false);
        this.addView(this.multiAvatarContainer);
        // The four image views are GifImageView instances held as ImageView.
        this.leftTopImage = (GifImageView)this.findViewById(R.id.chat_photo_left_top);
        this.leftBottomImage = (GifImageView)this.findViewById(R.id.chat_photo_left_bottom);
        this.topContainer = (ViewGroup)this.findViewById(R.id.chat_photo_container_top);
        this.rightTopImage = (GifImageView)this.findViewById(R.id.chat_photo_right_top);
        this.rightBottomImage = (GifImageView)this.findViewById(R.id.chat_photo_right_bottom);
        this.bottomContainer = (ViewGroup)this.findViewById(R.id.chat_photo_container_bottom);
        this.participantsText = (TextView)this.findViewById(R.id.chat_photo_participants);
    }

    public void setContent(List<UserProfile> users) {
        int size = users.size();
        UserProfile firstUser;
        if(size > 0) {
            firstUser = users.get(0);
        } else {
            firstUser = null;
        }

        UserProfile secondUser;
        if(size > 1) {
            secondUser = users.get(1);
        } else {
            secondUser = null;
        }

        UserProfile thirdUser;
        if(size > 2) {
            thirdUser = users.get(2);
        } else {
            thirdUser = null;
        }

        UserProfile fourthUser;
        if(size > 3) {
            fourthUser = users.get(3);
        } else {
            fourthUser = null;
        }

        // Zero users or one user is shown as a single avatar; an empty list passes null.
        if(secondUser == null && thirdUser == null && fourthUser == null) {
            Logger.info("MultiAvatarView: setContent - 3 users are null");
            this.setContent(firstUser);
        } else {
            this.setMultiAvatarVisible(true);
            // Rows fill from the bottom: 2 users show only the bottom row, 3 add the top left slot
            // and 4 fill both rows.
            this.leftBottomImage.setVisibility(firstUser != null ? View.VISIBLE : View.GONE);
            this.rightBottomImage.setVisibility(secondUser != null ? View.VISIBLE : View.GONE);
            this.leftTopImage.setVisibility(thirdUser != null ? View.VISIBLE : View.GONE);
            this.rightTopImage.setVisibility(fourthUser != null ? View.VISIBLE : View.GONE);
            // more than four users: show the count of the rest instead of the fourth image slot
            if(size > 4) {
                // The second user's slot gives way to the count text.
                this.rightBottomImage.setVisibility(View.GONE);
                Locale locale = Locale.getDefault();
                Object[] args = new Object[1];
                // The count covers everyone outside the three image slots still shown, capped at
                // 99: 5 users show "2+", 120 users show "99+".
                args[0] = Math.min(99, size - 3);
                String participants = String.format(locale, "%d+", args);
                this.participantsText.setText(participants);
                this.participantsText.setVisibility(View.VISIBLE);
            } else {
                // Up to four users the bottom right slot always shows, overriding the visibility
                // set from secondUser above.
                this.rightBottomImage.setVisibility(View.VISIBLE);
                this.participantsText.setVisibility(View.GONE);
            }

            // Row visibility depends on the image visibilities just set, so these lines must come
            // after them; a row with nothing visible is removed.
            this.topContainer.setVisibility(this.leftTopImage.getVisibility() != View.VISIBLE && this.rightTopImage.getVisibility() != View.VISIBLE ? View.GONE : View.VISIBLE);
            this.bottomContainer.setVisibility(this.leftBottomImage.getVisibility() == View.VISIBLE || this.rightBottomImage.getVisibility() == View.VISIBLE || this.participantsText.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
            // In grid mode the single avatar's badge and decorator are hidden.
            this.setUserBadgeVisible(false);
            this.setDecoratorVisible(false);
            // Images are loaded even into slots hidden above, such as the bottom right slot while
            // the count shows.
            this.setUserImage(this.leftTopImage, thirdUser);
            this.setUserImage(this.leftBottomImage, firstUser);
            this.setUserImage(this.rightTopImage, fourthUser);
            this.setUserImage(this.rightBottomImage, secondUser);
        }
    }

    @Override
    public void setContent(UserProfile user) {
        // Each single-content setter delegates to AvatarView first, then switches from the grid
        // back to the single image.
        super.setContent(user);
        this.setMultiAvatarVisible(false);
    }

    @Override
    public void setContent(LocalContact contact) {
        super.setContent(contact);
        this.setMultiAvatarVisible(false);
    }

    @Override
    public void setContent(GroupSettings settings) {
        super.setContent(settings);
        this.setMultiAvatarVisible(false);
    }

    @Override
    public void setContent(Channel channel) {
        super.setContent(channel);
        this.setMultiAvatarVisible(false);
    }

    @Override
    public final void setChannelContent(Channel channel, LegacyImageLoader loader) {
        super.setChannelContent(channel, loader);
        this.setMultiAvatarVisible(false);
    }

    @Override
    public final void setGroupContent(Contact contact, ImageFetcher fetcher) {
        super.setGroupContent(contact, fetcher);
        this.setMultiAvatarVisible(false);
    }

    @Override
    public void setContent(Drawable drawable) {
        super.setContent(drawable);
        this.setMultiAvatarVisible(false);
    }

    @Override
    public final void setContentFromKey(String key, ImageFetcher fetcher) {
        super.setContentFromKey(key, fetcher);
        this.setMultiAvatarVisible(false);
    }

    @Override
    public void setContent(DrawableHolder holder) {
        super.setContent(holder);
        this.setMultiAvatarVisible(false);
    }

    @Override
    public void setContent(int resId) {
        super.setContent(resId);
        this.setMultiAvatarVisible(false);
    }

    @Override
    public final void recycle() {
        super.recycle();
        // Clears the grid images and hides the grid, in addition to AvatarView's own recycle.
        this.leftTopImage.setImageDrawable(null);
        this.leftBottomImage.setImageDrawable(null);
        this.rightTopImage.setImageDrawable(null);
        this.rightBottomImage.setImageDrawable(null);
        this.multiAvatarContainer.setVisibility(View.GONE);
    }

    /**
     * Clips the whole avatar, grid included, to a circle; false shows it square again.
     */
    public final void setCircular(boolean circular) {
        this.setOutlineProvider(!circular ? ViewOutlineProvider.BACKGROUND : new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        this.setClipToOutline(circular);
    }

    private void setMultiAvatarVisible(boolean visible) {
        // Grid and single image never show together: showing one hides the other.
        this.multiAvatarContainer.setVisibility(visible?View.VISIBLE:View.GONE);
        getImageView().setVisibility(visible?View.GONE:View.VISIBLE);
    }

    @Override
    protected void measureChildren(int widthMeasureSpec, int heightMeasureSpec) {
        // The grid is measured again after the default pass, so its exact size replaces whatever
        // the default pass gave it.
        super.measureChildren(widthMeasureSpec, heightMeasureSpec);
        int badgeSpacing = this.getBadgeSpacing();
        // The grid is inset by badgeSpacing on every side; 48
        // px with spacing 4 gives 40 px.
        this.multiAvatarContainer.measure(MeasureSpec.makeMeasureSpec(widthMeasureSpec - badgeSpacing * 2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightMeasureSpec - badgeSpacing * 2, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int badgeSpacing = this.getBadgeSpacing();
        // Places the grid after AvatarView's layout, offset by badgeSpacing from the top left to
        // match the inset used in measureChildren.
        this.layoutView(this.multiAvatarContainer, badgeSpacing, badgeSpacing);
    }
}
