/*
 * Renders a message whose rich content holds a shared link, reusing one view per holder.
 * createContentView builds the view once and wires a tap that reads the url field when clicked.
 * bindContent fetches the link's JSON record through the message store, stores its url, and fills
 * in the caption, label, size and picture. recycle clears the text, the url and any pending image
 * load, and createContentView must run before either of the other two.
 */
package com.norvanor.messages.viewholders;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvanor.R;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Message;
import com.norvanor.chat.RichContent;
import com.norvanor.log.Logger;
import com.norvanor.messages.view.BBMSharedUrlView;
import com.norvanor.ui.messages.DecoratedMessage;
import com.norvanor.util.FileUtils;
import com.norvanor.util.ThumbnailUtil;
import com.norvanor.util.image.ImageUtil;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * A shared link in the new bubble style: the caption, then the link's picture, file name and
 * size. A tap opens the link in a browser when it is an http or https address.
 */
public final class LinkedPreviewViewHolder extends MessageViewHolder {
    /**
     * Source of the rich content record named by each message's context id.
     */
    private final BbmdsModel messageStore;
    private BBMSharedUrlView sharedUrlView;
    /**
     * The link of the last bind, read when the bubble is tapped.
     */
    String url = "";

    public LinkedPreviewViewHolder(Activity activity, boolean showAvatar, BbmdsModel messageStore) {
        super(activity, showAvatar);
        this.messageStore = messageStore;
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup parent) {
        this.sharedUrlView = new BBMSharedUrlView(getActivity());
        this.sharedUrlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // An empty url, as after recycle, parses with no scheme and is refused like any
                // non-web address.
                Uri uri = Uri.parse(LinkedPreviewViewHolder.this.url);
                String scheme = uri.getScheme();
                // The match ignores case, so HTTPS is accepted; ftp or a missing scheme is logged
                // and dropped.
                if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                    Logger.warn("Ignoring shared url with unsupported scheme: " + scheme);
                    return;
                }
                // ACTION_VIEW lets the system choose the app that opens the link.
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });
        this.sharedUrlView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                getActivity().openContextMenu(v);
                return true;
            }
        });
        return this.sharedUrlView;
    }

    @Override
    public final void bindContent(DecoratedMessage item) {
        Message message = item.message;
        RichContent context = this.messageStore.getTextMessageContext(message.textMessageContextId);
        JSONObject sharedUrl = context.sharedUrl;
        // optString gives an empty string for a missing key, so url and caption are never null.
        this.url = sharedUrl.optString("url");
        String caption = sharedUrl.optString("caption");
        // Without a caption the message's own text is shown, unless it is only the link itself.
        String body = sharedUrl.has("caption") ? caption : message.message;
        // The body is hidden when empty or when its trimmed text equals the url, such as the link
        // padded with spaces; a caption that is present but empty hides the body instead of
        // falling back to the message text.
        boolean showBody = !TextUtils.isEmpty(body) && !body.trim().equals(this.url);
        this.sharedUrlView.getMessageBody().setText(body);
        this.sharedUrlView.getMessageBody().setVisibility(showBody ? View.VISIBLE : View.GONE);
        // The divider is shown and hidden together with the body.
        this.sharedUrlView.getDivider().setVisibility(showBody ? View.VISIBLE : View.GONE);
        this.sharedUrlView.getLabel().setText(sharedUrl.optString("filename"));
        // A missing or non-numeric size becomes 0, which leaves the size text empty.
        long size = sharedUrl.optLong("size", 0);
        String thumb = "";
        if (sharedUrl.has("thumbnails")) {
            // Asks for the thumbnail closest to a square of the avatar size.
            int dimension = getActivity().getResources().getDimensionPixelSize(R.dimen.conversation_chat_bubble_context_avatar_size);
            thumb = ThumbnailUtil.findClosestThumbnailUrl(sharedUrl.optJSONArray("thumbnails"), dimension, dimension);
        }
        // The size is shown only with a picture, as the link's file size.
        this.sharedUrlView.getSubLabel().setText(TextUtils.isEmpty(thumb) || size <= 0 ? "" : FileUtils.formatFileSize(getActivity(), size));
        // Glide.with rejects a destroyed activity, so in that case no load starts and the photo is
        // left unchanged.
        if (TextUtils.isEmpty(thumb)) {
            this.sharedUrlView.getContextPhoto().setImageResource(R.drawable.quick_share_attachment_dropbox);
        } else if (!ImageUtil.isActivityDestroyed(getActivity())) {
            // The default drawable shows while the thumbnail loads.
            Glide.with(getActivity()).load(thumb).placeholder(R.drawable.quick_share_attachment_dropbox).into(this.sharedUrlView.getContextPhoto());
        }
    }

    @Override
    public final void recycle() {
        this.url = "";
        this.sharedUrlView.getMessageBody().setText(null);
        this.sharedUrlView.getLabel().setText(null);
        this.sharedUrlView.getSubLabel().setText(null);
        // Clearing stops a pending load from landing on the view after it has been reused.
        Glide.clear(this.sharedUrlView.getContextPhoto());
    }

    @Override
    public final boolean isDateTimeStatusHidden() {
        return true;
    }

    @Override
    public final TextView getDateView() {
        return this.sharedUrlView.getMessageDate();
    }

    @Override
    public final ImageView getStatusIcon() {
        return this.sharedUrlView.getMessageStatus();
    }

    @Override
    public final List<View> getViews() {
        return Collections.singletonList((View) this.sharedUrlView);
    }
}
