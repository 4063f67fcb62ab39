/*
 * Binds a plain text chat message into a chat bubble for a recycling list. createView must run
 * first: it builds the bubble holder, inflates the text layout and keeps the body and root views.
 * bind then fills those views from a DecoratedMessage. When the message carries link content, bind
 * also installs a touch handler that opens the link on a single tap. recycle clears the bubble,
 * the body text and the stored id so the view can be bound again. The click listener reads
 * messageText when the click happens, so it acts on the most recently bound message, or does
 * nothing after recycle.
 */
package com.norvanor.ui.messages;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Message;
import com.norvanor.chat.RichContent;
import com.norvanor.d.text.ConversationText;
import com.norvanor.log.Logger;
import com.norvanor.ui.LinkifyTextView;
import com.norvanor.ui.activities.BrowserActivity;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.util.LinkifyHelper;
import com.norvanor.util.Passphrases;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public final class TextBubbleHolder implements ItemBinder<DecoratedMessage>, BubbleViews {
    /**
     * Holds the bound message's id, not its text. It is set in bind, cleared in recycle, and read
     * by the click listener to open that message's status.
     */
    String messageText;
    /**
     * Chooses the bubble variant and whether click handlers are attached in createView.
     */
    private final boolean outgoing;
    final Context context;

    private View rootView;
    private ChatBubbleHolder bubble;
    private LinkifyTextView messageBody;

    public TextBubbleHolder(Context context, boolean outgoing) {
        this.outgoing = outgoing;
        this.context = context;
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        if (outgoing) {
            bubble = new ChatBubbleHolder.IncomingBubbleHolder(inflater, parent);
        } else {
            bubble = new ChatBubbleHolder.OutgoingBubbleHolder(inflater, parent);
        }
        // Inflates the text layout into the bubble's content area. The returned view is that
        // content, while the bubble's own root is what createView hands back to the list.
        final View view = bubble.inflateContent(inflater, R.layout.chat_bubble_text, true);
        messageBody = (LinkifyTextView) view.findViewById(R.id.message_body);
        messageBody.setPenetrateContextMenuTouchEvent(true);
        rootView = view;
        // Only when outgoing is false are handlers attached. The long click opens the activity's
        // context menu, and that listener is added only if the context is an Activity.
        if (!outgoing) {
            if (context instanceof Activity) {
                rootView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public final boolean onLongClick(View v) {
                        if (v == null) {
                            return false;
                        }
                        ((Activity) context).openContextMenu(v);
                        return true;
                    }
                });
            }
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The id is read at click time, so a click after recycle does nothing until
                    // the next bind.
                    if (messageText != null) {
                        Passphrases.openMessageStatus(context, messageText);
                    }
                }
            });
        }
        return bubble.getRootView();
    }

    @Override
    public final void bind(DecoratedMessage message, int position) {
        // A null item is logged with its position and skipped, leaving the views as they were.
        if (message == null) {
            Logger.info("TextHolder Decorated message not found at index " + position, new Object[0]);
            return;
        }
        float scale = message.scaleFactor.get();
        Message m = message.message;
        BbmdsModel model = Alaskaki.getDataModel();
        if (m == null) {
            Logger.info("TextHolder Message not found at index " + position, new Object[0]);
            return;
        }
        // The id is stored before binding the rest, so the click listener targets this message.
        messageText = m.getId();
        ConversationText.replaceChatbotPlaceholder(context, m);
        bubble.bindMessage(message);
        MessageViewHelper.setMessageTextStyle(message.message, messageBody, message.colors, scale);
        // The text message context id selects the rich content. Only Link content gets a tap
        // handler; every other case clears the listener, so a recycled view does not keep the
        // previous message's link.
        final RichContent richContent = model.getTextMessageContext(m.textMessageContextId);
        if (richContent != null && richContent.type == RichContent.ContentType.Link) {
            // The detector reports true for a single tap up, because ConsumeTapListener claims
            // those taps. Only then is the link opened.
            final GestureDetector detector = new GestureDetector(context, new ConsumeTapListener());
            messageBody.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View v, MotionEvent event) {
                    boolean result = detector.onTouchEvent(event);
                    if (result) {
                        try {
                            if (richContent != null && richContent.link != null) {
                                // getString throws JSONException when "url" is missing; the
                                // exception is caught and logged below.
                                String url = richContent.link.getString("url");
                                if (!TextUtils.isEmpty(url)) {
                                    // A "target" of "Ext", in any letter case, passes true to
                                    // openLinkInternal; any other value, or no target, passes
                                    // false.
                                    if (richContent.link.has("target")
                                            && richContent.link.getString("target").equalsIgnoreCase("Ext")) {
                                        BrowserActivity.openLinkInternal(LinkifyHelper.normalizeUrl(url), true, context,
                                                "Chat Bubble Text Holder with Target");
                                    } else {
                                        BrowserActivity.openLinkInternal(LinkifyHelper.normalizeUrl(url), false, context,
                                                "Chat Bubble Text Holder");
                                    }
                                } else {
                                    Logger.info("TextHolder Unable to launch link because url is empty", new Object[0]);
                                }
                            } else {
                                Logger.info("TextHolder Unable to launch link because link object is missing ", new Object[0]);
                            }
                        } catch (JSONException ex) {
                            Logger.error(ex, "TextHolder Parsing text message link content failed: target ");
                        } catch (Exception ex) {
                            Logger.error(ex, "TextHolder Unknown exception thrown handling a link click, opening a url ");
                        }
                    }
                    // Returns true for every event, so while a link is present the body consumes
                    // all touches and its own touch handling never receives them.
                    return true;
                }
            });
        } else {
            messageBody.setOnTouchListener(null);
        }
    }

    @Override
    public final void recycle() {
        bubble.clear();
        messageText = null;
        messageBody.setText(null);
    }

    @Override
    public final List<View> getViews() {
        // Only the root content view is exposed.
        return Collections.singletonList(rootView);
    }

    private final class ConsumeTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public final boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    }
}
