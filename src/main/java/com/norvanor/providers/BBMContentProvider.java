/*
 * Exposes conversation data to other apps through a content provider: queries list or look up
 * conversations and run throttled text searches, insert sends a text to a one-to-one or group
 * chat, and delete removes a conversation. Every data call first passes checkAccess, which
 * enforces the read or write permission through the ConnectionGuard built in onCreate. It then
 * requires that Alaskaki is created and its service is connected and, for all but the SetupState
 * query, that setup has reached Success. Bad input goes to rejectRequest, which logs and throws
 * IllegalArgumentException instead of returning. Search calls from each calling UID share one
 * CallerThrottle kept in callerThrottles; a slot is reserved before the search and handed back
 * when the call is canceled.
 */
package com.norvanor.providers;

import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;
import android.os.ParcelFileDescriptor;

import com.norvanor.Alaskaki;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.group.GroupStore;
import com.norvanor.log.Logger;
import com.norvanor.util.briroto.BrirotoMessages;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class BBMContentProvider extends ContentProvider {
    /**
     * Selects which permission checkAccess enforces: Read for the query paths, Write for insert
     * and delete.
     */
    private enum AccessType { Read, Write }

    /**
     * Stays null when ConversationAuthWrapper construction throws in onCreate; checkAccess then
     * returns false, so queries return null, insert returns null and delete returns 0 without
     * throwing.
     */
    private ConnectionGuard authWrapper;
    /**
     * Supplies both the full conversation list and search results; it is created in onCreate, so
     * every query path depends on onCreate having run first.
     */
    private ConversationListManager conversations;

    /**
     * Holds one CallerThrottle per calling UID and is shared across binder threads, so every get
     * and put happens inside synchronized (callerThrottles); each throttle's recentCallTimes is
     * guarded separately by that throttle's lock.
     */
    private HashMap<Integer, CallerThrottle> callerThrottles = new HashMap<>();


    /**
     * Returns true even when the permission wrapper fails, so the provider is still published but
     * answers data calls as described for authWrapper.
     */
    @Override
    public final boolean onCreate() {
        Logger.info("BBMContentProvider.onCreate: context=" + getContext());
        try {
            this.authWrapper = new ConversationAuthWrapper(getContext());
        } catch (Throwable e) {
            Logger.error(e, "BBMContentProvider.onCreate: Failed to init auth wrapper, content provider will not be available", new Object[0]);
        }
        this.conversations = new ConversationListManager();
        return true;
    }

    /**
     * Serves a raw resource as a file. The last path segment is a resource id, the resource is
     * copied once into the cache directory under its entry name, and a read-only descriptor over
     * that copy is returned. Any failure, including a non-numeric segment, is logged and yields
     * null instead of FileNotFoundException.
     */
    @Override
    public final AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        AssetFileDescriptor assetFileDescriptor = null;
        if (uri == null) {
            Logger.error("openAssetFile: Invalid URI: " + uri, new Object[0]);
        } else if (getContext() == null || getContext().getResources() == null) {
            Logger.warn("openAssetFile: failed to load resources getContext()=" + getContext());
        } else {
            Logger.info("openAssetFile: " + uri);
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                // For example a last segment of 42 gives resId 42, while a segment such as abc
                // throws NumberFormatException, which the catch below logs.
                int resId = Integer.parseInt(uri.getLastPathSegment());
                String fileName = getContext().getResources().getResourceEntryName(resId);
                File cacheFile = new File(getContext().getCacheDir(), fileName);
                // A zero-length file is treated as absent and copied again, so an empty cache
                // entry is never served.
                if (cacheFile.exists() && cacheFile.length() > 0) {
                    Logger.debug("openAssetFile: returning already cached resId=" + resId + " fileName=" + fileName + " cache=" + cacheFile);
                } else {
                    Logger.debug("openAssetFile: copying to cache file resId=" + resId + " fileName=" + fileName + " cache=" + cacheFile);
                    // Recreates the cache directory if it was cleared; the return value is
                    // ignored, and a failure shows up when the output stream opens.
                    cacheFile.getParentFile().mkdirs();
                    inputStream = getContext().getResources().openRawResource(resId);
                    fileOutputStream = new FileOutputStream(cacheFile);
                    // Transfer bytes from the raw resource to the cache file
                    byte[] buf = new byte[1024];
                    while (true) {
                        int len = inputStream.read(buf);
                        // read returns -1 at end of stream; a 0 result also ends the copy here.
                        if (len <= 0) {
                            break;
                        }
                        fileOutputStream.write(buf, 0, len);
                    }
                }
                // Offset 0 and length -1 (UNKNOWN_LENGTH) expose the whole file whatever its size.
                assetFileDescriptor = new AssetFileDescriptor(ParcelFileDescriptor.open(cacheFile, ParcelFileDescriptor.MODE_READ_ONLY), 0, -1);
            } catch (Exception e) {
                Logger.error(e, "openAssetFile: Invalid URI: " + uri, new Object[0]);
            } finally {
                // Both streams are set only on the copy path, so on a cache hit they stay null and
                // nothing is closed.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    Logger.warn(e, "openAssetFile: failed close streams", new Object[0]);
                }
            }
        }
        return assetFileDescriptor;
    }

    /**
     * Overload without a cancellation signal; it delegates with null, so a search then runs
     * without cancellation checks.
     */
    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return query(uri, projection, selection, selectionArgs, sortOrder, null);
    }

    /**
     * Dispatches on a case-insensitive prefix of the whole URI string. SetupState needs only read
     * permission, while Conversations and SearchConversations also need completed setup. Unknown
     * and null URIs throw IllegalArgumentException through rejectRequest, and failed access either
     * returns null or throws from checkAccess.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, CancellationSignal cancellationSignal) {
        // rejectRequest throws, so on older releases nothing below runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            rejectRequest("query", "unsupported OS version " + Build.VERSION.SDK_INT);
        }
        if (uri != null) {
            Logger.debug("BBMContentProvider.query: uri scheme=" + uri.getScheme() + " path=" + uri.getPath() + " selection=" + selection + " sortOrder=" + sortOrder + " projection=" + projection + " selectionArgs=" + selectionArgs + " cancellationSignal=" + (cancellationSignal == null ? "NULL" : Boolean.valueOf(cancellationSignal.isCanceled())));
            long startMs = System.currentTimeMillis();
            try {
                // Upper-casing both the URI and each prefix makes the match case-insensitive;
                // because it is a prefix test, Conversations/<id> and URIs with query strings also
                // match.
                String uriString = uri.toString().toUpperCase();
                if (uriString.startsWith("content://com.bbm/SetupState".toUpperCase())) {
                    // Passes false so callers can poll setup progress before setup finishes; the
                    // one-column cursor holds 1 once setupState is Success, otherwise 0.
                    if (checkAccess(AccessType.Read, false)) {
                        Logger.debug("BBMContentProvider.querySetupState: start uri=" + uri + " selection=" + selection + " sortOrder=" + sortOrder + " projection=" + projection + " selectionArgs=" + selectionArgs);
                        int setupState = isSetupComplete() ? 1 : 0;
                        MatrixCursor cursor = new MatrixCursor(new String[]{"setup_state"}, 1);
                        cursor.addRow(new Object[]{Integer.valueOf(setupState)});
                        return cursor;
                    }
                    return null;
                } else if (!checkAccess(AccessType.Read, true)) {
                    return null;
                } else {
                    if (uriString.startsWith("content://com.bbm/Conversations".toUpperCase())) {
                        return queryConversations(uri, projection, selection, selectionArgs, sortOrder);
                    }
                    if (uriString.startsWith("content://com.bbm/SearchConversations".toUpperCase())) {
                        return searchConversations(uri, cancellationSignal);
                    }
                    rejectRequest("query", "unsupported URI uri=" + uri + " with selection=" + selection + " sortOrder=" + sortOrder + " projection=" + projection + " selectionArgs=" + selectionArgs);
                }
            } finally {
                // Runs on every exit from the try, including exceptions, so the elapsed time is
                // logged for each URI that reaches it.
                Logger.debug("BBMContentProvider.query: took " + (System.currentTimeMillis() - startMs));
            }
        } else {
            rejectRequest("query", "NULL URI uri=" + uri + " with selection=" + selection + " sortOrder=" + sortOrder + " projection=" + projection + " selectionArgs=" + selectionArgs);
        }
        return null;
    }

    /**
     * Returns a single-row cursor when the URI names a known conversation's primary key; otherwise
     * it returns every non-null conversation whose extraFlag is false. An interrupted list update
     * is logged and yields null.
     */
    private Cursor queryConversations(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Logger.debug("BBMContentProvider.queryConversations: start uri=" + uri + " selection=" + selection + " sortOrder=" + sortOrder + " projection=" + projection + " selectionArgs=" + selectionArgs);
        try {
            ArrayList<ConversationListItem> cursorList;
            ConversationListItem conversationListItem = findConversation(uri);
            if (conversationListItem == null) {
                // The list is fetched again here after findConversation has already fetched it; a
                // null list from the manager gives a null cursor.
                List<ConversationListItem> conversationList = this.conversations.updateConversationList();
                if (conversationList == null) {
                    Logger.info("BBMContentProvider.queryConversations: NULL conversations list, returning null cursor for uri=" + uri);
                    return null;
                }
                cursorList = new ArrayList(conversationList.size());
                for (int i = 0; i < conversationList.size(); i++) {
                    ConversationListItem item = conversationList.get(i);
                    // Skips null entries and flagged ones; for example, 5 items with one null and
                    // one flagged produce 3 rows.
                    if (!(item == null || item.extraFlag)) {
                        cursorList.add(item);
                    }
                }
                Logger.debug("BBMContentProvider.queryConversations: creating cursor with " + cursorList.size() + " conversations filtered from " + conversationList.size() + " total");
            } else {
                cursorList = new ArrayList(1);
                cursorList.add(conversationListItem);
                Logger.debug("BBMContentProvider.queryConversations: returning cursor with just 1 row");
            }
            return new ConversationCursor(getContext(), cursorList);
        } catch (InterruptedException e) {
            Logger.error("failed to query conversations", e);
            return null;
        }
    }

    /**
     * Compares the text after the 32-character prefix with each item's primaryKey,
     * case-sensitively and in list order, and returns the first match. An empty list, a URI no
     * longer than the prefix, or no match gives null, which queryConversations takes as a request
     * for the whole list.
     */
    private ConversationListItem findConversation(Uri uri) throws InterruptedException {
        List<ConversationListItem> conversationList = this.conversations.updateConversationList();
        if (conversationList == null || conversationList.size() <= 0) {
            Logger.debug("BBMContentProvider.getConversationListItem: no conversations to search, conversationList=" + conversationList);
            return null;
        }
        Logger.debug("BBMContentProvider.getConversationListItem: have " + conversationList.size() + " conversations will look for uri=" + uri);
        String uriString = uri.toString();
        // 32 is the length of "content://com.bbm/Conversations/"
        if (uriString.length() <= 32) {
            Logger.debug("BBMContentProvider.getConversationListItem: uri length=" + uriString.length() + " too short uri=" + uri);
            return null;
        }
        String idToFind = uriString.substring(32);
        Logger.debug("BBMContentProvider.getConversationListItem: looking for id=" + idToFind);
        for (int i = 0; i < conversationList.size(); i++) {
            ConversationListItem item = conversationList.get(i);
            Logger.verbose("BBMContentProvider.getConversationListItem: checking i=" + i + " PK=\n" + (item == null ? null : item.primaryKey) + "\n idToFind=\n" + idToFind);
            if (item != null) {
                if (idToFind.equals(item.primaryKey)) {
                    Logger.debug("BBMContentProvider.getConversationListItem: found at i=" + i + " id=" + idToFind);
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Checks for cancellation, reserves a throttle slot for the calling UID, validates searchText
     * (required, at least one character) and an optional numeric suggestedMaxResults, then asks
     * the manager to search. Runtime exceptions, including validation and cancellation, are
     * rethrown; interruption becomes OperationCanceledException; other exceptions are logged and
     * give null.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Cursor searchConversations(Uri uri, CancellationSignal cancellationSignal) {
        // Stays -1 if cancellation fires before a slot is reserved, so the finally block releases
        // nothing.
        long throttleTime = -1;
        try {
            if (cancellationSignal != null) {
                cancellationSignal.throwIfCanceled();
            }
            throttleTime = reserveThrottleSlot(cancellationSignal);
            String searchText = uri.getQueryParameter("searchText");
            if (searchText == null) {
                rejectRequest("searchConversations", "Invalid null value for searchText");
            } else if (searchText.length() <= 0) {
                rejectRequest("searchConversations", "Invalid value with length " + searchText.length() + " shorter than minimum allowed length of 1 for searchText");
            }
            String suggestedMaxResultsParam = uri.getQueryParameter("suggestedMaxResults");
            // -1 is passed to the manager when the parameter is absent, empty or not a number; a
            // value like ten is logged and left at -1.
            long suggestedMaxResults = -1;
            if (suggestedMaxResultsParam != null && suggestedMaxResultsParam.length() > 0) {
                try {
                    suggestedMaxResults = Long.parseLong(suggestedMaxResultsParam);
                } catch (NumberFormatException e) {
                    Logger.info(e, "Ignoring invalid max results=" + suggestedMaxResultsParam, new Object[0]);
                }
            }
            List<ConversationListItem> resultsList = this.conversations.searchConversations(searchText, suggestedMaxResults, cancellationSignal);
            if (resultsList == null) {
                return null;
            }
            Logger.debug("BBMContentProvider.searchConversations: found " + resultsList.size() + " matches");
            return new ConversationCursor(getContext(), resultsList);
        } catch (RuntimeException e) {
            // Matched by class name rather than instanceof; the exception is rethrown either way.
            if ("android.os.OperationCanceledException".equals(e.getClass().getName())) {
                Logger.debug("BBMContentProvider.searchConversations: canceled");
                Logger.verbose(e, "BBMContentProvider.searchConversations: canceled", new Object[0]);
            }
            throw e;
        } catch (InterruptedException e) {
            Logger.debug("BBMContentProvider.searchConversations: interrupted");
            Logger.verbose(e, "BBMContentProvider.searchConversations: interrupted", new Object[0]);
            // Turns the checked interrupt into an unchecked OperationCanceledException, the same
            // type that throwIfCanceled throws.
            throw new OperationCanceledException("Canceled due to interruption: " + e.getMessage());
        } catch (Exception e) {
            Logger.error(e, "failed to query search", new Object[0]);
        } finally {
            // A slot is handed back only when the call was canceled; a completed search keeps its
            // recorded time in the caller's throttle.
            if (cancellationSignal != null && cancellationSignal.isCanceled() && throttleTime > 0) {
                releaseThrottleSlot(throttleTime);
            }
            // Clears any interrupt left on this binder thread before it serves another call; the
            // second interrupted() inside the log message reads the flag after it has been
            // cleared.
            if (Thread.interrupted()) {
                Logger.debug("BBMContentProvider.searchConversations: cleared pending interrupt Thread.interrupted()=" + Thread.interrupted());
            }
        }
        return null;
    }

    /**
     * The exact Conversations URI in any case gets the directory type and anything below
     * Conversations/ gets the item type; every other URI, including SendText and
     * SearchConversations, gives null.
     */
    @Override
    public final String getType(Uri uri) {
        Logger.debug("BBMContentProvider.getType: uri=" + uri);
        if (uri == null) {
            return null;
        }
        String uriString = uri.toString().toUpperCase();
        if ("content://com.bbm/Conversations".equalsIgnoreCase(uriString)) {
            return "vnd.android.cursor.dir/";
        }
        if (uriString.startsWith("content://com.bbm/Conversations/".toUpperCase())) {
            return "vnd.android.cursor.item";
        }
        return null;
    }

    /**
     * Sends outgoing_message_text to the chat whose URI follows SendText/. A bbmpim scheme goes to
     * the data model as a one-to-one text, and bbgpim goes to the UI models as a group message.
     * Returns the matching Conversations URI; each rejection throws IllegalArgumentException
     * through rejectRequest.
     */
    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        Logger.info("BBMContentProvider.insert: uri=" + uri + " values=" + values);
        if (!checkAccess(AccessType.Write, true)) {
            return null;
        }
        String outgoingMessage = values.getAsString("outgoing_message_text");
        Uri resultUri = null;
        if (uri == null) {
            rejectRequest("insert", " ignoring NULL URI");
        } else if (outgoingMessage == null || outgoingMessage.trim().length() == 0) {
            rejectRequest("insert", "missing message for uri=" + uri);
            return resultUri;
        } else if (outgoingMessage.length() > 2000) {
            rejectRequest("insert", "Message length " + outgoingMessage.length() + " too long to send for uri=" + uri);
            return resultUri;
        } else {
            String uriString = uri.toString();
            String uriUpper = uriString.toUpperCase();
            // Requires text after the prefix; the prefix is matched case-insensitively, while the
            // remainder keeps its original case because it is used as the chat key.
            if (uriUpper.length() > "content://com.bbm/SendText/".length() && uriUpper.startsWith("content://com.bbm/SendText/".toUpperCase())) {
                String uriStr = uriString.substring("content://com.bbm/SendText/".length());
                Uri pkUri = Uri.parse(uriStr);
                String scheme = pkUri.getScheme();
                Logger.debug("BBMContentProvider.insert: pkUri=" + pkUri + " scheme=" + scheme);
                if ("bbmpim".equalsIgnoreCase(scheme)) {
                    BbmdsModel model = Alaskaki.getDataModel();
                    Logger.debug("BBMContentProvider.insert: sending to pkString=" + uriStr);
                    model.sendRequest(BbmdsModel.DefaultModel.textMessage(outgoingMessage, Lists.newArrayList(new String[]{uriStr})));
                    resultUri = buildConversationUri(uriStr);
                } else if ("bbgpim".equalsIgnoreCase(scheme)) {
                    Alaskaki.getUiModels().sendRequest(GroupStore.DefaultGroupListener.groupMessageSend(uriStr, outgoingMessage));
                    Logger.debug("BBMContentProvider.insert: send done for  groupChatUri=" + uriStr);
                    resultUri = buildConversationUri(uriStr);
                } else {
                    rejectRequest("insert", "ignoring invalid scheme=" + scheme + " for uri=" + uri);
                }
            } else {
                rejectRequest("insert", "ignoring unsupported URI uri=" + uri);
            }
        }
        return resultUri;
    }

    /**
     * String.valueOf turns a null key into the text null instead of throwing.
     */
    private static Uri buildConversationUri(String pkString) {
        return Uri.parse("content://com.bbm/Conversations".concat("/").concat(String.valueOf(pkString)));
    }

    /**
     * Removes the conversation named after Conversations/. For bbmpim chats it sends a list-remove
     * request and calls BrirotoMessages.stopSharing; for bbgpim group chats it sends a delete
     * request. Returns 0 on every path, including after a request is sent.
     */
    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        Logger.info("BBMContentProvider.delete: uri=" + uri + " selection=" + selection);
        if (checkAccess(AccessType.Write, true)) {
            if (uri != null) {
                String uriString = uri.toString();
                if (uriString.toUpperCase().startsWith("content://com.bbm/Conversations/".toUpperCase())
                        && uriString.length() > "content://com.bbm/Conversations/".length()) {
                    String chatUri = uriString.substring("content://com.bbm/Conversations/".length());
                    Uri pkUri = Uri.parse(chatUri);
                    String scheme = pkUri.getScheme();
                    Logger.debug("BBMContentProvider.delete: pkUri=" + pkUri + " scheme=" + scheme);
                    if ("bbmpim".equalsIgnoreCase(scheme)) {
                        try {
                            // The payload carries the chat URI under conversationUri; put can
                            // throw JSONException, which is logged and skips both the request and
                            // stopSharing.
                            ArrayList<JSONObject> conversationsToRemove = Lists.newArrayList(new JSONObject[]{new JSONObject().put("conversationUri", chatUri)});
                            Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.requestListRemove(conversationsToRemove, "conversation"));
                            BrirotoMessages.stopSharing(chatUri);
                            Logger.info("BBMContentProvider.delete: send done for chatUri=" + chatUri);
                        } catch (JSONException e) {
                            Logger.error("BBMContentProvider.delete: failed to delete conversation for chatUri=" + chatUri, e);
                        }
                    } else if ("bbgpim".equalsIgnoreCase(scheme)) {
                        Alaskaki.getUiModels().sendRequest(GroupStore.DefaultGroupListener.groupConversationDelete(chatUri));
                        Logger.info("BBMContentProvider.delete: send done for groupChatUri=" + chatUri);
                    } else {
                        rejectRequest("delete", "invalid scheme=" + scheme + " for uri=" + uri);
                    }
                } else {
                    rejectRequest("delete", "unsupported URI uri=" + uri + " selection=" + selection + " selectionArgs=" + selectionArgs);
                }
            } else {
                rejectRequest("delete", "NULL uri");
            }
        }
        return 0;
    }

    /**
     * Logs and returns 0 without checking access or changing anything.
     */
    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Logger.info("BBMContentProvider.update: ignoring uri=" + uri + " values=" + values + " selection=" + selection + " selectionArgs=" + selectionArgs);
        return 0;
    }

    /**
     * Enforces the permission first, so a caller without it gets SecurityException before any
     * state check. It then throws IllegalStateException while Alaskaki is not created or its
     * service is not connected, and, when requiresCompletedSetup is true, until setup is Success.
     * Returns false only when authWrapper is missing or the type is unknown.
     */
    private boolean checkAccess(AccessType authReqType, boolean requiresCompletedSetup) {
        Logger.debug("BBMContentProvider.validationCheck: Binder: getCallingPid=" + Binder.getCallingPid() + " getCallingUid=" + Binder.getCallingUid() + " checkSetup=" + requiresCompletedSetup);
        if (this.authWrapper == null) {
            Logger.info("BBMContentProvider.validationCheck: missing auth wrapper");
            return false;
        }
        if (authReqType == AccessType.Read) {
            this.authWrapper.authorizeRead();
        } else if (authReqType == AccessType.Write) {
            this.authWrapper.authorizeWrite();
        } else {
            Logger.info("BBMContentProvider.validationCheck: unsupported authReqType=" + authReqType);
            return false;
        }
        if (Alaskaki.getInstance() == null) {
            Logger.info("BBMContentProvider.validationCheck: called before alaska was created");
            throw new IllegalStateException("BBM not initialized yet");
        } else if (!Alaskaki.isServiceConnected()) {
            Logger.info("BBMContentProvider.validationCheck: called before alaska service connected");
            throw new IllegalStateException("BBM not initialized yet");
        } else if (!requiresCompletedSetup || isSetupComplete()) {
            return true;
        } else {
            Logger.info("BBMContentProvider.validationCheck: called before user is authorized");
            throw new IllegalStateException("BBM not setup yet");
        }
    }

    /**
     * optString returns an empty string when state is missing, so any value other than exactly
     * Success, including a different case, counts as incomplete.
     */
    private static boolean isSetupComplete() {
        String setupState = Alaskaki.getDataModel().getGlobal("setupState").getValue().optString("state");
        Logger.debug("BBMContentProvider.isSetup: setupState=" + setupState);
        return "Success".equals(setupState);
    }

    /**
     * Gets or creates the calling UID's CallerThrottle under the map lock, then waits in throttle
     * outside that lock, so one busy caller does not block lookups by other callers. The value it
     * returns is the cookie that releaseThrottleSlot takes.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private long reserveThrottleSlot(CancellationSignal cancellationSignal) {
        int callerId = Binder.getCallingUid();
        CallerThrottle throttle;
        synchronized (this.callerThrottles) {
            // Checked under the lock so that a call already canceled creates no throttle entry.
            if (cancellationSignal != null) {
                cancellationSignal.throwIfCanceled();
            }
            throttle = this.callerThrottles.get(callerId);
            if (throttle == null) {
                throttle = new CallerThrottle(getContext(), callerId);
                this.callerThrottles.put(callerId, throttle);
            }
        }
        return throttle.throttle(cancellationSignal);
    }

    /**
     * Finds the throttle through Binder.getCallingUid, so it must run inside the same binder call
     * that reserved the slot. It removes the cookie from recentCallTimes under the throttle's lock
     * and does nothing if the UID has no throttle.
     */
    private void releaseThrottleSlot(long throttleCookie) {
        int callerId = Binder.getCallingUid();
        CallerThrottle throttle;
        synchronized (this.callerThrottles) {
            throttle = this.callerThrottles.get(callerId);
        }
        if (throttle != null) {
            synchronized (throttle.lock) {
                boolean removed = throttle.recentCallTimes.remove(Long.valueOf(throttleCookie));
                Logger.debug("removeThrottleTime: removed=" + removed + " throttleTime=" + throttleCookie + " mRecentCallTimes.size=" + throttle.recentCallTimes.size());
            }
        }
    }

    /**
     * Throws after logging in every case, so code after a call is never reached, and the caller
     * sees IllegalArgumentException carrying the method name and message.
     */
    private static void rejectRequest(String methodName, String message) throws IllegalArgumentException {
        String msg = "BBMContentProvider: " + methodName + ": " + message;
        Logger.warn(msg);
        throw new IllegalArgumentException(msg);
    }
}
