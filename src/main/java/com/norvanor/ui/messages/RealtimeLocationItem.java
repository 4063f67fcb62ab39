/*
 * Renders a chat bubble for a real-time location share and decides on each bind which state it
 * shows: loading, expired, no permission, or an active share with its expiry time. The state comes
 * from a BrirotoLocationCache entry keyed by the briroto id in the message's text context. The
 * coarse location permission and the message's recall status also feed into it. In the active
 * state, tapping the icon, time or button opens the viewer for incoming shares or starts a new
 * request for outgoing ones; the permission and expired states install their own tap handlers. The
 * views from createView, the bound message and the bubble colors are fields shared by these paths.
 */
package com.norvanor.ui.messages;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.BrirotoManager;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Message;
import com.norvanor.d.text.ConversationText;
import com.norvanor.log.Logger;
import com.norvanor.ui.activities.ChatBubbleStyleProvider;
import com.norvanor.ui.activities.ConversationActivity;
import com.norvanor.ui.activities.BrirotoViewerActivity;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.ui.base.PermissionResultListener;
import com.norvanor.util.Passphrases;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.TimeFormatter;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.norvanor.util.briroto.BrirotoLocationCache;
import com.norvanor.util.briroto.BrirotoLocationCache.CacheEntry;
import com.norvanor.util.briroto.BrirotoMessages;

import java.util.Collections;
import java.util.List;

public final class RealtimeLocationItem
        implements ItemBinder, BubbleViews {

    /**
     * Inflated content returned by getViews. When isOutgoing is false, it also carries the long
     * tap and tap handlers.
     */
    protected View rootView;
    protected ImageView brirotoIcon;
    protected TextView expireTimeText;
    protected TextView labelText;
    protected Button viewBrirotoButton;
    final Context context;
    private final boolean isOutgoing;
    private final BbmdsModel dataStore;
    private ChatBubbleHolder viewHolder;
    /**
     * Bubble colors from the last bind. showPermissionDenied and showExpired read its text color,
     * so bind sets it before either can run.
     */
    private ChatBubbleStyleProvider.BubbleStyle bubbleInfo;
    /**
     * Set on each bind and read by the tap handlers, so a tap uses the latest bound message.
     */
    Message message;

    public RealtimeLocationItem(Context context, boolean isOutgoing, BbmdsModel dataStore) {
        this.context = context;
        this.isOutgoing = isOutgoing;
        this.dataStore = dataStore;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup viewGroup) {

        if (isOutgoing) {
            viewHolder = new ChatBubbleHolder.IncomingBubbleHolder(inflater, viewGroup);
        } else {
            viewHolder = new ChatBubbleHolder.OutgoingBubbleHolder(inflater, viewGroup);
        }

        rootView = viewHolder.inflateContent(inflater, R.layout.chat_bubble_briroto);

        brirotoIcon = (ImageView) rootView.findViewById(R.id.message_realtime_location_briroto_icon);
        expireTimeText = (TextView) rootView.findViewById(R.id.message_realtime_location_expire_time);
        labelText = (TextView) rootView.findViewById(R.id.message_realtime_location_label);
        viewHolder.styleText(expireTimeText);
        viewHolder.styleText(labelText);
        viewBrirotoButton = (Button) rootView.findViewById(R.id.message_realtime_location_view_briroto_button);
        // The content's tap and long tap get handlers only when isOutgoing is false. The long tap
        // handler also needs an Activity context to open the context menu.
        if (!isOutgoing) {
            if (context instanceof Activity) {
                rootView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (view == null) {
                            return false;
                        }

                        ((Activity) context).openContextMenu(view);
                        return true;
                    }
                });
            }
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Opens the status of the currently bound message, read from the field at tap
                    // time.
                    Passphrases.openMessageStatus(context, message.getId());
                }
            });
        }

        return viewHolder.getRootView();
    }

    @Override
    public void bind(Object object, int position) throws ObservableException {
        final DecoratedMessage decoratedMessage = (DecoratedMessage) object;
        this.message = decoratedMessage.message;

        if (message.sharing != TriState.YES) {
            Logger.debug("Shouldn't ever get here. Nonexistent messages have their own item type.");
            return;
        }

        bubbleInfo = decoratedMessage.colors;
        viewHolder.bindMessage(decoratedMessage);
        brirotoIcon.setImageDrawable(context.getResources().getDrawable(
                R.drawable.ic_message_bubble_realtime_location));

        // A failed recall shows the message's text style on the time line and hides the button.
        // None of the location checks below run.
        if (message.recallStatus == Message.RecallStatus.Failed) {
            MessageViewHelper.setMessageTextStyle(
                    decoratedMessage.message, expireTimeText, decoratedMessage.colors, decoratedMessage.scaleFactor.get().floatValue());
            viewBrirotoButton.setVisibility(View.GONE);
        } else {
            MessageViewHelper.setTextSizeScaled(labelText, decoratedMessage.scaleFactor.get().floatValue());
            brirotoIcon.setVisibility(View.VISIBLE);
            expireTimeText.setVisibility(View.VISIBLE);

            // Only coarse location is checked here. Lacking it ends the bind in the permission
            // state before the cache is consulted.
            final boolean hasPermission = PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

            if (!hasPermission) {
                // no location permission
                showPermissionDenied();
                return;
            }

            if (expireTimeText != null) {
                // The briroto id comes from the message's text context. A missing entry and a
                // placeholder entry are both shown as the permission state.
                final CacheEntry entry = BrirotoLocationCache.getEntry(BrirotoMessages.getBrirotoId(
                        dataStore.getTextMessageContext(message.textMessageContextId))).get();
                if (entry == null || entry.isPlaceholder) {
                    showPermissionDenied();
                    return;
                }
                // Status MAYBE shows the loading text and hides the button, and NO shows the
                // expired state. Any other status goes on to the time check.
                if (entry != null && entry.status == TriState.MAYBE) {
                    expireTimeText.setText(context.getString(R.string.briroto_loading));
                    expireTimeText.setTypeface(null, Typeface.NORMAL);
                    viewBrirotoButton.setVisibility(View.GONE);
                } else if (entry != null && entry.status == TriState.NO) {
                    showExpired();
                } else {
                    // Remaining time is expiresAt minus briroto.J(). For example, expiresAt 5000
                    // and J() 2000 leave 3000, while zero or less counts as expired.
                    long adjusted_expires_at = entry.expiresAt - BrirotoManager
                            .getInstance().briroto.J();
                    // A sequence of 0, an active flag or no time left each count as expired, and
                    // each returns before any tap listener below is set.
                    if (entry.sequence == 0 || entry.active || adjusted_expires_at <= 0) {
                        showExpired();
                        return;
                    } else {
                        // Turns the remaining time into a wall-clock time in milliseconds, then
                        // seconds for TimeFormatter. With 3000 ms left and a current time of
                        // 1000000 ms, l is 1003000 and 1003 is passed.
                        long l = entry.expiresAt - BrirotoManager.getInstance().briroto.J()
                                + System.currentTimeMillis();
                        expireTimeText.setText(TimeFormatter.formatTime(context, l / 1000));
                        // Incoming shares show the view button. Outgoing ones hide it and record
                        // the entry's conversation id as this conversation's outgoing token, but
                        // only when none is stored yet, so an existing token is kept.
                        if (message.incoming) {
                            viewBrirotoButton.setVisibility(View.VISIBLE);
                        } else {
                            viewBrirotoButton.setVisibility(View.GONE);

                            String viewerConvUri = ConversationText.conversationUri(message.conversationId);
                            if (!BrirotoManager.getInstance().locationHelper.hasOutgoingToken(viewerConvUri)) {
                                BrirotoManager.getInstance().locationHelper.setOutgoingToken(viewerConvUri, entry.conversationId);
                            }
                        }
                        expireTimeText.setTextColor(bubbleInfo.highlightColor);
                        expireTimeText.setTypeface(null, Typeface.BOLD);
                        expireTimeText.setClickable(true);
                    }

                    // Built on each bind and capturing this entry, so the viewer receives the
                    // conversation id of the entry seen at bind time.
                    final OnClickListener onClickListener = new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Logger.logGesture("ContextPhoto Clicked", TextContextHolder.class);
                            if (message.incoming) {
                                BrirotoManager.getInstance();
                                // Opening the viewer needs briroto to be available, otherwise a
                                // toast is shown. Both branches cast context to
                                // ConversationActivity, which receives the result for request code
                                // 9.
                                if (BrirotoManager.isBrirotoAvailable(context)) {
                                    Intent brirotoIntent = new Intent(context,
                                            BrirotoViewerActivity.class);
                                    brirotoIntent.putExtra("EXTRA_CONV_URI",
                                            ConversationText.conversationUri(message.conversationId));
                                    brirotoIntent.putExtra("EXTRA_SELECTED_CODE",
                                            entry.conversationId);
                                    ((ConversationActivity) context).startActivityForResult(brirotoIntent,
                                            9);
                                } else {
                                    String playServicesError = context.getString(R.string.google_play_services_are_not_available);
                                    UiUtils.showToast(context, playServicesError);
                                }

                            } else {
                                ((ConversationActivity) context).startBrirotoRequest();
                            }
                        }
                    };

                    // All three views get the same listener, so tapping any of them does the same
                    // thing.
                    if (expireTimeText != null) {
                        expireTimeText.setOnClickListener(onClickListener);
                    }
                    if (viewBrirotoButton != null) {
                        viewBrirotoButton.setOnClickListener(onClickListener);
                    }
                    if (brirotoIcon != null) {
                        brirotoIcon.setOnClickListener(onClickListener);
                    }
                }
            }
        }
    }

    /**
     * Shows the permission text in the plain text color, hides the button and points all three
     * taps at a fine location request with code 38.
     */
    private void showPermissionDenied() {
        expireTimeText.setTextColor(context.getResources().getColor(bubbleInfo.textColor));
        expireTimeText.setTypeface(Typeface.DEFAULT);
        expireTimeText.setText(context.getString(R.string.briroto_permission_denied_bubble));
        viewBrirotoButton.setVisibility(View.GONE);

        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // When permission is already held, checkOrRequestPermission returns true and the
                // tap does nothing more.
                if (!PermissionUtils.checkOrRequestPermission((ConversationActivity) context,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        38,
                        R.string.rationale_access_location)) {
                    // Not granted yet: wait for the permission result
                    ((ConversationActivity) context).registerResultHandler(38, new PermissionResultListener() {
                        @Override
                        public void onRequestPermissionsResult(int requestCode,
                                                               String[] permissions,
                                                               int[] grantResults) {
                            // Only a denied result for code 38 acts, by showing the rationale; a
                            // granted result does nothing in this handler.
                            if (requestCode == 38
                                    && !PermissionUtils.allGranted(grantResults)) {
                                PermissionUtils.showDeniedRationale((ConversationActivity) context,
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        R.string.rationale_access_location_denied);
                            }
                        }
                    });
                }
            }
        };

        expireTimeText.setOnClickListener(onClickListener);
        viewBrirotoButton.setOnClickListener(onClickListener);
        brirotoIcon.setOnClickListener(onClickListener);
    }

    /**
     * Shows the expiry notice in italics through Html.fromHtml, with the plain text color and
     * default typeface, and hides the button.
     */
    private void showExpired() {
        expireTimeText.setTextColor(context.getResources().getColor(bubbleInfo.textColor));
        expireTimeText.setTypeface(Typeface.DEFAULT);
        expireTimeText.setText(Html.fromHtml("<i>" + context.getString(R.string.briroto_expired)
                + "</i>"));
        viewBrirotoButton.setVisibility(View.GONE);
        // Incoming messages clear every tap. Outgoing ones keep only the icon tappable, and it
        // calls startBrirotoRequest.
        if (message.incoming) {
            expireTimeText.setOnClickListener(null);
            viewBrirotoButton.setOnClickListener(null);
            brirotoIcon.setOnClickListener(null);
        } else {
            OnClickListener onClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ConversationActivity) context).startBrirotoRequest();
                }
            };
            brirotoIcon.setOnClickListener(onClickListener);
            expireTimeText.setOnClickListener(null);
            viewBrirotoButton.setOnClickListener(null);
        }
    }

    @Override
    public void recycle() {
        // Clears the holder and the time text so a reused view keeps no text from its previous
        // message.
        viewHolder.clear();
        expireTimeText.setText(null);
    }

    @Override
    public List<View> getViews() {
        // Returns only the inner content view, not the holder's root that createView returns.
        return Collections.singletonList(rootView);
    }

}
