package com.norvanor.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.briroto.android.a.af;
import com.google.common.base.Optional;
import com.briroto.android.controls.GTimerView;
import com.norvanor.Alaskaki;
import com.norvanor.BrirotoManager;
import com.norvanor.R;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.async.ComputedValue;
import com.norvanor.async.ObservableException;
import com.norvanor.assetssharing.features.AssetSharingFeatures;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.UserProfile;
import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.media.preview.MediaPreviewItem;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.adapters.MessageListAdapter;
import com.norvanor.ui.activities.helpers.MediaShareHelper;
import com.norvanor.ui.widget.TechTipView;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.briroto.BrirotoMessages;
import com.norvanor.util.image.MemoryCacheComponent;

import java.util.UUID;

/**
 * The conversation screen its callers open with a "conversation_uri" extra; the conversation
 * itself is PrivateConversationActivity's. The fields are the ones ConversationActivityMembersInjector
 * and ConversationActivity_ViewBinding fill in.
 */
public class ConversationActivity extends PrivateConversationActivity {
    BbmdsModel dataStore;
    EventTracker messageTracker;
    SafeValidator featureFlags;
    RemoteConfig locationManager;
    AssetSharingFeatures assetsSharingManager;
    MediaShareHelper attachMenu;
    TextView floatingDateSeparator;
    TechTipView attachmentMenu;
    MemoryCacheComponent activityHelper = new MemoryCacheComponent(this);

    /**
     * True while the other party (the conversation's first participant, as the conversation takes
     * it) is a user outside the contacts: the features for contacts only are held back. False
     * with no other party.
     */
    final ComputedValue<Boolean> isAssetSharable = new ComputedValue<Boolean>() {
        @Override
        protected final Boolean compute() throws ObservableException {
            Optional<UserProfile> otherParty = otherPartyContact.get();
            return Boolean.valueOf(otherParty.isPresent() && !otherParty.get().contact);
        }
    };

    /**
     * Fills this screen's own members, and gives its message list the actions of the file cards
     * (accept, decline, cancel; a received file opens from its card).
     */
    /**
     * An ordinary chat has no private chat session: the screen stays open while its conversation
     * exists or is still loading. The session rule is PrivateConversationActivity's own.
     */
    @Override
    public boolean isAccessAllowed() throws ObservableException {
        return this.conversationManager.getConversation(this.conversationUri).exists != TriState.NO;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getActivityComponent().inject(this);
        RecyclerView list = (RecyclerView) findViewById(R.id.list_messages);
        if (list != null && list.getAdapter() instanceof MessageListAdapter) {
            ((MessageListAdapter) list.getAdapter()).setMenuListener(new FileTransferActionListener(this));
        }
    }

    /**
     * The attachment banner's close buttons: the attachment is dropped as its own cancel button
     * drops it.
     */
    static void clearAttachment(ConversationActivity activity) {
        activity.cancelAttachment();
    }

    /**
     * A voice note may be recorded (push-to-talk or not) only while the app may record audio.
     */
    static boolean handleVoiceRecording(ConversationActivity activity, boolean ptt) {
        return PermissionUtils.hasPermission(activity, "android.permission.RECORD_AUDIO");
    }

    /**
     * Sends each compressed picture into this conversation, as the conversation sends picked files.
     */
    static void sendPreviewImages(ConversationActivity activity, MediaPreviewItem[] previews) {
        for (MediaPreviewItem preview : previews) {
            activity.conversationManager.sendFile("", preview.compressedPath, com.google.common.collect.Lists.newArrayList(activity.conversationUri));
        }
    }

    /**
     * Shares the user's live location in this conversation for durationMillis: a new share of the
     * location session, kept as the conversation's outgoing share and announced with a live
     * location message.
     */
    public void setBrirotoDuration(int durationMillis) {
        BrirotoManager manager = BrirotoManager.getInstance();
        manager.start(getApplicationContext());
        af share = manager.briroto.w().a((long) durationMillis);
        manager.locationHelper.setOutgoingToken(this.conversationUri, share.f());
        BrirotoMessages.sendLocationMessage(Alaskaki.getDataModel(), this.conversationUri, UUID.randomUUID().toString(), share.f());
    }

    /**
     * Asks for how long to share the live location, then shares it for that long.
     */
    public void startBrirotoRequest() {
        final GTimerView timer = new GTimerView(this);
        new AlertDialog.Builder(this)
                .setView(timer)
                .setPositiveButton(R.string.share, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (timer.getDuration() > 0) {
                            setBrirotoDuration(timer.getDuration());
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
