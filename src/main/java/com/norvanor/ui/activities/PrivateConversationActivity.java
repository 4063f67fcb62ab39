/*
 * Runs a private one-to-one chat screen: a message list, an input panel, and the send paths for
 * text, large text, quotes, ephemeral messages, files, stickers and the current location. onCreate
 * builds the views and three ComputedValues derived from the conversation record; onResume starts
 * the observable monitors, consumes one-shot intent extras and registers the recall listener, and
 * onPause stops them again and saves the draft. Several fields form the pending-send context
 * (contextContentId, contextContentType, quoteData, pendingFilePath, attachmentRemoved);
 * context-menu actions and attachFile fill them, sendMessage reads them, and resetInputContext or
 * sendMessage clear them. Location sharing is a chain: shareLocation, then requestCurrentLocation,
 * then GeocodeTask, then listUpdateListener, which sends the location once the service echoes the
 * list entry back. Leaving the screen goes through finish, which asks the user to confirm unless
 * the setup config hides that alert.
 */
package com.norvanor.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.assetssharing.AvatarIntentKt;
import com.norvanor.assetssharing.features.AssetSharingFeatures;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.FileTransfer;
import com.norvanor.chat.PrivateChatManager;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.RichContent;
import com.norvanor.chat.Sticker;
import com.norvanor.chat.UserProfile;
import com.norvanor.contacts.ContactsSyncHelper;
import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.models.AssetLargeMessage;
import com.norvanor.models.LargeMessage;
import com.norvanor.async.ComputedValue;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.Condition;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.store.StoreUtils;
import com.norvanor.ui.AttachmentView;
import com.norvanor.ui.ContextAwareLayout;
import com.norvanor.ui.EmoticonInputPanel;
import com.norvanor.ui.EmoticonPanelViewLayout;
import com.norvanor.ui.MaxLengthTextWatcher;
import com.norvanor.ui.StatusBarDarkModeHelper;
import com.norvanor.ui.StickerPicker;
import com.norvanor.ui.VoiceNoteLayout;
import com.norvanor.ui.activities.helpers.MediaHelpers;
import com.norvanor.ui.adapters.MessageListAdapter;
import com.norvanor.ui.dialogs.CheckboxDialog;
import com.norvanor.ui.dialogs.InfoDialog;
import com.norvanor.ui.messages.AssetLargeMessageUploadTask;
import com.norvanor.ui.messages.ContentAction;
import com.norvanor.ui.messages.LargeMessageUploadTask;
import com.norvanor.ui.messages.MessageDecorator;
import com.norvanor.ui.messages.StickerHolder;
import com.norvanor.ui.messages.DecoratedMessage;
import com.norvanor.ui.messages.TimedMessageView;
import com.norvanor.ui.views.AttachmentGridView;
import com.norvanor.ui.views.BbmBubbleListView;
import com.norvanor.ui.views.ContextMenuWrapperLayout;
import com.norvanor.ui.widget.TechTipView;
import com.norvanor.util.ActivityStateHelper;
import com.norvanor.util.MediaPaths;
import com.norvanor.util.ConversationUtil;
import com.norvanor.util.TriState;
import com.norvanor.util.FileTransferUtil;
import com.norvanor.util.FileUtils;
import com.norvanor.util.LocationHelper;
import com.norvanor.async.MutableValue;
import com.norvanor.util.Passphrases;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.JsonSetting;
import com.norvanor.util.StringUtils;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.ImageFetcher;
import com.norvanor.util.image.ImageUtil;
import com.elvefen.android.gms.common.api.GoogleApiClient;
import com.elvefen.android.gms.common2.ConnectionResult;
import com.elvefen.android.gms.location.LocationServices;
import com.google.common.base.Optional;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for a single private conversation, selected by the "conversation_uri" intent extra;
 * without it both onCreate and onResume finish the activity through UiUtils.finishIfFalse.
 */
public class PrivateConversationActivity extends BaliChildActivity {
    /**
     * Static, so it is shared by every instance: onResume sets it and onPause clears it, and
     * isActive reports it to other code.
     */
    private static boolean resumed = false;
    /**
     * Either copied from the "contextContentType" intent extra or set to
     * "contextContentType_quote" by the quote menu item; sendMessage uses it to pick the quote or
     * context send path and then blanks it.
     */
    private String contextContentType;
    /**
     * Holds the original text while an edit is in progress; cancelAttachment returns without a
     * snackbar when this is set and no attachment path exists, and resetInputContext clears it.
     */
    String editedMessageText;
    EmoticonInputPanel inputPanel;
    /**
     * True only when the conversation has exactly one participant whose profile exists and carries
     * the MessageRecall capability; the edit and retract menu items pass it to
     * UiUtils.handleRecallMessage.
     */
    private ComputedValue<Boolean> recallEnabled;
    /**
     * First participant's profile, or absent when the participant list is null or empty; read by
     * typingBannerTask, endChatTask and onPause.
     */
    ComputedValue<Optional<UserProfile>> otherPartyContact;
    /**
     * Starts at the current configuration orientation and is updated on every configuration
     * change.
     */
    private MutableValue<Integer> orientationHolder;
    /**
     * Assigned from Alaskaki.getDataModel() in onCreate; every request in this activity goes
     * through its sendRequest or its send helpers.
     */
    BbmdsModel conversationManager;
    /**
     * Recomputes the ChatConversation record for conversationUri; recallEnabled and
     * otherPartyContact are both derived from it, so they update when it changes.
     */
    private ComputedValue<ChatConversation> conversationState;
    /**
     * Read again from the intent on every onResume, not only in onCreate, so a new intent's URI
     * takes effect on the next resume.
     */
    String conversationUri;
    private GoogleApiClient locationApiClient;
    /**
     * Built in GeocodeTask.onPostExecute as conversationUri#latitude:longitude:accuracy and sent
     * as the element's uiId; listUpdateListener compares incoming uiIds to it to find its own
     * location entry.
     */
    private String locationRequestId;
    /**
     * Image loader created in onCreate; onDestroy releases it with clearActivity and drops the
     * reference.
     */
    private ImageFetcher sponsorAdImage;
    /**
     * Created in onCreate with the conversation URI; inputTextWatcher schedules it, sendMessage
     * resets it and onPause cancels a pending send.
     */
    private DelayedSendTask typingTimer;
    /**
     * URI returned when a camera capture starts (request code 7); it is saved in the instance
     * state, consumed in onActivityResult, deleted after an ephemeral file send, and put back by
     * the attachment undo snackbar.
     */
    Uri cameraFileUri;
    private ActivityStateHelper stateHelper;
    RemoteConfig contactStore;
    /**
     * Set by lockOrientation and cleared when the root press is released; while true,
     * savedOrientation holds the orientation to restore.
     */
    boolean orientationLocked;
    SafeValidator messageRepository;
    AssetSharingFeatures assetSharingConfig;
    EventTracker messageTracker;
    /**
     * Last confirmation dialog shown (shortened message, delete, recall); onDestroy dismisses it
     * if still set.
     */
    android.support.v7.app.AlertDialog currentDialog;
    /**
     * Created lazily by inputLimitTask on its first evaluation; later evaluations only change its
     * maxLength, and onDestroy detaches it.
     */
    private MaxLengthTextWatcher maxLengthLimiter;
    private BbmBubbleListView messageList;
    private LinearLayoutManager layoutManager;
    private MessageListAdapter messageAdapter;
    AttachmentView attachmentBanner;
    private View typingIndicator;
    /**
     * Text seen by the previous onTextChanged call, so a change that leaves the text the same does
     * not count as typing.
     */
    private String lastTypedText;
    /**
     * Path of the current attachment; it survives in the instance state under "attachment_path"
     * and makes cancelAttachment show the attachment-deleted message instead of the
     * content-deleted one.
     */
    String attachmentPath;
    EditText messageInput;
    String contextContentId;
    private String contextUserUri;
    /**
     * Cleared on each resume and set at the end of sendMessage; onPause uses it to mark the
     * contact as contacted only when something was sent during this visit.
     */
    boolean messageSent = false;
    /**
     * Binds the chat background from messageRepository to the content_background view; re-applied
     * after each configuration change.
     */
    MediaHelpers.BackgroundBinder bubbleDecorations = new MediaHelpers.BackgroundBinder();
    /**
     * Set by cancelAttachment and cleared by its undo or by resetInputContext; while true,
     * sendMessage ignores the quote, the pending file and the context content id and sends plain
     * text.
     */
    boolean attachmentRemoved = false;
    /**
     * Quote payload with source, text and timestamp keys, built by the quote menu item;
     * sendMessage uses it only when the content type is the quote type and the attachment was not
     * removed.
     */
    private JSONObject quoteData = null;
    /**
     * Main-thread handler used to post delayed panel changes and action-bar toggles.
     */
    final Handler uiHandler = new Handler();
    /**
     * Set when the user acts on the enable-location dialog; onConnected then continues the
     * request, and a successful send clears it.
     */
    private boolean locationRequested = false;
    /**
     * File that sendMessage sends with the typed text as caption; resetInputContext sets it to an
     * empty string rather than null, and the TextUtils.isEmpty check covers both.
     */
    String pendingFilePath = null;
    private MediaHelpers.SponsorAdHolder attachmentPreview = new MediaHelpers.SponsorAdHolder();
    FileTransfer activeFileTransfer = null;
    /**
     * Set when a drag starts and cleared when scrolling goes idle, so only drags by the user mark
     * the chat read.
     */
    private boolean userScrolling = false;
    private boolean reloadPending = false;
    /**
     * Read and shown receipts from the adapter are sent through UiUtils.runIfAlive with this activity
     * instead of being sent directly from the callback.
     */
    private final MessageDecorator messageActionListener = new MessageDecorator() {
        @Override
        public final void onMessageRead(final long messageId) {
            UiUtils.runIfAlive(PrivateConversationActivity.this, new Runnable() {
                @Override
                public final void run() {
                    PrivateConversationActivity.this.conversationManager.sendRequest(BbmdsModel.DefaultModel.messageStatus(PrivateConversationActivity.this.conversationUri, messageId, ApiClient.Requests.MessageStatus.Status.Read));
                }
            });
        }

        @Override
        public final void onMessageShown(final String uri, final long messageId) {
            UiUtils.runIfAlive(PrivateConversationActivity.this, new Runnable() {
                @Override
                public final void run() {
                    PrivateConversationActivity.this.conversationManager.sendRequest(BbmdsModel.DefaultModel.messageStatus(uri, messageId, ApiClient.Requests.MessageStatus.Status.Read));
                }
            });
        }

        // Turns stack-from-end off at once, whatever the scroll state.
        @Override
        public final void onStackFromEndDisabled() {
            PrivateConversationActivity.this.messageList.setStackFromEnd(false);
        }

        // While the list is scrolling, the change is deferred by setting stackFromEndPending
        // instead of applying stack-from-end now.
        @Override
        public final void onStackFromEndRequested() {
            if (PrivateConversationActivity.this.messageList.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                PrivateConversationActivity.this.messageList.stackFromEndPending = true;
            } else {
                PrivateConversationActivity.this.messageList.setStackFromEnd(true);
            }
        }
    };
    /**
     * Contacts-provider id of the other party, -1 until looked up; onPause queries it only while
     * it is not positive, so a found id is cached for later pauses.
     */
    private long contactId = -1L;
    /**
     * Handles the input panel's buttons: picture picking, camera capture, the attachment and
     * voice-note panels, and send.
     */
    private final EmoticonInputPanel.ActionListener inputActionListener = new EmoticonInputPanel.ActionListener.ActionListenerAdapter() {
        @Override
        public final boolean onPictureClicked() {
            PrivateConversationActivity.this.pickFiles();
            return true;
        }

        @Override
        public final void onCameraClicked() {
            // Request code 7 brings the capture back to onActivityResult, which sends the file
            // found at cameraFileUri.
            PrivateConversationActivity.this.cameraFileUri = UiUtils.startImageCapture(PrivateConversationActivity.this, 7);
        }

        @Override
        public final ContextAwareLayout createAttachmentPanel() {
            // The attachment panel holds one item, which starts the location-sharing flow.
            AttachmentGridView pickerLayout = new AttachmentGridView(PrivateConversationActivity.this);
            pickerLayout.addAttachment(new AttachmentGridView.AttachmentItem(R.drawable.selector_quick_attachment_location, R.string.attach_list_location, new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    PrivateConversationActivity.this.shareLocation();
                }
            }));
            return pickerLayout;
        }

        @Override
        public final ContextAwareLayout createMorePanel() {
            // Returns null, and closes the lower panel, until both the audio and the storage
            // permission are granted; the grant then arrives in onRequestPermissionsResult with
            // code 19 or 30, which opens the voice-note panel. Audio is asked for first, so
            // storage is requested only once audio is granted.
            ContextAwareLayout contextLayout = null;
            if (!PermissionUtils.requestPermissionWithRationale(PrivateConversationActivity.this, "android.permission.RECORD_AUDIO", 19, R.string.rationale_record_audio)) {
                PrivateConversationActivity.this.inputPanel.setLowerPanel(EmoticonInputPanel.LowerPanelMode.None);
            } else if (!PermissionUtils.requestPermissionWithRationale(PrivateConversationActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE", 30, R.string.rationale_write_external_storage)) {
                PrivateConversationActivity.this.inputPanel.setLowerPanel(EmoticonInputPanel.LowerPanelMode.None);
            } else {
                VoiceNoteLayout voiceNoteLayout = new VoiceNoteLayout(PrivateConversationActivity.this);
                voiceNoteLayout.setVoiceNoteActionsListener(new VoiceNoteLayout.VoiceNoteActionsListener() {
                    @Override
                    public final void onVoiceNoteRecorded(String path) {
                        // A recorded note goes through sendFiles as a one-element array, so
                        // without a timebomb it becomes the pending attachment rather than being
                        // sent at once.
                        PrivateConversationActivity.this.sendFiles(new String[]{path});
                    }
                });
                contextLayout = voiceNoteLayout;
            }
            return contextLayout;
        }

        @Override
        public final void onSendClicked() {
            // Send does nothing when the trimmed text is empty and no attachment is shown. Text
            // over 2000 characters goes to the large-message path: for example, 2500 characters
            // with no attachment and no timebomb are sent as large at once, while the same text
            // with an attachment or a timebomb value first shows the shortened-message dialog.
            final String text = StringUtils.trim(PrivateConversationActivity.this.messageInput.getText().toString());
            boolean hasAttachment = PrivateConversationActivity.this.inputPanel.isAttachmentShown();
            int tooLong = text.length() > 2000 ? 1 : 0;
            if (hasAttachment || !TextUtils.isEmpty(text)) {
                if (tooLong != 0) {
                    if (hasAttachment || PrivateConversationActivity.this.inputPanel.isTimebombValueSet()) {
                        PrivateConversationActivity.this.currentDialog = UiUtils.createShortenedMessageDialog(PrivateConversationActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int which) {
                                // The dialog gives Cancel the same listener, so only Continue sends.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    PrivateConversationActivity.this.sendMessage(text, true);
                                }
                            }
                        });
                        PrivateConversationActivity.this.currentDialog.show();
                    } else {
                        PrivateConversationActivity.this.sendMessage(text, true);
                    }
                } else {
                    PrivateConversationActivity.this.sendMessage(text, false);
                }
            }
        }
    };
    /**
     * Connection callbacks for locationApiClient; onStart registers them and onStop unregisters
     * them.
     */
    private final GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public final void onConnectionSuspended(int cause) {
            Logger.warn("GoogleApiClient is suspended", new Object[0]);
        }

        @Override
        public final void onConnected(Bundle bundle) {
            Logger.info("GoogleApiClient is connected");
            // Continues only a request the user started while location was turned off; if location
            // is still off when the client connects, the pending request is dropped.
            if (PrivateConversationActivity.this.locationRequested && LocationHelper.isLocationEnabled(PrivateConversationActivity.this)) {
                PrivateConversationActivity.this.requestCurrentLocation();
            } else {
                PrivateConversationActivity.this.locationRequested = false;
            }
        }
    };
    private final GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public final void onConnectionFailed(ConnectionResult result) {
            Logger.warn("Location client failed to connect", new Object[0]);
        }
    };
    /**
     * Waits for the service's listAdd message that echoes the location element added by
     * GeocodeTask. Only the first element's uiId is checked; on a match it unregisters itself,
     * sends the location to this conversation under the same id, clears a removed attachment and
     * returns the lower panel to the keyboard.
     */
    private final ConsumerListener listUpdateListener = new ConsumerListener() {
        @Override
        public final void onClosed() {
        }

        @Override
        public final void onMessage(ServiceLayerMessage message) {
            if ("listAdd".equals(message.type)) {
                JSONObject payload = message.payload;
                if (payload.has("elements")) {
                    try {
                        JSONArray jsonArray = payload.getJSONArray("elements");
                        if (jsonArray.getJSONObject(0).has("uiId")) {
                            String uiId = jsonArray.getJSONObject(0).get("uiId").toString();
                            // An empty uiId or one belonging to another request leaves the
                            // listener registered, so it keeps waiting for its own entry.
                            if (!TextUtils.isEmpty(uiId) && TextUtils.equals(uiId, PrivateConversationActivity.this.locationRequestId)) {
                                PrivateConversationActivity.this.conversationManager.repository.connection.removeConsumer(PrivateConversationActivity.this.listUpdateListener);
                                PrivateConversationActivity.this.conversationManager.sendRequest(BbmdsModel.DefaultModel.locationSend(com.google.common.collect.Lists.newArrayList(new String[]{PrivateConversationActivity.this.conversationUri}), PrivateConversationActivity.this.locationRequestId));
                                PrivateConversationActivity.this.discardRemovedAttachment();
                                PrivateConversationActivity.this.locationRequested = false;
                                PrivateConversationActivity.this.inputPanel.setLowerPanel(EmoticonInputPanel.LowerPanelMode.Keyboard);
                            }
                        }
                    } catch (JSONException e) {
                        Logger.error(e);
                    }
                }
            }
        }
    };
    /**
     * Reports only failed recalls, and only for this conversation's URI; onResume registers it and
     * onPause removes it.
     */
    private final ConsumerListener messageRecallListener = new ConsumerListener() {
        @Override
        public final void onMessage(ServiceLayerMessage message) {
            if ("messageRecallResult".equals(message.type)) {
                try {
                    JSONObject payload = message.payload;
                    if (payload.getString("conversationUri").equals(PrivateConversationActivity.this.conversationUri)) {
                        // The recall status string is parsed by RecallStatus.fromString; any
                        // status other than Failed is ignored here.
                        com.norvanor.chat.Message.RecallStatus recallStatus = com.norvanor.chat.Message.RecallStatus.fromString(payload.getString("recallStatus"));
                        if (com.norvanor.chat.Message.RecallStatus.Failed.equals(recallStatus)) {
                            UiUtils.showToast(PrivateConversationActivity.this, PrivateConversationActivity.this.getString(R.string.conversation_message_recall_failed));
                        }
                    }
                } catch (JSONException e) {
                    Logger.error(e);
                }
            }
        }

        @Override
        public final void onClosed() {
        }
    };
    /**
     * Opening, closing and releasing a timed message all mark it viewed by its
     * "ephemeralMetaDataId"; a release is handled as a close.
     */
    private final TimedMessageView.Listener messageEventListener = new TimedMessageView.Listener() {
        @Override
        public final void onTimedMessageOpened(com.norvanor.chat.Message message) {
            BbmdsModel.markEphemeralViewed(message.ephemeral.optString("ephemeralMetaDataId"));
        }

        @Override
        public final void onTimedMessageReleased(com.norvanor.chat.Message message) {
            onTimedMessageClosed(message);
        }

        @Override
        public final void onTimedMessageClosed(com.norvanor.chat.Message message) {
            BbmdsModel.markEphemeralViewed(message.ephemeral.optString("ephemeralMetaDataId"));
        }
    };
    /**
     * Restores the saved draft once the conversation record exists. It reports not satisfied while
     * existence is unknown, then sets a positive saved viewTime as the timebomb value and replaces
     * the input text with the draft, unless the draft is empty or equal to what the input already
     * holds.
     */
    private final ConditionalMonitor draftRestoreTask = new ConditionalMonitor() {
        @Override
        protected final boolean isSatisfied() throws ObservableException {
            boolean satisfied = false;
            ChatConversation conversation = PrivateConversationActivity.this.conversationManager.getConversation(PrivateConversationActivity.this.conversationUri);
            if (conversation.exists == TriState.YES) {
                String draftText = conversation.draft.optString("message");
                int viewTime = conversation.draft.optInt("viewTime", 0);
                if (viewTime > 0) {
                    PrivateConversationActivity.this.inputPanel.setTimebombState(EmoticonInputPanel.TimebombState.ValueSet, viewTime);
                }
                if (!TextUtils.isEmpty(draftText) && !TextUtils.equals(draftText, PrivateConversationActivity.this.messageInput.getText())) {
                    PrivateConversationActivity.this.messageInput.setText("");
                    PrivateConversationActivity.this.messageInput.append(draftText);
                }
                satisfied = true;
            }
            return satisfied;
        }
    };
    int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    /**
     * Performs the adapter's content action with this activity as its context.
     */
    private final ContentAction.Listener contentOpenListener = new ContentAction.Listener() {
        @Override
        public final void onAction(ContentAction action) {
            PrivateConversationActivity.this.conversationState.get();
            action.perform(PrivateConversationActivity.this);
        }
    };
    /**
     * Typing watcher: marks the chat read while the list sits at the bottom, and schedules a
     * typing notification when the text really changed and is not empty.
     */
    private final TextWatcher inputTextWatcher = new TextWatcher() {
        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            Logger.logGesture("onTextChanged", PrivateConversationActivity.class);
            if (PrivateConversationActivity.this.isAtBottom()) {
                PrivateConversationActivity.this.conversationManager.markConversationRead(PrivateConversationActivity.this.conversationUri);
            }
            if (!TextUtils.equals(PrivateConversationActivity.this.lastTypedText, s.toString()) && !TextUtils.isEmpty(s.toString())) {
                // Send a typing notification at most once every 30 seconds
                if (!(PrivateConversationActivity.this.typingTimer != null && PrivateConversationActivity.this.typingTimer.lastSentTime != -1L && PrivateConversationActivity.this.typingTimer.lastSentTime + 30000L > System.currentTimeMillis()) && PrivateConversationActivity.this.typingTimer != null) {
                    PrivateConversationActivity.this.typingTimer.schedule();
                }
            }
            PrivateConversationActivity.this.lastTypedText = s.toString();
        }

        @Override
        public final void afterTextChanged(Editable s) {
        }
    };
    /**
     * Shows the toolbar's typing indicator when the data model reports the first participant
     * typing in this conversation, keyed as userUri|conversationUri; with no participant the
     * indicator is left as it is.
     */
    private final ObservableMonitor typingBannerTask = new ObservableMonitor() {
        @Override
        public final void evaluate() throws ObservableException {
            Optional contact = (Optional) PrivateConversationActivity.this.otherPartyContact.get();
            if (contact.isPresent()) {
                String userUri = ((UserProfile) contact.get()).uri;
                int typing = Alaskaki.getDataModel().getTypingUserUri(userUri + "|" + PrivateConversationActivity.this.conversationUri) == TriState.YES ? 1 : 0;
                PrivateConversationActivity.this.typingIndicator.setVisibility(typing == 0 ? View.GONE : View.VISIBLE);
            }
        }
    };
    /**
     * Keeps the input limits, the timebomb control and the protected-chat hint in step with the
     * observed settings and conversation.
     */
    private final ObservableMonitor inputLimitTask = new ObservableMonitor() {
        // Attaches the length-limiting watcher once, then only changes its maxLength when the
        // limit differs.
        private void applyMaxLength(int maxLength) {
            if (PrivateConversationActivity.this.maxLengthLimiter == null) {
                PrivateConversationActivity.this.maxLengthLimiter = MaxLengthTextWatcher.attach(PrivateConversationActivity.this.messageInput, maxLength);
            } else if (maxLength != PrivateConversationActivity.this.maxLengthLimiter.maxLength) {
                PrivateConversationActivity.this.maxLengthLimiter.maxLength = maxLength;
            }
        }

        @Override
        public final void evaluate() throws ObservableException {
            // The limit is 65999 when the asset-sharing config enables large messages; otherwise
            // the global "largeMessageEnabled" setting gives 65999 when true and 2000 when false,
            // and while that setting is still MAYBE the limit is left unchanged.
            int limit = 65999;
            if (PrivateConversationActivity.this.assetSharingConfig.isLargeMessageEnabled(false)) {
                applyMaxLength(65999);
            } else {
                JsonSetting setting = PrivateConversationActivity.this.conversationManager.getGlobal("largeMessageEnabled");
                if (setting.state != TriState.MAYBE) {
                    try {
                        applyMaxLength(!setting.data.getBoolean("value") ? 2000 : limit);
                    } catch (JSONException e) {
                        Logger.error(e, "Cannot set mMessageInputTextWatcher because JsonException", new Object[0]);
                    }
                }
            }
            PrivateConversationActivity.this.inputPanel.setProtectedAllowed(Alaskaki.getDataModel().isProtectionAllowed());
            // The timebomb control is hidden until the conversation exists; for a conversation
            // with exactly one participant it is disabled by the enterprise entitlement, reset to
            // no value when the peer supports ephemeral messaging, or marked unsupported
            // otherwise.
            if (((ChatConversation) PrivateConversationActivity.this.conversationState.get()).exists == TriState.YES) {
                List<String> participants = ((ChatConversation) PrivateConversationActivity.this.conversationState.get()).participants;
                if (participants != null && participants.size() == 1) {
                    if (PrivateConversationActivity.this.conversationManager.ephemeralEntitlement.get().isDisabled()) {
                        PrivateConversationActivity.this.inputPanel.setTimebombState(EmoticonInputPanel.TimebombState.EnterpriseDisabled, -1);
                    } else if (PrivateConversationActivity.this.conversationManager.getUser(participants.get(0)).hasFlag(UserProfile.Capability.EphemeralMessaging)) {
                        // Only a disabled state is moved to NoValueSet, so a value the user
                        // already chose is kept on each re-evaluation.
                        if (PrivateConversationActivity.this.inputPanel.getTimebombState() == EmoticonInputPanel.TimebombState.Disabled || PrivateConversationActivity.this.inputPanel.getTimebombState() == EmoticonInputPanel.TimebombState.EnterpriseDisabled) {
                            PrivateConversationActivity.this.inputPanel.setTimebombState(EmoticonInputPanel.TimebombState.NoValueSet, -1);
                        }
                    } else {
                        PrivateConversationActivity.this.inputPanel.setTimebombState(EmoticonInputPanel.TimebombState.OtherPartyUnSupported, -1);
                    }
                }
            } else {
                PrivateConversationActivity.this.inputPanel.setTimebombState(EmoticonInputPanel.TimebombState.Hide, -1);
            }
            if (((ChatConversation) PrivateConversationActivity.this.conversationState.get()).exists == TriState.YES) {
                // A locked conversation, as judged by Passphrases.isConferenceLocked, gets the
                // protected hint and protected text colour; any other existing conversation gets
                // the normal hint with black text.
                boolean protectedEnabled = Passphrases.isConferenceLocked((ChatConversation) PrivateConversationActivity.this.conversationState.get());
                if (protectedEnabled) {
                    PrivateConversationActivity.this.messageInput.setHint(R.string.hint_protected_enabled_chat);
                    PrivateConversationActivity.this.messageInput.setHintTextColor(PrivateConversationActivity.this.getResources().getColor(R.color.protected_text_color));
                    PrivateConversationActivity.this.messageInput.setTextColor(PrivateConversationActivity.this.getResources().getColor(R.color.protected_text_color));
                } else {
                    PrivateConversationActivity.this.messageInput.setHint(R.string.conversation_enter_a_message);
                    PrivateConversationActivity.this.messageInput.setHintTextColor(PrivateConversationActivity.this.getResources().getColor(R.color.EditNoBox_hint_color));
                    PrivateConversationActivity.this.messageInput.setTextColor(PrivateConversationActivity.this.getResources().getColor(R.color.black));
                }
            }
        }
    };
    /**
     * Ends the chat as soon as ConversationUtil.shouldEndChat says so for the other party; it runs
     * between onResume and onPause.
     */
    private final ObservableMonitor endChatTask = new ObservableMonitor() {
        @Override
        public final void evaluate() throws ObservableException {
            Optional contact = (Optional) PrivateConversationActivity.this.otherPartyContact.get();
            if (contact.isPresent() && ConversationUtil.shouldEndChat(PrivateConversationActivity.this.conversationManager, (UserProfile) contact.get())) {
                PrivateConversationActivity.this.endChat();
            }
        }
    };

    /**
     * Reverse-geocodes one location on a background thread and, on the main thread, posts it as a
     * "location" list entry. lastLocation is set in doInBackground, so onPostExecute depends on
     * that having run first.
     */
    private final class GeocodeTask extends AsyncTask {
        private Location lastLocation;
        private final Context appContext;

        @Override
        protected final Object doInBackground(Object[] params) {
            return geocode((Location[]) params);
        }

        @Override
        protected final void onPostExecute(Object result) {
            Address address = (Address) result;
            // For example, latitude 1.5, longitude 2.25 and accuracy 10.0 give
            // "<conversationUri>#1.5:2.25:10.0"; the JSON element carries the accuracy cast to int
            // instead.
            PrivateConversationActivity.this.locationRequestId = PrivateConversationActivity.this.conversationUri + "#" + this.lastLocation.getLatitude() + ":" + this.lastLocation.getLongitude() + ":" + this.lastLocation.getAccuracy();
            PrivateConversationActivity.this.conversationManager.repository.connection.addConsumer(PrivateConversationActivity.this.listUpdateListener);
            JSONObject element = new JSONObject();
            List<JSONObject> list = new LinkedList<>();
            try {
                PrivateConversationActivity.this.conversationManager.repository.connection.addConsumer(PrivateConversationActivity.this.listUpdateListener);
                element.put("altitude", String.valueOf(this.lastLocation.getAltitude())).put("horizontalAccuracy", String.valueOf((int) this.lastLocation.getAccuracy())).put("latitude", String.valueOf(this.lastLocation.getLatitude())).put("longitude", String.valueOf(this.lastLocation.getLongitude())).put("uiId", PrivateConversationActivity.this.locationRequestId);
                // With no address the element has only coordinates, altitude, accuracy and uiId.
                // The name joins the first address line, the locality and the country with commas,
                // and a missing line or locality becomes an empty string.
                if (address != null) {
                    element.put("name", String.format("%s, %s, %s", new Object[]{address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "", address.getLocality() != null ? address.getLocality() : "", address.getCountryName()})).put("street", address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "").put("city", address.getLocality()).put("country", address.getCountryName()).put("postalCode", address.getPostalCode());
                }
                list.add(element);
                PrivateConversationActivity.this.conversationManager.sendRequest(BbmdsModel.DefaultModel.requestListAdd(list, "location"));
            } catch (JSONException e) {
                Logger.error(e);
            }
        }

        public GeocodeTask(Context context) {
            this.appContext = context;
        }

        /**
         * Asks the Geocoder for at most one result at the location's coordinates; an IOException
         * is logged and an IllegalArgumentException is ignored, and both yield null, as does an
         * empty result list.
         */
        private Address geocode(Location... locations) {
            Address address = null;
            Geocoder geocoder = new Geocoder(this.appContext, Locale.getDefault());
            this.lastLocation = locations[0];
            List<Address> fromLocation;
            try {
                fromLocation = geocoder.getFromLocation(this.lastLocation.getLatitude(), this.lastLocation.getLongitude(), 1);
            } catch (IOException e) {
                Logger.error(e);
                return address;
            } catch (IllegalArgumentException e2) {
                return address;
            }
            if (fromLocation != null && fromLocation.size() > 0) {
                address = fromLocation.get(0);
            }
            return address;
        }
    }

    /**
     * Passes MainActivity.class to BaliChildActivity.
     */
    public PrivateConversationActivity() {
        super(MainActivity.class);
    }

    public static boolean isActive() {
        return resumed;
    }

    /**
     * Does nothing before the list exists, after onDestroy nulls it, or when the adapter is empty;
     * otherwise it jumps to the last item and marks the conversation read.
     */
    final void scrollToBottom() {
        if (this.messageList != null) {
            int itemCount = this.messageAdapter.getItemCount();
            if (itemCount > 0) {
                this.messageList.scrollToPosition(itemCount - 1);
                this.conversationManager.markConversationRead(this.conversationUri);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.conversation_private, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The delete item asks before ending the chat; the positive button calls endChat, and any
     * other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.conversation_menu_delete:
                InfoDialog dialog = InfoDialog.newInstance(true);
                dialog.setTitle(R.string.conversation_activity_end_chat_warning_title);
                dialog.setFirstInfo(R.string.conversation_activity_end_chat_warning_message);
                dialog.setNegativeText(R.string.cancel_narrowbutton).setPositiveText(R.string.slide_menu_end_chat).positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        PrivateConversationActivity.this.endChat();
                    }
                };
                dialog.showDialog(this);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * True when the last visible position reaches the final item: with 10 items, a last visible
     * position of 9 is at the bottom and 8 is not. Missing views, an empty list or any exception
     * from the layout manager give false.
     */
    private boolean isAtBottom() {
        if (!(this.messageList == null || this.layoutManager == null || this.messageAdapter == null || this.messageAdapter.getItemCount() <= 0)) {
            try {
                if (this.layoutManager.findLastVisibleItemPosition() >= this.messageAdapter.getItemCount() - 1) {
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Runs on every resume. It consumes one-shot intent extras and removes them, so a later resume
     * does not repeat them, and it starts the monitors that onPause stops.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.messageSent = false;
        resumed = true;
        this.conversationUri = getIntent().getStringExtra("conversation_uri");
        if (!UiUtils.finishIfFalse(this, this.conversationUri != null && !this.conversationUri.isEmpty(), "No conversation URI specified in Intent")) {
            String[] stringArrayExtra = getIntent().getStringArrayExtra("image_path_upload_list");
            // Files passed in "image_path_upload_list" go through sendFiles once and the extra is
            // removed.
            if (stringArrayExtra != null && stringArrayExtra.length > 0) {
                sendFiles(stringArrayExtra);
                getIntent().removeExtra("image_path_upload_list");
            }
            this.stateHelper.start();
            this.typingBannerTask.start();
            // The input grows to about 4.3 lines plus padding on both sides: with 8 px padding and
            // a 20 px line height the maximum height is 16 + 86 = 102 px.
            this.messageInput.setMaxHeight(getResources().getDimensionPixelSize(R.dimen.conversation_message_input_box_padding) * 2 + (int) (4.3f * this.messageInput.getLineHeight()));
            this.draftRestoreTask.start();
            this.messageAdapter.requestRefresh();
            // "allFilesPath" takes priority: it is attached and "sharedText" is discarded.
            // Otherwise shared text fills the input; failing that, a context content id is stored
            // along with its user URI or PIN and content type.
            if (getIntent().getStringExtra("allFilesPath") == null || getIntent().getStringExtra("allFilesPath").isEmpty()) {
                if (!(getIntent().getStringExtra("sharedText") == null || getIntent().getStringExtra("sharedText").isEmpty())) {
                    this.messageInput.setText("");
                    this.messageInput.append(getIntent().getStringExtra("sharedText"));
                    getIntent().removeExtra("sharedText");
                } else if (!TextUtils.isEmpty(getIntent().getStringExtra("contextContentId"))) {
                    this.contextContentId = getIntent().getStringExtra("contextContentId");
                    getIntent().removeExtra("contextContentId");
                    if (!TextUtils.isEmpty(getIntent().getStringExtra("contextUserUri"))) {
                        this.contextUserUri = getIntent().getStringExtra("contextUserUri");
                        getIntent().removeExtra("contextUserUri");
                    } else if (!TextUtils.isEmpty(getIntent().getStringExtra("contextUserPin"))) {
                        // A PIN is resolved asynchronously: the condition keeps waiting while the
                        // user's existence is MAYBE, sets contextUserUri only when the user
                        // exists, and finishes in either case.
                        final String pin = getIntent().getStringExtra("contextUserPin");
                        if (!TextUtils.isEmpty(pin)) {
                            ConditionalMonitor.startWatching(new Condition() {
                                @Override
                                public final boolean test() throws ObservableException {
                                    UserProfile user = PrivateConversationActivity.this.conversationManager.getUser(pin);
                                    boolean done;
                                    if (user.getExists() == TriState.MAYBE) {
                                        done = false;
                                    } else {
                                        if (user.getExists() == TriState.YES) {
                                            PrivateConversationActivity.this.contextUserUri = user.uri;
                                        }
                                        done = true;
                                    }
                                    return done;
                                }
                            });
                        }
                    }
                    if (!TextUtils.isEmpty(getIntent().getStringExtra("contextContentType"))) {
                        this.contextContentType = getIntent().getStringExtra("contextContentType");
                        getIntent().removeExtra("contextContentType");
                    }
                }
            } else {
                attachFile(getIntent().getStringExtra("allFilesPath"));
                getIntent().removeExtra("allFilesPath");
                getIntent().removeExtra("sharedText");
            }
            Logger.info("close", "Conversation");
            this.inputLimitTask.start();
            this.endChatTask.start();
            if (this.reloadPending) {
                this.reloadPending = false;
                if (!(this.conversationManager == null || this.conversationUri == null || this.conversationUri.isEmpty())) {
                    this.conversationManager.markConversationRead(this.conversationUri);
                }
            }
            // Recall results arrive only while resumed; onPause removes this consumer.
            Alaskaki.getDataModel().repository.connection.addConsumer(this.messageRecallListener);
            // Once the conversation exists, this shows the private-chat tip on the first visit or
            // otherwise focuses the input, and clears notifications for the chat through
            // dispatchRead; it keeps waiting while existence is MAYBE and finishes on NO.
            ConditionalMonitor.startWatching(new Condition() {
                @Override
                public final boolean test() throws ObservableException {
                    boolean done = true;
                    if (PrivateConversationActivity.this.conversationState != null) {
                        ChatConversation conversation = (ChatConversation) PrivateConversationActivity.this.conversationState.get();
                        if (conversation != null) {
                            boolean tipShown = PreferenceManager.getDefaultSharedPreferences(PrivateConversationActivity.this.getApplicationContext()).getBoolean("has_shown_private_chat_tip", false);
                            if (conversation.exists == TriState.YES) {
                                if (!tipShown) {
                                    PrivateConversationActivity.this.showPrivateChatTip();
                                } else if (PrivateConversationActivity.this.messageInput != null) {
                                    UiUtils.requestFocusIfAllowed(PrivateConversationActivity.this, PrivateConversationActivity.this.messageInput, conversation.numMessages == 0L);
                                }
                                Alaskaki.getNotificationManager().dispatchRead(PrivateConversationActivity.this.conversationUri);
                            } else if (conversation.exists == TriState.MAYBE) {
                                done = false;
                            }
                        }
                    }
                    return done;
                }
            });
        }
    }

    /**
     * Drops a removed attachment for good: clears the transient messages, including the undo
     * snackbar, and resets the input context.
     */
    private void discardRemovedAttachment() {
        if (this.attachmentRemoved) {
            UiUtils.dismissTransientMessages();
            resetInputContext();
        }
    }

    /**
     * Chooses one send path in order: large text (large true), quote, pending file, then plain or
     * context text. Then it clears the input and the per-message state. Both priority values
     * follow the same high-priority flag of the input panel.
     */
    void sendMessage(final String text, final boolean large) {
        final ApiClient.Requests.TextMessageWithContext.Priority messagePriority;
        final ApiClient.Requests.TextMessage.Priority textPriority;
        if (this.inputPanel.getIsHighPriority()) {
            messagePriority = ApiClient.Requests.TextMessageWithContext.Priority.High;
        } else {
            messagePriority = ApiClient.Requests.TextMessageWithContext.Priority.None;
        }
        if (this.inputPanel.getIsHighPriority()) {
            textPriority = ApiClient.Requests.TextMessage.Priority.High;
        } else {
            textPriority = ApiClient.Requests.TextMessage.Priority.None;
        }
        boolean isQuote = "contextContentType_quote".equals(this.contextContentType) && !this.attachmentRemoved && this.quoteData != null;
        // The large path uploads the text asynchronously; the message request is sent from the
        // upload callback, after the input has already been cleared below.
        if (large) {
            (this.assetSharingConfig.isLargeMessageEnabled(false) ? new AssetLargeMessageUploadTask(this, text, new LargeMessageUploadTask.Callback() {
                @Override
                public final void onUploaded(String uploadedText, String assetId) {
                    if (!TextUtils.isEmpty(assetId) && !TextUtils.isEmpty(uploadedText)) {
                        AssetLargeMessage assetMessage = new AssetLargeMessage(uploadedText, MediaPaths.toRelativePath(assetId, PrivateConversationActivity.this));
                        // The asset variant sends a fallback text built from the first characters
                        // of the upload, as many as the large_message_legacy_text integer resource
                        // gives, with the asset reference attached.
                        String legacyText = PrivateConversationActivity.this.getString(R.string.new_large_message_not_supported, new Object[]{uploadedText.substring(0, PrivateConversationActivity.this.getResources().getInteger(R.integer.large_message_legacy_text))});
                        PrivateConversationActivity.this.conversationManager.sendRequest(BbmdsModel.DefaultModel.textMessageWithContext(legacyText, PrivateConversationActivity.this.conversationUri, ApiClient.Requests.TextMessageWithContext.Type.AssetLargeMessage).assetLargeMessage(assetMessage));
                    }
                }
            }) : new LargeMessageUploadTask(this, text, new LargeMessageUploadTask.Callback() {
                @Override
                public final void onUploaded(String uploadedText, String id) {
                    // The legacy variant builds a LargeMessage from the returned id and sends only
                    // when its path and the text are both non-empty.
                    LargeMessage info = new LargeMessage(id);
                    if (!TextUtils.isEmpty(info.path) && !TextUtils.isEmpty(uploadedText)) {
                        PrivateConversationActivity.this.conversationManager.sendRequest(BbmdsModel.DefaultModel.textMessageWithContext(uploadedText, PrivateConversationActivity.this.conversationUri, ApiClient.Requests.TextMessageWithContext.Type.LargeMessage).largeMessage(info));
                    }
                }
            })).execute(new Void[0]);
        } else if (isQuote) {
            this.conversationManager.sendRequest(BbmdsModel.DefaultModel.textMessageWithContext(text, this.conversationUri, ApiClient.Requests.TextMessageWithContext.Type.Quote).quote(this.quoteData).priority(messagePriority));
            resetInputContext();
        } else if (!TextUtils.isEmpty(this.pendingFilePath) && !this.attachmentRemoved) {
            if (this.inputPanel.isTimebombValueSet()) {
                this.conversationManager.sendEphemeralFile(text, this.pendingFilePath, com.google.common.collect.Lists.newArrayList(new String[]{this.conversationUri}), this.inputPanel.getTimebombCount());
                if (this.cameraFileUri != null) {
                    FileTransferUtil.deletePictureFile(this, this.cameraFileUri);
                }
            } else {
                this.conversationManager.sendFile(text, this.pendingFilePath, com.google.common.collect.Lists.newArrayList(new String[]{this.conversationUri}));
            }
            this.pendingFilePath = null;
            resetInputContext();
        } else if (text.length() != 0) {
            // With no context id, or with the context removed, the text goes to this conversation
            // as an ephemeral or a normal message; with a context id it goes to contextUserUri
            // with the type parsed from contextContentType.
            if (TextUtils.isEmpty(this.contextContentId) || this.attachmentRemoved) {
                if (this.inputPanel.isTimebombValueSet()) {
                    this.conversationManager.sendEphemeralMessage(this.conversationUri, text, this.inputPanel.getTimebombCount(), textPriority);
                } else {
                    this.editedMessageText = null;
                    this.conversationManager.sendRequest(BbmdsModel.DefaultModel.textMessage(text, com.google.common.collect.Lists.newArrayList(new String[]{this.conversationUri})).priority(textPriority));
                }
            } else {
                this.conversationManager.sendRequest(BbmdsModel.DefaultModel.textMessageWithContext(text, this.contextUserUri, ApiClient.Requests.TextMessageWithContext.Type.parse(this.contextContentType)).id(this.contextContentId).priority(messagePriority));
            }
        }
        // Cleanup runs for every path: it clears the input, resets the typing timer, scrolls down,
        // blanks the context fields, resets the panel options, hides the attachment and forgets
        // the camera URI.
        this.messageInput.setText("");
        if (this.typingTimer != null) {
            this.typingTimer.reset();
        }
        scrollToBottom();
        if (!TextUtils.isEmpty(this.contextContentId)) {
            this.contextContentId = "";
        }
        if (!TextUtils.isEmpty(this.contextContentType)) {
            this.contextContentType = "";
        }
        this.inputPanel.resetOptions();
        showAttachmentView(false);
        this.cameraFileUri = null;
        this.messageSent = true;
    }

    /**
     * While the adapter's header or footer state is true, a timed message is being held open;
     * lifting or cancelling the touch clears both states and stops EphemeralViewActivity. While
     * the header state is true every event is consumed here; since the release has just cleared
     * it, that final event still reaches the views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (this.messageAdapter.getFooterState().get().booleanValue() || this.messageAdapter.getHeaderState().get().booleanValue()) {
            // ACTION_CANCEL or ACTION_UP
            if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                Logger.logGesture("Ephemeral message released", ConversationActivity.class);
                this.messageAdapter.getFooterState().setValue(Boolean.valueOf(false));
                this.messageAdapter.getHeaderState().setValue(Boolean.valueOf(false));
                EphemeralViewActivity.stop(this);
            }
        }
        return this.messageAdapter.getHeaderState().get().booleanValue() ? true : super.dispatchTouchEvent(event);
    }

    /**
     * Builds the screen once: it restores the camera URI, sets up the toolbar, creates the
     * computed values, the input panel, the location client, the message list and its adapter, and
     * restores the attachment and lower-panel state from the bundle.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getActivityComponent().inject(this);
        // FLAG_SECURE: block screenshots of the private chat
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        if (bundle != null) {
            this.cameraFileUri = (Uri) bundle.getParcelable("parcelable_camera_file_uri");
        }
        this.conversationManager = Alaskaki.getDataModel();
        setContentView(R.layout.activity_private_conversation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        View view = getLayoutInflater().inflate(R.layout.view_private_chat_titlebar, toolbar);
        ImageView privateChatIcon = (ImageView) view.findViewById(R.id.private_chat_icon);
        this.typingIndicator = view.findViewById(R.id.text_is_typing);
        privateChatIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                PrivateConversationActivity.this.showPrivateChatTip();
            }
        });
        toolbar.setBackgroundResource(R.color.private_chat_toolbar_color);
        setupToolbarWithTitle(toolbar, "");
        StatusBarDarkModeHelper.applyDarkStatusBar(this);
        EmoticonPanelViewLayout layout = (EmoticonPanelViewLayout) findViewById(R.id.conversation_root);
        getWindow().setBackgroundDrawable(null);
        // The computed values below are created only when a URI is present; otherwise the activity
        // finishes.
        this.conversationUri = getIntent().getStringExtra("conversation_uri");
        if (!UiUtils.finishIfFalse(this, !TextUtils.isEmpty(this.conversationUri), "No conversation URI specified in Intent")) {
            this.conversationState = new ComputedValue() {
                @Override
                protected final Object compute() throws ObservableException {
                    return PrivateConversationActivity.this.conversationManager.getConversation(PrivateConversationActivity.this.conversationUri);
                }
            };
            this.recallEnabled = new ComputedValue() {
                @Override
                protected final Object compute() throws ObservableException {
                    List<String> participants = ((ChatConversation) PrivateConversationActivity.this.conversationState.get()).participants;
                    if (participants != null && participants.size() == 1) {
                        UserProfile user = PrivateConversationActivity.this.conversationManager.getUser(participants.get(0));
                        if (user.getExists() == TriState.YES) {
                            return Boolean.valueOf(user.hasFlag(UserProfile.Capability.MessageRecall));
                        }
                    }
                    return Boolean.valueOf(false);
                }
            };
            this.otherPartyContact = new ComputedValue() {
                @Override
                protected final Object compute() throws ObservableException {
                    List<String> participants = ((ChatConversation) PrivateConversationActivity.this.conversationState.get()).participants;
                    return (participants == null || participants.isEmpty()) ? Optional.absent() : Optional.of(PrivateConversationActivity.this.conversationManager.getUser(participants.get(0)));
                }
            };
            // The holder starts from the orientation the activity was created in.
            this.orientationHolder = new MutableValue<>(Integer.valueOf(getResources().getConfiguration().orientation));
            // DelayedSendTask is bound to this conversation; inputTextWatcher checks its
            // lastSentTime before scheduling.
            this.typingTimer = new DelayedSendTask(this.conversationUri, 0);
            this.sponsorAdImage = new ImageFetcher(this, -1);
            this.sponsorAdImage.fadeIn = false;
            this.sponsorAdImage.loadPlaceholderResource(R.drawable.default_sponsor_ad);
            this.inputPanel = (EmoticonInputPanel) findViewById(R.id.emoticon_input_panel);
            this.inputPanel.setHasStickerPicker(true);
            this.inputPanel.setStickerPickerListener(new StickerPicker.StickerPickerListener() {
                @Override
                public final void onStickerClicked(Sticker sticker, int position) {
                    Logger.logGesture("Sticker clicked", PrivateConversationActivity.class);
                    // A sticker is sent immediately with the received-sticker notification text
                    // and its id, bypassing the pending-send context.
                    PrivateConversationActivity.this.conversationManager.sendRequest(BbmdsModel.DefaultModel.stickerMessage(PrivateConversationActivity.this.getString(R.string.conversation_notification_sticker_received), sticker.id, com.google.common.collect.Lists.newArrayList(new String[]{PrivateConversationActivity.this.conversationUri})));
                    PrivateConversationActivity.this.scrollToBottom();
                }
            });
            this.inputPanel.setOnCartClickedListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Logger.logGesture("clicked on cart", PrivateConversationActivity.class);
                    // Request code 10 returns the purchased pack id to onActivityResult.
                    StoreUtils.openStickerPacks(PrivateConversationActivity.this, 10, "Private Conversation");
                }
            });
            this.inputPanel.setKeyboardEnterAsNewLineOverrideAllowed(true);
            this.inputPanel.setOnActionClickedListener(this.inputActionListener);
            this.messageInput = this.inputPanel.getMessageInput();
            layout.setEmoticonInputPanel(this.inputPanel);
            // In landscape, the action bar hides when the lower panel opens on a screen that is
            // not square, and shows again when it closes. The toggles are posted to the handler
            // instead of run inline, and any visibility change marks the chat read.
            this.inputPanel.setLowerPanelVisibilityListener(new EmoticonInputPanel.LowerPanelVisibilityListener() {
                @Override
                public final void onVisibilityChanged(boolean visible) {
                    if (visible) {
                        if (PrivateConversationActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            if (!UiUtils.isSquareScreen(PrivateConversationActivity.this)) {
                                PrivateConversationActivity.this.uiHandler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        if (PrivateConversationActivity.this.getSupportActionBar() != null) {
                                            PrivateConversationActivity.this.getSupportActionBar().hide();
                                        }
                                    }
                                });
                            }
                        }
                    } else if (PrivateConversationActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        PrivateConversationActivity.this.uiHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                if (PrivateConversationActivity.this.getSupportActionBar() != null) {
                                    PrivateConversationActivity.this.getSupportActionBar().show();
                                }
                            }
                        });
                    }
                    PrivateConversationActivity.this.conversationManager.markConversationRead(PrivateConversationActivity.this.conversationUri);
                }
            });
            // Built once here, connected in onStart and disconnected in onStop.
            this.locationApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(this.connectionCallbacks).addOnConnectionFailedListener(this.connectionFailedListener).build();
            this.messageInput.addTextChangedListener(this.inputTextWatcher);
            // The zoom factor defaults to 1.0 and is written back to the default preferences in
            // onDestroy.
            float zoomFactor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getFloat("conversation_zoom_factor", 1.0f);
            this.messageList = (BbmBubbleListView) findViewById(R.id.list_messages);
            this.messageList.setScaleFactor(zoomFactor);
            this.bubbleDecorations.bind(this.messageRepository, findViewById(R.id.content_background));
            this.bubbleDecorations.applyBackground();
            this.layoutManager = new LinearLayoutManager(this);
            this.layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            // Stack-from-end keeps the newest messages at the bottom; messageActionListener can
            // turn it off and on later.
            this.layoutManager.setStackFromEnd(true);
            this.layoutManager.setItemPrefetchEnabled(false);
            this.messageList.setLayoutManager(this.layoutManager);
            this.messageAdapter = new MessageListAdapter(this, this.messageList, this.conversationManager, this.conversationUri, this.messageTracker, this.messageRepository);
            this.messageAdapter.setTimedMessageListener(this.messageEventListener);
            this.messageAdapter.setContentActionListener(this.contentOpenListener);
            this.messageAdapter.setContextMenuListener(new StickerHolder.StickerClickListener() {
                @Override
                public final void onStickerClick(StickerHolder holder) {
                    holder.showStickerDetails(PrivateConversationActivity.this);
                }
            });
            // attachmentPreview supplies the image loader used for attachment thumbnails in
            // attachFile.
            this.attachmentPreview.load(this, false);
            this.attachmentPreview.bindAdapter(this.messageAdapter);
            MediaHelpers.MediaPresenter presenter = new MediaHelpers.MediaPresenter(this, this.conversationManager, this.messageTracker);
            presenter.attach();
            // The presenter handles message callbacks from the adapter; the decorator routes read
            // receipts and stack-from-end changes back to this activity.
            this.messageAdapter.messageCallbacks = presenter;
            this.messageAdapter.setMessageDecorator(this.messageActionListener);
            this.messageList.setAdapter(this.messageAdapter);
            // The chat is marked read
            // only when a drag by the user settles at the bottom, not after programmatic scrolls.
            this.messageList.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        PrivateConversationActivity.this.userScrolling = true;
                    } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (PrivateConversationActivity.this.userScrolling && PrivateConversationActivity.this.isAtBottom()) {
                            PrivateConversationActivity.this.conversationManager.markConversationRead(PrivateConversationActivity.this.conversationUri);
                        }
                        PrivateConversationActivity.this.userScrolling = false;
                    }
                }
            });
            // A press during an ephemeral view pins the orientation, so rotating cannot recreate
            // the activity in mid-view. Releasing restores the requested orientation saved at lock
            // time.
            layout.setOnRootTouchListener(new EmoticonPanelViewLayout.RootTouchListener(this.messageList) {
                @Override
                public final void onPressDown() {
                    // The orientation is locked only while a timed message is held, so a press on
                    // the list at other times does not pin the screen.
                    if (PrivateConversationActivity.this.messageAdapter.getFooterState().get().booleanValue() || PrivateConversationActivity.this.messageAdapter.getHeaderState().get().booleanValue()) {
                        PrivateConversationActivity.this.lockOrientation();
                    }
                    if (PrivateConversationActivity.this.isAtBottom()) {
                        PrivateConversationActivity.this.conversationManager.markConversationRead(PrivateConversationActivity.this.conversationUri);
                    }
                }

                @Override
                public final void onPressUp() {
                    if (PrivateConversationActivity.this.orientationLocked) {
                        PrivateConversationActivity.this.setRequestedOrientation(PrivateConversationActivity.this.savedOrientation);
                        PrivateConversationActivity.this.savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                        PrivateConversationActivity.this.orientationLocked = false;
                    }
                }

                @Override
                public final void onTap() {
                    Logger.logGesture("ListView tapped to dismiss keyboard", PrivateConversationActivity.class);
                    // A tap on the list closes the lower panel and drops input focus.
                    PrivateConversationActivity.this.inputPanel.closeLowerPanel();
                    PrivateConversationActivity.this.messageInput.clearFocus();
                }
            });
            // Only the attachment path and the lower-panel mode are restored here; the camera URI
            // was restored at the top of onCreate.
            if (bundle != null) {
                this.attachmentPath = bundle.getString("attachment_path");
                if (this.attachmentPath != null) {
                    attachFile(this.attachmentPath);
                }
                Serializable serializable = bundle.getSerializable("lowerPanelState");
                if (serializable instanceof EmoticonInputPanel.LowerPanelMode) {
                    this.inputPanel.setLowerPanel((EmoticonInputPanel.LowerPanelMode) serializable);
                }
            }
            // The state helper is started and stopped in onResume and onPause.
            this.stateHelper = new ActivityStateHelper(this);
            this.conversationManager.markConversationRead(this.conversationUri);
        }
    }

    /**
     * Marks the conversation read when leaving through back, then calls finishIfClassSet.
     */
    @Override
    public void onBackPressed() {
        if (!(this.conversationManager == null || TextUtils.isEmpty(this.conversationUri))) {
            this.conversationManager.markConversationRead(this.conversationUri);
        }
        finishIfClassSet();
    }

    /**
     * Opens the image picker with request code 5 once storage permission is granted; if the
     * permission is requested instead, code 27 makes onRequestPermissionsResult call this again
     * after a grant.
     */
    private void pickFiles() {
        if (PermissionUtils.requestPermissionWithRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE", 27, R.string.rationale_write_external_storage)) {
            startActivityForResult(UiUtils.createImagePickerIntent(this), 5);
        }
    }

    /**
     * Needs fine-location permission (request code 21, retried after a grant). With location
     * turned off it shows the enable dialog, whose click sets locationRequested so that
     * onConnected can continue later.
     */
    final void shareLocation() {
        if (PermissionUtils.requestPermissionWithRationale(this, "android.permission.ACCESS_FINE_LOCATION", 21, R.string.rationale_access_location)) {
            if (LocationHelper.isLocationEnabled(this)) {
                requestCurrentLocation();
            } else {
                this.uiHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        LocationHelper.showEnableLocationDialog(PrivateConversationActivity.this, new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                PrivateConversationActivity.this.locationRequested = true;
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Disconnects and unregisters the listeners so nothing reaches this activity while it is
     * stopped.
     */
    @Override
    public void onStop() {
        this.locationApiClient.disconnect();
        this.locationApiClient.unregisterConnectionCallbacks(this.connectionCallbacks);
        this.locationApiClient.unregisterConnectionFailedListener(this.connectionFailedListener);
        super.onStop();
    }

    /**
     * Registers the callbacks before calling connect so that onConnected is delivered.
     */
    @Override
    public void onStart() {
        super.onStart();
        // onStop unregisters these, so register them again for every start
        this.locationApiClient.registerConnectionCallbacks(this.connectionCallbacks);
        this.locationApiClient.registerConnectionFailedListener(this.connectionFailedListener);
        this.locationApiClient.connect();
    }

    /**
     * Uses the fused last location when the client is connected, otherwise the last known location
     * from the best system provider, which requires fine-location permission. If neither is
     * available, it waits for one fix with a progress dialog and a timeout taken from resources.
     */
    private void requestCurrentLocation() {
        Location lastLocation;
        if (this.locationApiClient.isConnected()) {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(this.locationApiClient);
        } else {
            LocationManager systemService = (LocationManager) getSystemService("location");
            String bestProvider = systemService.getBestProvider(new Criteria(), false);
            if (PermissionUtils.hasPermission(this, "android.permission.ACCESS_FINE_LOCATION")) {
                lastLocation = systemService.getLastKnownLocation(bestProvider);
            } else {
                lastLocation = null;
            }
        }
        if (lastLocation != null) {
            sendLocation(lastLocation);
        } else {
            final ProgressDialog progressDialog = new ProgressDialog(this, 2);
            LocationHelper.SingleLocationListener locationListener = new LocationHelper.SingleLocationListener() {
                @Override
                public final void onLocationTimeout() {
                    // On timeout the dialog closes and a failure toast is shown; nothing is sent.
                    progressDialog.dismiss();
                    UiUtils.showToast(PrivateConversationActivity.this.getApplicationContext(), PrivateConversationActivity.this.getString(R.string.location_service_failed));
                }

                @Override
                public final void onLocationReceived(Location location) {
                    PrivateConversationActivity.this.sendLocation(location);
                    progressDialog.dismiss();
                }
            };
            progressDialog.setMessage(getString(R.string.location_service_acquiring));
            progressDialog.show();
            locationListener.requestLocation(getApplicationContext(), getResources().getInteger(R.integer.quick_action_location_timeout));
        }
    }

    /**
     * A null location is ignored; otherwise a new GeocodeTask on the application context takes the
     * rest of the flow.
     */
    private void sendLocation(Location location) {
        if (location != null) {
            new GeocodeTask(getApplicationContext()).execute(new Location[]{location});
        }
    }

    /**
     * Marks the contact as contacted only when a message was sent, contacts permission is held and
     * a participant is known. It then stops everything onResume started, saves the trimmed draft
     * with the timebomb count, and cancels any scheduled typing notification.
     */
    @Override
    public void onPause() {
        if (this.messageSent && PermissionUtils.hasContactsPermission(this) && this.otherPartyContact.get().isPresent()) {
            if (this.contactId <= 0L) {
                this.contactId = ContactsSyncHelper.getContactsProviderId(this, this.otherPartyContact.get().get());
            }
            if (this.contactId > 0L) {
                ContactsSyncHelper.markContacted(this, this.contactId);
            }
        }
        resumed = false;
        this.messageAdapter.releaseResources();
        this.conversationManager.repository.connection.removeConsumer(this.messageRecallListener);
        this.stateHelper.stop();
        this.typingBannerTask.stop();
        // The draft is saved on every pause, even when it is empty, together with the current
        // timebomb count.
        String draft = StringUtils.trim(this.messageInput.getText().toString());
        Alaskaki.getDataModel().saveDraft(this.conversationUri, draft, this.inputPanel.getTimebombCount());
        this.typingTimer.cancelIfScheduled();
        this.inputLimitTask.stop();
        this.endChatTask.stop();
        super.onPause();
    }

    /**
     * Saves the zoom factor before the list reference is dropped, detaches the listeners from the
     * list, adapter, input and panel, dismisses any open dialog, disposes the three computed
     * values and stops a running EphemeralViewActivity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.attachmentRemoved) {
            UiUtils.dismissTransientMessages();
        }
        // FLAG_KEEP_SCREEN_ON
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (this.sponsorAdImage != null) {
            this.sponsorAdImage.clearActivity(this);
            this.sponsorAdImage = null;
        }
        SharedPreferences.Editor editor = Alaskaki.getDefaultPreferences().edit();
        editor.putFloat("conversation_zoom_factor", ((Float) this.messageList.getScaleFactor().get()).floatValue());
        editor.apply();
        this.messageList.setOnTouchListener(null);
        this.messageList.setOnScrollListener(null);
        this.messageList.setOnLongClickListener(null);
        this.messageAdapter.setSelectionTracker(null);
        this.inputPanel.setStickerPickerListener(null);
        this.inputPanel.setOnCartClickedListener(null);
        this.messageAdapter.clearAll();
        this.messageAdapter = null;
        this.messageList = null;
        this.messageInput.removeTextChangedListener(this.inputTextWatcher);
        this.messageInput.setOnKeyListener(null);
        this.messageInput = null;
        if (this.maxLengthLimiter != null) {
            this.maxLengthLimiter.detach();
            this.maxLengthLimiter = null;
        }
        this.inputPanel.setStickerPickerListener(null);
        this.inputPanel.setOnCartClickedListener(null);
        this.inputPanel.setLowerPanelVisibilityListener(null);
        this.inputPanel.release();
        this.inputPanel.removeAllViews();
        this.inputPanel = null;
        if (this.currentDialog != null) {
            this.currentDialog.dismiss();
            this.currentDialog = null;
        }
        this.conversationState.dispose();
        this.recallEnabled.dispose();
        this.otherPartyContact.dispose();
        if (EphemeralViewActivity.active) {
            EphemeralViewActivity.stop(this);
        }
    }

    /**
     * Only RESULT_OK results are handled. Request 3 sets the avatar from a returned bitmap, 4
     * passes a chosen save path for a file transfer, 5 sends picked files, 7 sends the camera
     * capture, and 10 reports a purchased sticker pack.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("TPA: onActivityResult: " + resultCode + " req: " + requestCode + " data: " + data);
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info("onActivityResult", PrivateConversationActivity.class);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3: {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap parcelable = (Bitmap) extras.getParcelable("data");
                        try {
                            // Writes a square crop to a new random .jpg in the transfer directory;
                            // the loop below lowers the quality until the file is small enough.
                            String path = FileTransferUtil.getTransferDir(this) + File.separator + java.util.UUID.randomUUID().toString() + ".jpg";
                            Bitmap bitmap = ImageUtil.cropSquare(parcelable);
                            int quality = 100;
                            // Lower the JPEG quality until the picture fits in 32 KB
                            while (bitmap != null) {
                                File file = new File(path);
                                if (file.exists() && !file.delete()) {
                                    Logger.warn("file delete failed: " + path, new Object[0]);
                                    break;
                                }
                                if (!file.createNewFile()) {
                                    Logger.warn("file creation failed: " + path, new Object[0]);
                                    break;
                                }
                                FileOutputStream stream = new FileOutputStream(file);
                                boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                                stream.close();
                                if (!compressed) {
                                    break;
                                }
                                if (file.length() < 32768L) {
                                    startService(AvatarIntentKt.createChangeAvatarIntent(this, path));
                                    UiUtils.showToast(this, getString(R.string.setas_activity_bbm_picture_updated));
                                    break;
                                }
                                quality -= 10;
                            }
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    }
                    break;
                }
                case 4: {
                    String selectedPath = data.getStringExtra("extra_selected_file_path");
                    // The transfer id comes from the active transfer when one is set, otherwise
                    // from the result extra.
                    String transferId = this.activeFileTransfer == null ? data.getStringExtra("extra_active_file_transfert_id") : this.activeFileTransfer.id;
                    this.conversationManager.sendRequest(BbmdsModel.DefaultModel.fileTransferAccept(transferId, selectedPath));
                    break;
                }
                case 5:
                    if (data != null) {
                        sendFiles(data.getStringArrayExtra("all_path"));
                    }
                    break;
                case 7:
                    // The URI string is copied first so the save-picture prompt can use it after
                    // the path is resolved and the file sent; an unresolvable path sends nothing
                    // and shows no prompt.
                    if (this.cameraFileUri != null) {
                        String path = null;
                        String uriString = this.cameraFileUri.toString();
                        try {
                            path = FileTransferUtil.resolveFilePath(this, this.cameraFileUri);
                        } catch (IOException e) {
                            Logger.error(e);
                        }
                        if (!TextUtils.isEmpty(path)) {
                            sendFiles(new String[]{path});
                            FileTransferUtil.promptSavePicture(this, Uri.parse(uriString), R.string.saving_picture_control_dialog_title, R.string.saving_picture_control_dialog_body);
                        }
                    }
                    break;
                case 10: {
                    String stickerPackId = data.getStringExtra("purchasedStickerPackId");
                    this.inputPanel.onStickerPackPurchased(stickerPackId);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Empty permission and result arrays are only logged. Otherwise each request code retries the
     * action that asked for the permission, or shows the denied rationale for the permission that
     * was refused.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.debug("PrivateConversationActivity.onRequestPermissionsResult: requestCode=" + requestCode + " " + PermissionUtils.describeResults(permissions, grantResults));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length == 0 && grantResults.length == 0) {
            Logger.verbose("empty permissions and/or grantResults");
        } else if (requestCode == 19 || requestCode == 30) {
            if (PermissionUtils.allGranted(grantResults)) {
                // Codes 19 and 30 both come from createMorePanel; a grant of either opens the
                // voice-note panel directly.
                this.inputPanel.setLowerPanel(EmoticonInputPanel.LowerPanelMode.VoiceNote);
            } else if (requestCode == 19) {
                PermissionUtils.showDeniedRationale(this, "android.permission.RECORD_AUDIO", R.string.rationale_record_audio_denied);
            } else {
                PermissionUtils.showDeniedRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE", R.string.rationale_write_external_storage_denied);
            }
        } else if (requestCode == 27) {
            if (PermissionUtils.allGranted(grantResults)) {
                pickFiles();
            } else {
                PermissionUtils.showDeniedRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE", R.string.rationale_write_external_storage_denied);
            }
        } else if (requestCode == 23 || requestCode == 29) {
            if (PermissionUtils.allGranted(grantResults)) {
                this.cameraFileUri = UiUtils.startImageCapture(this, 7);
            } else if (requestCode == 23) {
                PermissionUtils.showDeniedRationale(this, "android.permission.CAMERA", R.string.rationale_camera_denied);
            } else {
                PermissionUtils.showDeniedRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE", R.string.rationale_write_external_storage_denied);
            }
        } else if (requestCode == 21) {
            if (PermissionUtils.allGranted(grantResults)) {
                shareLocation();
            } else {
                PermissionUtils.showDeniedRationale(this, "android.permission.ACCESS_FINE_LOCATION", R.string.rationale_access_location_denied);
            }
        }
    }

    /**
     * With a timebomb value set, every path is sent as an ephemeral file and the timebomb resets
     * 200 ms later. Otherwise one path becomes the pending attachment so a caption can be typed,
     * and several paths are sent at once without captions. For example, three paths give three
     * sendFile calls with empty text. Null entries are skipped, and a null array does nothing.
     */
    private void sendFiles(String[] filesPath) {
        if (filesPath != null) {
            if (filesPath.length > 0) {
                this.inputPanel.closeLowerPanel();
            }
            if (this.inputPanel.isTimebombValueSet()) {
                for (String filePath : filesPath) {
                    if (filePath != null) {
                        this.conversationManager.sendEphemeralFile("", filePath, com.google.common.collect.Lists.newArrayList(new String[]{this.conversationUri}), this.inputPanel.getTimebombCount());
                    }
                }
                this.uiHandler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        PrivateConversationActivity.this.inputPanel.setTimebombState(EmoticonInputPanel.TimebombState.NoValueSet, -1);
                    }
                }, 200L);
            } else if (filesPath.length == 1) {
                if (!TextUtils.isEmpty(filesPath[0])) {
                    String filePath = filesPath[0];
                    discardRemovedAttachment();
                    attachFile(filePath);
                }
            } else {
                for (String filePath : filesPath) {
                    if (filePath != null) {
                        this.conversationManager.sendFile("", filePath, com.google.common.collect.Lists.newArrayList(new String[]{this.conversationUri}));
                    }
                }
            }
        }
    }

    /**
     * Shows a file as the pending attachment if it exists and is within the size limits. A missing
     * file or a null path does nothing, not even the scroll; a file over the limit shows the
     * too-large dialog instead.
     */
    private void attachFile(String path) {
        File file;
        if (path != null) {
            file = new File(path);
        } else {
            file = null;
        }
        if (file != null && file.exists()) {
            // Images may be up to 20 MB, other files up to 16 MB
            if (!FileUtils.isImage(file.getPath()) || file.length() <= 20971520L) {
                // For example, an 18 MB image passes both checks, while an 18 MB non-image file
                // fails the 16 MB check and gets the file-too-large message.
                if (FileUtils.isImage(file.getPath()) || file.length() <= 16777216L) {
                    this.inputPanel.hideAttachmentView();
                    this.attachmentBanner = new AttachmentView(this);
                    this.attachmentBanner.setCancelButtonOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            PrivateConversationActivity.this.cancelAttachment();
                        }
                    });
                    // Both path fields are set: pendingFilePath is what sendMessage sends, and
                    // attachmentPath is what is saved and drives the cancel message.
                    this.pendingFilePath = path;
                    this.attachmentPath = path;
                    int iconResource = FileUtils.getFileIcon(path);
                    if (FileUtils.isImage(path)) {
                        this.attachmentPreview.getMainImage().loadPlaceholderResource(iconResource);
                        this.attachmentPreview.getMainImage().loadImage(Uri.encode(path), this.attachmentBanner.getThumbnail());
                    } else {
                        this.attachmentBanner.getThumbnail().setImageResource(iconResource);
                    }
                    this.attachmentBanner.setPrimaryText(file.getName());
                    this.attachmentBanner.setSecondaryText(FileUtils.formatFileSize(this, file.length()));
                    showAttachmentView(true);
                } else {
                    showFileTooLargeDialog(String.format(getString(R.string.conversation_file_transfert_canceled_dialog_too_large), new Object[]{file.getName()}));
                }
            } else {
                showFileTooLargeDialog(String.format(getString(R.string.conversation_file_image_transfer_canceled_dialog_too_large), new Object[]{file.getName()}));
            }
            scrollToBottom();
        }
    }

    /**
     * One-button dialog that only reports the error.
     */
    private void showFileTooLargeDialog(String error) {
        InfoDialog dialog = InfoDialog.newInstance(false);
        dialog.setTitle(R.string.conversation_file_transfert_canceled_dialog_title);
        dialog.setFirstInfo(error);
        dialog.setNegativeText(R.string.ok);
        dialog.showPositive = false;
        dialog.showDialog(this);
    }

    /**
     * Hides the attachment and marks it removed, remembering the camera URI so the snackbar's undo
     * can restore both. When no attachment path exists but an edit is in progress, it returns
     * without a snackbar; the removal flag stays set until the context is reset.
     */
    void cancelAttachment() {
        this.attachmentRemoved = true;
        showAttachmentView(false);
        this.inputPanel.closeLowerPanel();
        final Uri uri = this.cameraFileUri;
        this.cameraFileUri = null;
        String toastText = getString(R.string.conversation_button_toast_ref_content_deleted);
        if (!TextUtils.isEmpty(this.attachmentPath)) {
            toastText = getString(R.string.conversation_button_toast_attachment_deleted);
        } else if (this.editedMessageText != null) {
            return;
        }
        UiUtils.showSnackbarWithAction(this, toastText, getString(R.string.conversation_button_toast_undo), new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                PrivateConversationActivity.this.attachmentRemoved = false;
                PrivateConversationActivity.this.cameraFileUri = uri;
                PrivateConversationActivity.this.showAttachmentView(true);
            }
        });
    }

    /**
     * Saves the requested orientation and pins the current screen orientation; an orientation
     * outside the four checked values leaves the request unchanged but still marks the screen as
     * locked. A second call while locked does nothing, so the first saved value is kept.
     */
    void lockOrientation() {
        if (!this.orientationLocked) {
            this.savedOrientation = getRequestedOrientation();
            int orientation = UiUtils.getScreenOrientation(this);
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
            this.orientationLocked = true;
        }
    }

    /**
     * Closes the lower panel so the tip is not covered, and records in preferences that it was
     * shown, which stops the first-visit tip in onResume.
     */
    private void showPrivateChatTip() {
        TechTipView tooltip = new TechTipView(this, R.string.private_chat, R.string.private_chat_tutorial_description, R.drawable.tooltip_privacy);
        this.inputPanel.closeLowerPanel();
        tooltip.show(getWindow().getDecorView());
        SharedPreferences.Editor editor = Alaskaki.getDefaultPreferences().edit();
        editor.putBoolean("has_shown_private_chat_tip", true);
        editor.apply();
    }

    /**
     * Asks the service to remove the conversation and tells the user that no history is kept.
     */
    void endChat() {
        this.conversationManager.sendRequest(BbmdsModel.DefaultModel.stopConversation(ApiClient.Requests.StopConversation.Action.Remove, this.conversationUri));
        UiUtils.showToastFromResource(R.string.conversation_toast_ended_chat_no_history);
    }

    /**
     * Clears the attachment and edit state and hides the banner; contextContentType and quoteData
     * are left for sendMessage or the next quote to overwrite.
     */
    private void resetInputContext() {
        this.attachmentPath = null;
        this.pendingFilePath = "";
        this.contextContentId = null;
        this.contextUserUri = null;
        this.attachmentRemoved = false;
        this.editedMessageText = null;
        showAttachmentView(false);
    }

    /**
     * Showing uses the current attachmentBanner, so callers set the banner up first.
     */
    void showAttachmentView(boolean show) {
        if (show) {
            this.inputPanel.showAttachmentView(this.attachmentBanner);
        } else {
            this.inputPanel.hideAttachmentView();
        }
    }

    /**
     * A conversation known not to exist denies access, and one whose existence is still MAYBE
     * allows it; an existing one is allowed only when its chat session payload is in the
     * established state.
     */
    @Override
    public boolean isAccessAllowed() throws ObservableException {
        ChatConversation conversation = this.conversationManager.getConversation(this.conversationUri);
        return conversation.exists != TriState.NO && (conversation.exists != TriState.YES || new PrivateChatManager.ChatSession(conversation.payload).state == PrivateChatManager.ChatState.STATE_ESTABLISHED);
    }

    /**
     * Calls super.finish directly, so this path skips the back-out confirmation that finish()
     * shows.
     */
    @Override
    public final void finishActivity() throws ObservableException {
        super.finish();
    }

    /**
     * Saves the camera URI, any attachment path and the lower-panel mode; onCreate reads back the
     * same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("parcelable_camera_file_uri", this.cameraFileUri);
        if (this.attachmentPath != null) {
            outState.putString("attachment_path", this.attachmentPath);
        }
        outState.putSerializable("lowerPanelState", this.inputPanel.getLowerPanelMode());
    }

    /**
     * With HARDKEYBOARDHIDDEN_NO the soft keyboard may be shown, but only for an existing
     * conversation with empty input.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape the action bar follows the lower panel (hidden while it is open); in
        // portrait it is always shown. The chat background is applied again at the end.
        this.orientationHolder.setValue(Integer.valueOf(newConfig.orientation));
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (getSupportActionBar() != null) {
                if (this.inputPanel.isLowerPanelOpen()) {
                    getSupportActionBar().hide();
                } else {
                    getSupportActionBar().show();
                }
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && getSupportActionBar() != null) {
            getSupportActionBar().show();
        }
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            ConditionalMonitor.startWatching(new Condition() {
                @Override
                public final boolean test() throws ObservableException {
                    boolean done = true;
                    if (PrivateConversationActivity.this.conversationState != null) {
                        ChatConversation conversation = (ChatConversation) PrivateConversationActivity.this.conversationState.get();
                        if (conversation != null) {
                            if (conversation.exists == TriState.YES) {
                                if (PrivateConversationActivity.this.messageInput != null && PrivateConversationActivity.this.messageInput.getText().toString().isEmpty()) {
                                    UiUtils.requestFocusIfAllowed(PrivateConversationActivity.this, PrivateConversationActivity.this.messageInput, conversation.numMessages == 0L);
                                }
                            } else if (conversation.exists == TriState.MAYBE) {
                                done = false;
                            }
                        }
                    }
                    return done;
                }
            });
        }
        this.bubbleDecorations.applyBackground();
    }

    /**
     * The context menu depends on the view type and the message state. viewType is used as an
     * ordinal of MessageListAdapter.ViewType, so it must match that enum's order.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        ContextMenuWrapperLayout.WrappedContextMenuInfo wrappedInfo = (ContextMenuWrapperLayout.WrappedContextMenuInfo) menuInfo;
        int viewType = wrappedInfo.viewType;
        int position = wrappedInfo.position;
        DecoratedMessage messageItem = this.messageAdapter.getItem(position);
        com.norvanor.chat.Message message = messageItem.message;
        boolean failed = com.norvanor.chat.Message.MessageStatus.Failed == message.status;
        boolean recalled = com.norvanor.chat.Message.RecallStatus.Recalled == message.recallStatus;
        // The cast assumes menuInfo comes from ContextMenuWrapperLayout.
        MessageListAdapter.ViewType type = MessageListAdapter.ViewType.values()[viewType];
        if (type == MessageListAdapter.ViewType.ITEM_VIEW_TYPE_LARGE_TEXT_INCOMING || type == MessageListAdapter.ViewType.ITEM_VIEW_TYPE_LARGE_TEXT_OUTGOING) {
            LargeMessage.LargeMessageStatus statusType = LargeMessage.LargeMessageStatus.Unspecified;
            RichContent richContent = this.conversationManager.getTextMessageContext(message.textMessageContextId);
            if (richContent.getExists() == TriState.YES) {
                if (richContent.largeMessage != null) {
                    LargeMessage info = new LargeMessage();
                    info.updateFrom(richContent.largeMessage);
                    statusType = info.status;
                }
            }
            switch (statusType) {
                case Failed:
                    menu.add(Menu.NONE, R.id.slide_menu_item_options_delete_message, Menu.NONE, R.string.context_menu_option_delete);
                    return;
                case Available:
                    if (type == MessageListAdapter.ViewType.ITEM_VIEW_TYPE_LARGE_TEXT_OUTGOING) {
                        menu.add(Menu.NONE, R.id.slide_menu_item_options_retract_message, Menu.NONE, R.string.positive_btn_delete_retract_confirmation);
                    }
                    menu.add(Menu.NONE, R.id.slide_menu_item_options_delete_message, Menu.NONE, R.string.context_menu_option_delete);
                    return;
                default:
                    return;
            }
        }
        // Event and system items in this list get neither retract nor delete. Every other type
        // gets delete, plus retract when UiUtils.canRetractMessage allows it.
        switch (type) {
            case ITEM_VIEW_TYPE_PROTECTED_MESSAGE_REJECTED:
            case ITEM_VIEW_TYPE_EXPIRED:
            case ITEM_VIEW_TYPE_SCREENCAP_DETECTED:
            case ITEM_VIEW_TYPE_CALL_EVENT:
            case ITEM_VIEW_TYPE_INVITE_REQUEST:
            case ITEM_VIEW_TYPE_REINVITE_REQUEST:
            case ITEM_VIEW_TYPE_OC_CONTACT_INVITE_REQUEST:
            case ITEM_VIEW_TYPE_KEY_EXCHANGE:
            case ITEM_VIEW_TYPE_OTHER:
            case ITEM_VIEW_TYPE_DATA_NOT_AVAILABLE:
            case ITEM_VIEW_TYPE_DATA_DELETED:
                break;
            default:
                if (UiUtils.canRetractMessage(message)) {
                    menu.add(Menu.NONE, R.id.slide_menu_item_options_retract_message, Menu.NONE, R.string.positive_btn_delete_retract_confirmation);
                }
                menu.add(Menu.NONE, R.id.slide_menu_item_options_delete_message, Menu.NONE, R.string.context_menu_option_delete);
                break;
        }
        // Edit is offered only for outgoing text that is not recalled or failed.
        switch (type) {
            case ITEM_VIEW_TYPE_TEXT_OUTGOING:
                if (!(recalled || failed)) {
                    menu.add(Menu.NONE, R.id.slide_menu_item_options_edit, Menu.NONE, R.string.context_menu_option_edit);
                }
                // fall through: failed outgoing text can also be resent
            case ITEM_VIEW_TYPE_TEXT_INCOMING:
                if (failed) {
                    menu.add(Menu.NONE, R.id.slide_menu_item_options_resend_message, Menu.NONE, R.string.context_menu_resend_message);
                }
                break;
            case ITEM_VIEW_TYPE_VOICE_NOTE_INCOMING:
            case ITEM_VIEW_TYPE_VOICE_NOTE_OUTGOING:
                menu.setHeaderTitle(R.string.voicenote);
                menu.add(Menu.NONE, R.id.slide_menu_item_options_play_voice_note, Menu.NONE, R.string.slide_menu_play_in_media_player);
                break;
            default:
                break;
        }
        // Plain and context text items get the message header and a quote item unless they were
        // recalled.
        switch (type) {
            case ITEM_VIEW_TYPE_TEXT_OUTGOING:
            case ITEM_VIEW_TYPE_TEXT_INCOMING:
            case ITEM_VIEW_TYPE_TEXT_WITH_CONTEXT_INCOMING:
            case ITEM_VIEW_TYPE_TEXT_WITH_CONTEXT_OUTGOING:
                menu.setHeaderTitle(R.string.message);
                if (!recalled) {
                    menu.add(Menu.NONE, R.id.slide_menu_item_options_quote_message, Menu.NONE, R.string.context_menu_quote_message);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Acts on the message at the menu position; delete and retract ask for confirmation first, and
     * only the positive button sends the request.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final com.norvanor.chat.Message message = this.messageAdapter.getItem(((ContextMenuWrapperLayout.WrappedContextMenuInfo) item.getMenuInfo()).position).message;
        boolean handled;
        switch (item.getItemId()) {
            case R.id.slide_menu_item_options_delete_message:
                this.currentDialog = UiUtils.createDeleteConfirmDialog(this, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Dismissing or choosing the
                        // negative button deletes nothing.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.deleteMessage(PrivateConversationActivity.this.conversationUri, message.id));
                        }
                    }
                });
                this.currentDialog.show();
                return true;
            case R.id.slide_menu_item_options_edit: {
                Logger.logGesture("edit message", getClass());
                // Editing is refused, and the item reported as not handled, when UiUtils.handleRecallMessage
                // says no for this peer's recall capability.
                if (!UiUtils.handleRecallMessage(this, false, this.recallEnabled.get().booleanValue())) {
                    return false;
                }
                // Editing clears the input context, recalls the original message and puts its text
                // in the input with the cursor at the end, so the edit is sent as a new message.
                // The banner's cancel resets the context.
                resetInputContext();
                this.attachmentBanner = new AttachmentView(this);
                this.attachmentBanner.setCancelButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        PrivateConversationActivity.this.resetInputContext();
                    }
                });
                this.editedMessageText = message.message;
                this.attachmentBanner.setPrimaryText(Alaskaki.getInstance().getString(R.string.conversation_message_editing, new Object[]{StringUtils.formatQuote(message.message)}));
                this.messageInput.setText(message.message);
                long messageId = message.id;
                this.conversationManager.sendRequest(BbmdsModel.DefaultModel.recallMessage(this.conversationUri, messageId));
                Alaskaki.getEventTracker().recordMessageRecall(message);
                this.messageInput.setSelection(this.messageInput.getText().length());
                // The keyboard panel opens 200 ms later; the null check covers the activity having
                // been destroyed in the meantime.
                this.uiHandler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (PrivateConversationActivity.this.inputPanel != null) {
                            PrivateConversationActivity.this.inputPanel.setLowerPanel(EmoticonInputPanel.LowerPanelMode.Keyboard);
                        }
                    }
                }, 200L);
                showAttachmentView(true);
                scrollToBottom();
                break;
            }
            case R.id.slide_menu_item_options_play_voice_note:
                Logger.logGesture("play voice note", PrivateConversationActivity.class);
                // Playback needs an existing file transfer; it opens AudioPlayerActivity with the
                // file's path, MIME type and suggested filename.
                if (!TextUtils.isEmpty(message.fileTransferId)) {
                    FileTransfer fileTransfer = this.conversationManager.getFileTransfer(message.fileTransferId);
                    if (fileTransfer.exists == TriState.YES) {
                        Intent intent = new Intent(this, AudioPlayerActivity.class);
                        intent.setDataAndType(Uri.fromFile(new File(fileTransfer.path)), fileTransfer.mimeType);
                        intent.putExtra("extra_suggested_filename", fileTransfer.suggestedFilename);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.slide_menu_item_options_quote_message: {
                Logger.logGesture("quote message", ConversationActivity.class);
                // Quoting shows a banner, focuses the input after 200 ms, and stores the sender's
                // display name, the text and the timestamp as quoteData, which sendMessage sends
                // with the next message.
                resetInputContext();
                this.attachmentBanner = new AttachmentView(this);
                this.attachmentBanner.setCancelButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        PrivateConversationActivity.this.resetInputContext();
                    }
                });
                String quoteLabel = getString(R.string.quote_message_label, new Object[]{StringUtils.formatQuote(message.message)});
                this.attachmentBanner.setPrimaryText(quoteLabel);
                this.messageInput.setSelection(this.messageInput.getText().length());
                this.uiHandler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        PrivateConversationActivity.this.messageInput.requestFocus();
                        if (PrivateConversationActivity.this.inputPanel != null) {
                            PrivateConversationActivity.this.inputPanel.setLowerPanel(EmoticonInputPanel.LowerPanelMode.Keyboard);
                        }
                    }
                }, 200L);
                this.contextContentType = "contextContentType_quote";
                this.quoteData = new JSONObject();
                UserProfile sender = Alaskaki.getDataModel().getUser(message.senderUri);
                try {
                    this.quoteData.put("source", sender.displayName);
                    this.quoteData.put("text", message.message);
                    this.quoteData.put("timestamp", Long.toString(message.timestamp));
                } catch (JSONException e) {
                    Logger.error(e, "error generating quote object", new Object[0]);
                }
                showAttachmentView(true);
                break;
            }
            case R.id.slide_menu_item_options_resend_message: {
                Logger.logGesture("resend message", PrivateConversationActivity.class);
                long messageId = message.id;
                // Resends by message id and confirms with a toast.
                this.conversationManager.sendRequest(BbmdsModel.DefaultModel.resendTextMessage(this.conversationUri, messageId));
                UiUtils.showToast(this, getString(R.string.message_resent));
                break;
            }
            case R.id.slide_menu_item_options_retract_message:
                // The retract item is reported as not handled when handleRecallMessage returns
                // false, and no dialog is shown.
                handled = UiUtils.handleRecallMessage(this, false, this.recallEnabled.get().booleanValue());
                if (handled) {
                    this.currentDialog = UiUtils.createRecallConfirmDialog(this, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                UiUtils.retractMessage(message, PrivateConversationActivity.this.conversationUri);
                            }
                        }
                    });
                    this.currentDialog.show();
                }
                return handled;
            default:
                break;
        }
        handled = super.onContextItemSelected(item);
        return handled;
    }

    /**
     * Unless the setup config hides it, leaving asks for confirmation. OK finishes, and if the
     * checkbox is ticked it also turns the alert off for later; cancel leaves the activity open.
     */
    @Override
    public void finish() {
        if (Alaskaki.getSetupConfig().isHidePrivateChatBackoutAlert()) {
            super.finish();
            return;
        }
        final CheckboxDialog dialog = CheckboxDialog.newInstance();
        dialog.setTitle(R.string.private_chat);
        dialog.setFirstInfo(getString(R.string.private_chat_back_out_dialog_text, new Object[]{Integer.valueOf(1)}));
        dialog.setFirstTextRes(R.string.private_chat_back_out_dialog_dont_ask_me_again);
        dialog.setNegativeText(R.string.cancel_narrowbutton);
        dialog.setPositiveText(R.string.ok);
        dialog.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                if (dialog.isFirstCheckboxChecked()) {
                    Alaskaki.getSetupConfig().dismissPrivateChatBackoutAlert();
                }
                PrivateConversationActivity.super.finish();
            }
        };
        dialog.show(this);
    }
}
