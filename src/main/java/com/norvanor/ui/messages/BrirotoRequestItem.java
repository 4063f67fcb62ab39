/*
 * Renders a chat bubble for a briroto request and handles accepting it. createView inflates the
 * bubble and wires the accept button. bind fills the bubble from a DecoratedMessage and stores the
 * message in a field, and the accept listener later reads that field to look up the request's JSON
 * context. Accepting walks the request's "providers" array. For a "Briroto" entry it checks or
 * requests fine location permission through the hosting ConversationActivity, then passes the
 * request duration in milliseconds to that activity. createView must run before bind or recycle,
 * since both use the views it assigns.
 */
package com.norvanor.ui.messages;

import android.Manifest;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.BrirotoManager;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Message;
import com.norvanor.log.Logger;
import com.norvanor.ui.activities.ConversationActivity;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.ui.base.PermissionResultListener;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.TriState;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BrirotoRequestItem
        implements ItemBinder, BubbleViews {
    /**
     * Also cast to ConversationActivity when accept is tapped, so the accept flow needs this item
     * to be created with that activity as its context.
     */
    final Context context;
    private final boolean isOutgoing;
    final BbmdsModel dataStore;
    private View rootView;
    private ImageView brirotoIcon;
    private TextView labelText;
    private Button acceptButton;
    /**
     * Set on each bind and read when accept is tapped, so a tap acts on the most recently bound
     * message.
     */
    Message message;
    private ChatBubbleHolder viewHolder;
    private TextView requestSentText;

    public BrirotoRequestItem(Context context, boolean isOutgoing, BbmdsModel dataStore) {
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

        // rootView is the inflated request content inside the holder. getViews returns it, while
        // createView returns the holder's own root.
        rootView = viewHolder.inflateContent(inflater, R.layout.chat_bubble_request_briroto);

        brirotoIcon = (ImageView) rootView.findViewById(R.id.message_realtime_location_briroto_icon);
        labelText = (TextView) rootView.findViewById(R.id.message_request_realtime_location_label);
        acceptButton = (Button) rootView.findViewById(R.id.accept_request_of_briroto);
        // The listener is the field below, created with the instance, so it already exists when
        // createView runs.
        acceptButton.setOnClickListener(onAcceptClickListener);
        requestSentText = (TextView) rootView.findViewById(R.id.request_sent);

        viewHolder.styleText(labelText);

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
        viewHolder.bindMessage(decoratedMessage);
        brirotoIcon.setImageDrawable(context.getResources().getDrawable(
                R.drawable.ic_message_bubble_realtime_location));
        // Incoming requests show the accept button. Outgoing ones show the sent label instead, and
        // the button stays hidden.
        if (message.incoming) {
            MessageViewHelper.setTextSizeScaled(labelText, decoratedMessage.scaleFactor.get().floatValue());
            acceptButton.setVisibility(View.VISIBLE);
            requestSentText.setVisibility(View.GONE);
        } else {
            requestSentText.setVisibility(View.VISIBLE);
            viewHolder.styleText(requestSentText);
            acceptButton.setVisibility(View.GONE);
            // On a failed recall, the sent label gets the message's text style and no "request
            // sent" string is set here. Otherwise it shows that string.
            if (message.recallStatus == Message.RecallStatus.Failed) {
                MessageViewHelper.setMessageTextStyle(decoratedMessage.message, requestSentText, decoratedMessage.colors, decoratedMessage.scaleFactor.get().floatValue());
            } else {
                MessageViewHelper.setTextSizeScaled(labelText, decoratedMessage.scaleFactor.get().floatValue());
                requestSentText.setText(R.string.briroto_request_sent);
            }
        }
    }

    View.OnClickListener onAcceptClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // optJSONArray returns null when "providers" is missing or not an array. optLong
            // returns 0 for a missing duration, which then becomes 0 ms.
            final JSONObject textMessageContext = dataStore.getTextMessageContext(message.textMessageContextId).realtimeLocationRequest;
            JSONArray providers = textMessageContext.optJSONArray("providers");
            Logger.debug("onClick: duration=" + textMessageContext.optLong("duration"));
            // A null providers array throws on length(), and the outer catch logs it instead of
            // letting the tap crash.
            try {
                int count = providers.length();
                for (int i = 0; i < count; i++) {
                    try {
                        // get(i) can throw JSONException; the inner catch logs it and the loop
                        // moves on to the next entry.
                        Object provider = providers.get(i);
                        // Only entries equal to the string "Briroto" act. Each matching entry runs
                        // the permission flow again.
                        if (provider.equals("Briroto")) {
                            final ConversationActivity activity = (ConversationActivity) context;
                            // When this returns false, a handler for the same code 37 is
                            // registered below so the permission result can finish the accept.
                            final boolean hasPermission = PermissionUtils.checkOrRequestPermission(activity,
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    37,
                                    R.string.rationale_access_location);
                            if (hasPermission) {
                                // The cast applies before the multiply, so the product is int
                                // milliseconds: a duration of 900 seconds gives 900000.
                                activity.setBrirotoDuration((int) textMessageContext.optLong("duration") * 1000);
                            } else {
                                activity.registerResultHandler(37, new PermissionResultListener() {
                                    @Override
                                    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                                        // Only results carrying code 37 act. On grant,
                                        // BrirotoManager is started with the application context
                                        // before the duration is set. On denial, a rationale is
                                        // shown.
                                        if (requestCode == 37) {
                                            if (PermissionUtils.allGranted(grantResults)) {
                                                BrirotoManager.getInstance().start(activity.getApplicationContext());
                                                activity.setBrirotoDuration((int) textMessageContext.optLong("duration") * 1000);
                                            } else {
                                                PermissionUtils.showDeniedRationale(activity,
                                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                                        R.string.rationale_access_location_denied);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    } catch (JSONException jsonException) {
                        Logger.error(jsonException, "Briroto message encountered bad JSON");
                    }
                }
            } catch (NullPointerException npe) {
                Logger.error(npe, "Can't get 'providers' from textMessageContext.");
            }
        }
    };

    @Override
    public void recycle() {
        // Clears the holder and the sent label so a reused view keeps no text from its last
        // message.
        viewHolder.clear();
        requestSentText.setText(null);
    }

    @Override
    public List<View> getViews() {
        // Returns only the request content, not the bubble's outer root.
        return Collections.singletonList(rootView);
    }
}
