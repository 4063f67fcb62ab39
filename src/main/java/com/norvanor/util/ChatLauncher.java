/*
 * Static entry points for opening chats. Calls by user uri funnel into openChat, calls by PIN into
 * openChatByPinWithOptions, and calls by email into startChatWithEmail. Each builds an Intent of
 * extras with buildExtras or shareExtras and hands it, together with a future of the conversation
 * uri, to showWhenReady, which starts ConversationActivity once the future completes.
 * shareToConversation already has the uri and starts the screen at once, and the picker methods
 * pair startChat(Activity) with handleStartChatResult.
 */
package com.norvanor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.norvanor.d.text.ConversationText;
import com.norvanor.log.Logger;
import com.norvanor.ui.activities.ConversationActivity;
import com.norvanor.ui.activities.StartChatActivity;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Opens the one-to-one chat with a contact: the conversation is found or created through
 * ConversationText, then shown in ConversationActivity with the extras it reads (files to send,
 * text to share, the content the chat refers to).
 */
public final class ChatLauncher {
    /** Request code of the start-chat picker; MainActivity hands its result to handleStartChatResult. */
    public static final int START_CHAT_REQUEST = 1;

    /**
     * Read only by the openChatWithOptions overload that takes it, and only to log the request.
     */
    public enum CallMode {
        NONE,
        VOICE,
        VIDEO
    }

    /**
     * Only static methods, so no instances.
     */
    private ChatLauncher() {
    }

    public static void openChat(Context context, String userUri) {
        // With every optional value null and flags 0, buildExtras adds nothing, so the screen gets
        // only conversation_uri.
        openChat(context, userUri, null, null, null, null, null, null, 0);
    }

    /**
     * open, startConversation and this startChat overload are aliases that pass straight to
     * openChat.
     */
    public static void open(Context context, String userUri) {
        openChat(context, userUri);
    }

    public static void startConversation(Context context, String userUri) {
        openChat(context, userUri);
    }

    public static void startChat(Context context, String userUri) {
        openChat(context, userUri);
    }

    /**
     * The picked contacts come back to MainActivity's onActivityResult under START_CHAT_REQUEST.
     */
    public static void startChat(Activity activity) {
        // The result comes back to the calling activity's onActivityResult with request code 1.
        activity.startActivityForResult(new Intent(activity, StartChatActivity.class), START_CHAT_REQUEST);
    }

    public static void openCreateConversation(Activity activity) {
        startChat(activity);
    }

    /**
     * From an activity the picker opens for a result; from any other context it opens on its own.
     */
    public static void launch(Context context) {
        if (context instanceof Activity) {
            startChat((Activity) context);
        } else {
            // A context that is not an activity cannot take a result, and Android needs
            // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
            context.startActivity(new Intent(context, StartChatActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * startChat with a PIN and openChatWithName are aliases of openChatByPin.
     */
    public static void startChat(Context context, String pin, long regId) {
        openChatByPin(context, pin, regId);
    }

    public static void openChatWithName(Context context, String pin, long regId) {
        openChatByPin(context, pin, regId);
    }

    public static void openChatByPin(Context context, String pin, long regId) {
        // Passes no files, no text, no display name, no protection and flags 0, so only the PIN
        // and regId reach the conversation lookup.
        openChatByPinWithOptions(context, pin, regId, null, null, null, false, null, 0);
    }

    /**
     * A user uri ("bbmpim://user/...") opens that user's chat; anything else is taken for a PIN.
     */
    public static void launchChat(Context context, String userUriOrPin) {
        // The prefix test is case-sensitive. A null value goes to openChatByPin, where the empty
        // check logs a warning and returns.
        if (userUriOrPin != null && userUriOrPin.startsWith("bbmpim://")) {
            openChat(context, userUriOrPin);
        } else {
            openChatByPin(context, userUriOrPin, 0L);
        }
    }

    public static void startChat(Context context, String userUri, String[] filePaths, String sharedText,
            String contextContentType, String contextContentId, String contextUserUri, String contextUserPin, int flags) {
        openChat(context, userUri, filePaths, sharedText, contextContentType, contextContentId, contextUserUri, contextUserPin, flags);
    }

    public static void openChat(Context context, String userUri, String[] filePaths, String sharedText,
            String contextContentType, String contextContentId, String contextUserUri, String contextUserPin, int flags) {
        // A null or empty uri logs a warning and starts nothing.
        if (TextUtils.isEmpty(userUri)) {
            Logger.warn("ChatLauncher: no user uri to open a chat with");
            return;
        }
        // The extras are built now, before the conversation exists, and travel with the future to
        // showWhenReady.
        Intent extras = buildExtras(filePaths, sharedText, contextContentType, contextContentId, contextUserUri, contextUserPin, flags);
        showWhenReady(context, ConversationText.createConversationForContact(userUri), extras);
    }

    /**
     * The tap handlers of a partner app message stay with the caller, which sends that message
     * itself.
     */
    public static void openChatWithOptions(Context context, String userUri, String[] filePaths, String sharedText,
            String contextContentType, String contextContentId, HashMap<String, String> tapHandlers, String contextUserPin, int flags) {
        // tapHandlers are dropped here and contextUserUri is passed as null, so a non-empty
        // contextContentId puts a null contextUserUri in the extras.
        openChat(context, userUri, filePaths, sharedText, contextContentType, contextContentId, null, contextUserPin, flags);
    }

    /**
     * The conversation screen has no call extra, so a voice or video request opens the chat and is
     * logged.
     */
    public static void openChatWithOptions(Context context, String userUri, String[] filePaths, String sharedText,
            String contextContentType, String contextContentId, HashMap<String, String> tapHandlers, String contextUserPin, int flags, CallMode callMode) {
        // A null callMode or NONE logs nothing, and the chat opens the same way in every case.
        if (callMode != null && callMode != CallMode.NONE) {
            Logger.info("ChatLauncher: %s call requested with %s", callMode, userUri);
        }
        openChatWithOptions(context, userUri, filePaths, sharedText, contextContentType, contextContentId, tapHandlers, contextUserPin, flags);
    }

    public static void openChatByPinWithOptions(Context context, String pin, long regId, String[] filePaths, String sharedText,
            HashMap<String, String> tapHandlers, boolean applyProtected, String displayName, int flags) {
        if (TextUtils.isEmpty(pin)) {
            Logger.warn("ChatLauncher: no PIN to open a chat with");
            return;
        }
        // The PIN path carries no content context, so buildExtras adds only files, text and flags.
        Intent extras = buildExtras(filePaths, sharedText, null, null, null, null, flags);
        // regId, applyProtected and displayName go only to the conversation lookup, not to the
        // screen.
        showWhenReady(context, ConversationText.createConversationWithOptions(pin, regId, applyProtected, displayName), extras);
    }

    /**
     * The text goes to the message input; a file is attached to the chat.
     */
    public static void shareToConversation(String conversationUri, Context context, Uri fileUri, String text, int shareType) throws IOException {
        // The conversation uri is already known, so the screen starts at once with no future.
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra("conversation_uri", conversationUri);
        if (fileUri != null) {
            // An IOException from resolveFilePath propagates to the caller here and nothing is
            // started, unlike in shareExtras.
            intent.putExtra("allFilesPath", FileTransferUtil.resolveFilePath(context, fileUri));
        }
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra("sharedText", text);
        }
        // Android needs FLAG_ACTIVITY_NEW_TASK when the starting context is not an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Shares a file and text with a contact known by email; the chat is found or created by that
     * address.
     */
    public static void startChatWithEmail(Context context, String email, long dsUserId, Uri fileUri, String text,
            String contextContentId, boolean directoryUser, String displayName, int shareType) {
        if (TextUtils.isEmpty(email)) {
            Logger.warn("ChatLauncher: no email to open a chat with");
            return;
        }
        // The email alone finds or creates the conversation, and the file and text go through
        // shareExtras.
        showWhenReady(context, ConversationText.createConversationWithIdentifier(email), shareExtras(context, fileUri, text));
    }

    public static void startChatWithPin(Context context, String pin, Uri fileUri, String text,
            String contextContentType, String contextContentId, String contextUserUri, String contextUserPin, int shareType) {
        if (TextUtils.isEmpty(pin)) {
            Logger.warn("ChatLauncher: no PIN to open a chat with");
            return;
        }
        Intent extras = shareExtras(context, fileUri, text);
        // With flags 0 buildExtras sets no flags, and putExtras merges only the context keys,
        // which it adds only when contextContentId is non-empty.
        extras.putExtras(buildExtras(null, null, contextContentType, contextContentId, contextUserUri, contextUserPin, 0));
        showWhenReady(context, ConversationText.createConversationWithOptions(pin, 0L, false, null), extras);
    }

    /**
     * A file that cannot be read is left out and logged; the text is shared all the same.
     */
    private static Intent shareExtras(Context context, Uri fileUri, String text) {
        // The Intent is used only as a carrier for extras.
        Intent extras = new Intent();
        if (fileUri != null) {
            try {
                // Shared files go under allFilesPath, while buildExtras puts file path arrays
                // under image_path_upload_list.
                extras.putExtra("allFilesPath", FileTransferUtil.resolveFilePath(context, fileUri));
            } catch (IOException e) {
                Logger.error(e, "ChatLauncher: the shared file could not be read");
            }
        }
        if (!TextUtils.isEmpty(text)) {
            extras.putExtra("sharedText", text);
        }
        return extras;
    }

    /**
     * The picker answers with user uris or with PINs; the first one picked opens its chat.
     */
    public static void handleStartChatResult(Activity activity, Intent data) {
        if (data == null) {
            return;
        }
        // Uris are checked first, so when both lists are filled the pins are ignored, and only
        // index 0 is used: uris of a and b open a.
        ArrayList<String> uris = data.getStringArrayListExtra("com.norvanor.selectedcontactsuris");
        ArrayList<String> pins = data.getStringArrayListExtra("com.norvanor.selectedcontactspins");
        if (uris != null && !uris.isEmpty()) {
            openChat(activity, uris.get(0));
        } else if (pins != null && !pins.isEmpty()) {
            openChatByPin(activity, pins.get(0), 0L);
        }
    }

    /**
     * handleSearchResult and launchFromIntent are aliases of handleStartChatResult.
     */
    public static void handleSearchResult(Activity activity, Intent data) {
        handleStartChatResult(activity, data);
    }

    public static void launchFromIntent(Activity activity, Intent data) {
        handleStartChatResult(activity, data);
    }

    private static Intent buildExtras(String[] filePaths, String sharedText, String contextContentType, String contextContentId,
            String contextUserUri, String contextUserPin, int flags) {
        Intent extras = new Intent();
        // A null or empty array adds no file extra.
        if (filePaths != null && filePaths.length > 0) {
            extras.putExtra("image_path_upload_list", filePaths);
        }
        if (!TextUtils.isEmpty(sharedText)) {
            extras.putExtra("sharedText", sharedText);
        }
        // The four context extras are written only when contextContentId is non-empty, and then
        // type, user uri and PIN are put even when null.
        if (!TextUtils.isEmpty(contextContentId)) {
            extras.putExtra("contextContentId", contextContentId);
            extras.putExtra("contextContentType", contextContentType);
            extras.putExtra("contextUserUri", contextUserUri);
            extras.putExtra("contextUserPin", contextUserPin);
        }
        // The flags ride on the carrier Intent, so showWhenReady reads them back with getFlags,
        // because putExtras does not copy flags.
        extras.addFlags(flags);
        return extras;
    }

    private static void showWhenReady(final Context context, final ListenableFuture<String> conversation, final Intent extras) {
        // With directExecutor the listener runs on the thread that completes the future, or at
        // once if it has already completed.
        conversation.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    // The listener runs only after completion, so get does not wait; a failed
                    // future throws here, and the catch below logs it.
                    String conversationUri = conversation.get();
                    // A null or empty uri ends quietly, with nothing opened and nothing logged.
                    if (TextUtils.isEmpty(conversationUri)) {
                        return;
                    }
                    Intent intent = new Intent(context, ConversationActivity.class);
                    intent.putExtras(extras);
                    intent.addFlags(extras.getFlags());
                    // Put after putExtras, so this value replaces any conversation_uri the extras
                    // carried.
                    intent.putExtra("conversation_uri", conversationUri);
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                } catch (Exception e) {
                    Logger.error(e, "ChatLauncher: the conversation could not be opened");
                }
            }
        }, MoreExecutors.directExecutor());
    }
}
