/*
 * Binds a chat message whose rich content comes from a partner app. It shows the app's message, an
 * optional custom message from the sender, the vendor icon and a status icon. createView builds
 * the views. bind clears them, looks up the rich content and partner app in the data model, and
 * attaches shared click and long-click listeners to the text and icon views. A click either opens
 * an in-app web view built from the partner's invocation JSON in the message store, or launches
 * the partner's invoke URL with an ACTION_VIEW intent. It shows a dialog when the feature is
 * unavailable or the app is not installed.
 */
package com.norvanor.ui.messages;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.Value;
import com.norvanor.chat.AppInfo;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.chat.Message;
import com.norvanor.chat.RichContent;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.log.Logger;
import com.norvanor.store.VirtualGoodsFetcher;
import com.norvanor.ui.LinkifyTextView;
import com.norvanor.ui.activities.PartnerWebViewActivity;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.util.PartnerAppUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageWorker;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class TpaContentHolder implements ItemBinder, BubbleViews {
    /**
     * Rich content of the bound message, despite its name. It is set in bind and read by the click
     * listener when the click happens.
     */
    RichContent message;
    protected View rootView;
    private ChatBubbleHolder bubble;
    protected ImageView statusIcon;
    protected ImageView vendorIcon;
    /**
     * Partner app for the bound message's app id. It is set in bind, read on click, and cleared by
     * clearViews.
     */
    AppInfo partnerApp;
    protected LinkifyTextView messageText;
    protected LinkifyTextView customMessageText;
    private final boolean outgoing;

    /**
     * Read once when the holder is constructed; used to find a partner's JSON entry by app id.
     */
    final VirtualGoodsFetcher store = Alaskaki.getDataModel().getMessageStore();
    final Context context;

    @Override
    public final void bind(Object item, int position) throws ObservableException {
        DecoratedMessage decoratedMessage = (DecoratedMessage) item;
        // Views are cleared first, so every early return below leaves an empty row rather than the
        // previous message's content.
        clearViews();
        final Message chatMessage = decoratedMessage.message;

        // Only messages whose sharing state is YES are bound.
        if (chatMessage.sharing != TriState.YES) {
            Logger.debug("Shouldn't ever get here. Nonexistent messages have their own item type.");
            return;
        }

        bubble.bindMessage(decoratedMessage);
        final UserProfile senderProfile = Alaskaki.getDataModel().getUser(chatMessage.senderUri);
        message = Alaskaki.getDataModel().getTextMessageContext(chatMessage.textMessageContextId);
        // When there is no rich content, a warning is logged and binding stops after the bubble
        // itself has been bound.
        if (message == null) {
            Logger.warn("TextMessageContext cannot be empty.", TpaContentHolder.class);
            return;
        }

        final String appId = PartnerAppUtils.getAppId(message);
        JSONObject messageObject = message.partnerAppContent;
        // Both flags default to true when the key is absent. On click, an incoming message does
        // nothing when incomingClickable is false, and an outgoing one does nothing when
        // outgoingClickable is false.
        final boolean canHandleIncomingMessage = messageObject.optBoolean("incomingClickable", true);
        final boolean canHandleOutgoingMessage = messageObject.optBoolean("outgoingClickable", true);

        partnerApp = Alaskaki.getDataModel().getPartnerApp(appId);

        final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                if (v == null) {
                    return false;
                }
                ((Activity) context).openContextMenu(v);
                return true;
            }
        };
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Logger.info("TpaContentMessageHolder clicked", TpaContentHolder.class, new Object[0]);
                // The context string and the store entry are looked up at click time, so store
                // changes made after binding are seen.
                String deviceContext = PartnerAppUtils.getContext(message);
                JSONObject messageObject = PartnerAppUtils.findJsonById(appId, store);

                // If the partner's trust level is not YES and there is no store entry, the click
                // stops. The unavailable dialog is shown only when the app id is not empty.
                if (partnerApp.trustLevel != TriState.YES && messageObject == null) {
                    if (!TextUtils.isEmpty(appId)) {
                        PartnerAppUtils.showMessageDialog(context, context.getString(R.string.partner_app_feature_unavailable_error));
                    }
                    return;
                }

                try {
                    if (message != null) {
                        if (chatMessage.incoming && !canHandleIncomingMessage) {
                            return;
                        }
                        if (!chatMessage.incoming && !canHandleOutgoingMessage) {
                            return;
                        }

                        // A store entry takes precedence. Its invocation url and the device
                        // context build a URI, and appendIdentifiers turns that into the web
                        // view's starting URL. Nothing is launched if it returns null.
                        if (messageObject != null) {
                            // A missing "invocation" or "url" key throws JSONException, which is
                            // logged below.
                            JSONObject invocationObject = messageObject.getJSONObject("invocation");
                            if (invocationObject != null) {
                                Uri.Builder deviceMessageURI = PartnerAppUtils.buildDeviceMessageUri(invocationObject.getString("url"), deviceContext);
                                String initialUrl = PartnerAppUtils.appendIdentifiers(invocationObject, deviceMessageURI);

                                if (initialUrl != null) {
                                    Intent i = new Intent(context, PartnerWebViewActivity.class);
                                    i.putExtra("initialUrl", initialUrl);
                                    // The conversation URI extra is added only when the message
                                    // has a conversation id.
                                    if (chatMessage.conversationId != null) {
                                        i.putExtra("conversationUri", "bbmpim://conversation/" + chatMessage.conversationId);
                                    }

                                    i.putExtra("partnerToken", PartnerAppUtils.hasSingleAutoSend(messageObject));
                                    i.putExtra("paypalToken", true);
                                    i.putExtra("appId", appId);
                                    context.startActivity(i);
                                }
                            }
                        } else {
                            // Without a store entry, the invoke URL is first checked for an
                            // activity that can handle it. If none can, a not-installed dialog
                            // offers the partner's install URL.
                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(partnerApp.invokeUrl));

                            if (!PartnerAppUtils.canResolveIntent(Alaskaki.getInstance().getApplicationContext(), i)) {
                                Logger.debug("TPA: app is not installed: " + partnerApp.displayName + " in " + TpaContentHolder.class.getName());
                                PartnerAppUtils.showNotInstalledDialog(context, partnerApp.displayName, partnerApp.installUrl);
                                return;
                            }

                            // The intent's data is replaced with the invoke URL that carries the
                            // device context, and the activity starts in a new task.
                            String invokeUri = PartnerAppUtils.buildDeviceMessageString(partnerApp.invokeUrl, deviceContext);
                            i.setData(Uri.parse(invokeUri));
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Logger.debug("Invoke TPA Uri: " + invokeUri + " in " + TpaContentHolder.class.getName());
                            context.startActivity(i);
                        }
                    }
                } catch (ActivityNotFoundException e) {
                    Logger.error(e, "Error trying to invoke url for partner appid: " + partnerApp.appId);
                } catch (JSONException e) {
                    Logger.error(e);
                }
            }
        };

        // The partner message text is scaled by the message's scale factor; the custom message is
        // scaled below.
        final Float scale = decoratedMessage.scaleFactor.get();
        MessageViewHelper.setTextSizeScaled(messageText, scale);

        // The root view always gets the long-click listener, whether or not there is text to show.
        rootView.setOnLongClickListener(longClickListener);

        //set message text
        if (messageText != null) {
            String messageString = PartnerAppUtils.getAppMessage(message);

            // A null app message leaves the text empty from clearViews and attaches no listeners
            // to it.
            if (messageString != null) {
                messageText.setText(messageString);
                messageText.setOnClickListener(clickListener);
                messageText.setOnLongClickListener(longClickListener);
            }
        }

        //set user's custom message
        if (chatMessage.recallStatus == Message.RecallStatus.Failed) {
            customMessageText.setVisibility(View.VISIBLE);
            MessageViewHelper.setMessageTextStyle(chatMessage, customMessageText, decoratedMessage.colors, decoratedMessage.scaleFactor.get());
        } else {
            if (customMessageText != null) {
                String customMessageString = PartnerAppUtils.getUserCustomMessage(message);

                MessageViewHelper.setTextSizeScaled(customMessageText, scale);

                // The custom message is trimmed before the empty check, so a whitespace-only
                // message hides the view.
                if (!TextUtils.isEmpty(customMessageString.trim())) {
                    customMessageText.setVisibility(View.VISIBLE);
                    customMessageText.setText(customMessageString);
                    customMessageText.setOnClickListener(clickListener);
                    customMessageText.setOnLongClickListener(longClickListener);
                } else {
                    customMessageText.setVisibility(View.GONE);
                }
            }
        }

        //set the icon
        JSONObject partnerJson = PartnerAppUtils.findJsonById(appId, store);
        // The icon comes from the store entry's iconUrl, resolved through getAvatarOrDefault, when
        // an entry exists. Otherwise it is loaded from the partner app info.
        final String avatar;
        if (partnerJson != null) {
            try {
                avatar = partnerJson.getString("iconUrl");
                if (!TextUtils.isEmpty(avatar)) {
                    final Value<DrawableHolder> drawable = Alaskaki.getDataModel().getAvatarOrDefault(avatar);
                    if (drawable != null) {
                        // The drawable is read with get(), so whatever the value holds at bind
                        // time is shown.
                        vendorIcon.setImageDrawable(drawable.get().drawable);
                    }
                }
            } catch (JSONException e) {
                Logger.error(e);
            }
        } else {
            PartnerAppUtils.loadPartnerIcon(partnerApp, vendorIcon);
        }

        // The icon takes the same click and long-click listeners as the text, so tapping it
        // triggers the same launch logic.
        if (vendorIcon != null) {
            vendorIcon.setOnClickListener(clickListener);
            vendorIcon.setOnLongClickListener(longClickListener);
        }

        // Whether the status icon shows a receipt depends on the message's suppressReceiptDisplay
        // flag.
        MessageViewHelper.setMessageIcon(decoratedMessage.suppressReceiptDisplay, chatMessage, statusIcon);
        Logger.info("setMessage: message: "
                + chatMessage.message
                + " timestamp: "
                + chatMessage.timestamp
                + " sender: "
                + ConversationText.rawName(senderProfile), TpaContentHolder.class, new Object[0]);
    }

    public TpaContentHolder(Context context, boolean outgoing) {
        this.context = context;
        this.outgoing = outgoing;
    }

    /**
     * Resets both texts, cancels any ImageWorker work for the vendor icon and clears its drawable,
     * removes the click listeners, and forgets the partner app. bind calls it first and recycle
     * calls it after clearing the bubble.
     */
    private void clearViews() {
        messageText.setText("");
        customMessageText.setText("");
        ImageWorker.cancelWork(vendorIcon);
        vendorIcon.setImageDrawable(null);
        messageText.setOnClickListener(null);
        customMessageText.setOnClickListener(null);
        vendorIcon.setOnClickListener(null);
        partnerApp = null;
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        if (outgoing) {
            bubble = new ChatBubbleHolder.IncomingBubbleHolder(inflater, parent);
        } else {
            bubble = new ChatBubbleHolder.OutgoingBubbleHolder(inflater, parent);
        }

        // Inflates the partner content layout and keeps each view for bind. Both texts are styled
        // once here rather than on every bind.
        rootView = bubble.inflateContent(inflater, R.layout.chat_bubble_tpa_content, true);
        vendorIcon = (ImageView) rootView.findViewById(R.id.message_tpa_content_vendor_icon);
        statusIcon = (ImageView) rootView.findViewById(R.id.message_tpa_content_status);
        messageText = (LinkifyTextView) rootView.findViewById(R.id.message_tpa_content_message);
        customMessageText = (LinkifyTextView) rootView.findViewById(R.id.message_tpa_content_custom_message);
        bubble.styleText(messageText);
        bubble.styleText(customMessageText);
        bubble.setFullWidth();

        return bubble.getRootView();
    }

    @Override
    public final void recycle() {
        bubble.clear();
        clearViews();
    }

    @Override
    public final List<View> getViews() {
        return Collections.singletonList(rootView);
    }
}
