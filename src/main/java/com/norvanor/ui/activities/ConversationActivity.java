package com.norvanor.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.TextView;

import com.e.a.a.c_2;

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
import com.norvanor.ui.widget.ConversationToolbarHeader;
import com.norvanor.ui.widget.TechTipView;
import com.norvanor.ui.widget.VoiceCallHeaderTask;
import com.norvanor.util.FileTransferUtil;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.briroto.BrirotoMessages;
import com.norvanor.util.image.MemoryCacheComponent;
import com.norvanor.util.vcard.VCardUtils;

import java.util.List;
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
    /** The Dropbox chooser of the quick share pane; the app carries no Dropbox app key. */
    final c_2 analyticsClient = new c_2();
    /** The request of the contact picked for a contact card. */
    static final int REQUEST_CONTACT_CARD = 33;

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
        // The toolbar's header shows the other party's avatar, name and status; a tap on it opens the profile.
        if (!isFinishing()) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
            ConversationToolbarHeader header = new ConversationToolbarHeader(this, this.isAssetSharable, this.otherPartyContact, this.inputPanel,
                    this.conversationUri, this.messageRepository, toolbar, this, this.conversationUri, this.messageRepository, toolbar);
            header.setPresenter(new VoiceCallHeaderTask(header));
        }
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
     * The undo of a removed attachment starts here: the attachment counts again.
     */
    static void resetAttachmentState(ConversationActivity activity) {
        activity.attachmentRemoved = false;
    }

    /**
     * Shows the attachment banner again, as the undo of a removed attachment shows it.
     */
    static void updateAttachmentUi(ConversationActivity activity) {
        activity.showAttachmentView(true);
    }

    /**
     * The conversation's saved draft (its draft's "message"), as the draft restore reads it.
     */
    String getDraftText() {
        return this.conversationManager.getConversation(this.conversationUri).draft.optString("message");
    }

    /**
     * Whether the screen's dialog (a large message's or a delete confirmation) is showing.
     */
    static boolean isBotDialogShowing(ConversationActivity activity) {
        return activity.currentDialog != null && activity.currentDialog.isShowing();
    }

    static void dismissBotDialog(ConversationActivity activity) {
        activity.currentDialog.dismiss();
    }

    /**
     * Quick share's contact card: one contact is picked, and onActivityResult sends its card.
     */
    static void attachContactCard(ConversationActivity activity) {
        Intent intent = new Intent(activity, SelectContactActivity.class);
        intent.putExtra("com.norvanor.onlyone", true);
        activity.startActivityForResult(intent, REQUEST_CONTACT_CARD);
    }

    /**
     * The picked contact's card: a vCard of its name, PIN and picture, made within the other
     * party's vCard size limit and sent as a file into this conversation; nothing is sent when it
     * can't be made (with no limit, say).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CONTACT_CARD || resultCode != RESULT_OK || data == null) {
            return;
        }
        List<String> uris = data.getStringArrayListExtra("com.norvanor.selectedcontactsuris");
        if (uris == null || uris.isEmpty()) {
            return;
        }
        UserProfile contact = this.conversationManager.getUser(uris.get(0));
        Optional<UserProfile> otherParty = this.otherPartyContact.get();
        long maxSizeKiB = otherParty.isPresent() ? otherParty.get().maxVcardSize : 0L;
        String pin = contact.pins.isEmpty() ? "" : contact.pins.get(0);
        String path = VCardUtils.createVCardFile(FileTransferUtil.getTransferDir(this), contact.displayName, pin, this.conversationManager.getAvatarForUser(contact), maxSizeKiB);
        if (!TextUtils.isEmpty(path)) {
            this.conversationManager.sendFile("", path, com.google.common.collect.Lists.newArrayList(this.conversationUri));
        }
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
