package com.norvanor.contacts;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ComputedValue;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableList;
import com.norvanor.async.ObservableException;
import com.norvanor.call.MediaCallManager;
import com.norvanor.chat.ProfileMatcher;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.group.GroupSettings;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.util.FileUtils;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.StreamUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.AvatarUtil;
import com.norvanor.util.image.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The per-instance sync state lives in fields, but the executor is static, so every instance feeds
 * the same single worker thread and the same task queue.
 */
public final class ContactsSyncManager {

    /**
     * Id-only projection used by deleteUserContacts, deleteGroupContacts and removeOldAccount,
     * which need nothing but the raw contact id of each matching data row in order to delete it.
     */
    public static final String[] ID_PROJECTION = {
        Data.RAW_CONTACT_ID,
    };
    public static final String[] DATA1_PROJECTION = {
        Data.DATA1,
    };
    /**
     * Used by removeStaleContacts, which needs both the raw contact id to delete and DATA1, where
     * the custom row keeps the entry uri that is looked up in the map.
     */
    static final String[] ID_DATA1_PROJECTION = {
        Data.RAW_CONTACT_ID, Data.DATA1
    };
    // Custom data row columns: data1 uri, data2 contact type (1 user, 2 group), data3 pin text,
    // data4 display name, data5 regId, data6 error regId (users) or icon (groups),
    // data7 custom icon (groups), data8 avatar hash (users)
    private final static String[] USER_PROJECTION = {
        Data.RAW_CONTACT_ID, Data.MIMETYPE,
        "data1",
        "data2",
        "data4",
        "data8",
        "data5",
        "data6"
    };
    /**
     * Group counterpart of USER_PROJECTION: it adds data7 for the custom icon but has neither
     * data5 nor data8, so the column helpers, which look columns up by name, would throw if group
     * code asked for those. MIMETYPE is included because updateStringValue and updateLongValue
     * read it from the cursor to aim their update at the right row.
     */
    private final static String[] GROUP_PROJECTION = {
        Data.RAW_CONTACT_ID, Data.MIMETYPE,
        "data1",
        "data2",
        "data4",
        "data6",
        "data7",
    };
    /**
     * Read from the StructuredName row of a raw contact; MIMETYPE is needed so updateStringValue
     * can build an update selecting that row and can recognize it as the name row when it clears
     * the middle and family names.
     */
    private final static String[] NAME_PROJECTION = {
        Data.MIMETYPE,
        StructuredName.DISPLAY_NAME
    };

    /**
     * Source of the content resolver, the account manager, the default shared preferences and the
     * string resources; every provider and account call in this class goes through it.
     */
    final Context context;

    /**
     * Set from avatarDirectory in isSatisfied once it holds a non-empty value, and read by
     * loadAvatarBytes to build each avatar file path, so no avatar file can be read before the
     * first isSatisfied pass that gets this far.
     */
    private String avatarBaseDirectory;


    /**
     * Flag to know if init() has started
     */
    boolean initStarted;
    /**
     * Flag to know if init() is done
     */
    boolean initDone;
    /**
     * True if the Device Contacts Sync feature has been disabled.
     */
    boolean disabled;

    /**
     * Current init task, cancelled when init is restarted or the state is cleared
     */
    AsyncTask initTask;
    /**
     * Core size 0 and maximum 1: a queued task starts a worker when none is alive, so init and
     * message tasks run one at a time in submission order, and the worker ends after one idle
     * second. The queue holds at most 2500 waiting tasks; a further execute cannot add a second
     * worker and is rejected with RejectedExecutionException under the default policy.
     */
    protected static final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(0,
                                                                                  1,
                                                                                  1,
                                                                                  TimeUnit.SECONDS,
                                                                                  new LinkedBlockingQueue<Runnable>(
                                                                                  2500));

    /**
     * Messages that reached handleElements while initDone was false; guarded by lock, drained and
     * replayed by the init task once the full sync ends, and emptied by clearState.
     */
    final List<ServiceLayerMessage> pendingMessages = new LinkedList<ServiceLayerMessage>();
    /**
     * Guards pendingMessages and initTask, and the flag writes made in isSatisfied, in the init
     * task and in enable(); the other reads and writes of initStarted, initDone and disabled take
     * place without it.
     */
    final Object lock = new Object();
    /** Users and groups that were synced, by uri */
    final HashMap<String, UserProfile> usersByUri = new HashMap<String, UserProfile>();
    /**
     * Keyed by group uri; filled by the init task and changed by handleElements, both on the
     * executor thread, and passed to removeStaleContacts to decide which stored group entries are
     * kept.
     */
    final HashMap<String, GroupSettings> groupsByUri = new HashMap<String, GroupSettings>();


    /**
     * Only stores the context; no account, consumer or task is touched until init() is called.
     */
    public ContactsSyncManager(final Context context) {
        this.context = context;
    }


    /**
     * Receives protocol messages; the list changes are processed on the background executor.
     */
    private final ConsumerListener messageConsumer = new ConsumerListener() {

        // Runs on whatever thread the connection delivers on; handleProtocolMessage only filters
        // and parses there, and moves the provider work to the executor.
        @Override
        public final void onMessage(final ServiceLayerMessage message) {
            handleProtocolMessage(message);
        }

        // Only logged: closing a connection neither resets the flags nor starts another sync here.
        @Override
        public final void onClosed() {
            Logger.debug("ContactsSyncManager: resync:");
        }
    };


    /**
     * Gate for the full sync. isSatisfied returns false for the not-ready-yet cases (a pending
     * list, a missing avatar directory, an unsettled entry) and true once the sync task is queued
     * or when it gives up, as on the mock service or a null list. ensureAccount starts it only
     * after the device account is known to exist.
     */
    private final ConditionalMonitor initCondition = new ConditionalMonitor() {

        @Override
        protected final boolean isSatisfied() throws ObservableException {
            // Start time used only for the elapsed-time figures in the progress logs.
            final long startTimeMillis = System.currentTimeMillis();

            // Returns true before registering consumers or setting initStarted, so on the mock
            // service every later message is dropped by handleProtocolMessage.
            if (Alaskaki.getMockService()) {
                Logger.info("ContactsSyncManager: Skipping while running on the mock service");
                return true;
            }

            // The user list comes from Alaskaki.getDataModel() and the group list from
            // Alaskaki.getUiModels(); both must be loaded before any entry is read.
            final ObservableList<UserProfile> usersList = Alaskaki.getDataModel().observeUser(new ProfileMatcher());
            // A null list ends the wait for good by returning true rather than retrying, which
            // leaves initStarted false and nothing registered.
            if (usersList == null) {
                Logger.warn("ContactsSyncManager: Null users list, stopping");
                return true;
            }
            // A pending list returns false so the check is made again; nothing has been registered
            // or changed yet, so leaving here leaves no partial state.
            if (usersList.isPending()) {
                Logger.debug("ContactsSyncManager: user list is pending");
                return false;
            }

            final ObservableList<GroupSettings> groupsList = Alaskaki.getUiModels().queryGroups();
            if (groupsList == null) {
                Logger.warn("ContactsSyncManager: Null groups list, stopping");
                return true;
            }
            if (groupsList.isPending()) {
                Logger.debug("ContactsSyncManager: group list is pending");
                return false;
            }

            // A null or empty directory keeps the wait going, because loadAvatarBytes cannot build
            // an avatar file path without it.
            avatarBaseDirectory = avatarDirectory.get();
            if (avatarBaseDirectory == null || avatarBaseDirectory.length() == 0) {
                Logger.debug("ContactsSyncManager: Waiting for mAvatarBaseDirectory=" + avatarBaseDirectory);
                return false;
            }

            // Consumers are added before initStarted is set, so a message arriving in that gap is
            // dropped by handleProtocolMessage. One arriving after initStarted but before the init
            // task is queued gets its own executor task ahead of the init task, sees initDone
            // false and is parked in pendingMessages.
            Alaskaki.getDataModel().repository.connection.addConsumer(messageConsumer);
            Alaskaki.getUiModels().globalCache.connection.addConsumer(messageConsumer);
            Logger.debug("ContactsSyncManager: added message consumer");


            // Marks init as running so messages are accepted from now on; initDone is reset here
            // because the recreate path of ensureAccount leaves it true.
            synchronized (lock) {
                initStarted = true;
                initDone = false;
            }

            // Sized to the whole list as an upper bound; only the entries that pass the filters
            // below are added.
            final List<UserProfile> contactUsers = new ArrayList<UserProfile>(
                    usersList.get().size());
            final List<GroupSettings> contactGroups = new ArrayList<GroupSettings>(
                    groupsList.get().size());

            Logger.debug("ContactsSyncManager: about to process "
                     + usersList.get().size() + " users in list");
            int totalUserCount = 0;
            int usersExistCount = 0;
            int usersAreContactCount = 0;
            // Each user needs a settled shareState: MAYBE aborts the whole pass with false so it
            // is retried, YES keeps the user only when it is a contact, and any other value is
            // skipped. For example 10 users with 7 YES, 5 of them contacts, and 3 NO give
            // totalUserCount 10, usersExistCount 7 and usersAreContactCount 5. After an abort
            // initStarted stays true, so messages keep being parked.
            for (final UserProfile user : usersList.get()) {
                totalUserCount++;
                if (user.shareState == TriState.MAYBE) {
                    Logger.debug("ContactsSyncManager: stop processing user exists="
                             + user.shareState + " for " + user);
                    return false;
                } else if (user.shareState == TriState.YES) {
                    usersExistCount++;
                    if (!user.contact) {
                        continue;
                    }
                    usersAreContactCount++;
                    // The background task works on these new UserProfile objects, not on the
                    // entries of the observed list.
                    contactUsers.add(new UserProfile(user));
                } else {
                    Logger.debug("ContactsSyncManager: skipping processing user exists="
                             + user.shareState + " for " + user);
                }
            }

            Logger.debug("ContactsSyncManager: took so far "
                     + (System.currentTimeMillis() - startTimeMillis) + " totalUserCount="
                     + totalUserCount + " usersExistCount=" + usersExistCount
                     + " usersAreContactCount=" + usersAreContactCount + " total users="
                     + usersList.get().size());

            Logger.debug("ContactsSyncManager: about to process "
                     + groupsList.get().size() + " groups in list");
            int totalGroupCount = 0;
            int groupsExistCount = 0;
            // Every group needs visibility YES; a single other value aborts the pass with false,
            // whereas a user with a settled non-YES state is simply skipped.
            for (final GroupSettings group : groupsList.get()) {
                totalGroupCount++;
                if (group.visibility != TriState.YES) {
                    Logger.debug("ContactsSyncManager: stop processing group exists="
                             + group.visibility + " for " + group);
                    return false;
                }
                groupsExistCount++;
                contactGroups.add(new GroupSettings(group));
            }

            Logger.debug("ContactsSyncManager: runUntilTrue: took so far "
                     + (System.currentTimeMillis() - startTimeMillis) + " totalGroupsCount="
                     + totalGroupCount + " groupsExistCount=" + groupsExistCount);

            // Sync all users and groups on the background executor
            final AsyncTask<Void, Void, Void> initWithUsersAndGroups =
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            // Each user goes into usersByUri before its sync, so the map holds
                            // every synced uri when the cleanup runs. A cancel between items
                            // returns at once, leaving initDone false and pendingMessages
                            // untouched for the pass that replaced this task.
                            for (final UserProfile user : contactUsers) {
                                if (isCancelled()) {
                                    return null;
                                }
                                usersByUri.put(user.uri, user);
                                syncUserContact(user);
                            }
                            // Deletes stored user entries whose uri is not in usersByUri; it runs
                            // only after the loop, since running it earlier would delete the rows
                            // of users not yet put in the map.
                            removeStaleContacts(1, usersByUri);

                            for (final GroupSettings group : contactGroups) {
                                if (isCancelled()) {
                                    return null;
                                }
                                groupsByUri.put(group.uri, group);
                                syncGroupContact(group);
                            }
                            // Same cleanup for groups against groupsByUri; user and group entries
                            // share one mimetype and are told apart only by data2, 1 or 2.
                            removeStaleContacts(2, groupsByUri);

                            final List<ServiceLayerMessage> messages;
                            // Setting initDone, clearing initTask and draining pendingMessages
                            // happen under one lock, so handleElements either sees initDone false
                            // and parks its message before the drain, or sees it true and
                            // processes the message itself; no message falls between the two.
                            synchronized (lock) {
                                initDone = true;
                                initTask = null;
                                messages = new ArrayList<ServiceLayerMessage>(pendingMessages);
                                pendingMessages.clear();
                            }
                            // Messages that arrived before init was done
                            for (final ServiceLayerMessage message : messages) {
                                // Each replayed message goes through the normal path again, which
                                // queues a new executor task that runs after this init task
                                // finishes, in the order the messages arrived.
                                handleProtocolMessage(message);
                            }
                            return null;
                        }
                    };

            // A previous init task still live is cancelled so that only the newest pass completes
            // its loops; cancel(false) does not interrupt, so a running old task stops at its next
            // isCancelled check and a queued one never starts its loops.
            AsyncTask<Void, Void, Void> task2Cancel = null;

            synchronized (lock) {
                if (initTask != null) {
                    Logger.warn(
                        "ContactsSyncManager: initWithUsersAndGroups called with previous mInitWithUsersAndGroups="
                        + initTask + " cancelled=" + initTask.isCancelled());
                    if (!initTask.isCancelled()) {
                        task2Cancel = initTask;
                    }
                }
                // The new task is recorded before it is executed, so clearState or a later pass
                // can always find and cancel it.
                initTask = initWithUsersAndGroups;
            }

            if (task2Cancel != null) {
                // Cancelled outside the lock; only the reference swap needed it.
                task2Cancel.cancel(false);
            }

            Logger.debug("ContactsSyncManager: About to continue init in background thread...");
            // Queued behind any message tasks already waiting; returning true afterwards ends the
            // wait of initCondition.
            initWithUsersAndGroups.executeOnExecutor(threadPool);

            Logger.debug("ContactsSyncManager: runUntilTrue: done took="
                     + (System.currentTimeMillis() - startTimeMillis) + " totalUserCount="
                     + totalUserCount + " usersExistCount=" + usersExistCount
                     + " usersAreContactCount=" + usersAreContactCount + " totalGroupsCount="
                     + totalGroupCount + " groupsExistCount=" + groupsExistCount);
            return true;
        }
    };

    /**
     * Reads the value key of the data model's global named avatarBaseDirectory, giving an empty
     * string when the key is absent; isSatisfied treats empty as not ready, and clearState calls
     * refresh on it.
     */
    public final ComputedValue<String> avatarDirectory = new ComputedValue<String>() {
        @Override
        protected final String compute() throws ObservableException {
            return Alaskaki.getDataModel().getGlobal("avatarBaseDirectory").data.optString("value", "");
        }
    };


    /**
     * Runs on the delivering thread: it filters by state, handles goAway inline, and for list
     * messages about users or groups hands the element work to the executor. Any exception while
     * parsing, such as a JSONException from getString, is logged and the message is dropped.
     */
    private void handleProtocolMessage(final ServiceLayerMessage message) {
        Logger.debug("ContactsSyncManager: message=%s", message);
        if (!initStarted) {
            Logger.debug("ContactsSyncManager: Ignoring message before init started");
            return;
        }
        // Checked after initStarted, so a disabled manager drops messages even while flags from an
        // earlier init are still set; disable() also detaches the consumers through clearState.
        if (disabled) {
            Logger.debug("ContactsSyncManager: Ignoring message when disabled after init done");
            return;
        }
        try {
            if (message == null) {
                Logger.debug("ContactsSyncManager: ignoring null message");
                return;
            }

            final JSONObject data = message.payload;
            final String messageType = message.type;

            // goAway tears everything down: both flags are reset outside the lock, the account
            // named by getAccountName is removed, and clearState cancels queued work and detaches
            // the consumers. Within this class only a later init() or enable() starts syncing
            // again.
            if ("goAway".equals(messageType)) {
                Logger.debug("ContactsSyncManager: handleProtocolMessage: got goAway, message=%s data=%s messageType=%s", message, data, messageType);
                initDone = false;
                initStarted = false;
                removeDeviceAccount(AccountManager.get(context));
                clearState();
            } else if (data == null || messageType == null) {
                // Checked after goAway, so a goAway message needs neither a payload nor a type.
                Logger.debug("ContactsSyncManager: ignoring message=%s data=%s messageType=%s",
                         message, data, messageType);
            } else if (data.has("elements") && data.has("type")) {
                // The payload type selects the map and the sync method; any type other than user
                // or group, or a message type other than listAdd, listChange or listRemove, falls
                // through without effect.
                final String type = data.getString("type");
                final boolean isGroup = "group".equals(type);
                final boolean isUser = "user".equals(type);
                if (isGroup || isUser) {
                    if ("listAdd".equals(messageType)
                        || "listChange".equals(messageType)
                        || "listRemove".equals(messageType)) {
                        final JSONArray elements = data.getJSONArray("elements");
                        Logger.debug("ContactsSyncManager: elements=%s", elements);

                        if (elements == null) {
                            Logger.debug("ContactsSyncManager: null elements in message=" + message);
                            return;
                        }

                        // The contacts DB updates are slow, so they run on the background executor
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(final Void... params) {
                                // isUser is fixed from the payload type, so all elements of one
                                // message are handled as users or all as groups.
                                handleElements(message, elements, messageType, isUser);
                                return null;
                            }
                        }.executeOnExecutor(threadPool);
                    }
                }
            } else {
                Logger.debug("ContactsSyncManager: No elements or type in data for message=%s",
                         message);
            }
        } catch (final Exception e) {
            Logger.warn(e, "ContactsSyncManager: Failed to handle message=" + message);
        }
    }


    /**
     * Applies each element of one list message to the in-memory maps and the contacts provider, on
     * the executor thread. An element without a uri key makes getString throw, which ends the loop
     * through the outer catch and skips the remaining elements of the message.
     */
    private void handleElements(final ServiceLayerMessage message, final JSONArray elements,
                                final String messageType, final boolean isUser) {
        try {
            for (int i = 0; i < elements.length(); i++) {
                final Object element = elements.get(i);
                Logger.debug("ContactsSyncManager: obj[%s]=%s", i, element);
                // Non-object entries and empty uris are skipped without affecting the other
                // elements.
                if (!(element instanceof JSONObject)) {
                    continue;
                }
                final JSONObject values = (JSONObject) element;
                final String uri = values.getString("uri");
                if (uri == null || uri.length() == 0) {
                    continue;
                }

                // Checked per element but acts on the whole message: the first valid element met
                // before init is done parks the entire message and returns, and the replay after
                // init processes every element from the start.
                synchronized (lock) {
                    if (!initDone) {
                        pendingMessages.add(message);
                        return;
                    }
                }

                if (isUser) {
                    // Elements for the local user's own uri are skipped here, so a message cannot
                    // create or change a device contact for that user.
                    final String localUserUri = Alaskaki.getDataModel().getLocalUri();
                    if (localUserUri != null && localUserUri.equals(uri)) {
                        continue;
                    }
                    UserProfile user = usersByUri.get(uri);
                    boolean changed = false;
                    Logger.debug("ContactsSyncManager: messageType=" + messageType + " uri=" + uri
                             + " userValues=" + values + " user=" + user);
                    // An unknown uri is added only when the element has isContact true and the
                    // message is listAdd or listChange. A listChange without displayName starts
                    // from the data model's user when there is one, otherwise from a profile
                    // holding only the element's values.
                    if (user == null) {
                        if (values.optBoolean("isContact", false)
                            && ("listAdd".equals(messageType) || "listChange".equals(messageType))) {
                            if ("listChange".equals(messageType) && !values.has("displayName")) {
                                final UserProfile modelUser = Alaskaki.getDataModel().getUser(uri);
                                if (modelUser != null) {
                                    Logger.debug("ContactsSyncManager: Copying data from model for uri=" + uri);
                                    user = new UserProfile(modelUser);
                                } else {
                                    Logger.info("ContactsSyncManager: have listChange for uri=" + uri
                                             + " missing data in json and data in model");
                                    user = new UserProfile();
                                    user.uri = uri;
                                    updateUserValues(user, values);
                                }
                            } else {
                                user = new UserProfile();
                                user.uri = uri;
                                updateUserValues(user, values);
                            }
                            usersByUri.put(uri, user);
                            changed = true;
                        } else {
                            Logger.debug("ContactsSyncManager: Ignoring messageType=" + messageType + " uri="
                                     + uri + " userValues=" + values + " user=" + user);
                        }
                    } else if ("listChange".equals(messageType)) {
                        // An absent avatarHash key gives null, which never counts as a change,
                        // while an empty string against a stored hash does. For example stored
                        // hash a1 and element value empty give hasNewAvatar false and hadOldAvatar
                        // true, so changed is set and the hash becomes empty.
                        final String currentAvatarHash = values.optString("avatarHash", null);
                        final boolean hasNewAvatar =
                                currentAvatarHash != null && currentAvatarHash.length() > 0;
                        final boolean hadOldAvatar =
                                user.avatarHash != null && user.avatarHash.length() > 0;
                        if (currentAvatarHash != null
                            && (hasNewAvatar != hadOldAvatar
                                || hasNewAvatar && !currentAvatarHash.equals(user.avatarHash))) {
                            Logger.debug("ContactsSyncManager: avatarHash changed from " + user.avatarHash
                                     + " for messageType=" + messageType + " currentAvatarHash=" + currentAvatarHash);
                            user.avatarHash = currentAvatarHash;
                            changed = true;
                        }
                        // rawName is computed before and after the merge; only a non-null,
                        // different result sets changed, so merged values that leave it unchanged
                        // do not trigger a sync on their own. The merge also sets avatarHash to
                        // null when the element lacks it, which the sync treats as no avatar
                        // change.
                        final String oldDisplayName = ConversationText.rawName(user);
                        updateUserValues(user, values);
                        final String newDisplayName = ConversationText.rawName(user);
                        if (newDisplayName != null && !newDisplayName.equals(oldDisplayName)) {
                            Logger.debug("ContactsSyncManager: displayName changed from " + oldDisplayName
                                     + " for messageType=" + messageType + " newDisplayName=" + newDisplayName);
                            changed = true;
                        }
                    } else if ("listRemove".equals(messageType)) {
                        // Deletes every raw contact whose custom row carries the uri, then drops
                        // the map entry; changed stays false because there is nothing left to
                        // rewrite.
                        deleteUserContacts(user);
                        usersByUri.remove(uri);
                        changed = false;
                    } else {
                        Logger.debug("ContactsSyncManager: Ignoring message for existing user with messageType="
                                 + messageType + " userValues=" + values);
                    }
                    // One sync per changed element, run after the map already holds the updated
                    // profile.
                    if (changed) {
                        syncUserContact(user);
                    }
                } else {
                    GroupSettings group = groupsByUri.get(uri);
                    boolean changed = false;
                    Logger.debug("ContactsSyncManager: messageType=" + messageType + " uri=" + uri
                             + " groupValues=" + values + " group=" + group);
                    // Unknown groups are created only by listAdd and only with a name; a
                    // listChange or listRemove for an unseen group has no effect.
                    if (group == null) {
                        if ("listAdd".equals(messageType)) {
                            final String name = values.optString("name", null);
                            if (name != null) {
                                group = new GroupSettings();
                                group.uri = uri;
                                group.name = name;
                                // A missing icon defaults to 0, the first index into the built-in
                                // icon array that loadGroupIconBytes falls back to.
                                group.icon = values.optLong("icon", 0L);
                                group.customIcon = values.optString("customIcon", null);
                                groupsByUri.put(uri, group);
                                changed = true;
                            } else {
                                Logger.debug("ContactsSyncManager: Ignoring group with null name for messageType="
                                         + messageType + " groupValues=" + values);
                            }
                        }
                    } else if ("listChange".equals(messageType)) {
                        // Each field changes only when present and different: name and customIcon
                        // need a non-null value, icon a value of 0 or more, with -1 serving as the
                        // absent marker.
                        final String name = values.optString("name", null);
                        if (name != null && !name.equals(group.name)) {
                            Logger.debug("ContactsSyncManager: name changed from " + group.name
                                     + " for messageType=" + messageType + " to=" + name);
                            group.name = name;
                            changed = true;
                        }
                        final String customIcon = values.optString("customIcon", null);
                        if (customIcon != null && !customIcon.equals(group.customIcon)) {
                            Logger.debug("ContactsSyncManager: customIcon changed from " + group.customIcon
                                     + " for messageType=" + messageType + " groupValues=" + values);
                            group.customIcon = customIcon;
                            changed = true;
                        }
                        final long icon = values.optLong("icon", -1L);
                        if (icon >= 0L && icon != group.icon) {
                            Logger.debug("ContactsSyncManager: icon changed from " + group.icon
                                     + " for messageType=" + messageType + " groupValues=" + values);
                            group.icon = icon;
                            changed = true;
                        }
                    } else if ("listRemove".equals(messageType)) {
                        // Group entries are stored under the user mimetype, so the query in
                        // deleteGroupContacts finds them by uri like any user entry.
                        deleteGroupContacts(group);
                        groupsByUri.remove(uri);
                        changed = false;
                    } else {
                        Logger.debug("ContactsSyncManager: Ignoring message for existing group with messageType="
                                 + messageType + " groupValues=" + values);
                    }
                    if (changed) {
                        syncGroupContact(group);
                    }
                }
            }
        } catch (final Exception e) {
            Logger.warn(e, "ContactsSyncManager: Failed to handle message=" + message);
        }
    }


    /**
     * Merges element fields into the profile: string fields keep their old value when the key is
     * absent, pins are replaced only by a non-empty array, and avatarHash is overwritten in every
     * call, with null when absent.
     */
    private static void updateUserValues(final UserProfile user, final JSONObject values) {
        user.displayName = values.optString("displayName", user.displayName);
        user.nickname = values.optString("nickname", user.nickname);
        user.vanityPin = values.optString("vanityPin", user.vanityPin);
        user.emailAddress = values.optString("emailAddress", user.emailAddress);
        if (values.has("pins")) {
            final JSONArray pins = values.optJSONArray("pins");
            if (pins != null && pins.length() > 0) {
                user.pins = new ArrayList<String>(pins.length());
                for (int i = 0; i < pins.length(); i++) {
                    user.pins.add(pins.optString(i));
                }
            }
        }
        user.avatarHash = values.optString("avatarHash", null);
        // The default is the current regId as text, so an absent key parses back to the same
        // number. A non-numeric value, including an empty string, fails the parse, is logged and
        // leaves regId as it was; for example 42 sets 42 and abc keeps the old value.
        final String regId = values.optString("regId", Long.toString(user.regId));
        try {
            final long parsedRegId = Long.parseLong(regId);
            user.regId = regId.isEmpty() ? user.regId : parsedRegId;
        } catch (final NumberFormatException e) {
            Logger.error("ContactsSyncManager: Unable to parse regId=" + regId);
        }
    }


    /**
     * Public entry point: a repeat call does nothing once init has started or finished, while
     * disabled, without WRITE_CONTACTS permission or with the device-contacts setting off.
     * Otherwise ensureAccount continues, and the sync itself waits for the account and for
     * initCondition.
     */
    public final void init() {
        if (initDone) {
            Logger.debug("ContactsSyncManager: init already done");
            return;
        }

        if (initStarted) {
            Logger.debug("ContactsSyncManager: init already started");
            return;
        }

        if (disabled) {
            Logger.debug("ContactsSyncManager: not running init when disabled");
            return;
        }

        if (!PermissionUtils.hasPermission(context, Manifest.permission.WRITE_CONTACTS)) {
            Logger.warn("ContactsSyncManager: BBM does not have permission to modify Contacts, can not init");
            return;
        }

        // Checked at each call; turning the setting off does not stop a sync already running.
        if (!ContactsSyncHelper.isDeviceContactsSyncEnabled(context)) {
            Logger.warn("ContactsSyncManager: BBM Setting to allow device contacts sync disabled, can not init");
            return;
        }

        Logger.debug("ContactsSyncManager: starting init for " + this);
        ensureAccount();
    }


    /**
     * Makes sure the device account exists before initCondition starts, using a shared preference
     * that records a successful addAccountExplicitly. With both account and preference, init
     * proceeds at once; with an account but no preference, the account is removed and then
     * recreated; with no account, one is added and init starts when the account manager reports
     * it. A SecurityException from the account manager is logged and ends this init attempt.
     */
    private void ensureAccount() {
        try {
            final AccountManager accountManager = AccountManager.get(context);

            // Counts accounts of the app's type regardless of name, so any account of that type
            // counts as existing.
            final int accountCount = accountManager.getAccountsByType("com.norvanor.contacts").length;
            final boolean accountExists = accountCount > 0;
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Written only after addAccountExplicitly succeeds, so an account present without it
            // was not created by this code path on this install.
            final boolean preferenceExists = prefs.getBoolean("contacts_device_account_created", false);
            Logger.debug("ContactsSyncManager: accountCount=" + accountCount + " accountExists="
                     + accountExists + " preferenceExists=" + preferenceExists);

            if (accountExists) {
                if (!preferenceExists) {
                    Logger.warn("ContactsSyncManager: detected account without preference set, will delete account and create before init");

                    // Registered with updateImmediately true and a null handler, so it runs first
                    // right away with the current accounts, which still include this one, and
                    // later updates arrive on the main thread; it acts on the first update in
                    // which no account of the type is left.
                    accountManager.addOnAccountsUpdatedListener(new OnAccountsUpdateListener() {
                        @Override
                        public void onAccountsUpdated(final Account[] accounts) {
                            boolean found = false;
                            if (accounts != null && accounts.length > 0) {
                                for (int i = 0; i < accounts.length; i++) {
                                    Logger.debug("ContactsSyncManager: onAccountsUpdated: account[" + i + "]=" + accounts[i]);
                                    if ("com.norvanor.contacts".equals(accounts[i].type)) {
                                        found = true;
                                    }
                                }
                            }
                            Logger.debug("ContactsSyncManager: onAccountsUpdated: after remove, found=" + found);
                            if (found) {
                                // Wait for next event
                                return;
                            }

                            // Removed first so later account events no longer reach this listener.
                            accountManager.removeOnAccountsUpdatedListener(this);
                            // Rechecked through the account manager rather than relying on the
                            // array passed in; any remaining account of the type ends init here.
                            final int postCount = accountManager.getAccountsByType("com.norvanor.contacts").length;
                            Logger.debug("ContactsSyncManager: hasAccount: accountCount=" + postCount);
                            if (postCount > 0) {
                                Logger.warn("ContactsSyncManager: onAccountsUpdated: failed to fully remove account, can not continue init");
                            } else {
                                Logger.debug("ContactsSyncManager: onAccountsUpdated: account is gone, will continue init");
                                // With both flags true, any init() call returns at its first check
                                // while the account is recreated; isSatisfied later sets initDone
                                // back to false.
                                initDone = true;
                                initStarted = true;
                                // No account of the type remains, so this call takes the create
                                // path.
                                ensureAccount();
                            }
                        }
                    }, null, true);

                    // Removes the account named by getAccountName and then any account with the
                    // hard-coded name; the listener above proceeds once no account of the type is
                    // left.
                    removeDeviceAccount(accountManager);
                    removeOldAccount(accountManager);
                } else {
                    // Preference present: an account with the hard-coded name is still removed,
                    // and the stored rows with the separate group mimetype deleted, before
                    // initCondition starts directly.
                    removeOldAccount(accountManager);
                    initCondition.start();
                }
            } else {
                // Name to wait for; the listener matches both type and name, so an account of the
                // same type with another name does not start init.
                final String accountName = getAccountName();
                accountManager.addOnAccountsUpdatedListener(new OnAccountsUpdateListener() {
                    @Override
                    public void onAccountsUpdated(final Account[] accounts) {
                        boolean found = false;
                        if (accounts != null && accounts.length > 0) {
                            for (int i = 0; i < accounts.length; i++) {
                                Logger.debug("ContactsSyncManager: onAccountsUpdated: account[" + i + "]=" + accounts[i]);
                                if ("com.norvanor.contacts".equals(accounts[i].type) &&
                                        accountName.equals(accounts[i].name)) {
                                    found = true;
                                }
                            }
                        }
                        Logger.debug("ContactsSyncManager: onAccountsUpdated: after add, found=" + found);
                        // Once the new account is seen, initCondition starts and the listener is
                        // removed, so later account changes do not start it again.
                        if (found) {
                            initCondition.start();
                            accountManager.removeOnAccountsUpdatedListener(this);
                        }
                    }
                }, null, true);

                final String accountNameToCreate = getAccountName();
                Logger.debug("ContactsSyncManager: about to create for accountName="
                         + accountNameToCreate + " ACCOUNT_TYPE=com.norvanor.contacts");
                final Account account =
                        new Account(accountNameToCreate, "com.norvanor.contacts");
                // The listener is registered before the add, so the add event cannot be missed;
                // the preference is written only when the add succeeds.
                final boolean added = accountManager.addAccountExplicitly(account, null, null);
                Logger.debug("ContactsSyncManager: createAccount: accountName="
                         + accountNameToCreate + " added=" + added);
                if (added) {
                    prefs.edit().putBoolean(
                            "contacts_device_account_created", true).apply();
                }
            }
        } catch (final SecurityException e) {
            Logger.error("ContactsSyncManager: Failed to init ContactsSyncManager.");
        }
    }


    /**
     * Removes any account of the app's type with the hard-coded name, then deletes every raw
     * contact that has a data row with the separate group mimetype, which no sync method of this
     * class writes. A failure in the second step is logged and does not stop init.
     */
    private void removeOldAccount(final AccountManager accountManager) {
        Account account = null;
        Account[] accounts = accountManager.getAccountsByType("com.norvanor.contacts");
        if (accounts != null && accounts.length > 0) {
            for (int i = 0; i < accounts.length; i++) {
                if ("com.norvanor.contacts".equals(accounts[i].type)
                        && "BBM Contacts".equals(accounts[i].name)) {
                    account = accounts[i];
                    break;
                }
            }
            if (account != null) {
                Logger.info("ContactsSyncManager: Removing Old BBM Contacts account=" + account);
                removeAccount(accountManager, account);
            } else {
                Logger.info("ContactsSyncManager: Old BBM Contacts account not found");
            }
        }

        Cursor groupEntriesCursor = null;
        try {
            // Matches by mimetype alone, so raw contacts from any account are deleted if they
            // carry such a row.
            groupEntriesCursor = context.getContentResolver().query(
                    Data.CONTENT_URI, ID_PROJECTION,
                    Data.MIMETYPE + "=?",
                    new String[]{"vnd.android.cursor.item/com.norvanor.contact.group"},
                    null);
            int deleted = 0;
            if (groupEntriesCursor != null && groupEntriesCursor.getCount() > 0) {
                Logger.info("ContactsSyncManager: About to delete " + groupEntriesCursor.getCount()
                         + " group entries from old beta build using vnd.android.cursor.item/com.norvanor.contact.group");

                // One delete call per matching row, so a raw contact with two such rows gets two
                // calls; the count compares calls made with rows found, not rows actually removed.
                while (groupEntriesCursor.moveToNext()) {
                    long contactID = groupEntriesCursor
                            .getLong(groupEntriesCursor.getColumnIndex(Data.RAW_CONTACT_ID));
                    deleteRawContact(contactID);
                    deleted++;
                }

                if (deleted == groupEntriesCursor.getCount()) {
                    Logger.debug(
                        "ContactsSyncManager: Deleted all " + deleted
                        + " rows for old mimetype=vnd.android.cursor.item/com.norvanor.contact.group");
                } else {
                    Logger.debug(
                        "ContactsSyncManager: Failed to delete all " + groupEntriesCursor.getCount()
                        + " old group contract entries for vnd.android.cursor.item/com.norvanor.contact.group deletedCount=" + deleted);
                }

            } else {
                Logger.debug(
                        "ContactsSyncManager: didn't find any old group contract entries to remove");
            }
        } catch (final Exception e) {
            Logger.warn(
                    e,
                    "ContactsSyncManager: Failed to delete old group entries");
        } finally {
            StreamUtils.closeQuietly(groupEntriesCursor);
        }
    }


    /**
     * A second call returns early; the flag makes init() and handleProtocolMessage refuse work,
     * and within this class only enable() clears it.
     */
    protected final void disable() {
        if (disabled) {
            Logger.debug("ContactsSyncManager: Already disabled");
            return;
        }

        Logger.info("ContactsSyncManager: disabling Device contacts sync feature, mInitStarted="
                 + initStarted + " mInitDone=" + initDone + " mDisabled=" + disabled
                 + " THREAD_POOL_EXECUTOR=" + threadPool);
        disabled = true;
        clearState();
        Logger.info("ContactsSyncManager: Device contacts sync feature disabled.");
    }


    /**
     * Stops and forgets all sync work: cancels the current init task, drops parked messages,
     * cancels tasks still waiting in the executor queue, empties both maps, refreshes the avatar
     * directory value and detaches the consumer from both connections. A running task is not
     * interrupted: the init task notices its cancel at the next item, and a running message task
     * finishes its elements.
     */
    final void clearState() {
        AsyncTask task = null;

        synchronized (lock) {
            task = initTask;
            initTask = null;
        }

        // initTask was swapped out under the lock; the cancel itself happens outside it.
        if (task != null && !task.isCancelled()) {
            Logger.info("ContactsSyncManager: Cancelling task: " + task);
            task.cancel(false);
        }

        synchronized (lock) {
            pendingMessages.clear();
        }

        int cancelledCount = 0;
        int cancelFailedCount = 0;
        // AsyncTask hands its FutureTask to the executor, so waiting entries are Futures;
        // cancel(false) marks them and purge then drops cancelled Futures from the queue. The two
        // counts only feed the log.
        for (final Runnable runnable : threadPool.getQueue()) {
            if (runnable instanceof Future) {
                if (((Future) runnable).cancel(false)) {
                    cancelledCount++;
                } else {
                    cancelFailedCount++;
                }
            }
        }
        threadPool.purge();

        // The maps are rebuilt from the lists by the next init pass.
        usersByUri.clear();
        groupsByUri.clear();
        avatarDirectory.refresh();

        // Detached from both connections, matching the two addConsumer calls in isSatisfied.
        Alaskaki.getDataModel().repository.connection.removeConsumer(messageConsumer);
        Alaskaki.getUiModels().globalCache.connection.removeConsumer(messageConsumer);
        Logger.info("ContactsSyncManager: Data cleared. cancelledCount=" + cancelledCount
                 + " cancelFailedCount=" + cancelFailedCount
                 + " THREAD_POOL_EXECUTOR=" + threadPool);
    }


    /**
     * Returns early only when enabled and fully synced; in every other case, including an init
     * still running, all three flags are reset under the lock and init() is called, which then
     * passes its started and done checks. A second pass started this way cancels the running init
     * task in isSatisfied, and init() may still stop at the permission, setting or account checks.
     */
    protected final void enable() {
        if (!disabled && initDone) {
            Logger.debug("ContactsSyncManager: Device contacts sync already enabled");
            return;
        }

        Logger.info("ContactsSyncManager: enabling Device contacts sync feature, mInitStarted="
                 + initStarted + " mInitDone=" + initDone + " mDisabled=" + disabled
                 + " THREAD_POOL_EXECUTOR=" + threadPool);

        synchronized (lock) {
            disabled = false;
            initStarted = false;
            initDone = false;
        }

        init();
        Logger.info("ContactsSyncManager: Device contacts sync feature enabled");
    }


    /**
     * @return The account name used for the device contacts account.
     */
    private String getAccountName() {
        return context.getString(R.string.bbm_account_contacts_user_name);
    }


    /**
     * Removes the account with the getAccountName name and the app's type; used on goAway and when
     * an account exists without the preference.
     */
    private void removeDeviceAccount(final AccountManager accountManager) {
        final Account account =
                new Account(getAccountName(), "com.norvanor.contacts");
        removeAccount(accountManager, account);
    }


    /**
     * API 22 and later call removeAccountExplicitly; earlier releases call removeAccount with no
     * callback or handler. Neither result is checked, and ensureAccount waits for the account to
     * disappear through its listener instead.
     */
    private static void removeAccount(final AccountManager accountManager, final Account account) {
        Logger.debug("ContactsSyncManager: about to remove for account=" + account);
        if (UiUtils.isLollipopMr1OrLater()) {
            accountManager.removeAccountExplicitly(account);
            Logger.debug("ContactsSyncManager: removeAccount: just called removeAccountExplicitly for account=" + account);
        } else {
            accountManager.removeAccount(account, null, null);
            Logger.debug("ContactsSyncManager: removeAccount: just called removeAccount for account=" + account);
        }
    }


    private void syncUserContact(final UserProfile user) {
        // Without a uri there is no key to match stored rows on, so nothing is read or written.
        if (user.uri == null || user.uri.length() == 0) {
            Logger.debug("ContactsSyncManager: syncUserContact: missing user.uri="
                     + user.uri + " exists=" + user.shareState);
            return;
        }

        Cursor customDataRowCursor = null;
        Cursor commonDataRowCursor = null;
        long contactID;
        boolean markedForDelete = false;
        boolean userAlreadyExists = false;
        try {
            final ContentResolver cr = context.getContentResolver();

            // Finds the custom rows of the user mimetype whose data1 equals the uri; the row count
            // chooses between update, delete and reinsert, and plain insert.
            customDataRowCursor =
                    cr.query(
                        Data.CONTENT_URI,
                        USER_PROJECTION,
                        Data.MIMETYPE + "=? and data1=?",
                        new String[]{
                            "vnd.android.cursor.item/com.norvanor.contact.user",
                            user.uri},
                        null);
            // Several custom rows for one uri are not repaired in place: all raw contacts for the
            // uri are deleted and a single new entry inserted.
            if (customDataRowCursor != null) {
                if (customDataRowCursor.getCount() > 1) {
                    Logger.warn(
                        "ContactsSyncManager: Will delete possible duplicates for custom data row for user.uri="
                        + user.uri
                        + " customDataRowCursor.getCount()="
                        + customDataRowCursor.getCount());
                    markedForDelete = true;
                } else {
                    if (customDataRowCursor.moveToFirst()) {
                        final int contactIdIndex =
                                customDataRowCursor
                                        .getColumnIndex(Data.RAW_CONTACT_ID);
                        // RAW_CONTACT_ID of the only row; 0 or below counts as a broken entry and
                        // leads to delete and reinsert.
                        contactID = customDataRowCursor.getLong(contactIdIndex);

                        if (contactID > 0) {
                            // This query will find the column with the display name of the commonDataRow
                            commonDataRowCursor =
                                    cr.query(
                                        Data.CONTENT_URI,
                                        NAME_PROJECTION,
                                        Data.RAW_CONTACT_ID + "=? and "
                                        + Data.MIMETYPE + "=?",
                                        new String[]{
                                            String.valueOf(contactID),
                                            StructuredName.CONTENT_ITEM_TYPE},
                                        null);
                            // A null cursor or no name row marks the entry broken, since every
                            // update below targets the name row first.
                            if (commonDataRowCursor != null) {
                                if (commonDataRowCursor.moveToFirst()) {
                                    Logger.debug(
                                        "ContactsSyncManager: syncUserContact: found entry, will check for differences for "
                                        + user.uri
                                        + " contactID="
                                        + contactID
                                        + " commonDataRowCursor.getCount()="
                                        + commonDataRowCursor.getCount());
                                    userAlreadyExists = true;

                                    // The selection already required data1 to equal the uri, so a
                                    // mismatch here marks the entry broken rather than updating
                                    // it.
                                    final String uriValue =
                                            getStringColumn(
                                                customDataRowCursor,
                                                "data1");
                                    if (!TextUtils.equals(uriValue, user.uri)) {
                                        Logger.warn(
                                            "ContactsSyncManager: query found wrong entry for uri="
                                            + uriValue
                                            + " user.uri=" + user.uri);
                                        userAlreadyExists = false;
                                    } else {
                                        // A stored regId that differs from the current one is kept as the error regId
                                        String currentErrorRegId = null;
                                        final String currentUserRegId =
                                                getStringColumn(
                                                    customDataRowCursor,
                                                    "data5");
                                        // regId is stored as text, so the profile's long is
                                        // compared in String form: stored 17 against regId 17
                                        // matches, while stored 16 makes 16 the error regId
                                        // written to data6 below.
                                        if (!TextUtils.equals(currentUserRegId, String.valueOf(user.regId))) {
                                            Logger.warn(
                                                "ContactsSyncManager: query found wrong entry for regId="
                                                + currentUserRegId
                                                + ", new user.regId=" + user.regId);
                                            currentErrorRegId = currentUserRegId;
                                        }

                                        final int contactType =
                                                getIntColumn(
                                                    customDataRowCursor,
                                                    "data2");
                                        // data2 must be 1 for a user row; a matching row with any
                                        // other type is treated as broken and replaced.
                                        if (contactType != 1) {
                                            Logger.warn(
                                                "ContactsSyncManager: query found contactType="
                                                + contactType
                                                + " user.regId=" + user.regId);
                                            userAlreadyExists = false;
                                        } else {
                                            final long contactJustOneDifferentId =
                                                    customDataRowCursor
                                                            .getLong(
                                                                customDataRowCursor.getColumnIndex(Data.RAW_CONTACT_ID));
                                            Logger.debug(
                                                "ContactsSyncManager: about to compare for contactID="
                                                + contactJustOneDifferentId
                                                + " user.uri="
                                                + user.uri
                                                + " user.regId="
                                                + user.regId);

                                            // All the rows that need to be updated are applied as one batch
                                            final ArrayList<ContentProviderOperation> operationsToApply =
                                                    new ArrayList<ContentProviderOperation>();

                                            ContentProviderOperation.Builder op = null;

                                            // Built once and reused for the name row, the custom
                                            // row's data4 and the action labels, so all three
                                            // carry the same text.
                                            final String currentDisplayName =
                                                    ConversationText.rawName(user);
                                            // op is null here, so updateStringValue returns null
                                            // for no change or a new update aimed at the name row.
                                            // That builder cannot take custom row values, which
                                            // belong to another row, so it is built and op reset.
                                            op = updateStringValue(
                                                op, commonDataRowCursor, contactID,
                                                StructuredName.DISPLAY_NAME,
                                                currentDisplayName);
                                            if (op != null) {
                                                operationsToApply.add(op.build());
                                                op = null;

                                                // we need to update all the action rows
                                                // with the new display name
                                                op =
                                                        ContentProviderOperation
                                                                .newUpdate(Data.CONTENT_URI)
                                                                .withSelection(
                                                                    Data.RAW_CONTACT_ID + "=? and "
                                                                    + Data.MIMETYPE + "=?",
                                                                    new String[]{
                                                                        Long.toString(contactID),
                                                                        "vnd.android.cursor.item/com.norvanor.action.chat"});
                                                // Each action row's label is rebuilt from its string
                                                // resource with the new name; an update whose
                                                // selection matches no row, such as a voice action
                                                // never inserted, changes nothing.
                                                addActionOperation(
                                                    operationsToApply,
                                                    op,
                                                    "vnd.android.cursor.item/com.norvanor.action.chat",
                                                    R.string.device_contacts_action_chat,
                                                    currentDisplayName,
                                                    user.uri);

                                                op =
                                                        ContentProviderOperation
                                                                .newUpdate(Data.CONTENT_URI)
                                                                .withSelection(
                                                                    Data.RAW_CONTACT_ID + "=? and "
                                                                    + Data.MIMETYPE + "=?",
                                                                    new String[]{
                                                                        Long.toString(contactID),
                                                                        "vnd.android.cursor.item/com.norvanor.action.voice"});
                                                addActionOperation(
                                                    operationsToApply,
                                                    op,
                                                    "vnd.android.cursor.item/com.norvanor.action.voice",
                                                    R.string.device_contacts_action_voice_call,
                                                    currentDisplayName,
                                                    user.uri);
                                                op =
                                                        ContentProviderOperation
                                                                .newUpdate(Data.CONTENT_URI)
                                                                .withSelection(
                                                                    Data.RAW_CONTACT_ID + "=? and "
                                                                    + Data.MIMETYPE + "=?",
                                                                    new String[]{
                                                                        Long.toString(contactID),
                                                                        "vnd.android.cursor.item/com.norvanor.action.video"});
                                                addActionOperation(
                                                    operationsToApply,
                                                    op,
                                                    "vnd.android.cursor.item/com.norvanor.action.video",
                                                    R.string.device_contacts_action_video_call,
                                                    currentDisplayName,
                                                    user.uri);
                                                // Reset so the custom row updates below start from a
                                                // fresh builder.
                                                op = null;
                                            }

                                            // data8 holds the hash of the avatar whose photo is
                                            // stored, so comparing it with the profile's hash
                                            // tells whether the Photo row must change.
                                            final String currentAvatarHash = user.avatarHash;
                                            final String oldAvatarHash =
                                                    getStringColumn(
                                                        customDataRowCursor,
                                                        "data8");
                                            final boolean hasNewAvatar =
                                                    currentAvatarHash != null
                                                    && currentAvatarHash.length() > 0;
                                            final boolean hadOldAvatar =
                                                    oldAvatarHash != null
                                                    && oldAvatarHash.length() > 0;
                                            // A null current hash never counts as a change;
                                            // otherwise differing emptiness or two different
                                            // non-empty hashes do. For example stored empty and
                                            // current b7 change, stored b7 and current b7 do not,
                                            // stored b7 and current empty change.
                                            final boolean avatarChanged =
                                                    currentAvatarHash != null
                                                    && (hasNewAvatar != hadOldAvatar
                                                        || (hasNewAvatar
                                                            && hadOldAvatar
                                                            && !currentAvatarHash.equals(oldAvatarHash)));
                                            if (avatarChanged) {
                                                Logger.debug(
                                                    "ContactsSyncManager: avatar changed currentAvatarHash="
                                                    + currentAvatarHash
                                                    + " oldAvatarHash=" + oldAvatarHash
                                                    + " user=" + user.uri);
                                                // Read only when a change is found; null when
                                                // readFileBytes gives null or an empty array.
                                                final byte[] contactPhotoBytes = loadAvatarBytes(user);

                                                final boolean wasOldAvatar =
                                                        oldAvatarHash != null
                                                        && oldAvatarHash.length() > 0;
                                                final boolean isNewAvatar =
                                                        currentAvatarHash != null
                                                        && currentAvatarHash.length() > 0
                                                        && contactPhotoBytes != null
                                                        && contactPhotoBytes.length > 0;

                                                // A new photo needs both a non-empty hash and
                                                // readable bytes; data8 is updated in the same pass
                                                // so it records the photo now stored.
                                                if (isNewAvatar) {
                                                    op = updateStringValue(
                                                        op,
                                                        customDataRowCursor,
                                                        contactID,
                                                        "data8",
                                                        currentAvatarHash);
                                                    // When data8 held a hash, the Photo row of this raw
                                                    // contact is updated in place; otherwise a new
                                                    // super-primary Photo row is inserted.
                                                    if (wasOldAvatar) {
                                                        operationsToApply.add(
                                                            ContentProviderOperation
                                                                    .newUpdate(
                                                                        Data.CONTENT_URI)
                                                                    .withSelection(
                                                                        Data.RAW_CONTACT_ID + "=? and "
                                                                        + Data.MIMETYPE + "=?",
                                                                        new String[]{
                                                                            Long.toString(contactID),
                                                                            Photo.CONTENT_ITEM_TYPE})
                                                                    .withValue(
                                                                        Photo.PHOTO,
                                                                        contactPhotoBytes)
                                                                    .build());
                                                        Logger.debug(
                                                            "ContactsSyncManager: updating DB row for avatar user.uri="
                                                            + user.uri
                                                            + " currentAvatarHash="
                                                            + currentAvatarHash
                                                            + " oldAvatarHash="
                                                            + oldAvatarHash
                                                            + " contactPhotoBytes="
                                                            + contactPhotoBytes);
                                                    } else {
                                                        operationsToApply.add(
                                                            ContentProviderOperation
                                                                    .newInsert(
                                                                        Data.CONTENT_URI)
                                                                    .withValue(
                                                                        Data.RAW_CONTACT_ID,
                                                                        contactID)
                                                                    .withValue(
                                                                        Data.IS_SUPER_PRIMARY,
                                                                        1)
                                                                    .withValue(
                                                                        Photo.PHOTO,
                                                                        contactPhotoBytes)
                                                                    .withValue(
                                                                        Data.MIMETYPE,
                                                                        Photo.CONTENT_ITEM_TYPE)
                                                                    .build());
                                                        Logger.debug(
                                                            "ContactsSyncManager: insert DB row for avatar user.uri="
                                                            + user.uri
                                                            + " currentAvatarHash="
                                                            + currentAvatarHash
                                                            + " oldAvatarHash="
                                                            + oldAvatarHash
                                                            + " contactPhotoBytes="
                                                            + contactPhotoBytes);
                                                    }
                                                } else {
                                                    // No usable new photo: when the hash was cleared,
                                                    // data8 is emptied and the Photo row deleted; when a
                                                    // hash is set but its bytes are missing, data8 is
                                                    // left alone, so the next sync still sees a
                                                    // difference and tries again once the file is
                                                    // readable.
                                                    if (wasOldAvatar) {
                                                        if ((currentAvatarHash == null
                                                             || currentAvatarHash.length() == 0)) {
                                                            op = updateStringValue(
                                                                op,
                                                                customDataRowCursor,
                                                                contactID,
                                                                "data8",
                                                                currentAvatarHash);
                                                            operationsToApply.add(ContentProviderOperation.newDelete(
                                                                    Data.CONTENT_URI).withSelection(
                                                                    Data.RAW_CONTACT_ID + "=? and "
                                                                    + Data.MIMETYPE + "=?",
                                                                    new String[]{
                                                                        Long.toString(contactID),
                                                                        Photo.CONTENT_ITEM_TYPE}).build());
                                                            Logger.debug(
                                                                "ContactsSyncManager: deleting old DB row for avatar user.uri="
                                                                + user.uri
                                                                + " currentAvatarHash="
                                                                + currentAvatarHash
                                                                + " oldAvatarHash="
                                                                + oldAvatarHash
                                                                + " contactPhotoBytes="
                                                                + contactPhotoBytes);
                                                        } else {
                                                            Logger.debug(
                                                                "ContactsSyncManager: changed avatar image not ready to update in DB for user.uri="
                                                                + user.uri
                                                                + " currentAvatarHash="
                                                                + currentAvatarHash
                                                                + " oldAvatarHash="
                                                                + oldAvatarHash
                                                                + " contactPhotoBytes="
                                                                + contactPhotoBytes);
                                                        }
                                                    } else {
                                                        Logger.debug(
                                                            "ContactsSyncManager: new avatar image not ready to put in DB for user.uri="
                                                            + user.uri
                                                            + " currentAvatarHash="
                                                            + currentAvatarHash
                                                            + " oldAvatarHash="
                                                            + oldAvatarHash
                                                            + " contactPhotoBytes="
                                                            + contactPhotoBytes);
                                                    }
                                                }
                                            } else {
                                                Logger.debug(
                                                    "ContactsSyncManager: no change avatar user.avatarHash="
                                                    + user.avatarHash
                                                    + " for user "
                                                    + user.uri);
                                            }

                                            // Display name and regId stored in the custom data row
                                            op = updateStringValue(
                                                op,
                                                customDataRowCursor,
                                                contactID,
                                                "data4",
                                                currentDisplayName);
                                            // updateLongValue reads data5 with getLong; SQLite
                                            // converts the stored text to a number, so stored 17
                                            // equals regId 17.
                                            op = updateLongValue(
                                                op,
                                                customDataRowCursor,
                                                contactID,
                                                "data5",
                                                user.regId);

                                            // data6 is written only when the stored regId
                                            // differed, keeping the replaced value; an unchanged
                                            // regId leaves any earlier data6 as it was.
                                            if (!TextUtils.isEmpty(currentErrorRegId)) {
                                                Logger.warn(
                                                    "ContactsSyncManager: writing error regId="
                                                    + currentErrorRegId
                                                );
                                                op = updateStringValue(
                                                    op,
                                                    customDataRowCursor,
                                                    contactID,
                                                    "data6",
                                                    currentErrorRegId);
                                            }

                                            if (op != null) {
                                                operationsToApply.add(op.build());
                                            }

                                            // Name, action and custom row changes go out in one
                                            // applyBatch; an empty list means the entry already
                                            // matched and nothing is sent.
                                            if (operationsToApply.size() > 0) {
                                                Logger.debug(
                                                    "ContactsSyncManager: about to apply "
                                                    + operationsToApply.size()
                                                    + " update operations");
                                                context.getContentResolver().applyBatch(
                                                    ContactsContract.AUTHORITY, operationsToApply);
                                            }
                                        }
                                    }
                                } else {
                                    Logger.debug(
                                        "ContactsSyncManager: syncUserContact: no rows in commonDataRowCursor for "
                                        + user.uri
                                        + " contactID=" + contactID);
                                    userAlreadyExists = false;
                                }
                            } else {
                                Logger.debug(
                                    "ContactsSyncManager: syncUserContact: null commonDataRowCursor for "
                                    + user.uri);
                                userAlreadyExists = false;
                            }
                        } else {
                            Logger.debug(
                                "ContactsSyncManager: syncUserContact: invalid contactID="
                                + contactID + " for user.uri=" + user.uri);
                            userAlreadyExists = false;
                        }
                        if (!userAlreadyExists) {
                            Logger.warn(
                                "ContactsSyncManager: Will delete custom data missing common data rows for user.uri="
                                + user.uri);
                            markedForDelete = true;
                        }
                    } else {
                        Logger.debug(
                            "ContactsSyncManager: syncUserContact: customDataRowCursor doesn't have any rows for user.uri="
                            + user.uri);
                        userAlreadyExists = false;
                    }
                }
            } else {
                Logger.debug(
                    "ContactsSyncManager: syncUserContact: customDataRowCursor is null for user.uri="
                    + user.uri);
                userAlreadyExists = false;
            }

            // deletedAll starts true so unmarked entries can be inserted; when deletion was needed
            // but deleted nothing, this call inserts no new entry.
            boolean deletedAll = true;
            if (markedForDelete) {
                deletedAll = deleteUserContacts(user);
                if (!deletedAll) {
                    Logger.warn(
                        "ContactsSyncManager: Failed to delete data will not insert new for user.uri="
                        + user.uri);
                }
            }

            // New or broken entries are inserted again
            if (deletedAll && !userAlreadyExists) {
                Logger.debug(
                    "ContactsSyncManager: syncUserContact: will add entry for " + user.uri);
                // Index 0 of the batch is the raw contact insert, and every later row gets
                // RAW_CONTACT_ID through withValueBackReference to 0, so the whole entry is
                // created by one applyBatch.
                try {
                    final ArrayList<ContentProviderOperation> ops =
                            new ArrayList<ContentProviderOperation>();

                    // Account type and name tie the raw contact to the account made by
                    // ensureAccount, which is why init waits for that account; the raw contact is
                    // also marked read-only.
                    final String accountName = getAccountName();

                    // Create a new row for this user
                    ops.add(ContentProviderOperation
                            .newInsert(RawContacts.CONTENT_URI)
                            .withValue(RawContacts.ACCOUNT_TYPE,
                                       "com.norvanor.contacts")
                            .withValue(RawContacts.ACCOUNT_NAME,
                                       accountName)
                            .withValue(RawContacts.RAW_CONTACT_IS_READ_ONLY,
                                       1).build());

                    final String displayName = ConversationText.rawName(user);

                    Logger.debug("ContactsSyncManager: insertUserContact: user=" + user + " uri=" + user.uri);
                    final byte[] contactPhotoBytes = loadAvatarBytes(user);

                    // Add the StructuredName row
                    ops.add(
                        ContentProviderOperation
                                .newInsert(Data.CONTENT_URI)
                                .withValueBackReference(
                                    Data.RAW_CONTACT_ID, 0)
                                .withValue(
                                    Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                                .withValue(
                                    StructuredName.DISPLAY_NAME, displayName)
                                .build());

                    // loading becomes the hash only when a Photo row is added and is stored in
                    // data8. A user whose avatar file is not readable yet gets null there, so the
                    // next sync sees hasNewAvatar against no old hash and inserts the photo then.
                    String loading = null;
                    if (contactPhotoBytes != null && contactPhotoBytes.length > 0) {
                        if (user.avatarHash != null && user.avatarHash.length() > 0) {
                            ops.add(ContentProviderOperation
                                    .newInsert(Data.CONTENT_URI)
                                    .withValueBackReference(
                                        Data.RAW_CONTACT_ID, 0)
                                    .withValue(Data.IS_SUPER_PRIMARY, 1)
                                    .withValue(
                                        Photo.PHOTO,
                                        contactPhotoBytes)
                                    .withValue(
                                        Data.MIMETYPE,
                                        Photo.CONTENT_ITEM_TYPE)
                                    .build());
                            loading = user.avatarHash;
                            Logger.debug(
                                "ContactsSyncManager: added avatar user.avatarHash=" + user.avatarHash
                                + " for user " + user.uri
                                + " with contactPhotoBytes.length="
                                + contactPhotoBytes.length);
                        } else {
                            Logger.debug("ContactsSyncManager: Missing user.avatarHash="
                                     + user.avatarHash
                                     + " for user " + user.uri
                                     + " with contactPhotoBytes.length="
                                     + contactPhotoBytes.length);
                        }
                    } else {
                        Logger.debug("ContactsSyncManager: no avatar for user "
                                 + user.uri + " contactPhotoBytes=" + contactPhotoBytes
                                 + " user.avatarHash=" + user.avatarHash);
                    }

                    // Add the custom contact entry row
                    String pinText = " ";
                    // pinText defaults to a single space; with a non-empty first pin it is
                    // uppercased in the US locale and put into the pin resource format, so pin
                    // a1b2 appears as A1B2 inside that template.
                    final List<String> pins = user.pins;
                    if (pins != null && pins.size() > 0 && !TextUtils.isEmpty(pins.get(0))) {
                        String pin = pins.get(0);
                        pin = pin.toUpperCase(Locale.US);
                        pinText =
                                String.format(context.getResources().getString(
                                    R.string.invite_activity_pin), pin);
                    }

                    // data2 1 marks a user, data5 holds regId as text in the form the update path
                    // compares against, and data6 starts empty.
                    ops.add(
                        ContentProviderOperation
                                .newInsert(Data.CONTENT_URI)
                                .withValueBackReference(
                                    Data.RAW_CONTACT_ID, 0)
                                .withValue(
                                    Data.MIMETYPE, "vnd.android.cursor.item/com.norvanor.contact.user")
                                .withValue(
                                    "data1", user.uri)
                                .withValue(
                                    "data2",
                                    1)
                                .withValue(
                                    "data3",
                                    pinText)
                                .withValue(
                                    "data8", loading)
                                .withValue(
                                    "data4", displayName)
                                .withValue(
                                    "data5",
                                    String.valueOf(user.regId))
                                .withValue("data6", null)
                                .build());

                    // Action: chat
                    addActionOperation(
                        ops,
                        ContentProviderOperation
                                .newInsert(Data.CONTENT_URI).withValueBackReference(
                            Data.RAW_CONTACT_ID, 0),
                        "vnd.android.cursor.item/com.norvanor.action.chat",
                        R.string.device_contacts_action_chat,
                        displayName,
                        user.uri);

                    // Action: voice call
                    if (MediaCallManager.getInstance(context).isAudioServiceEnabled()) {
                        // Voice actions are inserted only while the audio service is enabled, and
                        // video also needs a camera; the update path only relabels existing action
                        // rows, so actions skipped here are not added later.
                        addActionOperation(
                            ops,
                            ContentProviderOperation.
                                    newInsert(Data.CONTENT_URI).
                                    withValueBackReference(Data.RAW_CONTACT_ID, 0),
                            "vnd.android.cursor.item/com.norvanor.action.voice",
                            R.string.device_contacts_action_voice_call,
                            displayName,
                            user.uri);
                        // Action: video call
                        if (MediaCallManager.getInstance(context).hasCamera()) {
                            addActionOperation(
                                ops,
                                ContentProviderOperation.
                                        newInsert(Data.CONTENT_URI).
                                        withValueBackReference(Data.RAW_CONTACT_ID, 0),
                                "vnd.android.cursor.item/com.norvanor.action.video",
                                R.string.device_contacts_action_video_call,
                                displayName,
                                user.uri);
                        }
                    }

                    final ContentProviderResult[] resultArray =
                            context.getContentResolver().applyBatch(
                                ContactsContract.AUTHORITY, ops);
                    // The first result is the raw contact insert, whose returned uri ends in the
                    // new raw contact id; the id is used only for the log.
                    contactID = Long.parseLong(resultArray[0].uri.getLastPathSegment());
                    Logger.debug("ContactsSyncManager: insertUserContact: newId=" + contactID
                             + " user.uri=" + user.uri);
                } catch (final Exception e) {
                    Logger.warn(
                        e,
                        "ContactsSyncManager: insertUserContact: failed to insert contact user.uri="
                        + user.uri);
                }
            }
        } catch (final Exception e) {
            Logger.warn(
                    e,
                    "ContactsSyncManager: syncUserContact: failed for user.uri="
                            + user.uri);
        } finally {
            StreamUtils.closeQuietly(commonDataRowCursor);
            StreamUtils.closeQuietly(customDataRowCursor);
        }
    }

    /**
     * Finishes a supplied insert or update builder with the action mimetype, a label formatted
     * from the resource with the display name, and the entry uri in data1, then adds it to ops.
     * The caller decides the target row: inserts use a back-reference, updates a raw contact id
     * and mimetype selection.
     */
    private void addActionOperation(final ArrayList<ContentProviderOperation> ops,
                                    final ContentProviderOperation.Builder op,
                                    final String mimeType,
                                    final int resourceId,
                                    final String displayName,
                                    final String userUri) {
        final ContentProviderOperation addActionGroupChat =
                op
                        .withValue(Data.MIMETYPE, mimeType)
                        .withValue(
                            "data2",
                            context.getResources().getString(resourceId,
                                                             displayName))
                        .withValue(
                            "data1", userUri)
                        .build();
        ops.add(addActionGroupChat);
    }


    /**
     * Deletes every raw contact with a custom row of the user mimetype for the uri and reports
     * whether any was found; the count is of delete calls made, not rows removed. syncUserContact
     * inserts nothing new when this returns false.
     */
    private boolean deleteUserContacts(final UserProfile user) {
        Cursor cursorEntries = null;
        int deleted = 0;
        try {
            cursorEntries = context.getContentResolver().query(
                    Data.CONTENT_URI, ID_PROJECTION,
                    Data.MIMETYPE + "=? and data1=?",
                    new String[]{
                        "vnd.android.cursor.item/com.norvanor.contact.user",
                        user.uri},
                    null);
            if (cursorEntries != null) {
                while (cursorEntries.moveToNext()) {
                    // Each matching row yields one delete of its raw contact, so duplicates for
                    // one uri all go.
                    long contactID = cursorEntries
                            .getLong(cursorEntries.getColumnIndex(Data.RAW_CONTACT_ID));
                    deleteRawContact(contactID);
                    deleted++;
                }
                if (deleted > 0) {
                    Logger.debug("ContactsSyncManager: Deleted " + deleted + " rows for uri=" + user.uri);
                } else {
                    Logger.warn("ContactsSyncManager: Failed to delete due to empty cursor user="
                             + user + " uri=" + user.uri);
                }
            } else {
                Logger.warn("ContactsSyncManager: Failed to delete due to null cursor user="
                         + user + " uri=" + user.uri);
            }
        } catch (final Exception e) {
            Logger.warn(e, "ContactsSyncManager: Failed to delete user=" + user + " uri=" + user.uri);
        } finally {
            StreamUtils.closeQuietly(cursorEntries);
        }
        return deleted > 0;
    }


    /**
     * Same query as for users, since group entries are stored with the user mimetype; returns how
     * many raw contacts it tried to delete, which syncGroupContact reduces to a yes or no.
     */
    private int deleteGroupContacts(final GroupSettings group) {
        Cursor cursorEntries = null;
        int deleted = 0;
        try {
            cursorEntries = context.getContentResolver().query(
                    Data.CONTENT_URI, ID_PROJECTION,
                    Data.MIMETYPE + "=? and data1=?",
                    new String[]{
                        "vnd.android.cursor.item/com.norvanor.contact.user",
                        group.uri},
                    null);
            if (cursorEntries != null) {
                while (cursorEntries.moveToNext()) {
                    long contactID = cursorEntries
                            .getLong(cursorEntries.getColumnIndex(Data.RAW_CONTACT_ID));
                    deleteRawContact(contactID);
                    deleted++;
                }
                if (deleted > 0) {
                    Logger.debug("ContactsSyncManager: Deleted " + deleted + " rows for group.uri=" + group.uri);
                } else {
                    Logger.warn("ContactsSyncManager: Failed to delete due to empty cursor group="
                             + group + " uri=" + group.uri);
                }
            } else {
                Logger.warn("ContactsSyncManager: Failed to delete due to null cursor group="
                         + group + " uri=" + group.uri);
            }
        } catch (final Exception e) {
            Logger.warn(e, "ContactsSyncManager: Failed to delete group=" + group + " uri=" + group.uri);
        } finally {
            StreamUtils.closeQuietly(cursorEntries);
        }
        return deleted;
    }


    /**
     * Deletes the raw contact with the given id as a sync adapter.
     *
     * @param contactId The id of the raw contact to delete.
     */
    private void deleteRawContact(final long contactId) {
        // The id is appended to the raw contacts uri with CALLER_IS_SYNCADAPTER set, so the
        // provider removes the raw contact and its data rows at once instead of only flagging it
        // as deleted. Negative ids are logged and skipped; 0 is passed through.
        if (contactId >= 0) {
            Uri toDeleteUri =
                    ContentUris.withAppendedId(RawContacts.CONTENT_URI, contactId)
                            .buildUpon().appendQueryParameter(
                            ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();

            Logger.debug("ContactsSyncManager: about to delete contactID=" + contactId
                     + " toDeleteUri=" + toDeleteUri);

            // The returned count only feeds the log; callers do not learn whether anything was
            // removed.
            int rowsDeleted = context.getContentResolver().delete(toDeleteUri, null, null);
            Logger.debug("ContactsSyncManager: rowsDeleted=" + rowsDeleted
                     + " for contactID=" + contactId + " toDeleteUri=" + toDeleteUri);
        } else {
            Logger.warn("ContactsSyncManager: Invalid contactID=" + contactId + " to delete contact");
        }
    }


    /**
     * getColumnIndexOrThrow makes a column missing from the projection throw
     * IllegalArgumentException, which the catch of the calling sync method logs.
     */
    private static String getStringColumn(final Cursor c, final String columnName) {
        return c.getString(c.getColumnIndexOrThrow(columnName));
    }


    /**
     * Compares one column of the cursor's current row with newValue; when they differ the value is
     * added to op, or to a new update selecting this raw contact and the row's own MIMETYPE when
     * op is null. With no difference op is returned as given, so callers can chain several columns
     * of one row into one builder. An empty MIMETYPE gives null.
     */
    private static ContentProviderOperation.Builder updateStringValue(
            final ContentProviderOperation.Builder op,
            final Cursor c,
            final long contactID,
            final String columnName,
            final String newValue) {
        final String oldValue = getStringColumn(c, columnName);
        final ContentProviderOperation.Builder newOp;

        // TextUtils.equals treats two nulls as equal, so a null stored value with a null new value
        // produces no update.
        if (!TextUtils.equals(oldValue, newValue)) {
            final String mimeType = getStringColumn(c, Data.MIMETYPE);
            Logger.debug("ContactsSyncManager: changed from "
                     + oldValue + " to " + newValue
                     + " for columnName=" + columnName + " mimeType=" + mimeType
                     + " will update in contacts DB");

            if (op == null) {
                // The selection is raw contact id plus mimetype, which is why every projection
                // passed in includes MIMETYPE.
                if (!TextUtils.isEmpty(mimeType)) {
                    newOp = ContentProviderOperation.newUpdate(Data.CONTENT_URI)
                            .withSelection(
                                Data.RAW_CONTACT_ID + "=? and "
                                + Data.MIMETYPE + "=?",
                                new String[]{Long.toString(contactID), mimeType});
                } else {
                    Logger.warn("ContactsSyncManager: Failed to find mimetype for contactID="
                             + contactID + " cursor=" + c + " to updated columnName=" + columnName);
                    return null;
                }
            } else {
                newOp = op;
            }

            // Compared by reference, which matches because callers pass the
            // StructuredName.DISPLAY_NAME constant itself; middle and family names are cleared so
            // the name row keeps no parts of the previous name.
            if (columnName == StructuredName.DISPLAY_NAME
                    && StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                Logger.debug("ContactsSyncManager: clearing middle and last names for oldValue="
                         + oldValue + " currentValue=" + newValue);
                newOp.withValue(StructuredName.MIDDLE_NAME, null);
                newOp.withValue(StructuredName.FAMILY_NAME, null);
            }
            newOp.withValue(columnName, newValue);
        } else {
            newOp = op;
            Logger.debug("ContactsSyncManager: no change for " + columnName + "=" + oldValue);
        }

        return newOp;
    }


    /**
     * Long counterpart of updateStringValue; the cursor's MIMETYPE is read only when a new builder
     * has to be made.
     */
    private static ContentProviderOperation.Builder updateLongValue(
            final ContentProviderOperation.Builder op,
            final Cursor c,
            final long contactID,
            final String columnName,
            final long newValue) {
        final long oldValue = c.getLong(c.getColumnIndexOrThrow(columnName));
        final ContentProviderOperation.Builder newOp;

        if (oldValue != newValue) {
            Logger.debug("ContactsSyncManager: changed from "
                     + oldValue + " to " + newValue
                     + " for columnName=" + columnName
                     + " will update in contacts DB");
            if (op == null) {
                final String mimeType = getStringColumn(c, Data.MIMETYPE);
                if (!TextUtils.isEmpty(mimeType)) {
                    newOp = ContentProviderOperation.newUpdate(Data.CONTENT_URI)
                            .withSelection(
                                Data.RAW_CONTACT_ID + "=? and "
                                + Data.MIMETYPE + "=?",
                                new String[]{Long.toString(contactID), mimeType});
                } else {
                    Logger.warn(
                        "ContactsSyncManager: Failed to find mimetype for contactID="
                        + contactID + " cursor=" + c
                        + " to updated columnName=" + columnName);
                    return null;
                }
            } else {
                newOp = op;
            }
            newOp.withValue(columnName, newValue);
        } else {
            newOp = op;
            Logger.debug("ContactsSyncManager: no change for " + columnName + "=" + oldValue);
        }

        return newOp;
    }


    /**
     * Used for data2, where 1 marks a user and 2 a group; like getStringColumn it throws when the
     * column was not projected.
     */
    private static int getIntColumn(final Cursor c, final String columnName) {
        return c.getInt(c.getColumnIndexOrThrow(columnName));
    }


    /**
     * Group counterpart of syncUserContact: the custom row is matched by uri with data2 2, and a
     * sound entry gets its name, action label, icon columns and photo updated in place. Duplicate
     * rows or a broken entry lead to delete and reinsert, and no row or a null cursor to a plain
     * insert. Exceptions are logged and both cursors closed.
     */
    private void syncGroupContact(final GroupSettings group) {
        Cursor customDataRowCursor = null;
        Cursor commonDataRowCursor = null;
        long contactID;
        boolean markedForDelete = false;
        boolean groupAlreadyExists = false;
        try {
            final ContentResolver cr = context.getContentResolver();

            // Groups are looked up under the user mimetype; the data2 check below is what
            // separates them from users.
            customDataRowCursor =
                    cr.query(Data.CONTENT_URI,
                        GROUP_PROJECTION, Data.MIMETYPE
                        + "=? and data1=?",
                        new String[]{
                            "vnd.android.cursor.item/com.norvanor.contact.user",
                            group.uri}, null);
            if (customDataRowCursor != null) {
                if (customDataRowCursor.getCount() > 1) {
                    Logger.warn(
                            "ContactsSyncManager: Will delete possible duplicates for custom data row for group.uri="
                                    + group.uri
                                    + " customDataRowCursor.getCount()="
                                    + customDataRowCursor.getCount());
                    markedForDelete = true;
                } else {
                    if (customDataRowCursor.moveToFirst()) {
                        final int contactIdIndex =
                                customDataRowCursor
                                        .getColumnIndex(Data.RAW_CONTACT_ID);
                        contactID = customDataRowCursor.getLong(contactIdIndex);

                        // RAW_CONTACT_ID of the only row; 0 or below leaves groupAlreadyExists
                        // false and leads to delete and reinsert.
                        if (contactID > 0) {
                            // This query will find the column with the display name of the commonDataRow
                            commonDataRowCursor =
                                    cr.query(Data.CONTENT_URI,
                                        NAME_PROJECTION, Data.RAW_CONTACT_ID
                                        + "=? and "
                                        + Data.MIMETYPE + "=?",
                                        new String[]{
                                            String.valueOf(contactID),
                                            StructuredName.CONTENT_ITEM_TYPE},
                                        null);
                            if (commonDataRowCursor != null) {
                                if (commonDataRowCursor.moveToFirst()) {
                                    groupAlreadyExists = true;

                                    final String uriValue = getStringColumn(
                                            customDataRowCursor,
                                            "data1");
                                    // The selection already required this uri, so a mismatch marks
                                    // the entry broken.
                                    if (!TextUtils.equals(uriValue, group.uri)) {
                                        groupAlreadyExists = false;
                                        Logger.warn(
                                            "ContactsSyncManager: query found wrong entry for uri="
                                                    + uriValue + " group.uri=" + group.uri);
                                    } else {
                                        final int contactType =
                                                getIntColumn(
                                                    customDataRowCursor,
                                                    "data2");
                                        // data2 must be 2 for a group; a user entry with the same
                                        // uri is treated as broken and replaced.
                                        if (contactType != 2) {
                                            groupAlreadyExists = false;
                                            Logger.warn(
                                                "ContactsSyncManager: query found contactType="
                                                        + contactType + " group.uri=" + group.uri);
                                        } else {
                                            final long contactJustOneDifferentId =
                                                    customDataRowCursor
                                                            .getLong(
                                                                customDataRowCursor.getColumnIndex(Data.RAW_CONTACT_ID));
                                            Logger.debug(
                                                "ContactsSyncManager: about to compare for contactID="
                                                        + contactJustOneDifferentId
                                                        + " group.uri="
                                                        + group.uri
                                                        + " commonDataRowCursor.getCount="
                                                        + commonDataRowCursor.getCount());

                                            // All the rows that need to be updated are applied as one batch
                                            final ArrayList<ContentProviderOperation> operationsToApply =
                                                    new ArrayList<ContentProviderOperation>();

                                            ContentProviderOperation.Builder op =
                                                    null;

                                            // The group name serves as display name, custom row
                                            // data4 and group chat label.
                                            final String currentDisplayName = group.name;

                                            op = updateStringValue(
                                                op,
                                                commonDataRowCursor,
                                                contactID,
                                                StructuredName.DISPLAY_NAME,
                                                currentDisplayName);
                                            // A renamed group also gets its group chat action
                                            // label rewritten, in the same batch as the name row.
                                            if (op != null) {
                                                operationsToApply.add(op.build());
                                                op = null;

                                                op =
                                                        ContentProviderOperation
                                                                .newUpdate(Data.CONTENT_URI)
                                                                .withSelection(
                                                                    Data.RAW_CONTACT_ID + "=? and "
                                                                    + Data.MIMETYPE + "=?",
                                                                    new String[]{
                                                                        Long.toString(contactID),
                                                                        "vnd.android.cursor.item/com.norvanor.action.groupchat"});
                                                addActionOperation(
                                                    operationsToApply,
                                                    op,
                                                    "vnd.android.cursor.item/com.norvanor.action.groupchat",
                                                    R.string.device_contacts_action_group_chat,
                                                    currentDisplayName,
                                                    group.uri);
                                                op = null;
                                            }

                                            // Icon index and custom icon path share one builder
                                            // for the custom row; op is non-null afterwards only
                                            // if at least one of them differs from what is stored.
                                            op =
                                                    updateLongValue(
                                                        op,
                                                        customDataRowCursor,
                                                        contactID,
                                                        "data6",
                                                        group.icon);
                                            op =
                                                    updateStringValue(
                                                        op,
                                                        customDataRowCursor,
                                                        contactID,
                                                        "data7",
                                                        group.customIcon);

                                            // A changed icon needs fresh bytes; the Photo row is
                                            // only updated, never inserted, so a group stored
                                            // without a photo row gets none from this path.
                                            if (op != null) {
                                                final byte[] contactPhotoBytes =
                                                        loadGroupIconBytes(group);
                                                if (contactPhotoBytes != null) {
                                                    operationsToApply
                                                            .add(ContentProviderOperation
                                                                    .newUpdate(
                                                                        Data.CONTENT_URI)
                                                                    .withSelection(
                                                                        Data.RAW_CONTACT_ID + "=? and "
                                                                        + Data.MIMETYPE + "=?",
                                                                        new String[]{
                                                                            Long.toString(contactID),
                                                                            Photo.CONTENT_ITEM_TYPE})
                                                                    .withValue(
                                                                        Photo.PHOTO, contactPhotoBytes)
                                                                    .build());
                                                    Logger.debug(
                                                        "ContactsSyncManager: updating DB row for avatar group.uri="
                                                            + group.uri
                                                            + " contactPhotoBytes="
                                                            + contactPhotoBytes);
                                                } else {
                                                    // Icon changes are dropped without image bytes,
                                                    // other updates are still saved
                                                    op = null;
                                                    Logger.debug(
                                                        "ContactsSyncManager: group avatar bytes not available yet, will not add operation to save icon="
                                                        + group.icon
                                                        + " customIcon="
                                                        + group.customIcon
                                                        + " for group.uri="
                                                        + group.uri);
                                                }
                                            }

                                            // data4 joins the icon builder when it was kept, or
                                            // starts a new update on the custom row when it was
                                            // dropped; in the dropped case data6 and data7 stay as
                                            // stored, so the next sync tries the icon again.
                                            op = updateStringValue(
                                                op,
                                                customDataRowCursor,
                                                contactID,
                                                "data4",
                                                currentDisplayName);

                                            if (op != null) {
                                                operationsToApply.add(op.build());
                                            }

                                            // All group changes go out in one applyBatch; nothing
                                            // is sent when the entry already matches.
                                            if (operationsToApply.size() > 0) {
                                                Logger.debug(
                                                        "ContactsSyncManager: about to apply "
                                                                + operationsToApply.size()
                                                                + " update operations");
                                                context.getContentResolver().applyBatch(
                                                    ContactsContract.AUTHORITY,
                                                    operationsToApply);
                                            }
                                        }
                                    }
                                } else {
                                    Logger.debug(
                                        "ContactsSyncManager: no rows in commonDataRowCursor for group.uri="
                                            + group.uri);
                                }
                            } else {
                                Logger.debug(
                                    "ContactsSyncManager: null commonDataRowCursor for group.uri="
                                        + group.uri);
                            }
                        } else {
                            Logger.debug(
                                "ContactsSyncManager: invalid contactID=" + contactID
                                        + " for group="
                                        + group.uri);
                        }
                        if (!groupAlreadyExists) {
                            Logger.warn(
                                "ContactsSyncManager: Will delete custom data missing common data rows for group.uri="
                                    + group.uri);
                            markedForDelete = true;
                        }
                    }
                    else{
                        Logger.debug(
                            "ContactsSyncManager: customDataRowCursor doesn't have any rows for group.uri="
                                + group.uri);
                    }
                }
            } else {
                Logger.debug(
                    "ContactsSyncManager: customDataRowCursor is null for group.uri="
                        + group.uri);
            }

            // deletedAll becomes false when deletion was required but no raw contact was found for
            // the uri; then no new entry is inserted.
            boolean deletedAll = true;
            if (markedForDelete) {
                int deleted = deleteGroupContacts(group);
                deletedAll = deleted > 0;
                if (!deletedAll) {
                    Logger.warn(
                        "ContactsSyncManager: Failed to delete data will not insert new for group.uri="
                            + group.uri);
                }
            }

            // New or broken entries are inserted again
            if (deletedAll && !groupAlreadyExists) {
                Logger.debug("ContactsSyncManager: will add entry for " + group);
                try {
                    final ArrayList<ContentProviderOperation> ops =
                            new ArrayList<ContentProviderOperation>();

                    // Same account type and name as user entries, so the group raw contact belongs
                    // to the device account too.
                    final String accountName = getAccountName();

                    // Create a new row for this group
                    ops.add(ContentProviderOperation
                            .newInsert(RawContacts.CONTENT_URI)
                            .withValue(RawContacts.ACCOUNT_TYPE,
                                       "com.norvanor.contacts")
                            .withValue(RawContacts.ACCOUNT_NAME,
                                       accountName)
                            .withValue(RawContacts.RAW_CONTACT_IS_READ_ONLY,
                                       1).build());

                    final String displayName = group.name;

                    Logger.debug("ContactsSyncManager: insertGroup: group=" + group
                             + " uri=" + group.uri
                             + " displayName=" + displayName
                             + " group.icon=" + group.icon
                             + " group.customIcon=" + group.customIcon);
                    // Loaded before the batch is built; null or empty bytes leave the Photo row
                    // out.
                    final byte[] contactPhotoBytes = loadGroupIconBytes(group);

                    // Add the StructuredName row
                    ops.add(
                        ContentProviderOperation
                                .newInsert(Data.CONTENT_URI)
                                .withValueBackReference(
                                    Data.RAW_CONTACT_ID, 0)
                                .withValue(
                                    Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                                .withValue(
                                    StructuredName.DISPLAY_NAME, displayName)
                                .build());

                    // A Photo row is added only with non-empty bytes; no hash is stored for
                    // groups, so the update path decides from the icon columns instead.
                    if (contactPhotoBytes != null && contactPhotoBytes.length > 0) {
                        ops.add(ContentProviderOperation
                                .newInsert(Data.CONTENT_URI)
                                .withValueBackReference(
                                    Data.RAW_CONTACT_ID, 0)
                                .withValue(Data.IS_SUPER_PRIMARY, 1)
                                .withValue(
                                    Photo.PHOTO,
                                    contactPhotoBytes)
                                .withValue(
                                    Data.MIMETYPE,
                                    Photo.CONTENT_ITEM_TYPE)
                                .build());
                    }

                    // Add the custom contact entry row
                    final ContentProviderOperation addGroupEntry =
                            ContentProviderOperation
                                    .newInsert(Data.CONTENT_URI)
                                    .withValueBackReference(
                                        Data.RAW_CONTACT_ID, 0)
                                    .withValue(
                                        Data.MIMETYPE, "vnd.android.cursor.item/com.norvanor.contact.user")
                                    .withValue(
                                        "data1", group.uri)
                                    .withValue(
                                        "data2",
                                        2)
                                    .withValue(
                                        "data3",
                                        context
                                                .getResources()
                                                .getString(R.string.bbm_group))
                                    .withValue(
                                        "data7", group.customIcon)
                                    .withValue(
                                        "data6", group.icon)
                                    .withValue(
                                        "data4", displayName)
                                    .build();
                    // data2 2 marks the entry as a group, data3 carries a fixed group label where
                    // users get their pin text, and data6 and data7 hold the values the update
                    // path later compares.
                    ops.add(addGroupEntry);

                    // Action: group chat
                    addActionOperation(
                        ops,
                        ContentProviderOperation
                                .newInsert(Data.CONTENT_URI).withValueBackReference(
                            Data.RAW_CONTACT_ID, 0),
                        "vnd.android.cursor.item/com.norvanor.action.groupchat",
                        R.string.device_contacts_action_group_chat,
                        displayName,
                        group.uri);

                    Logger.debug(
                        "ContactsSyncManager: About to apply " + ops.size() + " operations");
                    final ContentProviderResult[] resultArray =
                            context.getContentResolver().applyBatch(
                                ContactsContract.AUTHORITY, ops);
                    // The first result is the raw contact insert, whose uri ends in the new id;
                    // the id is used only for the log.
                    contactID = Long.parseLong(resultArray[0].uri.getLastPathSegment());
                    Logger.debug("ContactsSyncManager: insertGroup: newId=" + contactID
                             + " for group.uri=" + group.uri);
                } catch (final Exception e) {
                    Logger.warn(
                        e,
                        "ContactsSyncManager: insertGroup: failed to insert contact group.uri="
                            + group.uri);
                }
            }
        } catch (final Exception e) {
            Logger.warn(e, "ContactsSyncManager: failed for group=" + group);
        } finally {
            StreamUtils.closeQuietly(commonDataRowCursor);
            StreamUtils.closeQuietly(customDataRowCursor);
        }
    }

    /**
     * Builds the avatar path from uri, hash and avatarBaseDirectory through AvatarUtil and reads
     * it; an empty read becomes null, so callers treat an empty file like a missing one.
     */
    private byte[] loadAvatarBytes(final UserProfile user) {
        final String avatarPath =
                AvatarUtil.buildAvatarPath(user.uri, user.avatarHash, avatarBaseDirectory);
        // With an empty hash the path is still built and read, which is how the cleared-avatar
        // case gets null bytes.
        byte[] contactPhotoBytes = FileUtils.readFileBytes(avatarPath);
        if (contactPhotoBytes != null && contactPhotoBytes.length == 0) {
            final File avatarFile = new File(avatarPath);
            Logger.debug(
                    "ContactsSyncManager: missing avatar file.exists="
                            + avatarFile.exists()
                            + " file.length="
                            + avatarFile.length() + " for " + user.uri);
            contactPhotoBytes = null;
        }
        return contactPhotoBytes;
    }

    /**
     * Turns the group's icon into JPEG bytes at quality 90: a customIcon path is decoded first,
     * and when that yields nothing the built-in icon at index group.icon of the group_icons array
     * is used. Only BitmapDrawable results are converted; another drawable type, a null bitmap or
     * no drawable gives null.
     */
    private byte[] loadGroupIconBytes(final GroupSettings group) {
        Drawable icon = null;
        byte[] contactPhotoBytes = null;

        // Custom icon first, then the built-in group icon
        if (group.customIcon != null && group.customIcon.length() > 0) {
            // Drawable.createFromPath returns null when the file cannot be decoded, which sends
            // the code on to the built-in icon.
            icon = Drawable.createFromPath(group.customIcon);
        }

        if (icon == null) {
            // The TypedArray is recycled right after use, as the platform requires; the long icon
            // is narrowed to an int index.
            final TypedArray icons = context.getResources().obtainTypedArray(R.array.group_icons);
            icon = icons.getDrawable((int) group.icon);
            icons.recycle();
        }

        if (icon != null) {
            // Do the conversion from bitmap to bytes
            if (icon instanceof BitmapDrawable) {
                final Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();

                if (bitmap != null) {
                    final ByteArrayOutputStream stream = new ByteArrayOutputStream();

                    // Compressed into an in-memory stream; the resulting array is what goes into
                    // the Photo row.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                    contactPhotoBytes = stream.toByteArray();
                } else {
                    Logger.debug("ContactsSyncManager: null bitmap from " + icon);
                }
            } else {
                Logger.debug("ContactsSyncManager: Unexpected drawable type " + icon);
            }
        } else {
            Logger.warn("ContactsSyncManager: No avatar found for group.uri=" + group.uri
                     + " group.icon=" + group.icon
                     + " group.customIcon=" + group.customIcon);
        }

        return contactPhotoBytes;
    }

    /**
     * Deletes the raw contact for each custom row of the given type whose data1 uri is not a key
     * of entriesByUri. For example rows for u1, u2 and u3 against a map holding u1 and u3 delete
     * only u2's raw contact, and staleCount ends at 1.
     */
    void removeStaleContacts(final int contactType, final Map<String, ?> entriesByUri) {
        int totalCount = 0;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    Data.CONTENT_URI, ID_DATA1_PROJECTION,
                    Data.MIMETYPE + "=? AND data2=?",
                    new String[]{
                        "vnd.android.cursor.item/com.norvanor.contact.user",
                        String.valueOf(contactType)},
                    null);
            if (cursor != null) {
                Logger.debug("ContactsSyncManager: about to check " + cursor.getCount()
                         + " DB rows for stale contacts not in map with " + entriesByUri.size()
                         + " entries bbmContactType=" + contactType
                         + " mimeType=vnd.android.cursor.item/com.norvanor.contact.user");
                int staleCount = 0;
                while (cursor.moveToNext()) {
                    totalCount++;
                    final long contactID = cursor.getLong(cursor.getColumnIndex(Data.RAW_CONTACT_ID));
                    final String uri = cursor.getString(cursor.getColumnIndex(Data.DATA1));
                    // Rows with a null uri or a negative id are logged and kept, since there is no
                    // key to check or no raw contact to delete.
                    if (uri != null && contactID >= 0) {
                        if (!entriesByUri.containsKey(uri)) {
                            staleCount++;
                            Logger.debug("ContactsSyncManager: removing device contact entry for ID="
                                     + contactID + " uri=" + uri + " bbmContactType=" + contactType);
                            deleteRawContact(contactID);
                            continue;
                        }
                        Logger.debug("ContactsSyncManager: Skipping row " + totalCount
                                 + " found in map uri=" + uri + " ID=" + contactID
                                 + " bbmContactType=" + contactType);
                        continue;
                    }
                    Logger.warn("ContactsSyncManager: Invalid row found with uri=" + uri
                             + " contactID=" + contactID + " bbmContactType=" + contactType);
                }
                Logger.debug("ContactsSyncManager: totalCount=" + totalCount + " staleCount=" + staleCount
                         + " bbmContactType=" + contactType);
            } else {
                Logger.warn("ContactsSyncManager: null cursor searching for stale contacts bbmContactType="
                         + contactType);
            }
        } catch (final Exception e) {
            Logger.warn(e, "ContactsSyncManager: failed to cleanup state contacts bbmContactType=" + contactType);
        } finally {
            StreamUtils.closeQuietly(cursor);
        }
    }
}
