/*
 * Renders a chat bubble for a message that carries a shared URL: a thumbnail, a file name, a
 * formatted size and an optional caption or message text, all taken from the JSON in the message's
 * rich content. createView must run first. It builds the bubble, looks up the views and installs a
 * click handler that opens lastUrl, but only for http or https. bind parses the payload, decides
 * which parts are visible and loads the thumbnail through Universal Image Loader only when the URL
 * changes. recycle resets the views and lastUrl, so the next bind loads its thumbnail again.
 */
package com.norvanor.ui.messages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.chat.Message;
import com.norvanor.chat.RichContent;
import com.norvanor.log.Logger;
import com.norvanor.async.ObservableException;
import com.norvanor.ui.LinkifyTextView;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.util.FileUtils;
import com.norvanor.util.ThumbnailUtil;
import com.norvanor.util.TriState;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ContactHolder implements ItemBinder, BubbleViews {
    /**
     * The same drawable is used while loading, for an empty URI and on failure, so the photo slot
     * always shows an image.
     */
    private static final com.nostra13.universalimageloader.core.DisplayImageOptions placeholderOptions;
    private ChatBubbleHolder bubble;
    private final Context context;
    private ImageView contextPhoto;
    private final boolean incoming;
    /**
     * Starts as "" and is set back to "" by recycle. It serves both as the click target and as the
     * change check that avoids reloading the same thumbnail.
     */
    private String lastUrl = "";
    private ImageView statusIcon;
    private LinkifyTextView bodyText;
    private ImageView contextDivider;
    private TextView contextLabel;
    private TextView contextSublabel;
    private View rootView;

    static {
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.quick_share_attachment_dropbox);
        builder.showImageForEmptyUri(R.drawable.quick_share_attachment_dropbox);
        builder.showImageOnFail(R.drawable.quick_share_attachment_dropbox);
        placeholderOptions = builder.build();
    }

    @Override
    public final void bind(Object data, int position) throws ObservableException {
        DecoratedMessage decorated = (DecoratedMessage) data;
        Message msg = decorated.message;
        // Returns before the bubble is bound, so the views keep whatever they showed before.
        if (msg.sharing != TriState.YES) {
            Logger.debug("Shouldn't ever get here. Nonexistent messages " + "have their own item type.");
            return;
        }
        float scale = decorated.scaleFactor.get().floatValue();
        this.bubble.bindMessage(decorated);
        RichContent context = Alaskaki.getDataModel().getTextMessageContext(msg.textMessageContextId);
        MessageViewHelper.setMessageTextStyle(msg, this.bodyText, decorated.colors, scale);
        // When a recall failed, the body stays visible even without a caption.
        boolean failedToRecall = msg.recallStatus == Message.RecallStatus.Failed;
        if (this.contextLabel != null) {
            // Each field keeps its zero or empty default unless its key is present, so a missing
            // key does not throw.
            JSONObject payload = context.sharedUrl;
            long size = 0;
            String message = "";
            String filename = "";
            String caption = "";
            String thumb = "";
            try {
                if (payload.has("size")) {
                    size = payload.getLong("size");
                }
                if (payload.has("url")) {
                    message = payload.getString("url");
                }
                if (payload.has("filename")) {
                    filename = payload.getString("filename");
                }
                if (payload.has("caption")) {
                    caption = payload.getString("caption");
                }
                if (payload.has("thumbnails")) {
                    int dimension = this.context.getResources().getDimensionPixelSize(R.dimen.conversation_chat_bubble_context_avatar_size);
                    // Picks the thumbnail closest to the square context-avatar size in pixels.
                    thumb = ThumbnailUtil.findClosestThumbnailUrl(payload.getJSONArray("thumbnails"), dimension, dimension);
                }
            } catch (JSONException e) {
                Logger.error(e);
                thumb = "";
            }
            if (!failedToRecall) {
                // A caption key, even with an empty value, replaces the body with the caption; an
                // empty caption hides the body.
                if (payload.has("caption")) {
                    this.bodyText.setText(caption);
                    this.bodyText.setVisibility(!TextUtils.isEmpty(caption) ? View.VISIBLE : View.GONE);
                } else {
                    this.bodyText.setVisibility((TextUtils.isEmpty(msg.message) || msg.message.trim().equals(message)) ? View.GONE : View.VISIBLE);
                }
            } else {
                this.bodyText.setVisibility(View.VISIBLE);
            }
            // The divider separates the body from the context area. It is shown whenever the body
            // is visible or the recall failed.
            if ((this.bodyText == null || this.bodyText.getVisibility() == View.GONE) && !failedToRecall) {
                this.contextDivider.setVisibility(View.GONE);
            } else {
                this.contextDivider.setVisibility(View.VISIBLE);
            }
            // The check compares the url, not the thumbnail. A payload without a url matches the
            // "" left by recycle, so no thumbnail request is made for it.
            if (!TextUtils.equals(message, this.lastUrl)) {
                this.lastUrl = message;
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(thumb, new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(this.contextPhoto), placeholderOptions, null);
            }
            MessageViewHelper.setMessageIcon(decorated.suppressReceiptDisplay, msg, this.statusIcon);
            this.contextLabel.setText(filename);
            if (this.contextSublabel != null) {
                this.contextSublabel.setVisibility(View.VISIBLE);
                // When there is no thumbnail or the size is 0 or negative, the sublabel is blank.
                // A missing size counts as 0.
                if (TextUtils.isEmpty(thumb) || size <= 0) {
                    this.contextSublabel.setText("");
                } else {
                    this.contextSublabel.setText(FileUtils.formatFileSize(this.context, size));
                }
            }
        }
    }

    public ContactHolder(Context context, boolean incoming) {
        this.incoming = incoming;
        this.context = context;
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        if (this.incoming) {
            this.bubble = new ChatBubbleHolder.IncomingBubbleHolder(inflater, parent);
        } else {
            this.bubble = new ChatBubbleHolder.OutgoingBubbleHolder(inflater, parent);
        }
        this.rootView = this.bubble.inflateContent(inflater, R.layout.chat_bubble_sharedurl);
        this.bodyText = (LinkifyTextView) this.rootView.findViewById(R.id.message_body);
        this.bodyText.setPenetrateContextMenuTouchEvent(true);
        this.contextPhoto = (ImageView) this.rootView.findViewById(R.id.message_context_photo);
        this.contextLabel = (TextView) this.rootView.findViewById(R.id.message_context_label);
        this.contextSublabel = (TextView) this.rootView.findViewById(R.id.message_context_sublabel);
        this.statusIcon = (ImageView) this.rootView.findViewById(R.id.message_status_icon);
        this.contextDivider = (ImageView) this.rootView.findViewById(R.id.message_context_divider);
        this.bubble.styleText(this.bodyText);
        this.bubble.styleText(this.contextLabel);
        this.bubble.styleText(this.contextSublabel);
        this.bubble.setFullWidth();
        this.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Opens whichever URL the last changing bind stored, not a value captured at
                // creation.
                Uri uri = Uri.parse(ContactHolder.this.lastUrl);
                String scheme = uri.getScheme();
                // getScheme returns null for a string with no scheme. equalsIgnoreCase then
                // returns false, so such links are ignored as well.
                if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                    Logger.warn("Ignoring shared url with unsupported scheme: " + scheme);
                    return;
                }
                ContactHolder.this.context.startActivity(new Intent("android.intent.action.VIEW", uri));
            }
        });
        this.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                // Returning false leaves the long press unhandled, so other handlers can still act
                // on it.
                return false;
            }
        });
        return this.bubble.getRootView();
    }

    @Override
    public final void recycle() {
        // No null checks here, so recycle requires createView to have run.
        this.bubble.clear();
        this.bodyText.setText(null);
        this.contextLabel.setText(null);
        this.contextSublabel.setText(null);
        this.lastUrl = "";
        this.contextPhoto.setImageDrawable(null);
    }

    @Override
    public final List<View> getViews() {
        return Collections.singletonList(this.rootView);
    }
}
