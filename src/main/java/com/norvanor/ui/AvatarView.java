/*
 * Shows a single avatar image, optionally framed by a badge ring, a small decorator icon in the
 * bottom-right corner and an overlay in the top-right corner. Callers pick a setContent overload
 * for a user, local contact, channel, group contact, group or plain drawable. Each overload
 * resolves an image through the data model, an image fetcher, Glide or a file, and falls back to a
 * default resource. Badge and decorator visibility is set after the image, because the drawable
 * and resource fallbacks hide both. Measuring forces the view square and derives a badge spacing
 * that measureChildren and onLayout then use to inset the image and place the corner views.
 */
package com.norvanor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.norvanor.AppConfig;
import com.norvanor.Alaskaki;
import com.norvanor.BuildChannel;
import com.norvanor.R;
import com.norvanor.async.Value;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Channel;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.group.Contact;
import com.norvanor.group.GroupSettings;
import com.norvanor.log.Logger;
import com.norvanor.phone.LocalContact;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.image.AvatarUtil;
import com.norvanor.util.image.CircleTransform;
import com.norvanor.util.image.ImageFetcher;
import com.norvanor.util.image.ImageUtil;
import com.norvanor.util.image.ImageWorker;
import com.norvanor.util.image.LegacyImageLoader;
import com.google.common.base.Optional;

import java.io.File;

public class AvatarView extends SingleChildLayout {
    /**
     * Created only by toggleDecorator, so it stays null unless the badged style asked for it;
     * every decorator call is a no-op while it is null.
     */
    private ImageView decorator;
    /**
     * Zero means no badge image; setUserBadgeVisible does nothing until a style sets this.
     */
    private int badgeResId = 0;
    /**
     * Public and placed by the caller; measured to a quarter of the width and laid out in the
     * top-right corner while non-null.
     */
    public ImageView overlay = null;
    protected GifImageView imageView = null;
    private ImageView badge = null;
    /**
     * Starts at -1 so getBadgeSpacing reports 0 until the first measure pass stores a real value.
     */
    private int badgeSpacing = -1;
    /**
     * Reported by getUserName; each content setter overwrites it, and channel and drawable paths
     * leave or clear it.
     */
    private String userName = "";

    public AvatarView(Context context) {
        this(context, null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 1);
    }

    /**
     * Styled attribute index 0 picks the layout (defaulting to defStyle, which the two-argument
     * constructor passes as 1) and index 1 asks for a decorator. Style 1 inflates the badged
     * layout with a circle badge and may add the decorator. Style 2 inflates the grid layout with
     * a plain badge and never a decorator. Any other value adds a bare GifImageView with no badge,
     * so badge calls do nothing and measurement tracks the image view itself.
     */
    public AvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        boolean hasDecorator;
        int viewStyle;
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.AvatarView);
        try {
            viewStyle = attributes.getInt(0, defStyle);
            hasDecorator = attributes.getBoolean(1, false);
        } finally {
            // Recycled in finally so the TypedArray is returned even if reading an attribute
            // throws.
            attributes.recycle();
        }
        switch (viewStyle) {
            case 1:
                LayoutInflater.from(context).inflate(R.layout.view_avatar_badged, this, true);
                this.imageView = (GifImageView) findViewById(R.id.avatar_image);
                this.badge = (ImageView) findViewById(R.id.avatar_badge);
                this.badgeResId = R.drawable.avatar_badge_circle;
                toggleDecorator(hasDecorator);
                return;
            case 2:
                LayoutInflater.from(context).inflate(R.layout.view_avatar_grid, this, true);
                this.imageView = (GifImageView) findViewById(R.id.avatar_image);
                this.badge = (ImageView) findViewById(R.id.avatar_badge);
                this.badgeResId = R.drawable.avatar_badge;
                return;
            default:
                this.imageView = new GifImageView(context, attrs, defStyle);
                this.imageView.setVisibility(View.VISIBLE);
                addView(this.imageView);
                return;
        }
    }

    /**
     * A null user is logged as a non-fatal exception and gets the default avatar with badges
     * hidden.
     */
    public void setContent(UserProfile user) {
        if (user == null) {
            Logger.warn("AvatarView#setContent - User is null, setting default avatar");
            Crashlytics.logException(new NullPointerException("AvatarView#setContent - User is null, setting the default image as User avatar"));
            setContent(R.drawable.default_avatar);
            return;
        }
        if (user.chatServiceRepresentative) {
            // Service representatives use their own avatar URL instead of the profile avatar
            // lookup.
            setChatbotImageView(user);
        } else {
            setUserImage(this.imageView, user);
        }
        boolean isSubscriber = user.hasFlag(UserProfile.Capability.SubscriberBadge);
        // In DEBUG and MASTER channels a nickname or display name ending in "**" also shows the
        // subscriber badge.
        if (AppConfig.DEFAULT_CHANNEL == BuildChannel.DEBUG || AppConfig.DEFAULT_CHANNEL == BuildChannel.MASTER) {
            isSubscriber = isSubscriber || user.nickname.endsWith("**") || user.displayName.endsWith("**");
        }
        // Must follow the image step: the default-avatar fallback inside it calls setContent(int),
        // which hides the badge and decorator.
        setUserBadgeVisible(isSubscriber);
        if (user.showBusy) {
            // The decorator shows the busy icon only when one exists, that is badged style with
            // the decorator attribute.
            setDecoratorState(true, R.drawable.ic_busy_red);
        } else {
            setDecoratorVisible(false);
        }
        this.userName = user.displayName;
    }

    /**
     * The image comes from the data model's chat avatar for the contact, falling back to the
     * default avatar when none is returned.
     */
    public void setContent(LocalContact localContact) {
        if (localContact == null) {
            setContent(R.drawable.default_avatar);
        } else {
            ImageView avatarImage = this.imageView;
            if (localContact == null) {
                avatarImage.setImageResource(R.drawable.default_avatar);
            } else {
                Value<DrawableHolder> avatarValue = Alaskaki.getDataModel().getAvatarForChat(localContact);
                if (avatarValue != null) {
                    avatarImage.setImageDrawable(avatarValue.get().drawable);
                } else {
                    setContent(R.drawable.default_avatar);
                }
            }
            setDecoratorVisible(false);
            // The subscriber badge shows only when the first lookup resolves to a profile whose
            // shareState is YES and that has the subscriber flag; unresolved lookups, missing
            // profiles or unshared profiles hide it.
            if (localContact.isLookupResolved()) {
                UserProfile userProfile = ConversationText.findContactBySession(localContact.lookups.get(0), Alaskaki.getDataModel());
                if (userProfile == null || userProfile.shareState != TriState.YES) {
                    setUserBadgeVisible(false);
                } else {
                    setUserBadgeVisible(userProfile.hasFlag(UserProfile.Capability.SubscriberBadge));
                }
            } else {
                setUserBadgeVisible(false);
            }
            this.userName = localContact.displayName;
        }
    }

    /**
     * A null channel shows the channel default image. When AppConfig.LOG_LEVEL equals
     * AvatarSize.SMALL the URI is loaded through Glide; otherwise the data model's channel avatar
     * is used, and a null holder falls back to the default avatar.
     */
    public void setContent(Channel channel) {
        if (channel == null) {
            setContent(R.drawable.default_avatar_channel);
            return;
        }
        switch (AppConfig.LOG_LEVEL) {
            case AvatarUtil.AvatarSize.SMALL:
                setChannelAvatarWithGlide(channel);
                return;
            default:
                setContent((DrawableHolder) Alaskaki.getDataModel().getChannelAvatar(channel).get());
                return;
        }
    }

    /**
     * Falls back to the channel default when the loader or channel is missing, the channel's
     * avatarState is not YES or its avatarUri is empty. Otherwise it loads the URI, hides badges
     * and clears the user name, since a channel has no person behind it.
     */
    public void setChannelContent(Channel channel, LegacyImageLoader legacyImageLoader) {
        if (legacyImageLoader == null || channel == null || channel.avatarState != TriState.YES || StringUtils.isNullOrEmpty(channel.avatarUri)) {
            setContent(R.drawable.default_avatar_channel);
            return;
        }
        switch (AppConfig.LOG_LEVEL) {
            case AvatarUtil.AvatarSize.SMALL:
                setChannelAvatarWithGlide(channel);
                break;
            default:
                legacyImageLoader.loadImage(channel.avatarUri, getImageView());
                break;
        }
        hideBadges();
        this.userName = "";
    }

    private void setChannelAvatarWithGlide(Channel channel) {
        // Skipped entirely when the view is already destroyed, so no request is started for it.
        if (!ImageUtil.isViewDestroyed(this)) {
            com.bumptech.glide.DrawableRequestBuilder glideRequest = com.bumptech.glide.Glide.with(getContext()).load(channel.avatarUri).dontAnimate()
                    .skipMemoryCache(!channel.sharedPost && !channel.featured)
                    .placeholder(R.drawable.default_channel).error(R.drawable.default_channel);
            // Circle image views get FIT_CENTER plus a circle transform so the bitmap is cropped
            // round before display.
            if (getImageView() instanceof CircleImageView) {
                getImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
                glideRequest = glideRequest.transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleTransform(getContext())});
            }
            glideRequest.into(getImageView());
        }
    }

    public void setContent(Contact contact) {
        setGroupContent(contact, null);
    }

    /**
     * Resolution order: the presence contact and its conversation come first. A nonzero regId
     * swaps in the contact loaded by id only if it shares its details, and a conversation found by
     * that id replaces the local contact. A non-self user with a local contact shows the local
     * contact, any other user shows the profile, a lone local contact shows itself, and only when
     * neither exists is the contact's own avatar key loaded by mode. For example regId 0 and no
     * presence contact reaches the mode switch.
     */
    public void setGroupContent(Contact contact, ImageFetcher imageFetcher) {
        Optional userOptional = ConversationText.loadContactForPresence(contact);
        Optional localContactOptional = Optional.absent();
        if (userOptional.isPresent()) {
            localContactOptional = Optional.fromNullable(ConversationText.findConversationForContact((UserProfile) userOptional.get()));
        }
        if (contact.regId != 0L) {
            Optional optionalContact = ConversationText.loadContactById(contact.regId);
            // Only a contact that shares its details replaces the presence contact
            if (!optionalContact.isPresent() || ((UserProfile) optionalContact.get()).shareState != TriState.YES) {
                optionalContact = userOptional;
            }
            Optional conversationOptional = Optional.fromNullable(ConversationText.findConversationById(contact.regId));
            if (conversationOptional.isPresent()) {
                localContactOptional = conversationOptional;
            }
            userOptional = optionalContact;
        }
        if (userOptional.isPresent()) {
            if (ConversationText.isNotSelf(((UserProfile) userOptional.get()).uri) && localContactOptional.isPresent()) {
                setContent((LocalContact) localContactOptional.get());
            } else {
                setContent((UserProfile) userOptional.get());
            }
        } else if (!userOptional.isPresent() && localContactOptional.isPresent()) {
            setContent((LocalContact) localContactOptional.get());
        } else {
            // SMALL loads the key as a Glide URL, LARGE reads it as a file path, and any other
            // value goes through the image fetcher, which needs a non-null fetcher.
            switch (AppConfig.LOG_LEVEL) {
                case AvatarUtil.AvatarSize.SMALL:
                    setContentWithGlide(contact.avatar);
                    break;
                case AvatarUtil.AvatarSize.LARGE:
                    setGroupContentWithFileSystem(contact);
                    break;
                default:
                    setContentFromKey(contact.avatar, imageFetcher);
                    break;
            }
        }
        // Set last, so the group contact's name overrides the one the nested setContent call
        // stored.
        this.userName = contact.displayName;
    }

    /**
     * Reads the contact's avatar path as a file and decodes it; a decode that returns null shows
     * the default avatar. When the path is empty or no readable file comes back, the image view
     * keeps whatever it showed.
     */
    private void setGroupContentWithFileSystem(Contact contact) {
        File avatarFile = null;
        if (contact != null) {
            String avatarPath = contact.avatar;
            if (TextUtils.isEmpty(avatarPath)) {
                Logger.debug("AvatarUtil  group contact avatar image path is null or empty for " + contact.pin);
            } else {
                Logger.debug("AvatarUtil group contact path " + avatarPath);
                avatarFile = AvatarUtil.getReadableFile(avatarPath);
            }
        }
        if (avatarFile != null) {
            Value<DrawableHolder> drawableHolder = ImageUtil.loadAvatarImage(avatarFile, getResources());
            if (drawableHolder != null) {
                this.imageView.setImageDrawable(drawableHolder.get().drawable);
            } else {
                setContent(R.drawable.default_avatar);
            }
        }
    }

    public void setContentFromKey(String imageKey, ImageFetcher imageFetcher) {
        // Either a missing fetcher or an empty key shows the default avatar instead of starting a
        // load.
        if (imageFetcher == null || StringUtils.isNullOrEmpty(imageKey)) {
            setContent(R.drawable.default_avatar);
            return;
        }
        imageFetcher.loadImage(imageKey, getImageView());
        hideBadges();
    }

    /**
     * An empty key shows the default avatar; otherwise the key is passed to Glide as a URL.
     */
    private void setContentWithGlide(String imageKey) {
        if (!TextUtils.isEmpty(imageKey)) {
            ImageView imageView = getImageView();
            loadGlideImage(imageView, imageKey);
            return;
        }
        setContent(R.drawable.default_avatar);
    }

    /**
     * After the group image is set, a topic icon is shown in the decorator unless the group is
     * being edited; the order matters because setting the image hides the decorator.
     */
    public final void setContentWithDecorator(GroupSettings group, boolean isEditing) {
        setContent(group);
        if (!isEditing) {
            setDecoratorState(true, R.drawable.ic_topic);
        } else {
            setDecoratorVisible(false);
        }
    }

    /**
     * customIcon must be non-null since isEmpty is called on it. Outside SMALL mode a non-empty
     * customIcon is decoded from file, and a null result falls through to the group's built-in
     * icon.
     */
    public void setContent(GroupSettings group) {
        if (AppConfig.LOG_LEVEL == AvatarUtil.AvatarSize.SMALL) {
            setContentWithGlide(group);
            return;
        }
        setDrawableContent(group, !group.customIcon.isEmpty() ? ImageUtil.createDrawableFromFile(group.customIcon) : null);
    }

    public void setContentWithGlide(GroupSettings group) {
        if (!group.customIcon.isEmpty()) {
            String avatarUrl = group.customIcon;
            // The built-in icon at index group.icon becomes the placeholder, or default_avatar
            // when that array entry has no resource.
            TypedArray arr = getResources().obtainTypedArray(R.array.group_icons);
            int defaultResourceId = arr.getResourceId((int) group.icon, R.drawable.default_avatar);
            arr.recycle();
            if (!ImageUtil.isViewDestroyed(this)) {
                // Disk caching uses the SOURCE strategy, storing the original download rather than
                // the transformed result.
                com.bumptech.glide.DrawableRequestBuilder glideRequest = com.bumptech.glide.Glide.with(getContext()).load(avatarUrl)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).placeholder(defaultResourceId).dontAnimate();
                if (this.imageView instanceof CircleImageView) {
                    this.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    glideRequest = glideRequest.transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleTransform(getContext())});
                }
                glideRequest.into(this.imageView);
                return;
            }
            return;
        }
        setDrawableContent(group, null);
    }

    /**
     * A null drawable is replaced by the group_icons entry at index group.icon; if that is also
     * null, the default avatar is shown.
     */
    private void setDrawableContent(GroupSettings group, Drawable drawable) {
        if (drawable == null) {
            TypedArray arr = getResources().obtainTypedArray(R.array.group_icons);
            drawable = arr.getDrawable((int) group.icon);
            arr.recycle();
        }
        if (drawable != null) {
            setContent(drawable);
        } else {
            setContent(R.drawable.default_avatar);
        }
    }

    /**
     * A null holder shows the default avatar, as does a holder whose drawable is null, via
     * setContent(Drawable).
     */
    public void setContent(DrawableHolder holder) {
        if (holder == null) {
            setContent(R.drawable.default_avatar);
        } else {
            setContent(holder.drawable);
        }
    }

    /**
     * Hides the badge and decorator, so any caller that wants them must set them after this call.
     */
    public void setContent(Drawable drawable) {
        if (drawable == null) {
            setContent(R.drawable.default_avatar);
            return;
        }
        this.imageView.setImageDrawable(drawable);
        hideBadges();
    }

    /**
     * Every default-avatar fallback in this class ends here and so also hides badges.
     */
    public void setContent(int resId) {
        this.imageView.setImageResource(resId);
        hideBadges();
    }

    private void hideBadges() {
        setUserBadgeVisible(false);
        setDecoratorVisible(false);
    }

    public void setBorderColor(int color) {
        if (this.imageView instanceof CircleImageView) {
            ((CircleImageView) this.imageView).setBorderColor(color);
        }
    }

    public void setBorderWidth(int imageSize) {
        if (this.imageView instanceof CircleImageView) {
            ((CircleImageView) this.imageView).setBorderWidth(imageSize);
        }
    }

    /**
     * Acts only in the badged and grid styles. The badge image resource is loaded on the first
     * show, when the badge has no drawable yet; hiding uses GONE.
     */
    public void setUserBadgeVisible(boolean visible) {
        if (this.badge != null && this.badgeResId != 0) {
            if (visible && this.badge.getDrawable() == null) {
                this.badge.setImageResource(this.badgeResId);
            }
            this.badge.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Cancels any pending ImageWorker load for the image view before clearing it, so a late result
     * cannot repaint a reused view. The overlay's click listener is removed and the field cleared,
     * so measuring and layout stop sizing and placing it.
     */
    public void recycle() {
        ImageWorker.cancelWork(this.imageView);
        this.imageView.setImageDrawable(null);
        if (this.overlay != null) {
            this.overlay.invalidate();
            this.overlay.setOnClickListener(null);
            this.overlay = null;
        }
    }

    /**
     * Three loading strategies chosen by AppConfig.LOG_LEVEL. SMALL loads the user's avatar file
     * through Glide only when it exists and is non-empty; otherwise it sets the default resource
     * directly on the given view. LARGE tries the chat avatar of the user's conversation, then the
     * avatar by name, and finally decodes the avatar file. Any other value asks the data model by
     * URI and avatar hash. Defaults in the last two go through setContent, which targets this
     * view's own image view and hides badges.
     */
    protected final void setUserImage(ImageView userImageView, UserProfile user) {
        if (user == null) {
            Logger.warn("AvatarView#setUserImageView - User is null, use default avatar");
            userImageView.setImageResource(R.drawable.default_avatar);
            return;
        }
        Value<DrawableHolder> avatarValue = null;
        switch (AppConfig.LOG_LEVEL) {
            case AvatarUtil.AvatarSize.SMALL:
                File img = AvatarUtil.getAvatarFile(user);
                if (img != null && img.exists() && img.length() > 0) {
                    if (!ImageUtil.isViewDestroyed(this)) {
                        com.bumptech.glide.DrawableRequestBuilder glideRequest = com.bumptech.glide.Glide.with(getContext()).load(img)
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).dontAnimate().placeholder(R.drawable.default_avatar)
                                .error(R.drawable.default_avatar);
                        if (userImageView instanceof CircleImageView) {
                            userImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            glideRequest = glideRequest.transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleTransform(getContext())});
                        }
                        glideRequest.into(userImageView);
                    }
                } else {
                    userImageView.setImageResource(R.drawable.default_avatar);
                }
                return;
            case AvatarUtil.AvatarSize.LARGE:
                BbmdsModel model = Alaskaki.getDataModel();
                // The self user skips the conversation and name lookups and goes straight to the
                // avatar file.
                if (user != null && ConversationText.isNotSelf(user.uri)) {
                    LocalContact contact = ConversationText.findConversationForContact(user);
                    if (contact != null) {
                        avatarValue = model.getAvatarForChat(contact);
                    } else if (user != null) {
                        avatarValue = model.getAvatarByName(user);
                    }
                }
                if (avatarValue == null) {
                    File avatarFile = AvatarUtil.getAvatarFile(user);
                    if (avatarFile != null) {
                        avatarValue = ImageUtil.loadAvatarImage(avatarFile, Alaskaki.getInstance().getResources());
                    }
                }
                if (avatarValue != null) {
                    userImageView.setImageDrawable(avatarValue.get().drawable);
                    return;
                } else {
                    setContent(R.drawable.default_avatar);
                    return;
                }
            default:
                avatarValue = Alaskaki.getDataModel().getAvatar(user.uri, user.avatarHash);
                if (avatarValue != null) {
                    userImageView.setImageDrawable(avatarValue.get().drawable);
                    return;
                } else {
                    setContent(R.drawable.default_avatar);
                    return;
                }
        }
    }

    /**
     * Placeholder and error images are both the default avatar, so a failed or slow load still
     * shows something.
     */
    private void loadGlideImage(ImageView view, String imageUrl) {
        if (!ImageUtil.isViewDestroyed(this)) {
            com.bumptech.glide.DrawableRequestBuilder glideRequest = com.bumptech.glide.Glide.with(getContext()).load(imageUrl).dontAnimate()
                    .placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar);
            if (view instanceof CircleImageView) {
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                glideRequest = glideRequest.transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleTransform(getContext())});
            }
            glideRequest.into(view);
        }
    }

    /**
     * An empty representative avatar URL shows the default; SMALL mode loads it with Glide, any
     * other mode through the Universal Image Loader singleton.
     */
    protected void setChatbotImageView(UserProfile user) {
        if (TextUtils.isEmpty(user.chatServiceRepAvatar)) {
            setContent(R.drawable.default_avatar);
        } else if (AppConfig.LOG_LEVEL == AvatarUtil.AvatarSize.SMALL) {
            ImageView imageView = getImageView();
            loadGlideImage(imageView, user.chatServiceRepAvatar);
        } else {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(user.chatServiceRepAvatar, this.imageView);
        }
    }

    public ImageView getImageView() {
        return this.imageView;
    }

    public void setLimitedLengthAnimation(boolean limitLength) {
        this.imageView.setLimitedLengthAnimation(limitLength);
    }

    public void setAnimationAllowed(boolean shouldAnimate) {
        this.imageView.setAnimationAllowed(shouldAnimate);
    }

    /**
     * Returns 0 until onMeasure has stored a positive spacing, and also for layouts without a
     * badge.
     */
    public int getBadgeSpacing() {
        if (this.badgeSpacing > 0) {
            return this.badgeSpacing;
        }
        return 0;
    }

    /**
     * Turning on creates the decorator only once, tagged and hidden from accessibility; turning
     * off clears its image and drops the field, so later decorator calls and measurement skip it.
     */
    public final void toggleDecorator(boolean on) {
        if (on && this.decorator == null) {
            this.decorator = new ImageView(getContext());
            this.decorator.setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.decorator.setTag("tag_decorator");
            android.support.v4.view.ViewCompat.setImportantForAccessibility(this.decorator, View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            addView(this.decorator);
        } else if (!on && this.decorator != null) {
            this.decorator.setImageDrawable(null);
            this.decorator = null;
        }
    }

    protected void setDecoratorVisible(boolean visible) {
        setDecoratorState(visible, 0);
    }

    /**
     * A drawableId of 0 keeps the current decorator image and changes only visibility.
     */
    private void setDecoratorState(boolean visible, int drawableId) {
        if (this.decorator != null) {
            if (drawableId != 0) {
                this.decorator.setImageResource(drawableId);
            }
            this.decorator.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean trackerMeasured;
        float spacingRatio;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        View trackerView = this.badge != null ? this.badge : this.imageView;
        // Example: width UNSPECIFIED and height EXACTLY 80 gives 80 by 80. Width AT_MOST 200 and
        // height EXACTLY 120 gives width min(200, 120) = 120.
        if (widthMode == View.MeasureSpec.UNSPECIFIED && heightMode == View.MeasureSpec.UNSPECIFIED) {
            // Unconstrained in both directions: size to the tracked child
            trackerView.measure(0, 0);
            widthSize = Math.max(trackerView.getMeasuredHeight(), trackerView.getMeasuredWidth());
            heightSize = widthSize;
            trackerMeasured = true;
        } else if (widthMode == View.MeasureSpec.UNSPECIFIED) {
            widthSize = heightSize;
            trackerMeasured = false;
        } else if (heightMode == View.MeasureSpec.UNSPECIFIED) {
            heightSize = widthSize;
            trackerMeasured = false;
        } else {
            trackerMeasured = false;
        }
        if (widthMode == View.MeasureSpec.AT_MOST) {
            widthSize = Math.min(widthSize, heightSize);
        }
        if (heightMode == View.MeasureSpec.AT_MOST) {
            heightSize = Math.min(widthSize, heightSize);
        }
        float width = widthSize;
        if (this.badge != null) {
            spacingRatio = 0.051051f;
        } else {
            spacingRatio = 0.0f;
        }
        // Rounded to the nearest pixel. Example: width 100 with a badge gives (int)(5.1051 + 0.5)
        // = 5; without a badge the spacing is 0.
        this.badgeSpacing = (int) ((spacingRatio * width) + 0.5d);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(heightSize, View.MeasureSpec.EXACTLY);
        // Skips a second measure only when the unconstrained branch already measured the child at
        // exactly this size.
        if (!trackerMeasured || widthSize != trackerView.getMeasuredWidth() || heightSize != trackerView.getMeasuredHeight()) {
            trackerView.measure(widthSpec, heightSpec);
        }
        measureChildren(widthSize, heightSize);
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void measureChildren(int width, int height) {
        // With a badge the image view is remeasured smaller by the spacing on each side, e.g. 100
        // - 2*5 = 90, leaving room for the ring.
        if (this.badge != null) {
            int spacing = getBadgeSpacing();
            this.imageView.measure(View.MeasureSpec.makeMeasureSpec(width - (spacing << 1), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height - (spacing << 1), View.MeasureSpec.EXACTLY));
        }
        if (this.decorator != null) {
            // The decorator is a quarter of the width, e.g. 25 for a 100-pixel view.
            int decoratorSize = width / 4;
            this.decorator.measure(View.MeasureSpec.makeMeasureSpec(decoratorSize, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(decoratorSize, View.MeasureSpec.EXACTLY));
        }
        if (this.overlay != null) {
            int overlaySize = width / 4;
            this.overlay.measure(View.MeasureSpec.makeMeasureSpec(overlaySize, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(overlaySize, View.MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int pos = getBadgeSpacing();
        layoutView(this.imageView, pos, pos);
        if (this.badge != null) {
            layoutView(this.badge, 0, 0);
        }
        if (this.decorator != null) {
            int decoratorBottomPadding = this.decorator.getMeasuredWidth() + pos;
            layoutView(this.decorator, (right - left) - decoratorBottomPadding, (bottom - top) - decoratorBottomPadding);
        }
        if (this.overlay != null) {
            int overLayRightPadding = this.overlay.getMeasuredWidth() + pos;
            layoutView(this.overlay, (right - left) - overLayRightPadding, pos);
        }
    }

    /**
     * Places the view at the given offset using its measured size, so its children must be
     * measured first.
     */
    protected static void layoutView(View view, int left, int top) {
        view.layout(left, top, view.getMeasuredWidth() + left, view.getMeasuredHeight() + top);
    }

    public String getUserName() {
        return this.userName;
    }
}
