/*
 * Builds Android direct-share targets for the chooser from the five most-contacted rows in the
 * device contacts database, then from recent one-to-one and group conversations.
 * onGetChooserTargets reads the matched intent filter to decide whether groups are allowed.
 * buildTargets then calls loadMostContacted and addConversationTargets to fill one candidate list,
 * capped at five, and turns the candidates into ChooserTargets aimed at SingleEntryShareActivity.
 * Conversation lists, user records and avatars load asynchronously, so all of these waits share
 * one deadline about four seconds after buildTargets starts. Avatar observers swap in loaded icons
 * under a shared lock until a finished flag closes the list.
 */
package com.norvanor.contacts;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.service.chooser.ChooserTarget;
import android.service.chooser.ChooserTargetService;
import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableList;
import com.norvanor.async.Observer;
import com.norvanor.async.Value;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.chat.UserProfile;
import com.norvanor.chat.core.filter.SyncedList;
import com.norvanor.d.a.list.ListItem;
import com.norvanor.d.text.ConversationText;
import com.norvanor.group.Chat;
import com.norvanor.group.GroupSettings;
import com.norvanor.log.Logger;
import com.norvanor.ui.AnimatedStickerDrawable;
import com.norvanor.ui.share.SingleEntryShareActivity;
import com.norvanor.util.StreamUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Direct share target service offering the most contacted contacts, recent conversations and groups.
 */

@TargetApi(Build.VERSION_CODES.M)
public class DirectShareChooserTargetService extends ChooserTargetService {

    /**
     * Kind codes stored in TargetCandidate.kind. buildTargets sends TYPE_GROUP and TYPE_USER down
     * the avatar path and every other kind down the group-icon path. TYPE_GROUP is set for
     * one-to-one ChatConversation candidates and TYPE_CONVERSATION for Chat candidates.
     */
    private static final class ChooserTargetType  {
        final static int TYPE_GROUP = 1;
        final static int TYPE_USER = 2;
        final static int TYPE_CONVERSATION = 3;
        final static int TYPE_CONTACT = 4;

        private final static int[] ALL_TYPES = new int[] {
            TYPE_GROUP,
            TYPE_USER,
            TYPE_CONVERSATION,
            TYPE_CONTACT
        };
    }

    /**
     * Columns read by loadMostContacted: DATA1 holds the entry URI, DATA2 the kind code, DATA4 the
     * display name, DATA6 and DATA7 the group icon index and path, and DATA8 the avatar key.
     */
    private final static String[] CONTACT_PROJECTION = new String[] {
            ContactsContract.Data.RAW_CONTACT_ID,
            ContactsContract.Data.TIMES_CONTACTED,
            ContactsContract.Data.LAST_TIME_CONTACTED,
            ContactsContract.CommonDataKinds.StructuredName.MIMETYPE,
            ContactsContract.CommonDataKinds.StructuredName.DATA1,
            ContactsContract.CommonDataKinds.StructuredName.DATA2,
            ContactsContract.CommonDataKinds.StructuredName.DATA4,
            ContactsContract.CommonDataKinds.StructuredName.DATA8,
            ContactsContract.CommonDataKinds.StructuredName.DATA7,
            ContactsContract.CommonDataKinds.StructuredName.DATA6,
    };

    /**
     * Used when groups are supported. It fills the two placeholders of that where clause: the
     * row's MIME type and a minimum times-contacted count of 3.
     */
    private static final String[] USER_SELECTION_ARGS = {
        "vnd.android.cursor.item/com.norvanor.contact.user",
        "3"
    };

    /**
     * Used when groups are not supported. It fills the three-placeholder clause with the same MIME
     * type, a Phone.TYPE value of 1 and the same minimum of 3.
     */
    private static final String[] GROUP_SELECTION_ARGS = {
            "vnd.android.cursor.item/com.norvanor.contact.user",
            "1",
            "3"
    };

    /**
     * getColumnIndexOrThrow raises IllegalArgumentException for a column missing from the cursor.
     * loadMostContacted catches it and keeps the rows it had already added.
     */
    private String getCursorString(final Cursor cursor, final String columnName) {
        return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
    }


    /**
     * Mutable candidate collected before any target is built. Its position in the list decides
     * display order, and contactUri is the key used for de-duplication and lookups.
     */
    private final class TargetCandidate implements Comparable {
        private TargetCandidate(final ChatConversation convo) {
            kind = ChooserTargetType.TYPE_GROUP;
            // The single participant. addConversationTargets builds this only after checking that
            // participants has exactly one entry.
            contactUri = convo.participants.get(0);
            conversationUri = convo.conversationUri;
            lastMessageTime = convo.timestamp;
        }

        private TargetCandidate(final Chat convo) {
            kind = ChooserTargetType.TYPE_CONVERSATION;
            // The group URI doubles as contactUri, so buildTargets looks the group up by it and
            // duplicates are detected against it.
            contactUri = convo.groupUri;
            conversationUri = convo.uri;
            lastMessageTime = convo.lastMessageTime;
        }

        /**
         * kind and lastMessageTime stay 0 here, and loadMostContacted sets kind right afterwards.
         * Because the time is 0, any later conversation with a positive timestamp sorts ahead of
         * these rows.
         */
        public TargetCandidate(String contactUri, String displayName, int timesContacted) {
            this.contactUri = contactUri;
            this.displayName = displayName;
            this.timesContacted = timesContacted;
        }

        public String contactUri;
        public String displayName;
        public String conversationUri;
        /**
         * Only set for database rows: the avatar key for users, the custom icon path for groups.
         */
        public String imageKey;
        /**
         * Index into R.array.group_icons, set only for database group rows.
         */
        public int imageIndex;
        /**
         * Conversation time used for newest-first ordering; 0 for database rows.
         */
        public long lastMessageTime;
        public int kind;
        /**
         * Only set by the database constructor; conversation candidates keep 0.
         */
        public int timesContacted;

        /**
         * Puts higher timesContacted first, then newer lastMessageTime. Example: A (5 contacts,
         * time 100) against B (5, 200) gives 1, so B sorts first; equal pairs give 0.
         */
        @Override
        public final int compareTo(final Object o) {
            final TargetCandidate other = (TargetCandidate) o;

            int compare;
            if (timesContacted > other.timesContacted) {
                compare = -1;
            } else if (timesContacted < other.timesContacted) {
                compare = 1;
            } else if (lastMessageTime > other.lastMessageTime) {
                compare = -1;
            } else if (lastMessageTime < other.lastMessageTime) {
                compare = 1;
            } else {
                compare = 0;
            }
            return compare;
        }
    }

    @Override
    public List<ChooserTarget> onGetChooserTargets(final ComponentName targetActivityName, final IntentFilter matchedFilter) {
        List<ChooserTarget> targets;

        boolean isIntentFilterGood = false;

        if (matchedFilter != null) {
            Logger.debug("onGetChooserTargets: targetActivityName=" + targetActivityName + " matchedFilter=" + matchedFilter + " types=" + describeIterator(matchedFilter.typesIterator()));

            // Groups are allowed only when the filter declares exactly one data type and it is the
            // plain string text or image. Any other filter still builds targets, just with
            // supportsGroups false.
            if (matchedFilter.countDataTypes() == 1) {
                final String type = matchedFilter.getDataType(0);

                // only the single "text" or "image" filters are offered groups
                if ("text".equals(type) || "image".equals(type)) {
                    Logger.debug("Found intent filter that groups can handle with dataType=" + type);
                    isIntentFilterGood = true;
                }
            }

            // This branch only logs; targets are still built below.
            if (!isIntentFilterGood) {
                Logger.debug("Not displaying groups for intent filter with countDataTypes=" + matchedFilter.countDataTypes() + " types=" + describeIterator(matchedFilter.typesIterator()) + " actions=" + describeIterator(matchedFilter.actionsIterator()) + " categories=" + describeIterator(matchedFilter.categoriesIterator()));
            }

            targets = buildTargets(isIntentFilterGood);
        } else {
            Logger.debug("Null filter for targetActivityName=" + targetActivityName);
            // A null filter yields null rather than an empty list.
            targets = null;
        }

        return targets;
    }

    private List<ChooserTarget> buildTargets(final boolean supportsGroups) {
        // Every target opens SingleEntryShareActivity in this package, whatever targetActivityName
        // was passed. The extras tell it which user, conversation or group was picked.
        final ComponentName targetActivityName = new ComponentName(getPackageName(), SingleEntryShareActivity.class.getCanonicalName());

        final long startTime = System.currentTimeMillis();
        // One deadline, 4000 ms after start, bounds every wait below: the list loads, the user
        // records and the final avatar wait all compare against stopTime.
        final long stopTime = startTime + 4000;

        // Final list of targets. We don't know the final order yet.
        LinkedList<ChooserTarget> targets = new LinkedList<>();

        // Number of contacts that we are waiting for images for.
        final AtomicInteger waitingForImages = new AtomicInteger(0);

        final LinkedList<TargetCandidate> candidates = new LinkedList<>();
        // Database rows go in first. That lets addConversationTargets skip its work when five are
        // already present and drop conversations whose URI matches one of them.
        loadMostContacted(candidates, supportsGroups);
        addConversationTargets(candidates, stopTime, supportsGroups);

        // With no candidates an empty list is returned and nothing is waited on.
        if (candidates.size() > 0) {
            // observers registered for avatars that are still loading
            ArrayList<Observer> listenersToRemove = new ArrayList<>();
            // the avatar values those observers are registered on, in the same order
            ArrayList<Value> observedValues = new ArrayList<>();

            // one global lock used for waiting on async results and concurrent modification of targets list
            final Object lock = new Object();

            // are we done? might want to ignore async callbacks
            final AtomicBoolean finished = new AtomicBoolean(false);

            // looked up once, only when the first group target needs it
            SyncedList groupObservableList = null;

            // decreasing score keeps the targets in the order they were found
            float score = 1;
            // Example: four candidates give delta 0.25 and scores 1, 0.75, 0.5 and 0.25. A skipped
            // candidate does not use up a step, so the next added target takes its score.
            final float delta = 1f / (float) candidates.size();

            for (int ci = 0; ci < candidates.size(); ci++) {
                final TargetCandidate targetInfo = candidates.get(ci);

                // TYPE_USER rows carry their own name and avatar key. TYPE_GROUP candidates, which
                // are one-to-one conversations, get both from the live user record.
                if ((ChooserTargetType.TYPE_GROUP == targetInfo.kind) || (ChooserTargetType.TYPE_USER == targetInfo.kind)) {
                    Bundle extras = new Bundle();
                    // Conversation or contact user
                    final String displayName;
                    String imageKey = null;
                    if (ChooserTargetType.TYPE_USER == targetInfo.kind) {
                        displayName = targetInfo.displayName;
                        imageKey = targetInfo.imageKey;
                        extras.putString("directShareUserUri", targetInfo.contactUri);
                    } else {
                        // Looks up the participant's live record. If it is not loaded yet, this
                        // blocks until it loads or stopTime passes.
                        final ListItem uiUser = Alaskaki.getDataModel().getLiveMapItem(targetInfo.contactUri);
                        // wait for the map item to be initialized
                        if (!uiUser.isLoaded()) {
                            Logger.warn("Will wait for until " + stopTime + " for user not done yet exists=" + ListItem.toTriState(uiUser.state) + " targetInfo.contactUri=" + targetInfo.contactUri);
                            waitForLiveMapItem(uiUser, stopTime);
                        }

                        // Read whether or not the wait above ended before the deadline.
                        final UserProfile user = (UserProfile) uiUser.get();

                        // Users whose shareState is not YES are dropped before a target is added
                        // or a score step is used.
                        if (user.shareState != TriState.YES) {
                            Logger.warn("Skipping user with exists=" + user.shareState + " targetInfo.contactUri=" + targetInfo.contactUri);
                            continue;
                        }

                        displayName = ConversationText.rawName(user);
                        imageKey = user.avatarHash;
                        extras.putString("directShareConv", targetInfo.conversationUri);
                    }

                    Drawable drawable;

                    // The Value may still hold the shared default avatar while the real one loads.
                    // hasDefaultAvatar records that, so a listener can replace the icon later.
                    final Value drawableValue = Alaskaki.getDataModel().getAvatar(targetInfo.contactUri, imageKey);
                    drawable = ((DrawableHolder) drawableValue.get()).drawable;
                    final boolean hasDefaultAvatar = isDefaultAvatar(drawable);

                    // toIcon returns null for drawables that are neither bitmap nor sticker
                    // drawables. The target is still added with that null icon.
                    final Icon icon = toIcon(drawable);
                    // We give each title a "score" in order to force a given sort order.
                    final ChooserTarget normalTarget = new ChooserTarget(displayName, icon, score, targetActivityName, extras);

                    // locked since an already-registered observer may update the list at any time
                    synchronized (lock) {
                        targets.add(normalTarget);
                    }

                    // only the default avatar so far; wait for the async load
                    if (hasDefaultAvatar && !TextUtils.isEmpty(imageKey)) {
                        Logger.debug("default avatar for contactUri=" + targetInfo.contactUri + " avatarHash=" + imageKey);
                        // Each increment is matched by one decrement in the listener, made only
                        // when a non-default drawable arrives before finished is set. Otherwise
                        // the wait loop below runs until stopTime.
                        waitingForImages.incrementAndGet();

                        final String displayName_i = displayName;
                        final Bundle extras_i = extras;
                        // Captured after the add above, so it is the index this target
                        // occupies. Targets are only ever appended, so the index stays valid.
                        final int targetIndex = targets.size() - 1;
                        // finished is checked first without the lock, which cheaply skips late
                        // results. It is checked again under the lock, because only that check is
                        // ordered against the finished.set in buildTargets.
                        final Observer listener = new Observer() {
                            @Override
                            public void onChanged() {
                                if (finished.get()) {
                                    Logger.debug("too late, before get drawable");
                                    return;
                                }
                                final Drawable drawable = ((DrawableHolder) drawableValue.get()).drawable;

                                // A change that still leaves the default avatar keeps the count as
                                // it is, so the target stays waited on.
                                if (isDefaultAvatar(drawable)) {
                                    Logger.debug("avatar still default image for contactUri=" + targetInfo.contactUri);
                                    return;
                                }

                                Logger.debug("avatar ready now for contactUri=" + targetInfo.contactUri);
                                final Icon icon = toIcon(drawable);

                                synchronized (lock) {
                                    if (finished.get()) {
                                        Logger.debug("too late, after have lock");
                                    } else {
                                        if (icon == null) {
                                            Logger.debug("Null icon for contactUri=" + targetInfo.contactUri);
                                        } else {
                                            // Reuses the original score so that replacing the icon
                                            // does not move the target in the chooser.
                                            final ChooserTarget loadedTarget = new ChooserTarget(displayName_i, icon, normalTarget.getScore(), targetActivityName, extras_i);
                                            // we are replacing the previous
                                            targets.set(targetIndex, loadedTarget);
                                        }
                                        // The count drops even when the icon came back null, so
                                        // that image stops holding up the wait loop; notifyAll
                                        // wakes the loop.
                                        waitingForImages.decrementAndGet();
                                        lock.notifyAll();
                                    }
                                }
                            }
                        };
                        drawableValue.addObserver(listener);
                        // The two lists are filled in step, so the same index pairs a listener
                        // with its Value when they are removed.
                        listenersToRemove.add(listener);
                        observedValues.add(drawableValue);
                    }

                    // Only reached for added targets; skipped users leave score as it is.
                    score -= delta;
                    Logger.debug("added normal convo target[" + ci + "]=" + normalTarget + " avatarHash=" + imageKey + " isDefaultAvatar=" + hasDefaultAvatar + " drawable=" + drawable + " extras=" + extras);

                } else {
                    // group from the contacts DB or from the group conversations
                    final String displayName;
                    final Icon icon;

                    // TYPE_CONTACT rows bring their name and icon data from the contacts database.
                    // TYPE_CONVERSATION candidates need the group record from the group list.
                    if (ChooserTargetType.TYPE_CONTACT == targetInfo.kind) {
                        displayName = targetInfo.displayName;
                        icon = getGroupIcon(targetInfo.imageKey, targetInfo.imageIndex);

                    } else {
                        // The group list is fetched and waited for once, on the first group
                        // candidate, and reused for the rest.
                        if (null == groupObservableList) {
                            groupObservableList = (SyncedList) Alaskaki.getUiModels().queryGroups();
                            waitForList(groupObservableList, stopTime);
                        }

                        // the group list is not watched; results arriving later are dropped
                        if (groupObservableList.isLoaded() || (0 == groupObservableList.size())) {
                            Logger.debug("skipping group contactUri=" + targetInfo.contactUri + " since groupList.isPending()=" + groupObservableList.isLoaded() + " groupList.size()=" + groupObservableList.size());
                            continue;
                        }

                        // Looked up by contactUri, which for Chat candidates holds the group URI.
                        final GroupSettings currentGroup = (GroupSettings) groupObservableList.lookupByKey(targetInfo.contactUri);
                        // A group is kept only when visibility is YES and it has a non-empty uri.
                        if ((currentGroup.visibility != TriState.YES) || (null == currentGroup.uri) || (0 == currentGroup.uri.length())) {
                            Logger.debug("skipping group contactUri=" + targetInfo.contactUri + " since currentGroup.exists=" + currentGroup.visibility + " currentGroup.uri=" + currentGroup.uri);
                            continue;
                        }

                        displayName = currentGroup.name;
                        // getGroupIcon tries the custom icon path first and falls back to the
                        // indexed built-in icon.
                        icon = getGroupIcon(currentGroup.customIcon, (int) currentGroup.icon);
                    }

                    // TYPE_CONTACT rows never set conversationUri, so directShareGroupConv is null
                    // for them.
                    final Bundle extras = new Bundle();
                    // we use the convo URI to pick up the correct chat interface
                    extras.putString("directShareGroupConv", targetInfo.conversationUri);
                    // we use the group URI as the contact/conversation key
                    extras.putString("directShareGroupUri", targetInfo.contactUri);

                    final ChooserTarget target = new ChooserTarget(displayName, icon, score, targetActivityName, extras);

                    // Same locking as for user targets. Targets are only appended here, which
                    // never shifts the indices that listeners hold.
                    synchronized (lock) {
                        targets.add(target);
                    }

                    score -= delta;
                    Logger.debug("added group convo target[" + ci + "]=" + target + " extras=" + extras);
                }
            }

            // Bounded wait for all the images loaded
            while ((waitingForImages.get() > 0) && (System.currentTimeMillis() < stopTime)) {
                // The remaining time is recomputed on every pass. The break prevents calling wait
                // with 0, which would block with no timeout.
                final long waitLength = stopTime - System.currentTimeMillis();
                if (waitLength <= 0) {
                    break;
                }
                Logger.debug("will wait " + waitLength + "ms for " + waitingForImages + " image(s)");

                synchronized (lock) {
                    try {
                        // wait releases the lock so listeners can update targets. After any
                        // wakeup, including an interrupt, the loop checks the count and the
                        // deadline again.
                        lock.wait(waitLength);
                    } catch (InterruptedException e) {
                        Logger.error(e, "woke up");
                    }
                }
            }

            // Setting finished under the lock means any listener that takes the lock afterwards
            // leaves targets alone. So the returned list cannot change once this block ends.
            synchronized (lock) {
                finished.set(true);
            }

            // Observers are detached from their Values once no further updates are accepted.
            for (int li = 0; li < listenersToRemove.size(); li++) {
                observedValues.get(li).removeObserver(listenersToRemove.get(li));
            }
        }

        final long endMillis = System.currentTimeMillis();
        Logger.debug("have " + targets.size() + " targets " + targets + " took " + (endMillis - startTime) + "ms total waitingForImages=" + waitingForImages);

        return targets;
    }

    private void loadMostContacted(final LinkedList<TargetCandidate> resultList, final boolean supportsGroups) {
        // Without device contacts sync the database is not queried and resultList stays as it was.
        if (!ContactsSyncHelper.isDeviceContactsSyncEnabled(this)) {
            Logger.warn("Contacts sync not enabled, not querying contacts DB");
            return;
        }

        final Cursor cursor;
        try {
            final String whereClause;
            final String[] selectionArgs;

            // supportsGroups chooses between the two-argument filter and one that also requires
            // Phone.TYPE to equal 1.
            if (supportsGroups) {
                whereClause = ContactsContract.CommonDataKinds.Contactables.MIMETYPE + "=?" + " and " + ContactsContract.CommonDataKinds.Contactables.TIMES_CONTACTED + ">=?";
                selectionArgs = USER_SELECTION_ARGS;
            } else {
                whereClause = ContactsContract.CommonDataKinds.Contactables.MIMETYPE + "=?" + " and " + ContactsContract.CommonDataKinds.Phone.TYPE + "=?" + " and " + ContactsContract.CommonDataKinds.Contactables.TIMES_CONTACTED + ">=?";
                selectionArgs = GROUP_SELECTION_ARGS;
            }

            // The sort clause carries LIMIT 5, so at most the five most-contacted matching rows
            // come back.
            cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
            CONTACT_PROJECTION, whereClause, selectionArgs,
            ContactsContract.CommonDataKinds.Contactables.TIMES_CONTACTED + " DESC LIMIT 5");
        } catch (final Exception caught) {
            // A failing query leaves resultList unchanged.
            Logger.error(caught, "failed to query times contacted");
            return;
        }

        try {
            // A null or empty result adds nothing.
            if (null == cursor) {
                Logger.error("No NULL cursor looking for most times contacted");
                return;
            } else if (cursor.getCount() == 0) {
                Logger.debug("Empty cursor looking for most times contacted");
                return;
            }

            while (cursor.moveToNext()) {
                final String mimeType = getCursorString(cursor, ContactsContract.CommonDataKinds.StructuredName.MIMETYPE);
                final int bbmContactType = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.DATA2));
                final int timesContacted = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.TIMES_CONTACTED));
                final String uri = getCursorString(cursor, ContactsContract.CommonDataKinds.StructuredName.DATA1);
                final String displayName = getCursorString(cursor, ContactsContract.CommonDataKinds.StructuredName.DATA4);

                // Rows contacted fewer than 3 times, or missing the MIME type, URI or name, are
                // logged and skipped.
                if ((timesContacted < 3) || TextUtils.isEmpty(mimeType) || TextUtils.isEmpty(uri) || TextUtils.isEmpty(displayName)) {
                    Logger.warn("Skipping row with mimeType=" + mimeType + " timesContacted=" + timesContacted + " uri=" + uri + " displayName=" + displayName);

                } else {
                    final TargetCandidate targetInfo = new TargetCandidate(uri, displayName, timesContacted);
                    // DATA2 decides the kind. 2 becomes TYPE_CONTACT with an icon index and path,
                    // 1 becomes TYPE_USER with an avatar key, and any other value drops the row.
                    switch (bbmContactType) {
                        case 2: // group
                            targetInfo.kind = ChooserTargetType.TYPE_CONTACT;
                            targetInfo.imageIndex = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA6));
                            targetInfo.imageKey = getCursorString(cursor, ContactsContract.CommonDataKinds.StructuredName.DATA7);
                            break;
                        case 1: // user
                            targetInfo.kind = ChooserTargetType.TYPE_USER;
                            targetInfo.imageKey = getCursorString(cursor, ContactsContract.CommonDataKinds.StructuredName.DATA8);
                            break;
                        default:
                            Logger.error("ignoring row with invalid bbmContactType=" + bbmContactType + " mimeType=" + mimeType + " timesContacted=" + timesContacted + " uri=" + uri + " displayName=" + displayName);
                            // continue inside the switch moves the while loop on to the next row.
                            continue;
                    }

                    resultList.add(targetInfo);
                    Logger.debug("timesContacted=" + timesContacted + " for uri=" + uri + " bbmContactType=" + bbmContactType + " mimeType=" + mimeType);
                }
            }
        } catch (final Exception exception) {
            // Rows added before a failure partway through the cursor, such as a missing column,
            // stay in resultList.
            Logger.error(exception, "failed to query times contacted");
        } finally {
            // Reached on every path once the query has returned, including the early returns
            // above.
            StreamUtils.closeQuietly(cursor);
        }
    }

    /**
     * Merges recent conversations into resultList after any database rows already there. The list
     * is kept newest first by lastMessageTime and capped at five.
     */
    private void addConversationTargets(LinkedList<TargetCandidate> resultList, final long stopTime, final boolean supportsGroups) {
        final ObservableList conversationList = Alaskaki.getDataModel().observeConversation();
        final ObservableList groupConversationList;
        // Without group support, a newly created list is used instead of querying group
        // conversations.
        if (supportsGroups) {
            groupConversationList = Alaskaki.getUiModels().queryGroupConversations();
        } else {
            groupConversationList = new com.norvanor.util.ObservableList<>();
        }

        // Both lists are fetched before this check, so they are requested even when the method
        // returns here.
        if (resultList.size() >= 5) {
            Logger.debug("Already have enough targets " + resultList.size() + " will not look for any from conversations");
            return;
        }

        final boolean normalConversationsTimedOut;
        final boolean groupConversationsTimedOut;
        // When database rows exist, nothing is waited on: a list counts as timed out when
        // isLoaded() returns true.
        if (resultList.size() > 0) {
            //don't wait if we have contacts
            normalConversationsTimedOut = conversationList.isLoaded();
            groupConversationsTimedOut = groupConversationList.isLoaded();

            if (normalConversationsTimedOut || groupConversationsTimedOut) {
                Logger.debug("Not waiting for lists, have targets " + resultList.size() + " conversationList.isPending=" + conversationList.isLoaded() + " groupConversationList.isPending=" + groupConversationList.isLoaded());
            }
        } else {
            // wait for both results to load before we return results
            normalConversationsTimedOut = !waitForList(conversationList, stopTime);
            groupConversationsTimedOut = !waitForList(groupConversationList, stopTime);
        }

        // The method gives up only when both lists time out. If just one does, get() is still read
        // from both.
        if (normalConversationsTimedOut && groupConversationsTimedOut) {
            Logger.warn("normal and group conversation lists are pending");
            return;
        }

        final List<ChatConversation> normalConversations = (List<ChatConversation>) conversationList.get();
        final List<Chat> groupConversations = (List<Chat>) groupConversationList.get();

        Logger.debug("finding the top 5 conversations out of " + normalConversations.size() + " normal and " + groupConversations.size() + " group conversations. already have " + resultList.size() + " from DB");

        if ((normalConversations.size() <= 0) && (groupConversations.size() <= 0)) {
            Logger.debug("Empty conversation lists");
            return;
        }

        // Timestamp of the last kept entry. It starts at 0 even when database rows are present,
        // which matches their lastMessageTime of 0.
        long lasMsgMillis = 0;

        for (int ci = 0; ci < normalConversations.size(); ci++) {
            final ChatConversation convo = normalConversations.get(ci);

            Logger.debug("addTargetsFromConversations: ci=" + ci + " newest.size=" + resultList.size() + " oldestMessageTimestamp=" + lasMsgMillis + " CMT=" + convo.timestamp + " CE=" + convo.exists +  " uri=" + convo.conversationUri + " ch=" + convo.channel + " ChOwn=" + convo.channelOwner + " conf=" + convo.isConference + " prot=" + convo.prot);
            // Only existing, enabled conversations qualify, and only if they are not channels,
            // owned channels or conferences.
            if ((convo.exists != TriState.YES) || convo.channel || convo.channelOwner || convo.isConference || !convo.enabled) {
                continue;
            }

            // skip group conversations
            if ((convo.participants == null) || (convo.participants.size() != 1)) {
                continue;
            }

            // newer than the oldest kept target, or there is still room
            if ((convo.timestamp > lasMsgMillis) || (resultList.size() < 5)) {
                int i;
                // Finds the first entry older than convo, keeping the list newest first; equal
                // times go after existing entries. Example: times [900, 500, 0] and a convo at 500
                // give i = 2, ahead of the database row.
                for (i = 0; (i < resultList.size()) && (convo.timestamp <= resultList.get(i).lastMessageTime); i++) {
                    // noop, scanning past all the newer ones
                }

                //make sure we skip the duplicates
                final String newUri = convo.participants.get(0);
                boolean alreadyAdded = false;
                // Compares the participant URI with every entry's contactUri, which also catches
                // users already added from the database.
                for (int straightCheck = 0; straightCheck < resultList.size(); straightCheck++) {
                    if (TextUtils.equals(newUri, resultList.get(straightCheck).contactUri)) {
                        alreadyAdded = true;
                        Logger.debug("Skipping to avoid duplicate target for userUri=" + newUri);
                        break;
                    }
                }

                if (!alreadyAdded) {
                    resultList.add(i, new TargetCandidate(convo));
                    Logger.debug("added to " + i + " uri=" + convo.conversationUri);

                    //if we added newest then remove the oldest
                    while (resultList.size() > 5) {
                        resultList.removeLast();
                    }
                    // Tracks the oldest entry that survived, so later conversations at or below it
                    // are skipped once the list is full.
                    lasMsgMillis = resultList.get(resultList.size() - 1).lastMessageTime;
                }
            }
        }

        // same thing again for the group conversations
        for (int ci = 0; ci < groupConversations.size(); ci++) {
            final Chat convo = groupConversations.get(ci);

            Logger.debug("ci=" + ci + " newest.size=" + resultList.size() + " oldestMessageTimestamp=" + lasMsgMillis + " CMT=" + convo.lastMessageTime + " CE=" + convo.exists +  " uri=" + convo.uri + " GD=" + convo.groupDefault);
            // Group chats compete with the one-to-one entries for the same five slots and share
            // lasMsgMillis. Only existing chats with groupDefault set count.
            if ((convo.exists != TriState.YES) || !convo.groupDefault) {
                continue;
            }

            // newer than the oldest kept target, or there is still room
            if ((convo.lastMessageTime > lasMsgMillis) || (resultList.size() < 5)) {
                int insertAt;
                // Same newest-first scan as above, keyed on lastMessageTime.
                for (insertAt = 0; (insertAt < resultList.size()) && (convo.lastMessageTime <= resultList.get(insertAt).lastMessageTime); insertAt++) {
                    // noop, scanning past all the newer ones
                }

                //make sure we skip the duplicates
                final String newUri = convo.groupUri;
                boolean alreadyAdded = false;
                for (int straightCheck = 0; straightCheck < resultList.size(); straightCheck++) {
                    // groupUri is compared with contactUri, matching how TargetCandidate(Chat)
                    // stores it.
                    if (TextUtils.equals(newUri, resultList.get(straightCheck).contactUri)) {
                        alreadyAdded = true;
                        Logger.debug("Skipping to avoid duplicate target for groupUri=" + newUri);
                        break;
                    }
                }

                if (!alreadyAdded) {
                    resultList.add(insertAt, new TargetCandidate(convo));
                    Logger.debug("added to " + insertAt + " convo.uri=" + convo.uri);

                    //if we added newest then remove the oldest
                    while (resultList.size() > 5) {
                        resultList.removeLast();
                    }
                    lasMsgMillis = resultList.get(resultList.size() - 1).lastMessageTime;
                }
            }
        }
    }

    /**
     * Returns true at once when isLoaded() is false. Otherwise it waits until abandonMillis and
     * returns !isLoaded(). If the deadline has already passed it returns false. The observer is
     * removed before returning.
     */
    private boolean waitForList(final ObservableList stateAwareList, final long abandonMillis) {
        if (!stateAwareList.isLoaded()) {
            return true;
        }

        final long now = System.currentTimeMillis();
        final long delta = abandonMillis - now;
        if (delta <= 0) {
            Logger.debug("too late to wait for list, giving up now giveUpTime=" + abandonMillis + " now=" + now);
            return false;
        }

        Logger.debug("stateAwareList is pending, will wait up to " + delta + "ms");
        // A private lock for each call; the observer notifies under it.
        final Object lock = new Object();
        final Observer observer = new Observer() {
            @Override
            public void onChanged() {
                Logger.debug("Changed");
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        };
        stateAwareList.addObserver(observer);

        synchronized (lock) {
            // Checking again under the lock, after the observer is registered, closes the gap
            // since the first check. A change before this point is seen here, and one after it
            // reaches the wait through notifyAll.
            if (!stateAwareList.isLoaded()) {
                Logger.debug("list is ready before wait");
                stateAwareList.removeObserver(observer);
                return true;
            }

            try {
                // Wakes on the first change of any kind, on an interrupt or at the deadline. The
                // state is read again below rather than assumed.
                lock.wait(delta);
            } catch (InterruptedException e) {
                Logger.error(e, "failed to wait");
            }
        }

        stateAwareList.removeObserver(observer);
        Logger.debug("took " + (System.currentTimeMillis() - now) + " pending=" + stateAwareList.isLoaded());
        return !stateAwareList.isLoaded();
    }

    /**
     * Same wait as waitForList with the opposite sense. It returns true at once when isLoaded() is
     * true and false when the deadline has passed. Otherwise it waits for a change or the deadline
     * and returns isLoaded(), removing the observer before it returns.
     */
    private boolean waitForLiveMapItem(final ListItem liveMapItem,
                                    final long abandonMillis) {
        if (liveMapItem.isLoaded()) {
            return true;
        }

        final long now = System.currentTimeMillis();
        final long delta = abandonMillis - now;
        if (delta <= 0) {
            Logger.debug("too late to wait for liveMapItem, giving up now giveUpTime=" + abandonMillis + " now=" + now);
            return false;
        }

        Logger.debug("liveMapItem is not done, will wait up to " + delta + "ms");
        final Object lock = new Object();
        final Observer observer = new Observer() {
            @Override
            public void onChanged() {
                Logger.debug("Changed for "+liveMapItem);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        };
        liveMapItem.addObserver(observer);

        synchronized (lock) {
            // Same check under the lock as in waitForList, so a change made right after
            // addObserver is not missed.
            if (liveMapItem.isLoaded()) {
                Logger.debug("liveMapItem done before wait");
                liveMapItem.removeObserver(observer);
                return true;
            }

            try {
                lock.wait(delta);
            } catch (InterruptedException e) {
                Logger.error(e, "failed to wait");
            }
        }

        liveMapItem.removeObserver(observer);
        Logger.debug("took " + (System.currentTimeMillis() - now) + " done=" + liveMapItem.isLoaded());
        return liveMapItem.isLoaded();
    }

    /**
     * Tries customIcon as a file path first. When the path is null or empty or fails to decode, it
     * falls back to the group_icons resource array at indexedIcon. Returns null when neither gives
     * a drawable or toIcon cannot get a bitmap from it.
     */
    private Icon getGroupIcon(final String customIcon, final int indexedIcon) {
        Drawable drawable = null;
        Icon result = null;

        if ((customIcon != null) && (customIcon.length() > 0)) {
            drawable = Drawable.createFromPath(customIcon);
        }

        if (null == drawable) {
            final Context appContext = getApplicationContext();
            final TypedArray ar = appContext.getResources().obtainTypedArray(R.array.group_icons);
            drawable = ar.getDrawable(indexedIcon);
            // The TypedArray is recycled right after its single read.
            ar.recycle();
        }

        if (drawable != null) {
            result = toIcon(drawable);
        }
        return result;
    }

    /**
     * Only BitmapDrawable and AnimatedStickerDrawable yield a bitmap. Any other drawable,
     * including null, gives a null Icon and a warning.
     */
    private static Icon toIcon(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof AnimatedStickerDrawable) {
            bitmap = ((AnimatedStickerDrawable) drawable).getBitmap();
        }

        final Icon result;
        if (bitmap != null) {
            result = Icon.createWithBitmap(bitmap);
        } else {
            Logger.warn("Could not get bitmap from drawable=" + drawable);
            result = null;
        }

        return result;
    }

    /**
     * Compares by identity with the loader's shared default drawable, so an equal-looking copy
     * does not count as default.
     */
    private static boolean isDefaultAvatar(Drawable drawable) {
        return (drawable == Alaskaki.getDataModel().avatarLoader.getDefaultAvatarDrawable());
    }

    /**
     * Renders entries as [0]=a[1]=b with no separators. A null iterator gives NULL and an empty
     * one gives an empty string.
     */
    private static String describeIterator(Iterator iterator) {
        final StringBuilder builder = new StringBuilder();
        if (null != iterator) {
            int i = 0;
            while (iterator.hasNext()) {
                builder.append('[').append(i++).append("]=").append(iterator.next());
            }
        } else {
            builder.append("NULL");
        }

        return builder.toString();
    }
}
