/*
 * Renders a partner-app message. bindContent looks up the message's RichContent and the partner's
 * AppInfo, fills the bubble with the user's text and the app text, and puts tap and long-press
 * listeners on the bubble. A tap first looks for a partner config in the message store. With a
 * config it opens PartnerWebViewActivity on a URL built from that config. Without one it opens the
 * partner's invoke URL in an external app, or shows a dialog when the trust level is not YES or
 * the app is not installed. The listener reads partnerApp and textMessageContext from fields at
 * tap time, and recycle clears text, listeners and partnerApp.
 */
package com.norvanor.messages.viewholders;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.log.Logger;
import com.norvanor.messages.view.BBMTPAView;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Message;
import com.norvanor.chat.AppInfo;
import com.norvanor.chat.RichContent;
import com.norvanor.store.VirtualGoodsFetcher;
import com.norvanor.ui.activities.PartnerWebViewActivity;
import com.norvanor.ui.messages.DecoratedMessage;
import com.norvanor.util.PartnerAppUtils;
import com.norvanor.util.TriState;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class TpaViewHolder extends MessageViewHolder {
    /**
     * Set on each bind that finds rich content and cleared by recycle; the tap listener reads it
     * at tap time.
     */
    AppInfo partnerApp;
    /**
     * Rich content of the bound message; when the lookup returns null, binding stops early.
     */
    RichContent textMessageContext;
    BBMTPAView tpaView;
    private BbmdsModel dataManager;
    VirtualGoodsFetcher storeModel;

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup parent) {
        this.tpaView = new BBMTPAView(inflater.getContext());
        return this.tpaView;
    }

    public TpaViewHolder(Activity activity, BbmdsModel dataManager, boolean incoming) {
        super(activity, incoming);
        this.dataManager = dataManager;
        // Taken once here; the tap listener searches it for the partner's config by appId.
        this.storeModel = dataManager.getMessageStore();
    }

    @Override
    public final List<View> getViews() {
        return Collections.singletonList(this.contentView);
    }

    @Override
    public final void recycle() {
        // Clearing text and listeners keeps a reused row from showing or acting on the previous
        // message until the next bind sets new ones.
        this.bubble.setText("");
        this.tpaView.getTpaContent().setText("");
        this.bubble.setOnClickListener(null);
        this.bubble.setOnLongClickListener(null);
        this.partnerApp = null;
    }

    @Override
    public final void bindContent(DecoratedMessage item) {
        final Message message = item.message;
        // Only existing messages are bound; any other message is logged and leaves the row as it
        // was.
        if (message.getExists() != TriState.YES) {
            Logger.info("Shouldn't ever get here. Nonexistent messages have their own item type.");
        } else {
            this.textMessageContext = this.dataManager.getTextMessageContext(message.textMessageContextId);
            // Without rich content no listeners are attached, so a recycled row stays inert.
            if (this.textMessageContext == null) {
                Logger.warn("TextMessageContext cannot be empty.", TpaViewHolder.class);
            } else {
                final String appId = PartnerAppUtils.getAppId(this.textMessageContext);
                JSONObject data = this.textMessageContext.partnerAppContent;
                // Both flags default to true when they are absent from the partner content.
                final boolean incomingClickable = data.optBoolean("incomingClickable", true);
                final boolean outgoingClickable = data.optBoolean("outgoingClickable", true);
                this.partnerApp = this.dataManager.getPartnerApp(appId);
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        Logger.debug("TpaContentMessageHolder clicked", TpaViewHolder.class, new Object[0]);
                        String contextData = PartnerAppUtils.getContext(textMessageContext);
                        JSONObject partnerConfig = PartnerAppUtils.findJsonById(appId, storeModel);
                        // When the trust level is not YES and there is no config, only a dialog
                        // appears, and only for a non-empty appId; an empty appId makes the tap do
                        // nothing.
                        if (partnerApp.trustLevel != TriState.YES && partnerConfig == null) {
                            if (!TextUtils.isEmpty(appId)) {
                                PartnerAppUtils.showMessageDialog(getActivity(), getActivity().getString(R.string.partner_app_feature_unavailable_error));
                            }
                        } else {
                            try {
                                // An incoming message needs incomingClickable and an outgoing one
                                // needs outgoingClickable; for example, an incoming message with
                                // incomingClickable false does nothing on tap.
                                if (textMessageContext != null && (!message.incoming || incomingClickable) && (message.incoming || outgoingClickable)) {
                                    if (partnerConfig != null) {
                                        // getJSONObject throws JSONException when invocation is
                                        // missing, and the catch below logs it.
                                        JSONObject invocation = partnerConfig.getJSONObject("invocation");
                                        if (invocation != null) {
                                            // The config's url gets the context data and then the
                                            // identifiers appended before it opens in the in-app
                                            // web view.
                                            String url = PartnerAppUtils.appendIdentifiers(invocation, PartnerAppUtils.buildDeviceMessageUri(invocation.getString("url"), contextData));
                                            if (url != null) {
                                                Intent intent = new Intent(getActivity(), PartnerWebViewActivity.class);
                                                intent.putExtra("initialUrl", url);
                                                if (message.conversationId != null) {
                                                    // The conversation link is passed only when the
                                                    // message has a conversationId.
                                                    intent.putExtra("conversationUri", "bbmpim://conversation/" + message.conversationId);
                                                }
                                                intent.putExtra("partnerToken", PartnerAppUtils.hasSingleAutoSend(partnerConfig));
                                                intent.putExtra("paypalToken", true);
                                                intent.putExtra("appId", appId);
                                                getActivity().startActivity(intent);
                                            }
                                        }
                                    } else {
                                        // Without a config, the partner's invoke URL is first
                                        // checked for a resolving app using the application
                                        // context.
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(partnerApp.invokeUrl));
                                        if (!PartnerAppUtils.canResolveIntent(Alaskaki.getInstance().getApplicationContext(), intent)) {
                                            Logger.info("TPA: app is not installed: " + partnerApp.displayName + " in "
                                                    + TpaViewHolder.class.getName());
                                            PartnerAppUtils.showNotInstalledDialog(getActivity(), partnerApp.displayName, partnerApp.installUrl);
                                        } else {
                                            // The launch URI combines the invoke URL with the
                                            // context data, and NEW_TASK starts it in a task of
                                            // its own.
                                            String uri = PartnerAppUtils.buildDeviceMessageString(partnerApp.invokeUrl, contextData);
                                            intent.setData(Uri.parse(uri));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            Logger.info("Invoke TPA Uri: " + uri + " in " + TpaViewHolder.class.getName());
                                            getActivity().startActivity(intent);
                                        }
                                    }
                                }
                            } catch (ActivityNotFoundException e) {
                                // A resolved app that still fails to start is only logged.
                                Logger.error("Error trying to invoke url for partner appid: " + partnerApp.appId, e);
                            } catch (JSONException e) {
                                Logger.error(e);
                            }
                        }
                    }
                };
                View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                    @Override
                    public final boolean onLongClick(View v) {
                        // A null view is left unconsumed.
                        if (v == null) {
                            return false;
                        }
                        getActivity().openContextMenu(v);
                        return true;
                    }
                };
                if (this.tpaView.getTpaContent() != null) {
                    String text = PartnerAppUtils.getUserCustomMessage(this.textMessageContext);
                    // Whitespace-only custom text hides the message body rather than showing an
                    // empty line.
                    if (!TextUtils.isEmpty(text.trim())) {
                        this.bubble.messageBody.setVisibility(View.VISIBLE);
                        this.bubble.setText(text);
                    } else {
                        this.bubble.messageBody.setVisibility(View.GONE);
                    }
                }
                String content = PartnerAppUtils.getAppMessage(this.textMessageContext);
                if (content != null) {
                    this.tpaView.getTpaContent().setLinkTextColor(android.support.v4.content.ContextCompat.getColor(this.tpaView.getContext(), R.color.black));
                    this.tpaView.getTpaContent().setText(content);
                    // Posting runs the check after the new text has been measured, so the measured
                    // height reflects it. Content taller than the tpa_image_size dimension gets
                    // the long-text background.
                    this.tpaView.getTpaContent().post(new Runnable() {
                        @Override
                        public final void run() {
                            // Long content gets a taller icon background
                            if (tpaView.getTpaContent().getMeasuredHeight()
                                    > getActivity().getResources().getDimension(R.dimen.tpa_image_size)) {
                                tpaView.getTpaIcon().setBackgroundResource(R.drawable.post_link_background_for_long_text);
                            } else {
                                tpaView.getTpaIcon().setBackgroundResource(R.drawable.post_link_background);
                            }
                        }
                    });
                }
                // The listeners go on the bubble, which is what recycle clears.
                this.bubble.setOnClickListener(clickListener);
                this.bubble.setOnLongClickListener(longClickListener);
            }
        }
    }
}
