/*
 * Shows the per-recipient delivery status of one conference message. The intent supplies the
 * message id and conversation URI, and the screen closes at once if either is missing. Otherwise a
 * watched condition fills in the message text once the message's sharing state is known, and a
 * RecyclerView adapter reads statusDetails. onResume registers a stop receiver and a connection
 * consumer, then sends a GetMessageStatus request tagged with a cookie. onMessage accepts only
 * replies carrying that cookie, parses them into statusDetails and refreshes the list. A single
 * tap on the list, a click on the root's parent, or the stop broadcast all close the screen.
 */
package com.norvanor.ui.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.log.Logger;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.Message;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.ui.adapters.SelectableRecyclerAdapter;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceMessageStatusActivity extends Activity implements ConsumerListener {

    private SelectableRecyclerAdapter<StatusDetail> adapter;

    /**
     * -1 marks a missing id in the intent.
     */
    long messageId;
    String conversationUri;
    /**
     * Built from messageId in onResume and used to match replies to this screen's own request.
     */
    private String cookie;

    /**
     * Stays null until the first non-empty reply arrives; the adapter treats null as an empty
     * list.
     */
    ArrayList<StatusDetail> statusDetails;

    /**
     * Closes the screen on the stop broadcast; it is registered only between onResume and onPause.
     */
    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            ConferenceMessageStatusActivity.this.finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference_message_status_activity);

        messageId = this.getIntent().getLongExtra("com.norvanor.ui.healthcare.MESSAGE_ID", -1L);
        conversationUri = this.getIntent().getStringExtra("com.norvanor.ui.healthcare.CONVERSATION_URI");
        // Either value missing ends the activity before any view or listener is set up.
        if(messageId == -1L || StringUtils.isEmpty(conversationUri)){
            Logger.info("Missing message id or conversation uri. Cannot display message status", new Object[0]);
            this.finish();
        }else{
            ConditionalMonitor.startWatching(new Condition() {
                @Override
                public final boolean test() throws ObservableException {
                    // Returns false only while sharing is MAYBE. YES fills the message text and
                    // returns true, and any other state returns true without touching the view.
                    final Message message = Alaskaki.getDataModel().getMessage(conversationUri, messageId);
                    if(message.sharing == TriState.MAYBE){
                        return false;
                    }else if(message.sharing == TriState.YES){
                        ((TextView) findViewById(R.id.conference_message)).setText(
                                ConversationText.getMessageSpanned(ConferenceMessageStatusActivity.this, Alaskaki.getDataModel(), message));
                        return true;
                    }else{
                        return true;
                    }
                }
            });
            RecyclerView mediaRecyclerView = (RecyclerView) findViewById(R.id.conference_message_status_list);
            adapter = new SelectableRecyclerAdapter<StatusDetail>(this, mediaRecyclerView) {

                @Override
                public final StatusDetail getItem(int position) {
                    // Null-safe, so the adapter can be attached before any status has arrived.
                    return statusDetails != null ? statusDetails.get(position) : null;
                }

                @Override
                public final long getItemId(final int position) {
                    // The list position doubles as the item id.
                    return position;
                }

                @Override
                public final int getItemCount() {
                    return statusDetails != null ? statusDetails.size() : 0;
                }

                @Override
                public final ItemBinder<StatusDetail> createItemHolder(final ViewGroup parent, final int type) {
                    return new ItemBinder<StatusDetail>() {

                        private AvatarView avatarView;
                        private InlineImageTextView statusText;
                        private ImageView statusIcon;

                        @Override
                        public final View createView(final LayoutInflater inflater, final ViewGroup parent) {
                            final View itemView = inflater.inflate(
                                    R.layout.list_item_conference_message_status, parent, false);
                            avatarView = (AvatarView) itemView.findViewById(R.id.message_status_avatar);
                            statusText = (InlineImageTextView) itemView.findViewById(R.id.message_status_display_name);
                            statusIcon = (ImageView) itemView.findViewById(R.id.message_status_icon);
                            return itemView;
                        }

                        @Override
                        public final void recycle() {
                            // NOOP
                        }

                        @Override
                        public final void bind(final StatusDetail statusDetail, final int position) throws ObservableException {
                            final UserProfile userProfile = Alaskaki.getDataModel().getUser(statusDetail.userUri);
                            if(userProfile.shareState == TriState.YES){
                                avatarView.setContent(userProfile);
                                statusText.setText(ConversationText.rawName(userProfile));
                                // The status string is compared with the MessageStatus names. For
                                // example, "Read" gives the read icon, and any unmatched or empty
                                // status gives the draft icon.
                                statusIcon.setImageDrawable(getResources().getDrawable(
                                        statusDetail.status.equals(Message.MessageStatus.Sending.name()) ? R.drawable.ic_item_message_sending :
                                        statusDetail.status.equals(Message.MessageStatus.Sent.name()) ? R.drawable.ic_item_message_sent :
                                        statusDetail.status.equals(Message.MessageStatus.Read.name()) ? R.drawable.ic_item_message_r :
                                        statusDetail.status.equals(Message.MessageStatus.Delivered.name()) ? R.drawable.ic_item_message_delivered :
                                        statusDetail.status.equals(Message.MessageStatus.Failed.name()) ? R.drawable.ic_item_message_fail :
                                        statusDetail.status.equals(Message.MessageStatus.Pending.name()) ? R.drawable.ic_item_message_clock :
                                        R.drawable.ic_item_message_draft));

                            }else{
                                // A user without a shared profile gets the default avatar, an
                                // empty name and the clock icon.
                                avatarView.setContent(R.drawable.default_avatar);
                                statusText.setText("");
                                statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_item_message_clock));
                            }
                        }
                    };
                }

                @Override
                public final int getItemViewType(final int position) {
                    // Every row uses the same layout.
                    return 0;
                }
            };

            mediaRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mediaRecyclerView.setAdapter(adapter);

            // onSingleTapUp returning true makes the detector report single taps only, so scrolls
            // and flings do not close the screen.
            final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public final boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
            mediaRecyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                @Override
                public final boolean onInterceptTouchEvent(final RecyclerView recyclerView, final MotionEvent motionEvent) {
                    // A tap anywhere on the list is intercepted and closes the activity instead of
                    // reaching a row.
                    if(detector.onTouchEvent(motionEvent)){
                        ConferenceMessageStatusActivity.this.finish();
                        return true;
                    }
                    return false;
                }

                @Override
                public final void onTouchEvent(final RecyclerView recyclerView, final MotionEvent motionEvent) {

                }

                @Override
                public final void onRequestDisallowInterceptTouchEvent(final boolean disallowIntercept) {

                }
            });

            final View rootView = findViewById(R.id.conference_message_status_root);
            // Clicks on the root's parent, outside the list content, also close the screen. The
            // null checks skip this when the root or its parent is absent.
            if (rootView != null && rootView.getParent() != null) {
                ((View)rootView.getParent()).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        ConferenceMessageStatusActivity.this.finish();
                    }
                });
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Listens for the stop action string only while the screen is in the foreground.
        registerReceiver(stopReceiver, new IntentFilter("com.norvanor.ui.healthcare.STOP_CONFERENCE_MESSAGE_STATUS"));
        // The consumer is added before the request is sent, so the reply can be received.
        Alaskaki.getDataModel().repository.connection.addConsumer(this);
        // For example, messageId 42 gives "com.norvanor.ui.healthcare.cookie42". The request is
        // sent again on every resume.
        this.cookie = "com.norvanor.ui.healthcare.cookie" + messageId;
        Alaskaki.getDataModel().sendRequest(
                new ApiClient.Requests.GetMessageStatus(
                        ConversationText.conversationUri(conversationUri), messageId)
                        .cookie(cookie));
    }

    @Override
    public void onPause(){
        super.onPause();
        // Matches the registration done in onResume.
        unregisterReceiver(stopReceiver);
        Alaskaki.getDataModel().repository.connection.removeConsumer(this);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Alaskaki.getDataModel().repository.connection.removeConsumer(this);
    }

    @Override
    public final void onMessage(final com.norvanor.nativeservice.ServiceLayerMessage message) {
        // Other message types pass through untouched.
        if(message.type.equals("getMessageStatusResult")){
            try {
                final String eventCookie = message.payload.getString("cookie");
                // Replies carrying a different cookie are ignored.
                if (this.cookie.equals(eventCookie)) {
                    JSONArray statusDetailsJsons = message.payload.getJSONArray("statusDetails");
                    // An empty array leaves the current list as it is.
                    if(statusDetailsJsons.length() > 0) {
                        // A new list replaces the old reference instead of being merged with it.
                        statusDetails = new ArrayList<>(statusDetailsJsons.length());
                        for (int i = 0; i < statusDetailsJsons.length(); i++) {
                            JSONObject statusDetailJson = statusDetailsJsons.getJSONObject(i);
                            statusDetails.add(new StatusDetail(statusDetailJson));
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }catch (JSONException e) {
                Logger.logJson(e);
                Logger.info("Unable to parse incoming protocol message:\n" + message.toString(), new Object[0]);
            }
        }
    }

    @Override
    public final void onClosed() {
    }

    /**
     * One recipient's status entry, parsed from a JSON object in the reply.
     */
    public static final class StatusDetail{

        String userUri;
        String status;
        private long timestamp;

        public StatusDetail(final JSONObject json) {
            // optString and optLong yield an empty string or 0 for missing keys, so the
            // constructor never throws.
            userUri = json.optString("userUri");
            status = json.optString("status");
            timestamp = json.optLong("timestamp");
        }
    }
}
