/*
 * Renders a conversation bubble for a real-time location sharing request and handles its accept
 * button. createContentView builds the request view once and wires the accept click. bindContent
 * later stores the current Message in a field that the click handler reads, so a click always acts
 * on the message bound most recently. Incoming requests show the accept button and its divider,
 * and outgoing ones show a sent label or, after a failed recall, fallback text. On accept, the
 * request JSON from the store supplies a duration, and location permission is checked or requested
 * before the conversation activity receives that duration scaled by 1000.
 */
package com.norvanor.messages.viewholders;

import android.Manifest;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.BrirotoManager;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Message;
import com.norvanor.chat.RichContent;
import com.norvanor.d.text.ConversationText;
import com.norvanor.log.Logger;
import com.norvanor.messages.view.BBMBrirotoRequestView;
import com.norvanor.ui.activities.ConversationActivity;
import com.norvanor.ui.base.PermissionResultListener;
import com.norvanor.ui.messages.DecoratedMessage;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.TriState;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BrirotoRequestViewHolder extends MessageViewHolder {
    private BBMBrirotoRequestView requestView;
    final BbmdsModel store;
    /**
     * Set by bindContent and read by the accept handler, so a click before any bind has no message
     * to look up.
     */
    Message message;

    public BrirotoRequestViewHolder(Activity activity, boolean showAvatar, BbmdsModel store) {
        super(activity, showAvatar);
        this.store = store;
    }

    @Override
    public final View createContentView(final LayoutInflater inflater, final ViewGroup parent) {
        requestView = new BBMBrirotoRequestView(getActivity());
        requestView.getAcceptButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // The rich content is found by the bound message's context id, and its
                // realtimeLocationRequest JSON carries both the "providers" array and the
                // "duration" used below.
                final RichContent richContent = store.getTextMessageContext(message.textMessageContextId);
                final JSONObject realtimeLocationRequest = richContent.realtimeLocationRequest;
                // optJSONArray yields null when the key is missing or not an array;
                // providers.length() then throws NullPointerException, which the outer catch logs,
                // so the click does nothing else.
                final JSONArray providers = realtimeLocationRequest.optJSONArray("providers");

                Logger.debug("onClick: duration=" + realtimeLocationRequest.optLong("duration"));
                try {
                    for (int i = 0; i < providers.length(); i++) {
                        try {
                            // Only entries equal to the string "Briroto" act. Other entries, or
                            // entries that are not strings, are skipped.
                            if (providers.get(i).equals("Briroto")) {
                                final ConversationActivity activity = (ConversationActivity) getActivity();
                                // Returns whether fine location is already held; when it is not, a
                                // handler for request code 37 is registered to act on the later
                                // permission result.
                                boolean hasLocationPermission = PermissionUtils
                                        .checkOrRequestPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION,
                                                37,
                                                R.string.rationale_access_location);
                                // With the permission already granted the duration is applied
                                // directly, e.g. a duration of 900 becomes 900000; unlike the
                                // granted-result branch below, the manager is not started here.
                                if (hasLocationPermission) {
                                    activity
                                            .setBrirotoDuration((int) realtimeLocationRequest.optLong("duration") * 1000);
                                } else {
                                    activity.registerResultHandler(37, new PermissionResultListener() {
                                        @Override
                                        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                                            // Request code 37 must match the code passed above. It
                                            // is kept distinct from the 38 used by
                                            // BrirotoViewHolder.
                                            if (requestCode == 37) {
                                                if (PermissionUtils.allPermissionsGranted(grantResults)) {
                                                    // After a fresh grant the manager is started with
                                                    // the application context before the same scaled
                                                    // duration is applied.
                                                    BrirotoManager.getInstance().start(getActivity().getApplicationContext());
                                                    activity.setBrirotoDuration(
                                                            (int) realtimeLocationRequest.optLong("duration") * 1000);
                                                } else {
                                                    PermissionUtils.showRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION,
                                                            R.string.rationale_access_location_denied);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            // A bad entry is only logged, and the loop goes on with the next
                            // provider.
                            Logger.error(e, "Briroto message encountered bad JSON");
                        }
                    }
                } catch (NullPointerException e) {
                    Logger.error(e, "Can't get 'providers' from textMessageContext.");
                }
            }

        });
        return requestView;
    }

    @Override
    public final void bindContent(DecoratedMessage message) throws ObservableException {
        this.message = message.message;
        // Only messages whose sharing is YES are drawn; any other value logs and leaves the views
        // as they were.
        if (this.message.sharing != TriState.YES) {
            Logger.debug("Shouldn't ever get here. Nonexistent messages have their own item type.");
        } else if (this.message.incoming) {
            requestView.getRequestSent().setVisibility(View.GONE);
            setAcceptVisibility(View.VISIBLE);
        } else {
            requestView.getRequestSent().setVisibility(View.VISIBLE);
            setAcceptVisibility(View.GONE);
            // Because recallStatus is Failed in this branch, the middle test reduces to a type
            // check: Ping gets the ping string, every type but Ping and Broadcast gets generated
            // conversation text, and Broadcast shows the raw body.
            if (this.message.recallStatus == Message.RecallStatus.Failed) {
                final Message failedMessage = this.message;
                final TextView requestSent = requestView.getRequestSent();
                if (Message.MessageType.Ping == failedMessage.type) {
                    requestSent.setText(getActivity().getResources().getString(R.string.conversation_ping));
                } else if (Message.MessageType.Broadcast != failedMessage.type && Message.RecallStatus.Unspecified != failedMessage.recallStatus) {
                    requestSent.setText(ConversationText.getMessageText(requestSent.getContext(), Alaskaki.getDataModel(), failedMessage));
                } else {
                    requestSent.setText(failedMessage.message);
                }
            } else {
                requestView.getRequestSent().setText(R.string.briroto_request_sent);
            }
        }
    }

    /**
     * The accept button and its divider are always shown or hidden together.
     */
    private void setAcceptVisibility(final int visibility) {
        requestView.getAcceptButton().setVisibility(visibility);
        requestView.getDivider().setVisibility(visibility);
    }

    @Override
    public final void recycle() {

    }

    @Override
    public final boolean isDateTimeStatusHidden() {
        // Returns true; this view's own date and status icon are exposed through getDateView and
        // getStatusIcon instead.
        return true;
    }

    @Override
    public final ImageView getStatusIcon() {
        return requestView.getMessageStatusIcon();
    }

    @Override
    public final TextView getDateView() {
        return requestView.getMessageDate();
    }

    @Override
    public final List<TextView> getTextViews() {
        return Arrays.<TextView>asList(requestView.getRequestSent(), requestView.getLocationLabel());
    }

    @Override
    public final List<View> getViews() {
        // Only the bubble container is returned, not the request view itself.
        return Collections.<View>singletonList(bubble.container);
    }

}
