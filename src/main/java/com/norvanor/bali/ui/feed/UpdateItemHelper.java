/*
 * Static helpers for rendering group feed updates: timestamp parsing, unique item ids, card
 * margins, image sizing, and the display strings for each update type. The image helpers fit a
 * picture to the card's inner width, which is the screen width minus title margins and card
 * margins on both sides. Height comes either from the picture's aspect ratio, capped at a maximum,
 * or from a fixed collapsed height, and is set directly or animated. The id helpers share one
 * static counter, so ids stay unique across calls until resetIdCounter sets the counter back to
 * zero.
 */
package com.norvanor.bali.ui.feed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.WindowManager;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.d.text.ConversationText;
import com.norvanor.group.Contact;
import com.norvanor.group.FeedUpdate;
import com.norvanor.group.GroupSettings;
import com.norvanor.log.Logger;
import com.norvanor.ui.HeightAnimator;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.util.image.ImageUtil;

public class UpdateItemHelper {
    /**
     * Shared by nextUniqueId and resetIdCounter. It holds even values from 0 to 998.
     */
    private static int idCounter = 0;

    /**
     * A null or non-numeric string returns 0 and is logged instead of throwing.
     */
    public static long parseTimestamp(String timestamp) {
        try {
            return Long.parseLong(timestamp);
        } catch (NumberFormatException exception) {
            Logger.info("Parsing Channel timestamp", UpdateItemHelper.class, new Object[0]);
            return 0;
        }
    }

    public static void resizeImageView(ObservingImageView imageView, Context context, boolean forceAnimate) {
        // Returns without any change when there is no view or no loaded image to measure.
        if (imageView == null || imageView.getObservableImage() == null || imageView.getObservableImage().get() == null) {
            return;
        }
        Point size = new Point();
        ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getSize(size);
        // The loaded drawable supplies the picture's own pixel size, which sets the aspect ratio.
        int pictureHeight = ((DrawableHolder) imageView.getObservableImage().get()).getHeight();
        int pictureWidth = ((DrawableHolder) imageView.getObservableImage().get()).getWidth();
        int titleMargin = (int) context.getResources().getDimension(R.dimen.avatar_title_margin);
        // A zero width or height would make the ratio undefined, so the layout is left as it is.
        if (pictureHeight != 0 && pictureWidth != 0) {
            // The available width is multiplied by the picture height before dividing by its
            // width, which keeps integer precision. For example, a 1080 screen, titleMargin 16 and
            // card margin 8 give 1032; a picture 800 wide and 600 high then gives 1032 × 600 / 800
            // = 774.
            int desiredHeight = ((size.x - (titleMargin * 2)) - (computeCardMargin(context.getResources()) * 2)) * pictureHeight;
            int targetHeight = desiredHeight / pictureWidth;
            int maxImageHeight = ImageUtil.getMaxImageDimension(context);
            // A picture taller than the maximum is capped at that height.
            if (targetHeight > maxImageHeight) {
                // When capped, the width shrinks by the same ratio. For example, 800 × 600 with a
                // maximum of 500 gives a width of 800 × 500 / 600 = 666.
                imageView.getLayoutParams().width = (pictureWidth * maxImageHeight) / pictureHeight;
                // The animation starts from the view's current layout height. The direct path sets
                // the height and requests a new layout.
                if (forceAnimate) {
                    HeightAnimator.animateHeight(imageView, imageView.getLayoutParams().height, maxImageHeight);
                } else {
                    imageView.getLayoutParams().height = maxImageHeight;
                    imageView.requestLayout();
                }
            } else if (forceAnimate) {
                HeightAnimator.animateHeight(imageView, imageView.getLayoutParams().height, targetHeight);
            } else {
                imageView.getLayoutParams().height = targetHeight;
                imageView.requestLayout();
            }
        }
    }

    public static void collapseImageView(ObservingImageView imageView, Context context, boolean forceAnimate) {
        if (imageView == null || imageView.getObservableImage() == null || imageView.getObservableImage().get() == null) {
            return;
        }
        // The collapsed height comes from a fixed dimension, whatever the picture's size.
        int pictureHeight = (int) context.getResources().getDimension(R.dimen.updates_fragment_collapsed_picture_height);
        Point size = new Point();
        ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getSize(size);
        int titleMargin = (int) context.getResources().getDimension(R.dimen.avatar_title_margin);
        // Width is the same card inner width that resizeImageView computes, so the expanded and
        // collapsed images line up.
        imageView.getLayoutParams().width = (size.x - (titleMargin * 2)) - (computeCardMargin(context.getResources()) * 2);
        if (forceAnimate) {
            // When animating, HeightAnimator applies the height, so no layout request is made
            // here.
            HeightAnimator.collapse(imageView, pictureHeight);
            return;
        }
        imageView.getLayoutParams().height = pictureHeight;
        imageView.requestLayout();
    }

    public static int getCardMargin(Context context) {
        return computeCardMargin(context.getResources());
    }

    /**
     * The result is radius × 0.4747 plus elevation, truncated to an int. For example, a radius of
     * 10 and an elevation of 4 give 4.747 + 4 = 8.747, so 8.
     */
    public static int computeCardMargin(Resources resources) {
        return (int) (resources.getDimension(R.dimen.feeds_list_item_card_view_radius) * 0.4747
                + resources.getDimension(R.dimen.feeds_list_item_card_view_elevation));
    }

    /**
     * Returns three strings in the order title, comment, subtitle. Names are HTML-encoded because
     * the results can carry markup such as the <b> tags added for MemberLeft.
     */
    public static String[] buildUpdateTexts(FeedUpdate.UpdateType type, Context context, FeedUpdate update, GroupSettings groupSettings) {
        String contentComment;
        String titleComment;
        String contentTitle;
        Alaskaki.getInstance();
        // A known group contact supplies the display name; otherwise the update's stored contact
        // name is encoded and used instead.
        Contact contact = Alaskaki.getUiModels().getGroupContact(update.contactUri);
        String itemName;
        if (contact == null) {
            itemName = TextUtils.htmlEncode(update.contactName);
        } else {
            itemName = ConversationText.getContactName(ConversationText.loadContactForPresence(contact), contact);
        }
        String encContactName = itemName;
        String encItemName = TextUtils.htmlEncode(update.itemName);
        String encListName = TextUtils.htmlEncode(update.name);
        // Each case picks a localized message with its arguments. Picture, list and event updates
        // leave the title empty, and only member join and leave put the contact name in the title.
        switch (type) {
            case MemberJoined:
                contentTitle = encContactName;
                contentComment = context.getString(R.string.update_list_group_joined_group_message, new Object[]{TextUtils.htmlEncode(groupSettings.name)});
                titleComment = context.getString(R.string.update_list_group_member_sub_title);
                break;
            case MemberLeft:
                contentTitle = encContactName;
                // The group name is wrapped in bold tags after encoding, so any markup in the name
                // itself is shown as text.
                contentComment = context.getString(R.string.chat_participant_left) + " <b>" + TextUtils.htmlEncode(groupSettings.name) + "</b>.";
                titleComment = context.getString(R.string.update_list_group_member_sub_title);
                break;
            case PicturePost:
                contentTitle = "";
                contentComment = context.getString(R.string.update_list_group_pic_added_message, new Object[]{encContactName});
                titleComment = context.getString(R.string.update_list_list_new_picture_sub_title);
                break;
            case PictureCaptionChange:
                contentTitle = "";
                contentComment = context.getString(R.string.update_list_group_pic_caption_changed_message, new Object[]{encContactName});
                titleComment = context.getString(R.string.update_list_list_picture_sub_title);
                break;
            case PictureCommentPost:
                contentTitle = "";
                contentComment = context.getString(R.string.update_list_group_pic_comment_message, new Object[]{encContactName});
                titleComment = context.getString(R.string.update_list_comment_sub_title);
                break;
            case PictureLike:
                contentTitle = "";
                contentComment = context.getString(R.string.update_list_group_list_picture_like, new Object[]{encContactName});
                titleComment = context.getString(R.string.update_list_comment_picture_like_title);
                break;
            case ListItemNew:
                contentTitle = "";
                contentComment = context.getString(R.string.update_list_group_list_item_added_message, new Object[]{encContactName, encItemName, encListName});
                titleComment = context.getString(R.string.update_list_new_list_item_sub_title);
                break;
            case ListItemDeleted:
                contentTitle = "";
                contentComment = context.getString(R.string.update_list_group_list_item_deleted_message, new Object[]{encContactName, encItemName, encListName});
                titleComment = context.getString(R.string.update_list_list_item_sub_title);
                break;
            case ListItemChange:
                contentTitle = "";
                contentComment = context.getString(R.string.update_list_group_list_item_updated_message, new Object[]{encContactName, encItemName, encListName});
                titleComment = context.getString(R.string.update_list_list_item_sub_title);
                break;
            case ListItemCompleted:
                contentTitle = "";
                contentComment = context.getString(R.string.update_list_group_list_item_completed_message, new Object[]{encContactName, encItemName, encListName});
                titleComment = context.getString(R.string.update_list_list_item_sub_title);
                break;
            case CalendarEventNew:
                contentTitle = "";
                contentComment = context.getString(R.string.update_list_group_new_event_message, new Object[]{encContactName, encListName});
                titleComment = context.getString(R.string.update_list_new_event_sub_title);
                break;
            case CalendarEventChange:
                contentTitle = "";
                contentComment = context.getString(R.string.update_list_group_event_updated_message, new Object[]{encContactName, encListName});
                titleComment = context.getString(R.string.update_list_changed_event_sub_title);
                break;
            case ListCommentPost:
                contentTitle = "";
                contentComment = context.getString(R.string.update_list_group_list_commented_message, new Object[]{encContactName, encListName});
                titleComment = context.getString(R.string.update_list_comment_sub_title);
                break;
            default:
                titleComment = "";
                contentComment = "";
                // Types not listed above show their enum name as the title, with an empty comment
                // and subtitle.
                contentTitle = type.toString();
                break;
        }
        return new String[]{contentTitle, contentComment, titleComment};
    }

    // Combines the timestamp with a rolling counter so that equal timestamps still give distinct ids.
    public static long nextUniqueId(long timestamp) {
        // Counting in steps of 2 gives 2, 4, … 998, then 1000, which is over 999, so the counter
        // goes back to 0.
        idCounter += 2;
        if (idCounter > 999) {
            idCounter = 0;
        }
        // The counter takes up the last three decimal digits. For example, timestamp 5 with the
        // counter at 6 gives 5006.
        return (1000 * timestamp) + ((long) idCounter);
    }

    /**
     * After a reset, the sequence starts over from 2 and can repeat ids already handed out for the
     * same timestamp.
     */
    public static void resetIdCounter() {
        idCounter = 0;
    }
}
