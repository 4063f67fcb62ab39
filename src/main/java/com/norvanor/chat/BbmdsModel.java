/*
 * Builds the app's observable views over the core's data and turns user actions into requests to
 * the core. Getters combine global settings, entity lists and items from the ApiClient base into
 * computed values and into filtered, sorted, mapped or derived lists. Many are built on first use
 * and held through WeakReference fields, so callers that keep a list share it and it is rebuilt
 * after collection; a few are kept in Optional fields for the model's life. Derived lists usually
 * come out empty while any input is still MAYBE. Avatar lookups fall back from letter avatars to
 * the AvatarCache, and read receipts go through ReadState's reusable monitor task.
 */
package com.norvanor.chat;

import com.google.common.base.Optional;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.phone.ContactRecord;
import com.norvanor.phone.LocalContact;
import com.norvanor.R;
import com.norvanor.SetupErrorListener;
import com.norvanor.SetupState;
import com.norvanor.WebAccessTokenConsumer;
import com.norvanor.async.ComputedValue;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.Value;
import com.norvanor.call.MediaCallManager;
import com.norvanor.chat.core.EntityKey;
import com.norvanor.chat.core.StorageConfig;
import com.norvanor.avatar.cache.AvatarCache;
import com.norvanor.d.a.list.ElementList;
import com.norvanor.d.a.list.ListItem;
import com.norvanor.chat.core.filter.SyncedList;
import com.norvanor.d.text.ConversationText;
import com.norvanor.d.text.DerivedList;
import com.norvanor.d.text.FilteredList;
import com.norvanor.d.text.MappedList;
import com.norvanor.d.text.ReadOnlyDerivedList;
import com.norvanor.d.text.SortedList;
import com.norvanor.d.text.ThreeStringListener;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.group.Chat;
import com.norvanor.location.CountryCodeResolver;
import com.norvanor.log.Logger;
import com.norvanor.models.AttachmentBundle;
import com.norvanor.models.MessagePicturePair;
import com.norvanor.nativeservice.ServiceLayerConnection;
import com.norvanor.nativeservice.ServiceException;
import com.norvanor.store.VirtualGoodsFetcher;
import com.norvanor.suggestions.ContactSuggestionLoader;
import com.norvanor.ui.ContentBinder;
import com.norvanor.ui.activities.ConversationListItem;
import com.norvanor.ui.animation.ChannelCallbackDispatcher;
import com.norvanor.ui.dialogs.DateOfBirthDialog;
import com.norvanor.ui.c.ListRow;
import com.norvanor.util.BbidUserPropertiesFetcher;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.JsonSetting;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.Passphrases;
import com.norvanor.util.StringUtils;
import com.norvanor.util.UiHelpers;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.mod.libs.App;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getGlobal, sendRequest, the observe* lists, repository and the item caches used below come from
 * the ApiClient base; the methods here combine them into views and requests.
 */
public final class BbmdsModel extends ApiClient {
    /**
     * Created lazily by getMessageStore and then reset in place rather than replaced, so holders
     * of the returned instance keep seeing the current store.
     */
    private VirtualGoodsFetcher messageStore;
    /**
     * Holds the one reusable read-receipt task; markConversationRead is the entry point that goes
     * through it.
     */
    public final ReadState readState = new ReadState();
    public final AvatarCache avatarLoader;
    public final BbidUserPropertiesFetcher bbidUserProperties = new BbidUserPropertiesFetcher();
    public final CountryCodeResolver presenceModel;
    private final SetupErrorListener setupManager;
    public boolean refreshing = false;
    /**
     * Unlike the WeakReference caches below, these Optional caches keep their value once set.
     * getContactUriList fills the first, getResolvedUsers the second, observeLocalChannel the
     * third and observeTypingUser the fourth; the constructor's getResolvedUsers call fills the
     * first two at once.
     */
    private Optional<ComputedValue<List<String>>> contactUriListCache = Optional.absent();
    private Optional<Value<List<UserProfile>>> resolvedUsersList = Optional.absent();
    private Optional<ObservableList<UriRecord>> channelsCache = Optional.absent();
    private Optional<ObservableList<ConversationUserKey>> mediaCache = Optional.absent();
    /**
     * Each entitlement value reads the global named by a FeatureKey label, so SHRED reads
     * "shredEntitlement"; getFeatureEntitlement supplies an entitled, unknown result with trials
     * -1 when that global is not settled.
     */
    public ComputedValue<FeatureEntitlement> shredEntitlement = new ComputedValue<FeatureEntitlement>() {
        @Override
        protected final FeatureEntitlement compute() throws ObservableException {
            return BbmdsModel.this.getFeatureEntitlement(FeatureKey.SHRED.toString());
        }
    };
    public ComputedValue<FeatureEntitlement> recallEntitlement = new ComputedValue<FeatureEntitlement>() {
        @Override
        protected final FeatureEntitlement compute() throws ObservableException {
            return BbmdsModel.this.getFeatureEntitlement(FeatureKey.RECALL.toString());
        }
    };
    public ComputedValue<FeatureEntitlement> privateChatEntitlement = new ComputedValue<FeatureEntitlement>() {
        @Override
        protected final FeatureEntitlement compute() throws ObservableException {
            return BbmdsModel.this.getFeatureEntitlement(FeatureKey.PRIVATECHAT.toString());
        }
    };
    public ComputedValue<FeatureEntitlement> ephemeralEntitlement = new ComputedValue<FeatureEntitlement>() {
        @Override
        protected final FeatureEntitlement compute() throws ObservableException {
            return BbmdsModel.this.getFeatureEntitlement(FeatureKey.EPHEMERAL.toString());
        }
    };
    public final ChannelCallbackDispatcher inboxAdapter;
    public final PrivateChatManager contactStore;
    /**
     * WeakReference caches: each getter returns the referenced value while it is still reachable,
     * and otherwise builds a new one and stores a fresh reference. Callers that keep the result
     * share one instance, and nothing here keeps it alive once they drop it.
     */
    private WeakReference<Value<List<UserProfile>>> resolvedUsersRef = new WeakReference<>(null);
    private WeakReference<Value<List<ContactRecord>>> chatListRef = new WeakReference<>(null);
    private WeakReference<Value<List<ContactRecord>>> groupChatListRef = new WeakReference<>(null);
    private WeakReference<Value<List<ChatConversation>>> filteredChannelsRef = new WeakReference<>(null);
    private WeakReference<Value<List<Invite>>> pendingInvitesRef = new WeakReference<>(null);
    private WeakReference<ObservableList<Invite>> unacceptedInvitesRef = new WeakReference<>(null);
    private WeakReference<ObservableList<Invite>> acceptedInvitesRef = new WeakReference<>(null);
    private WeakReference<ObservableList<ActivityItem>> invitationsRef = new WeakReference<>(null);
    private WeakReference<ReadOnlyDerivedList<ActivityItem>> contactInvitationsRef = new WeakReference<>(null);
    private WeakReference<ObservableList<StickerPack>> shareStatusRef = new WeakReference<>(null);
    private WeakReference<ReadOnlyDerivedList<StoreCollection>> contactsRef = new WeakReference<>(null);
    private WeakReference<ReadOnlyDerivedList<ContactCategory>> categoriesRef = new WeakReference<>(null);
    private WeakReference<ReadOnlyDerivedList<AttachmentBundle>> conversationsRef = new WeakReference<>(null);
    private WeakReference<ObservableList<FeedMessage>> visibleMessagesRef = new WeakReference<>(null);
    private WeakReference<ObservableList<AppInfo>> pictureTransferRef = new WeakReference<>(null);
    public WeakReference<ObservableList<AppInfo>> pictureTransferCache = new WeakReference<>(null);
    private WeakReference<Value<List<ChatConversation>>> nonBlockedContactsRef = new WeakReference<>(null);
    private WeakReference<ComputedValue<Boolean>> setupCompleteRef = new WeakReference<>(null);
    private WeakReference<ComputedValue<android.support.v4.util.LongSparseArray<Boolean>>> regIdContactRef = new WeakReference<>(null);
    public WeakReference<DerivedList<ListRow>> contactUiRef = new WeakReference<>(null);
    public WeakReference<DerivedList<ConversationListItem>> activityUiRef = new WeakReference<>(null);
    public WeakReference<DerivedList<ContentBinder>> dialogUiRef = new WeakReference<>(null);
    public WeakReference<ComputedValue<Map<String, Long>>> lastSeenByUserRef = new WeakReference<>(null);
    public WeakReference<DerivedList<ListRow>> contactListUiRef = new WeakReference<>(null);
    /**
     * Maps a conversation URI to its picture-message list from getPictureMessages, with weak keys
     * and values so entries vanish once unused; trim empties it outright.
     */
    private ConcurrentMap<String, DerivedList> conversationCache = new com.google.common.collect.MapMaker().weakKeys().weakValues().makeMap();

    /**
     * Drops the cached message lists of conversations; they are rebuilt on their next read.
     */
    public final void trim() {
        // Only the picture lists are dropped; the participant lists in imageCache are not touched
        // by this call.
        this.conversationCache.clear();
    }

    /**
     * A single instance per model; refresh reads the locale from the application context returned
     * by Alaskaki.getInstance().
     */
    public final DeviceProperties deviceProperties = new DeviceProperties();

    /**
     * The device's properties as the core knows them.
     */
    public final class DeviceProperties {
        /**
         * Sends the device's current locale to the core.
         */
        public final void refresh() {
            sendLocale(Alaskaki.getInstance());
        }
    }
    /**
     * Maps a conversation URI to its participant list from getRecipientList, again with weak keys
     * and values.
     */
    private ConcurrentMap<String, DerivedList<Conversation>> imageCache = new com.google.common.collect.MapMaker().weakKeys().weakValues().makeMap();
    /**
     * Falls back to an empty string when the global carries no "value"; findUserOrEmpty then turns
     * an empty local URI into a blank UserProfile instead of a lookup.
     */
    private final ComputedValue<String> localUriCache = new ComputedValue<String>() {
        @Override
        protected final String compute() throws ObservableException {
            return BbmdsModel.this.getGlobal("localUri").data.optString("value", "");
        }
    };
    private final ComputedValue<String> localPinCache = new ComputedValue<String>() {
        @Override
        protected final String compute() throws ObservableException {
            return BbmdsModel.this.getGlobal("localPin").data.optString("value", "");
        }
    };
    /**
     * Maps the "state" field of the channelsState global through ServiceStatus.fromLabel;
     * getChannelsState turns a null result into STATUS_DISABLED for its callers.
     */
    public final ComputedValue<ChannelUtil.ServiceStatus> channelsState = new ComputedValue<ChannelUtil.ServiceStatus>() {
        @Override
        protected final ChannelUtil.ServiceStatus compute() throws ObservableException {
            return ChannelUtil.ServiceStatus.fromLabel(BbmdsModel.this.getGlobal("channelsState").getValue().optString("state"));
        }
    };
    public final ComputedValue<DateOfBirthDialog.VerificationStatus> dateOfBirthState = new ComputedValue<DateOfBirthDialog.VerificationStatus>() {
        @Override
        protected final DateOfBirthDialog.VerificationStatus compute() throws ObservableException {
            // An absent value is passed on as an empty label, so fromLabel decides what an unset
            // validation state means.
            return DateOfBirthDialog.VerificationStatus.fromLabel(BbmdsModel.this.getGlobal("dateOfBirthValidationState").data.optString("value", ""));
        }
    };
    public final ComputedValue<ProtectionState> protectionState = new ComputedValue<ProtectionState>() {
        @Override
        protected final ProtectionState compute() throws ObservableException {
            JSONObject protectionChanged = BbmdsModel.this.getGlobal("protectionChanged").getValue();
            boolean allowed = protectionChanged.optBoolean("allowed", false);
            boolean preferred = protectionChanged.optBoolean("preferred", false);
            boolean archiving = protectionChanged.optBoolean("archiving", false);
            boolean protectionAllowed = BbmdsModel.this.isProtectionAllowed();
            boolean archivingEnabled = BbmdsModel.this.isArchivingEnabled();
            ProtectionState result = ProtectionState.NULL;
            // Decision order: "allowed" wins and gives PROTECTED_ENABLED or PROTECTED_DISABLED by
            // isProtectionAllowed. Otherwise "preferred" together with isProtectionAllowed gives a
            // PROTECTED_PLUS state chosen by isArchivingEnabled. Every other combination returns
            // NULL, and only on that path does an "archiving" flag call
            // Passphrases.notifyProtectionChanged. Example: allowed false, preferred true,
            // protection not allowed, archiving true leads to the notification and NULL.
            if (allowed) {
                return protectionAllowed ? ProtectionState.PROTECTED_ENABLED
                        : ProtectionState.PROTECTED_DISABLED;
            } else if (preferred && protectionAllowed) {
                return archivingEnabled ? ProtectionState.PROTECTED_PLUS_ENABLED
                        : ProtectionState.PROTECTED_PLUS_DISABLED;
            }
            if (archiving) {
                Passphrases.notifyProtectionChanged();
            }
            return result;
        }
    };
    public final ComputedValue<JSONObject> policies = new ComputedValue<JSONObject>() {
        @Override
        protected final JSONObject compute() throws ObservableException {
            JSONObject policies = BbmdsModel.this.getGlobal("policies").getValue();
            // A missing policies global becomes an empty object, so cloudDirectory and
            // shopDisabled read their false defaults instead of failing on null.
            return policies == null ? new JSONObject() : policies;
        }
    };
    public final ComputedValue<Boolean> cloudDirectory = new ComputedValue<Boolean>() {
        @Override
        protected final Boolean compute() throws ObservableException {
            // Recomputed from the policies value above, so a policy change reaches
            // isCloudDirectoryEnabled through this chain.
            return BbmdsModel.this.policies.get().optBoolean("cloudDirectory", false);
        }
    };
    public final ComputedValue<Boolean> shopDisabled = new ComputedValue<Boolean>() {
        @Override
        protected final Boolean compute() throws ObservableException {
            // Read by isProtectedPlusEnabled; the policy key is "disableShop" and it defaults to
            // false.
            return BbmdsModel.this.policies.get().optBoolean("disableShop", false);
        }
    };
    /**
     * Receives web access tokens; setListener sends the token request through its connection and
     * sets the weak listener it notifies.
     */
    public final WebAccessTokenConsumer syncQueue;

    /**
     * Used here as the qualifier for the Requests static factories such as messageStatus,
     * windowState and requestListChange.
     */
    public static final class DefaultModel extends Requests {}

    public enum LookupResult {
        NOT_FOUND("NotFound"),
        SUCCESS("Success"),
        TEMPORARY_FAILURE("TemporaryFailure");

        private final String label;

        private LookupResult(String label) {
            this.label = label;
        }

        /**
         * Any value other than the three labels, null included, maps to TEMPORARY_FAILURE, so an
         * unrecognised answer is handled like a temporary failure.
         */
        public static LookupResult fromString(String value) {
            return "NotFound".equals(value) ? NOT_FOUND
                    : "Success".equals(value) ? SUCCESS
                    : "TemporaryFailure".equals(value) ? TEMPORARY_FAILURE : TEMPORARY_FAILURE;
        }

        public final String toString() {
            return this.label;
        }
    }

    public enum AdType {
        BUS("Bus"),
        PACKS("Packs"),
        NONE("None"),
        UNSPECIFIED("");

        private final String label;

        private AdType(String label) {
            this.label = label;
        }

        /**
         * Unknown or null values map to UNSPECIFIED, whose label is the empty string, so toString
         * of an unknown ad type is empty.
         */
        public static AdType fromString(String value) {
            return "Bus".equals(value) ? BUS
                    : "Packs".equals(value) ? PACKS
                    : "None".equals(value) ? NONE : UNSPECIFIED;
        }

        public final String toString() {
            return this.label;
        }
    }

    public enum SubscriptionState {
        KNOWN("Known"),
        UNKNOWN("Unknown");

        private final String label;

        private SubscriptionState(String label) {
            this.label = label;
        }

        /**
         * A null object or a missing "state" field yields UNKNOWN; only the exact, case-sensitive
         * label "Known" yields KNOWN.
         */
        public static SubscriptionState fromJson(JSONObject json) {
            return json == null ? UNKNOWN
                    : "Known".equals(json.optString("state", "Unknown")) ? KNOWN : UNKNOWN;
        }

        @Override
        public final String toString() {
            return this.label;
        }
    }

    public enum VanityPinState {
        ENTITLED("Entitled"),
        NOT_ENTITLED("NotEntitled"),
        RESTORING("Restoring");

        private final String label;

        private VanityPinState(String label) {
            this.label = label;
        }

        /**
         * Unrecognised values fall back to NOT_ENTITLED, not RESTORING; RESTORING comes only from
         * its exact label or from getVanityPinEntitlement's MAYBE branch.
         */
        public static VanityPinState fromString(String value) {
            return "Entitled".equals(value) ? ENTITLED
                    : "NotEntitled".equals(value) ? NOT_ENTITLED
                    : "Restoring".equals(value) ? RESTORING : NOT_ENTITLED;
        }

        @Override
        public final String toString() {
            return this.label;
        }
    }

    public enum VanityPinResult {
        SUCCESS("Success"),
        INVALID("Invalid"),
        USED("Used"),
        RESERVED("Reserved"),
        REFUSED("Refused"),
        TEMPORARY_FAILURE("TemporaryFailure");

        private final String label;

        private VanityPinResult(String label) {
            this.label = label;
        }

        /**
         * Any label outside the five listed, null included, maps to TEMPORARY_FAILURE.
         */
        public static VanityPinResult fromString(String value) {
            return "Success".equals(value) ? SUCCESS
                    : "Invalid".equals(value) ? INVALID
                    : "Used".equals(value) ? USED
                    : "Reserved".equals(value) ? RESERVED
                    : "Refused".equals(value) ? REFUSED : TEMPORARY_FAILURE;
        }

        @Override
        public final String toString() {
            return this.label;
        }
    }

    /**
     * The labels are the names of core globals that getFeatureEntitlement reads; SHRED, RECALL,
     * PRIVATECHAT and EPHEMERAL each have a computed field above, EDIT has none in this class.
     */
    public enum FeatureKey {
        EPHEMERAL("ephemeralEntitlement"),
        PRIVATECHAT("privateChatEntitlement"),
        RECALL("recallEntitlement"),
        SHRED("shredEntitlement"),
        EDIT("editingEntitlement");

        private final String label;

        private FeatureKey(String label) {
            this.label = label;
        }

        @Override
        public final String toString() {
            return this.label;
        }
    }

    public enum EntitlementState {
        ENTITLED("Entitled"),
        @Deprecated NOT_ENTITLED("NotEntitled"),
        DISABLED("Disabled");

        private final String label;

        private EntitlementState(String label) {
            this.label = label;
        }

        /**
         * Unknown values and null map to ENTITLED, the same default getFeatureEntitlement uses for
         * a missing state, so an unexpected state counts as entitled. "NotEntitled" still maps to
         * its deprecated constant but logs a warning first.
         */
        public static EntitlementState fromString(String value) {
            EntitlementState state;
            if ("Entitled".equals(value)) {
                state = ENTITLED;
            } else if ("NotEntitled".equals(value)) {
                Logger.warn("got NOT_ENTITLED state", new Object[0]);
                state = NOT_ENTITLED;
            } else {
                state = "Disabled".equals(value) ? DISABLED : ENTITLED;
            }
            return state;
        }

        @Override
        public final String toString() {
            return this.label;
        }
    }

    /**
     * Flat view of one feature's entitlement. entitled is set only for ENTITLED and disabled only
     * for DISABLED, so NOT_ENTITLED leaves both false. known tells whether the core actually sent
     * the value, and trials is -1 when the core sent no count.
     */
    public final class FeatureEntitlement {
        public boolean entitled;
        public boolean known;
        public int trials;
        public boolean disabled;

        public FeatureEntitlement(EntitlementState state, boolean known, int trials) {
            if (state == EntitlementState.ENTITLED) {
                this.entitled = true;
            } else {
                this.entitled = false;
                this.disabled = state == EntitlementState.DISABLED;
            }
            this.known = known;
            this.trials = trials;
        }

        /**
         * Requires known, so a defaulted entitlement is never reported as disabled even if the
         * flags were changed later.
         */
        public final boolean isDisabled() {
            return this.known && this.disabled;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            FeatureEntitlement other = (FeatureEntitlement) o;
            // All four fields take part, matching hashCode, so two results built from the same
            // global compare equal.
            return this.known == other.known && this.entitled == other.entitled
                    && this.disabled == other.disabled && this.trials == other.trials;
        }

        @Override
        public final int hashCode() {
            // Booleans hash as 1231/1237 and fold in with factor 31. Example: entitled true,
            // disabled false, known true, trials 3: 31+1231=1262; 1262*31+1237=40359;
            // 40359*31+1231=1252360; 1252360*31+3=38823163.
            int result = 31 + (this.entitled ? 1231 : 1237);
            result = result * 31 + (this.disabled ? 1231 : 1237);
            result = result * 31 + (this.known ? 1231 : 1237);
            return result * 31 + this.trials;
        }
    }

    // Sort orders for getCategories: 1 puts the default category first, 2 puts it last.
    public static final class ValueSet {
        public static final int first;
        public static final int second;
        public static final int third;
        private static final int[] values;

        protected ValueSet() {
        }

        static {
            // Gives first 1, second 2 and third 3; getCategories treats 1 as default-first and 2
            // as default-last, and any other value as plain name order.
            int i = 1;
            first = i;
            second = i + 1;
            third = second + 1;
            values = new int[]{first, second, third};
        }

        public static int[] evaluate() {
            // Returns a copy, so a caller that writes into the result cannot change the shared
            // array.
            return (int[]) values.clone();
        }
    }

    /**
     * Sends read receipts for a conversation's latest message. One ReadTask is reused, so markRead
     * overwrites its target and force flag before starting it; a second call before the first is
     * satisfied retargets the same task. lastMarkedKey keeps the last "name#id" marked so the same
     * message is not marked twice.
     */
    public final class ReadState {
        String lastMarkedKey;
        private final ReadTask readTask = new ReadTask((byte) 0);

        public final void markRead(String uri, boolean forced) {
            this.readTask.conversationUri = uri;
            this.readTask.forceRead = forced;
            this.readTask.start();
        }

        /**
         * The monitor condition returns false until the conversation is active and its last
         * message is loaded (sharing YES); once both hold it does its work and returns true.
         */
        private final class ReadTask extends ConditionalMonitor {
            String conversationUri;
            boolean forceRead;

            @Override
            protected final boolean isSatisfied() throws ObservableException {
                ChatConversation conversation = BbmdsModel.this.getConversation(this.conversationUri);
                if (conversation.active == TriState.YES) {
                    // The message lookups key on the last path segment of the conversation URI,
                    // not on the full URI.
                    String otherUri = ConversationText.lastPathSegment(this.conversationUri);
                    Message msg = BbmdsModel.this.getMessage(otherUri, conversation.lastMessageId);
                    if (msg.sharing == TriState.YES) {
                        ReadState readState = ReadState.this;
                        String conversationUri = this.conversationUri;
                        boolean force = this.forceRead;
                        String name = ConversationText.lastPathSegment(conversationUri);
                        // Example: a conversation whose last path segment is "abc" with last
                        // message 57 gives the key "abc#57".
                        String key = name + "#" + conversation.lastMessageId;
                        // A receipt goes out when forced, when the last message is incoming and
                        // not yet Read, or when it is a call-event or conference-join entry, and
                        // in every case only if the key differs from the one marked last time.
                        if ((force || msg.incoming && msg.status != Message.MessageStatus.Read
                                || msg.type == Message.MessageType.CallEvent
                                || msg.type == Message.MessageType.ConfUserJoined)
                                && !TextUtils.equals(key, readState.lastMarkedKey)) {
                            // Walks back at most 20 messages and stops at the first loaded
                            // incoming message already Read. Example: last id 100 visits ids 100
                            // down to 81, and last id 5 visits 5 down to 1, since ids below 1 are
                            // skipped.
                            for (long id = conversation.lastMessageId; id >= 1L && id > conversation.lastMessageId - 20L; id--) {
                                Message priorMsg = readState.getModel().getMessage(name, id);
                                if (priorMsg != null && priorMsg.sharing == TriState.YES && priorMsg.incoming) {
                                    if (priorMsg.status == Message.MessageStatus.Read) {
                                        break;
                                    }
                                    EventTracker.ChatType chatType;
                                    if (conversation.isGroup) {
                                        chatType = EventTracker.ChatType.MultiChat;
                                    } else {
                                        chatType = EventTracker.ChatType.SingleChat;
                                    }
                                    EventTracker tracker = Alaskaki.getEventTracker();
                                    if (priorMsg != null && priorMsg.sharing == TriState.YES) {
                                        // The message timestamp is in seconds, hence the factor
                                        // 1000. The delay is whole seconds, at least 1, and
                                        // counted only when now is after the send time. Example:
                                        // prior count 1 and sum 30, message sent 90 s ago: count
                                        // 2, sum 120, average 60, using integer division.
                                        Date sentDate = new Date(priorMsg.timestamp * 1000L);
                                        Date now = new Date(System.currentTimeMillis());
                                        long delaySeconds = Math.max((now.getTime() - sentDate.getTime()) / 1000L, 1L);
                                        if (now.after(sentDate)) {
                                            tracker.dToRCount++;
                                            tracker.dToRSumTime = delaySeconds + tracker.dToRSumTime;
                                            tracker.dToRAverageTime = tracker.dToRSumTime / tracker.dToRCount;
                                        }
                                    }
                                }
                            }
                            // App.BlockRead() suppresses only the request; lastMarkedKey is still
                            // updated below, so a later call for the same message does not send it
                            // either.
                            if (!App.BlockRead()) {
                                readState.getModel().sendRequest(DefaultModel.messageStatus(conversationUri,
                                        conversation.lastMessageId, Requests.MessageStatus.Status.Read));
                            }
                            readState.lastMarkedKey = key;
                            return true;
                        }
                        // The message is already marked or nothing qualifies; still true, so the
                        // monitor stops waiting.
                        return true;
                    }
                }
                return false;
            }

            private ReadTask() {
            }

            /**
             * The byte-taking constructor lets the ReadState field initializer create the task;
             * the argument is ignored.
             */
            ReadTask(byte unused) {
                this();
            }
        }

        final BbmdsModel getModel() {
            return BbmdsModel.this;
        }
    }

    public enum ProtectionState {
        NULL("Null"),
        PROTECTED_ENABLED("ProtectedEnabled"),
        PROTECTED_DISABLED("ProtectedDisabled"),
        PROTECTED_PLUS_ENABLED("ProtectedPlusEnabled"),
        PROTECTED_PLUS_DISABLED("ProtectedPlusDisabled");

        private final String label;

        private ProtectionState(String label) {
            this.label = label;
        }

        /**
         * Any unlisted label, "Null" included, maps to NULL.
         */
        public static ProtectionState fromString(String value) {
            return "ProtectedEnabled".equals(value) ? PROTECTED_ENABLED
                    : "ProtectedDisabled".equals(value) ? PROTECTED_DISABLED
                    : "ProtectedPlusEnabled".equals(value) ? PROTECTED_PLUS_ENABLED
                    : "ProtectedPlusDisabled".equals(value) ? PROTECTED_PLUS_DISABLED : NULL;
        }

        public final String toString() {
            return this.label;
        }
    }

    /**
     * Several collaborators receive the model while it is still being constructed. contactStore
     * wraps observeConversation's list, which must be a SyncedList for the cast to succeed. The
     * closing getResolvedUsers call builds the contact URI list and resolved user list right away,
     * and both stay held for the model's life.
     */
    public BbmdsModel(ServiceLayerConnection service, Context context, StorageConfig config) {
        super(service, config);
        this.avatarLoader = new AvatarCache(service, context, this);
        this.presenceModel = new CountryCodeResolver(this);
        this.setupManager = new SetupErrorListener(service);
        this.inboxAdapter = new ChannelCallbackDispatcher(service);
        this.contactStore = new PrivateChatManager(context, (SyncedList) observeConversation());
        this.syncQueue = new WebAccessTokenConsumer(service);
        getResolvedUsers();
    }

    public final void refreshVisible() {
        // Clearing the stored setup error first lets getSetupState fall back to the core's
        // setupState global again.
        this.setupManager.clearSetupError();
        sendRequest(DefaultModel.windowState(Requests.WindowState.State.Visible));
    }

    /**
     * Asks the core to start setup again with the current BBID credentials.
     */
    public final void requestSetup() {
        sendRequest(new Requests.SetupStart(Requests.SetupStart.BbidProvider.Consumer, Alaskaki.getConnectionState().ecoId));
    }

    /**
     * A setup error from the listener takes precedence. Only when there is none does a "Disabled"
     * setupState, in any letter case, become SetupState.Disabled; otherwise the absent error
     * Optional is returned as is.
     */
    public final Optional<SetupState> getSetupState() throws ObservableException {
        Optional<SetupState> setupError = this.setupManager.setupErrors.get();
        return (!setupError.isPresent() && getGlobal("setupState").getValue().optString("state").equalsIgnoreCase("Disabled")) ? Optional.of(SetupState.Disabled) : setupError;
    }

    public final void setDisplayName(String displayName) {
        // Profile changes carry only the fields put on them; setPersonalMessage,
        // setShowLocationTimezone and sendLocale send the same request type with other fields.
        Requests.ProfileChange request = new Requests.ProfileChange();
        request.put("displayName", displayName);
        sendRequest(request);
    }

    public final void setDataBackup(boolean isBackupAvaiabla) {
        final String PROPERTY_BACKUP = "dataBackup";
        final String BACKUP_FILE = "backupFile";
        // The value sent is an object holding the property name and backupFile: the path from
        // getBackupFilePath when a backup exists, an empty string otherwise. hasBackup treats an
        // empty backupFile as no backup. A JSONException is logged and nothing is sent.
        JSONObject backupVal = new JSONObject();
        try {
            if (isBackupAvaiabla) {
                backupVal.put("name", PROPERTY_BACKUP).put(BACKUP_FILE, getBackupFilePath());
            } else {
                backupVal.put("name", PROPERTY_BACKUP).put(BACKUP_FILE, "");
            }
            sendGlobalProperty(PROPERTY_BACKUP, backupVal);
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    public final boolean hasBackup() throws ObservableException {
        return !TextUtils.isEmpty(getGlobal("dataBackup").getValue().optString("backupFile"));
    }

    public static String getBackupFilePath() {
        // Always the same fixed location under the app's private files directory, independent of
        // any argument.
        return new File(Alaskaki.getInstance().getFilesDir().getAbsolutePath(), "backup/backupFile.txt").getPath();
    }

    public final boolean isReceiveMusicUpdates() throws ObservableException {
        // Reads the "value" field of the global with optBoolean, so an absent global or value
        // reads as false; the two checks below work the same way.
        return getGlobal("receiveMusicUpdates").data.optBoolean("value");
    }

    public final boolean isNowPlayingMessageEnabled() throws ObservableException {
        return getGlobal("nowPlayingMessageEnabled").data.optBoolean("value");
    }

    public final boolean isAutoLargePictures() throws ObservableException {
        return getGlobal("autoLargePictures").data.optBoolean("value");
    }

    /**
     * The chat list: channels and group chats, with promotions and ads. One list is shared while
     * anyone holds it.
     */
    public final DerivedList<ConversationListItem> getActivityList() {
        // A new ConversationListItems is created only once the previous instance has been
        // collected.
        DerivedList<ConversationListItem> list = this.activityUiRef.get();
        if (list == null) {
            list = new ConversationListItems(this);
            this.activityUiRef = new WeakReference<>(list);
        }
        return list;
    }

    public final boolean showStatusInAllChats() throws ObservableException {
        return getGlobal("showStatusInAllChats").data.optBoolean("value");
    }

    public final boolean isSetupSuccess() throws ObservableException {
        // Builds, caches weakly and evaluates a computed check that setupState's "state" is
        // exactly "Success"; unlike getSetupState this comparison is case-sensitive.
        ComputedValue<Boolean> setupState = this.setupCompleteRef.get();
        if (setupState == null) {
            setupState = new ComputedValue<Boolean>() {
                @Override
                protected final Boolean compute() throws ObservableException {
                    return "Success".equals(BbmdsModel.this.getGlobal("setupState").getValue().optString("state")) ? Boolean.valueOf(true) : Boolean.valueOf(false);
                }
            };
            this.setupCompleteRef = new WeakReference<>(setupState);
        }
        return setupState.get();
    }

    public final void setNowPlaying(boolean nowPlaying) {
        Requests.NowPlayingState request;
        // Maps true to Playing and false to Stopped; there is no other now-playing state sent from
        // here.
        if (nowPlaying) {
            request = new Requests.NowPlayingState(Requests.NowPlayingState.State.Playing);
        } else {
            request = new Requests.NowPlayingState(Requests.NowPlayingState.State.Stopped);
        }
        sendRequest(request);
    }

    public final String getLocalUri() throws ObservableException {
        return this.localUriCache.get();
    }

    public final String getLocalPin() throws ObservableException {
        return this.localPinCache.get();
    }

    public final boolean hasNewShopFront() {
        // Only a settled (YES) global is read; MAYBE or NO gives false without looking at the
        // data.
        JsonSetting response = getGlobal("hasNewShopFront");
        Logger.debug("global response from core %s", response.data);
        return response.state == TriState.YES ? response.data.optBoolean("value") : false;
    }

    public final boolean isSubscribed() {
        SubscriptionState subscriptionState;
        JsonSetting response = getGlobal("subscriptionState");
        Logger.debug("global response from core %s", response.data);
        // True only for KNOWN; a missing, still pending or malformed global counts as not
        // subscribed.
        if (response.state == TriState.YES) {
            subscriptionState = SubscriptionState.fromJson(response.data.optJSONObject("value"));
        } else {
            subscriptionState = SubscriptionState.UNKNOWN;
        }
        return subscriptionState != SubscriptionState.UNKNOWN;
    }

    public final VanityPinState getVanityPinEntitlement() {
        JsonSetting response = getGlobal("vanityPinEntitlement");
        // A pending global reads as RESTORING. A settled one with a value object is parsed, with a
        // missing state treated as "NotEntitled"; anything else gives NOT_ENTITLED.
        if (response.state == TriState.MAYBE) {
            Logger.info("getCustomPinEntitlementState is in maybe state, return restoring");
            return VanityPinState.RESTORING;
        }
        if (response.state == TriState.YES) {
            JSONObject customPinEntitlementState = response.data.optJSONObject("value");
            if (customPinEntitlementState != null) {
                String state = customPinEntitlementState.optString("state", "NotEntitled");
                Logger.info("getCustomPinEntitlementState: " + state);
                return VanityPinState.fromString(state);
            }
        }
        Logger.info("getCustomPinEntitlementState is not exist");
        return VanityPinState.NOT_ENTITLED;
    }

    public final FeatureEntitlement getFeatureEntitlement(String featureKey) {
        JsonSetting featureEntitlementResponse = getGlobal(featureKey);
        // When the global is settled with a value object, a missing state means ENTITLED and a
        // missing trials count means -1, and known is true. Otherwise the result is entitled,
        // unknown, with -1 trials.
        if (featureEntitlementResponse.state == TriState.YES) {
            JSONObject featureEntitlementJson = featureEntitlementResponse.data.optJSONObject("value");
            if (featureEntitlementJson != null) {
                String state = featureEntitlementJson.optString("state", EntitlementState.ENTITLED.toString());
                int trialsLeft = featureEntitlementJson.optInt("trials", -1);
                Logger.debug("getFeatureEntitlementState: " + EntitlementState.fromString(state) + " trials: " + trialsLeft);
                return new FeatureEntitlement(EntitlementState.fromString(state), true, trialsLeft);
            }
        }
        return new FeatureEntitlement(EntitlementState.ENTITLED, false, -1);
    }

    public final String getPersonalMessage() {
        UserProfile self = getSelfUser();
        // Returns the self profile's vanityPin only when that profile is shared (YES) and the
        // entitlement is ENTITLED or RESTORING; otherwise null.
        if (self == null || self.shareState != TriState.YES || getVanityPinEntitlement() == VanityPinState.NOT_ENTITLED) {
            return null;
        }
        return self.vanityPin;
    }

    public final void setCurrentChannel(String channelId) {
        // A null or empty id sends nothing; otherwise the id goes out as a SetVanityPin request.
        if (!(channelId == null || channelId.isEmpty())) {
            sendRequest(new Requests.SetVanityPin(channelId));
        }
    }

    public final UserProfile getSelfUser() throws ObservableException {
        return findUserOrEmpty(getLocalUri());
    }

    private UserProfile findUserOrEmpty(String userUri) throws ObservableException {
        // An empty URI never reaches the superclass lookup and gives a new blank UserProfile;
        // getUser and getSelfUser both route through here.
        return TextUtils.isEmpty(userUri) ? new UserProfile() : super.getUser(userUri);
    }

    @Override
    public final UserProfile getUser(String userUri) throws ObservableException {
        return findUserOrEmpty(userUri);
    }

    public final Value<DrawableHolder> getAvatar(String userUri, String size) {
        Value<DrawableHolder> result = null;
        // For a URI that is not the self user, the avatar is a letter avatar from the matching
        // local contact or, without one, from the user's name; the hash-keyed cache below is used
        // only when that step yields null.
        if (ConversationText.isNotSelf(userUri)) {
            LocalContact pinToBbid = ConversationText.findConversationForContact(findUserOrEmpty(userUri));
            if (pinToBbid != null) {
                result = getAvatarForChat(pinToBbid);
            } else {
                UserProfile push = findUserOrEmpty(userUri);
                if (push != null) {
                    result = getAvatarByName(push);
                }
            }
        }
        if (result == null) {
            try {
                AvatarCache avatarCache = this.avatarLoader;
                // Cache key is "<uri>#<size>", e.g. "u1#h42". A miss stores a deferred placeholder
                // holder before any loading, so repeated calls for the same key get the same
                // holder while the image loads.
                String key = userUri + "#" + size;
                ObservableValue<DrawableHolder> cached = avatarCache.avatarCache.get(key);
                if (cached == null) {
                    DrawableHolder placeholder = new DrawableHolder(avatarCache.getDefaultAvatarDrawable());
                    placeholder.deferred = true;
                    ObservableValue<DrawableHolder> holder = new ObservableValue<>(placeholder);
                    avatarCache.avatarCache.put(key, holder);
                    // An empty size means the user has no avatar: the placeholder is marked
                    // noAvatar and nothing is loaded or queued.
                    if (!size.isEmpty()) {
                        byte[] bytes;
                        boolean loadedFromDisk;
                        // Only a limited number of avatars are read from disk synchronously; the rest are queued.
                        if (avatarCache.diskLoadCount < AvatarCache.maxDiskLoads && (bytes = avatarCache.diskCache.getIfPresent(key)) != null) {
                            // Each synchronous disk read raises diskLoadCount; once it reaches
                            // maxDiskLoads, further keys are queued and drained instead of read on
                            // this thread.
                            avatarCache.diskLoadCount++;
                            holder.setValue(new DrawableHolder(avatarCache.context.getResources(), bytes));
                            avatarCache.scheduleFlush();
                            loadedFromDisk = true;
                        } else {
                            loadedFromDisk = false;
                        }
                        if (!loadedFromDisk) {
                            avatarCache.queuedUserIds.addLast(key);
                            avatarCache.drainQueue();
                        }
                    } else {
                        holder.get().noAvatar = true;
                    }
                    // recentRequests keeps strong references to the newest holders, dropping the
                    // oldest beyond maxRetained, so recently requested avatars stay in memory; a
                    // maxRetained of 0 disables this.
                    if (AvatarCache.maxRetained > 0) {
                        avatarCache.recentRequests.addLast(holder);
                        while (avatarCache.recentRequests.size() > AvatarCache.maxRetained) {
                            avatarCache.recentRequests.removeFirst();
                        }
                    }
                    result = holder;
                } else {
                    result = cached;
                }
                if (result == null) {
                    Logger.warn("BbmdsModel getAvatar returned null with userUri: " + userUri + " avatarHash: " + size, new Object[0]);
                    result = new ObservableValue<>(new DrawableHolder(this.avatarLoader.getDefaultAvatarDrawable(), (byte) 0));
                }
            } catch (Exception e) {
                // Any failure while looking up or loading is logged with which inputs were empty;
                // the finally block then supplies the default avatar, so the method never returns
                // null.
                Logger.warn("BbmdsModel getAvatar returned null with userUri: " + userUri + " (is Empty: " + TextUtils.isEmpty(userUri) + ") avatarHash: " + size + " (is Empty: " + TextUtils.isEmpty(size) + ")", e);
            } finally {
                if (result == null) {
                    result = new ObservableValue<>(new DrawableHolder(this.avatarLoader.getDefaultAvatarDrawable(), (byte) 0));
                }
            }
        }
        return result;
    }

    public final Value<DrawableHolder> getAvatarForUser(UserProfile user) {
        Value<DrawableHolder> avatar;
        // The self user always goes through the hash-keyed avatar cache; other users get a letter
        // avatar from their local contact, or from their name when no contact matches.
        if (ConversationText.isNotSelf(user.uri)) {
            LocalContact contact = ConversationText.findConversationForContact(user);
            avatar = contact == null ? getAvatarByName(user) : getAvatarForChat(contact);
        } else {
            avatar = getAvatar(user.uri, user.avatarHash);
        }
        return avatar;
    }

    public final Value<DrawableHolder> getAvatarForChat(LocalContact conversation) {
        if (conversation != null) {
            // The contact's display name comes first. Only when its first letter is whitespace
            // does the code look up a user by regId when that is non-zero, otherwise by the first
            // lookup when resolved, and use that user's name.
            char upperCase = UiHelpers.firstLetterUpper(conversation.displayName);
            if (!Character.isWhitespace(upperCase)) {
                return this.avatarLoader.createLetterAvatar(upperCase);
            }
            String letter;
            Optional user = Optional.absent();
            if (conversation.regId != 0L) {
                user = ConversationText.loadContactById(conversation.regId);
            } else if (conversation.isLookupResolved()) {
                user = Optional.fromNullable(ConversationText.findContactBySession(conversation.lookups.get(0), this));
            }
            if (user.isPresent()) {
                letter = ConversationText.rawName((UserProfile) user.get());
                if (!TextUtils.isEmpty(letter)) {
                    upperCase = UiHelpers.firstLetterUpper(letter);
                    if (!Character.isWhitespace(upperCase)) {
                        return getAvatarForInitial(upperCase);
                    }
                }
            }
        }
        // Reached for a null contact or when no usable letter is found; a new default-avatar value
        // is created on each call.
        return new ObservableValue<>(new DrawableHolder(this.avatarLoader.getDefaultAvatarDrawable(), (byte) 0));
    }

    public final Value<DrawableHolder> getAvatarByName(UserProfile user) {
        if (user != null) {
            String rawName = ConversationText.rawName(user);
            // A name equal, ignoring case, to the user's first alias value gets the default avatar
            // rather than a letter.
            if (!TextUtils.isEmpty(rawName) && !ConversationText.firstAliasValue(user).equalsIgnoreCase(rawName)) {
                char upperCase = UiHelpers.firstLetterUpper(rawName);
                if (!Character.isWhitespace(upperCase)) {
                    return getAvatarForInitial(upperCase);
                }
            }
        }
        return new ObservableValue<>(new DrawableHolder(this.avatarLoader.getDefaultAvatarDrawable(), (byte) 0));
    }

    private Value<DrawableHolder> getAvatarForInitial(char letter) {
        return this.avatarLoader.createLetterAvatar(letter);
    }

    public final Value<DrawableHolder> getChannelAvatar(Channel channel) {
        if (channel.avatarState == TriState.YES && !StringUtils.isBlank(channel.avatarUri)) {
            AvatarCache avatarCache = this.avatarLoader;
            // Loads the channel's own avatar only when its avatar state is settled and the URI is
            // not blank; the boolean passed is true for shared-post or featured channels.
            return avatarCache.loadAvatar(channel.avatarUri, channel.sharedPost || channel.featured, avatarCache.getDefaultChannelDrawable());
        }
        return new ObservableValue<>(new DrawableHolder(this.avatarLoader.getDefaultChannelDrawable()));
    }

    public final Value<DrawableHolder> getAvatarOrDefault(String path) {
        Value<DrawableHolder> avatarHolder = null;
        if (!StringUtils.isBlank(path)) {
            avatarHolder = this.avatarLoader.loadAvatar(path);
        }
        // A blank path or a null load result gives the non-shared default icon.
        return avatarHolder == null ? new ObservableValue<>(new DrawableHolder(getDefaultIcon(false))) : avatarHolder;
    }

    public final Value<DrawableHolder> getAvatarFromFile(String path, boolean shared) {
        Value<DrawableHolder> avatarHolder = null;
        if (!StringUtils.isBlank(path)) {
            avatarHolder = this.avatarLoader.loadAvatar(Uri.fromFile(new File(path)).toString());
        }
        return avatarHolder == null ? new ObservableValue<>(new DrawableHolder(getDefaultIcon(shared))) : avatarHolder;
    }

    public final BitmapDrawable getDefaultLargeChannelIcon() {
        AvatarCache avatarCache = this.avatarLoader;
        // Loaded once and kept on the AvatarCache, so later calls return the same drawable
        // instance.
        if (avatarCache.placeholderBitmap == null) {
            avatarCache.placeholderBitmap = (BitmapDrawable) avatarCache.context.getResources().getDrawable(R.drawable.default_channel_large);
        }
        return avatarCache.placeholderBitmap;
    }

    private Drawable getDefaultIcon(boolean shared) {
        AvatarCache avatarCache = this.avatarLoader;
        // The shared icon is fetched from resources on every call; only the non-shared fallback is
        // cached on the AvatarCache.
        if (shared) {
            return avatarCache.context.getResources().getDrawable(R.drawable.ic_post_link);
        }
        if (avatarCache.fallbackDrawable == null) {
            avatarCache.fallbackDrawable = avatarCache.context.getResources().getDrawable(R.drawable.partner_default);
        }
        return avatarCache.fallbackDrawable;
    }

    public final boolean checkMissingContacts() throws ObservableException {
        // Starts as true, so a contact list still pending reports contacts as missing.
        boolean missingContacts = true;
        ObservableList<Contact> contacts = observeContact();
        if (contacts.isPending()) {
            Logger.info("contactList is pending");
        } else {
            int missingUserCount = countPendingUsers();
            missingContacts = missingUserCount > 0;
            if (missingContacts) {
                Logger.info("contactlist size=" + ((List) contacts.get()).size() + " missing count=" + missingUserCount);
                // Logs at most 21 pending entries: i runs from 0, each entry with i up to 20 is
                // checked, and the loop breaks when i reaches 21.
                int i = 0;
                for (String contact : (List<String>) getContactUriList().get()) {
                    int next = i + 1;
                    if (i > 20) {
                        break;
                    }
                    if (ListItem.toTriState(getLiveMapItem(contact).state) == TriState.MAYBE) {
                        Logger.warn("LiveMapItem missing, key=" + contact);
                    }
                    i = next;
                }
            }
        }
        return missingContacts;
    }

    public final int countPendingUsers() {
        int missingUserCount = 0;
        // Counts resolved users still in MAYBE; a zero count is what lets checkMissingContacts
        // report false.
        for (UserProfile user : (List<UserProfile>) getResolvedUsers().get()) {
            int i;
            if (user.shareState == TriState.MAYBE) {
                i = 1;
            } else {
                i = 0;
            }
            missingUserCount += i;
        }
        return missingUserCount;
    }

    public final Message getMessage(String userUri, long messageId) throws ObservableException {
        // Delegates to the key-based lookup with the key built by buildMessageKey.
        return getMessage(buildMessageKey(userUri, messageId));
    }

    // Builds "<userUri>|<messageId>" without going through a StringBuilder.
    public static String buildMessageKey(String userUri, long messageId) {
        // Reserves 20 chars for the number (19 digits plus sign), writes digits backwards from the
        // end, then moves them right after the '|'. Example: "ab", 42 gives "ab|42"; "ab", -7
        // gives "ab|-7"; "ab", 0 gives "ab|0".
        int length = userUri.length();
        int capacity = length + 1 + 20;
        char[] chars = new char[capacity];
        userUri.getChars(0, length, chars, 0);
        chars[length] = '|';
        long amount = Math.abs(messageId);
        int i = capacity - 1;
        if (amount == 0L) {
            chars[i] = '0';
            i--;
        }
        while (amount > 0L) {
            chars[i] = (char) (amount % 10L + 48L);
            amount /= 10L;
            i--;
        }
        if (messageId < 0L) {
            chars[i] = '-';
            i--;
        }
        int digitCount = capacity - i - 1;
        if (digitCount > 0) {
            System.arraycopy(chars, i + 1, chars, length + 1, digitCount);
        }
        return new String(chars, 0, length + 1 + digitCount);
    }

    /**
     * Contact records for the chat picker: shared users, plus users with a shared-post channel,
     * which are labelled with the channel name. If any input is still unsettled the whole list is
     * emptied, so callers never see a partial list.
     */
    final Value<List<ContactRecord>> createChatList(final boolean includeGroups) {
        return new DerivedList<ContactRecord>() {
            @Override
            protected final List<ContactRecord> compute() throws ObservableException {
                List<ContactRecord> contacts = new ArrayList<>();
                List<UserProfile> users = (List<UserProfile>) BbmdsModel.this.getResolvedUsers().get();
                boolean pending;
                if (!users.isEmpty()) {
                    pending = false;
                    for (UserProfile user : users) {
                        if (user.shareState == TriState.MAYBE) {
                            pending = true;
                            continue;
                        }
                        if (user.shareState == TriState.YES) {
                            contacts.add(new ContactRecord(user));
                        }
                    }
                } else {
                    pending = false;
                }
                BbmdsModel model = Alaskaki.getDataModel();
                ProfileMatcher filter = new ProfileMatcher();
                // Users with a channel are taken from the app-wide data model's observeUser list;
                // a missing or not yet loaded list counts as pending.
                filter.withChannel = Optional.of(Boolean.TRUE);
                Optional channelUsers = Optional.fromNullable(model.observeUser(filter));
                if (!channelUsers.isPresent() || !((ObservableList) channelUsers.get()).isLoaded()) {
                    pending = true;
                }
                if (!pending) {
                    for (UserProfile user : (List<UserProfile>) ((ObservableList) channelUsers.get()).get()) {
                        if (!TextUtils.isEmpty(user.channelUri)) {
                            Channel channel = BbmdsModel.this.getChannel(user.channelUri);
                            if (channel.avatarState == TriState.MAYBE) {
                                pending = true;
                                continue;
                            }
                            if (channel.avatarState == TriState.YES && !TextUtils.isEmpty(channel.name) && channel.sharedPost) {
                                ContactRecord r = new ContactRecord(user);
                                r.label = channel.name;
                                contacts.add(r);
                            }
                        }
                    }
                }
                if (pending) {
                    contacts.clear();
                } else if (Alaskaki.isPykEnabled() && includeGroups) {
                    for (LocalContact contact : new ContactSuggestionLoader(Alaskaki.getPykRecords(), BbmdsModel.this, false).getItems()) {
                        contacts.add(new ContactRecord(contact));
                    }
                }
                return contacts;
            }
        };
    }

    public final Value<List<ContactRecord>> getChatList(boolean includeGroupInfo) {
        Value<List<ContactRecord>> list;
        // The two flags keep separate cached lists, since their contents differ in the Pyk
        // suggestions.
        if (includeGroupInfo) {
            list = this.groupChatListRef.get();
        } else {
            list = this.chatListRef.get();
        }
        if (list == null) {
            list = new SortedList(createChatList(includeGroupInfo)) {
                @Override
                public final int compareItems(Object left, Object right) throws ObservableException {
                    String leftName = ((ContactRecord) left).getName();
                    String rightName = ((ContactRecord) right).getName();
                    // A null left name sorts first even when both are null; equal names return 0,
                    // otherwise the order is case-insensitive, so "bob" sorts before "Carl".
                    if (leftName == null) {
                        return -1;
                    }
                    if (rightName == null) {
                        return 1;
                    }
                    if (leftName.equals(rightName)) {
                        return 0;
                    }
                    return leftName.compareToIgnoreCase(rightName);
                }
            };
            if (includeGroupInfo) {
                this.groupChatListRef = new WeakReference<>(list);
            } else {
                this.chatListRef = new WeakReference<>(list);
            }
        }
        return list;
    }

    public final Value<List<ChatConversation>> getNonBlockedContacts() {
        Value<List<ChatConversation>> nonBlockedContacts = this.nonBlockedContactsRef.get();
        if (nonBlockedContacts == null) {
            // Keeps conversations for which PrivateChatManager.hasPayload is false;
            // getActiveChannels builds on this list.
            nonBlockedContacts = new FilteredList(observeConversation()) {
                @Override
                protected final boolean matches(Object item) throws ObservableException {
                    return !PrivateChatManager.hasPayload((ChatConversation) item);
                }
            };
            this.nonBlockedContactsRef = new WeakReference<>(nonBlockedContacts);
        }
        return nonBlockedContacts;
    }

    public final Value<List<ChatConversation>> getActiveChannels() {
        Value<List<ChatConversation>> filteredChannels = this.filteredChannelsRef.get();
        if (filteredChannels == null) {
            filteredChannels = new FilteredList(getNonBlockedContacts()) {
                @Override
                protected final boolean matches(Object item) throws ObservableException {
                    ChatConversation channel = (ChatConversation) item;
                    // A one-to-one chat stays listed while a media connection or active call
                    // exists with its first member. Any conversation with unread messages or a
                    // non-empty "message" field in its data is also kept.
                    if (!channel.isGroup && channel.memberIds.size() > 0) {
                        String id = channel.memberIds.get(0);
                        if (MediaCallManager.getInstance(Alaskaki.getInstance()).isConnectedToUri(id) || MediaCallManager.getInstance(Alaskaki.getInstance()).isActiveCallWithUri(id)) {
                            return true;
                        }
                    }
                    return channel.numUnreadMessages > 0L || !TextUtils.isEmpty(channel.data.optString("message"));
                }
            };
            this.filteredChannelsRef = new WeakReference<>(filteredChannels);
        }
        return filteredChannels;
    }

    public final Value<List<Invite>> getUnacceptedInvites() {
        Value<List<Invite>> pendingInvites = this.pendingInvitesRef.get();
        if (pendingInvites == null) {
            pendingInvites = new FilteredList(observePendingContact()) {
                @Override
                protected final boolean matches(Object item) throws ObservableException {
                    Invite invite = (Invite) item;
                    // Unread, incoming, not accepted invites; getPendingInvites below keeps read
                    // ones too and sorts them.
                    return invite.status != Invite.InviteStatus.Accepted && invite.incoming && !invite.read;
                }
            };
            this.pendingInvitesRef = new WeakReference<>(pendingInvites);
        }
        return pendingInvites;
    }

    public final ObservableList<Invite> getPendingInvites() {
        ObservableList<Invite> pendingInvites = this.unacceptedInvitesRef.get();
        if (pendingInvites == null) {
            pendingInvites = new ReadOnlyDerivedList<Invite>() {
                @Override
                protected final List<Invite> compute() throws ObservableException {
                    List<Invite> pendingInvites = new ArrayList<>();
                    ObservableList<Invite> contacts = BbmdsModel.this.observePendingContact();
                    // While the invite list is pending the result is empty, and isPending reports
                    // the same state to callers.
                    if (!contacts.isPending()) {
                        List<Invite> list = (List<Invite>) contacts.get();
                        for (int i = 0; i < list.size(); i++) {
                            Invite invite = list.get(i);
                            if (invite.incoming && invite.status != Invite.InviteStatus.Accepted) {
                                pendingInvites.add(invite);
                            }
                        }
                        // Newest first: the sign of rhs minus lhs timestamp puts a later timestamp
                        // ahead.
                        Collections.sort(pendingInvites, new Comparator<Invite>() {
                            @Override
                            public final int compare(Invite lhs, Invite rhs) {
                                return UiUtils.signum(rhs.timestamp - lhs.timestamp);
                            }
                        });
                    }
                    return pendingInvites;
                }

                @Override
                public final boolean isPending() throws ObservableException {
                    return BbmdsModel.this.observePendingContact().isPending();
                }
            };
            this.unacceptedInvitesRef = new WeakReference<>(pendingInvites);
        }
        return pendingInvites;
    }

    public final ObservableList<Invite> getAcceptedInvites() {
        ObservableList<Invite> acceptedInvites = this.acceptedInvitesRef.get();
        if (acceptedInvites == null) {
            acceptedInvites = new ReadOnlyDerivedList<Invite>() {
                @Override
                protected final List<Invite> compute() throws ObservableException {
                    List<Invite> acceptedInvites = new ArrayList<>();
                    ObservableList<Invite> contacts = BbmdsModel.this.observePendingContact();
                    if (!contacts.isPending()) {
                        List<Invite> list = (List<Invite>) contacts.get();
                        for (int i = 0; i < list.size(); i++) {
                            Invite invite = list.get(i);
                            // Outgoing invites and accepted incoming ones, so this and
                            // getPendingInvites split the invite list between them.
                            if (!invite.incoming || invite.status == Invite.InviteStatus.Accepted) {
                                acceptedInvites.add(invite);
                            }
                        }
                        Collections.sort(acceptedInvites, new Comparator<Invite>() {
                            @Override
                            public final int compare(Invite lhs, Invite rhs) {
                                return UiUtils.signum(rhs.timestamp - lhs.timestamp);
                            }
                        });
                    }
                    return acceptedInvites;
                }

                @Override
                public final boolean isPending() throws ObservableException {
                    return BbmdsModel.this.observePendingContact().isPending();
                }
            };
            this.acceptedInvitesRef = new WeakReference<>(acceptedInvites);
        }
        return acceptedInvites;
    }

    private ComputedValue<List<String>> getContactUriList() {
        Logger.info("start getContactUriList");
        // Built once and kept; eager is set so it recomputes as the contact list changes rather
        // than only when read.
        ComputedValue<List<String>> contactUriList = this.contactUriListCache.orNull();
        if (contactUriList == null) {
            Logger.info("mContactUriList is empty, getting fresh data");
            contactUriList = new ComputedValue<List<String>>() {
                @Override
                protected final List<String> compute() throws ObservableException {
                    List<String> contactUriList = new ArrayList<>();
                    for (Contact contact : (List<Contact>) BbmdsModel.this.observeContact().get()) {
                        contactUriList.add(contact.uri);
                    }
                    return contactUriList;
                }
            };
            contactUriList.eager = true;
            this.contactUriListCache = Optional.fromNullable(contactUriList);
        }
        Logger.info("finish getContactUriLIst, size:" + ((List) contactUriList.get()).size());
        return contactUriList;
    }

    @Override
    public final ObservableList<ConversationUserKey> observeTypingUser() {
        // The superclass list is fetched once and kept for the model's life, so getTypingUserUri
        // always reads the same instance.
        ObservableList<ConversationUserKey> typingUser = this.mediaCache.orNull();
        if (typingUser == null) {
            typingUser = super.observeTypingUser();
            this.mediaCache = Optional.fromNullable(typingUser);
        }
        return typingUser;
    }

    public final boolean isContact(Long regId) throws ObservableException {
        // True when the regId is present in the map, which holds only shared users with a non-zero
        // regId.
        android.support.v4.util.LongSparseArray<Boolean> userRegIdToIsContactMap = (android.support.v4.util.LongSparseArray) getRegIdContactMap().get();
        return userRegIdToIsContactMap != null && userRegIdToIsContactMap.get(regId.longValue()) != null;
    }

    private ComputedValue<android.support.v4.util.LongSparseArray<Boolean>> getRegIdContactMap() {
        ComputedValue<android.support.v4.util.LongSparseArray<Boolean>> userRegIdToIsContactMap = this.regIdContactRef.get();
        if (userRegIdToIsContactMap == null) {
            Logger.debug("getUserRegIdToIsContactSparseArray: creating userRegIdToIsContactMap array ");
            // Rebuilt from the resolved users each time they change; held only weakly, so it is
            // recreated on demand after collection.
            userRegIdToIsContactMap = new ComputedValue<android.support.v4.util.LongSparseArray<Boolean>>((byte) 0) {
                @Override
                protected final android.support.v4.util.LongSparseArray<Boolean> compute() throws ObservableException {
                    android.support.v4.util.LongSparseArray<Boolean> userRegIdToIsContactMap = new android.support.v4.util.LongSparseArray<>();
                    for (UserProfile user : (List<UserProfile>) BbmdsModel.this.getResolvedUsers().get()) {
                        if (user.shareState == TriState.YES && user.regId != 0L) {
                            userRegIdToIsContactMap.put(user.regId, Boolean.valueOf(true));
                        }
                    }
                    Logger.debug("getUserRegIdToIsContactSparseArray: update user RegId, size:" + userRegIdToIsContactMap.size());
                    return userRegIdToIsContactMap;
                }
            };
            Logger.debug("getUserRegIdToIsContactSparseArray: done creating user RegId sparseArray ");
            this.regIdContactRef = new WeakReference<>(userRegIdToIsContactMap);
        }
        return userRegIdToIsContactMap;
    }

    public final Value<List<UserProfile>> getResolvedUsers() {
        Logger.info("start getResolvedUserList");
        Value<List<UserProfile>> resolvedUsers = this.resolvedUsersList.orNull();
        if (resolvedUsers == null) {
            Logger.info("mResolvedUsersList is empty, getting fresh data");
            // Each contact URI maps to the repository's user item for it, created when missing, so
            // the list follows the contact list one to one in the same order.
            final ElementList elementList = (ElementList) this.repository.createList(new EntityKey("user"), UserProfile.class).get();
            resolvedUsers = new MappedList(getContactUriList()) {
                @Override
                public final Value createValueSource(Object item) {
                    String userId = (String) item;
                    return elementList.getOrCreateItem(userId);
                }
            };
            this.resolvedUsersList = Optional.fromNullable(resolvedUsers);
            // Also builds the regId map alongside, though that map is held only weakly.
            getRegIdContactMap();
        }
        Logger.info("finish getResolvedUserList, size:" + ((List) resolvedUsers.get()).size());
        return resolvedUsers;
    }

    @Override
    public final ObservableList<UriRecord> observeLocalChannel() {
        // Fetched from the superclass once and kept for the model's life.
        ObservableList<UriRecord> localChannel = this.channelsCache.orNull();
        if (localChannel == null) {
            localChannel = super.observeLocalChannel();
            this.channelsCache = Optional.fromNullable(localChannel);
        }
        return localChannel;
    }

    @Override
    public final ObservableList<ActivityItem> observeUserBlockedItem() {
        // Held weakly; getContactInvitations, getConversations, getInvitationState and isLoading
        // all read this list.
        ObservableList<ActivityItem> userBlockedItems = this.invitationsRef.get();
        if (userBlockedItems == null) {
            userBlockedItems = super.observeUserBlockedItem();
            this.invitationsRef = new WeakReference<>(userBlockedItems);
        }
        return userBlockedItems;
    }

    public final ObservableList<ActivityItem> getContactInvitations() {
        ReadOnlyDerivedList<ActivityItem> contactInvitations = this.contactInvitationsRef.get();
        if (contactInvitations == null) {
            contactInvitations = new ReadOnlyDerivedList<ActivityItem>() {
                @Override
                public final boolean isPending() throws ObservableException {
                    return BbmdsModel.this.observeUserBlockedItem().isPending();
                }

                @Override
                protected final List<ActivityItem> compute() throws ObservableException {
                    boolean pending = false;
                    List<ActivityItem> invitations = new ArrayList<>();
                    ObservableList<ActivityItem> contacts = BbmdsModel.this.observeUserBlockedItem();
                    // While the list is pending the result is empty; otherwise only
                    // ContactInvitation items are kept.
                    if (contacts.isPending()) {
                        pending = true;
                    } else {
                        for (ActivityItem item : (List<ActivityItem>) contacts.get()) {
                            if (item.type == ActivityItem.ActivityType.ContactInvitation) {
                                invitations.add(item);
                            }
                        }
                    }
                    if (pending) {
                        invitations.clear();
                    }
                    return invitations;
                }
            };
            this.contactInvitationsRef = new WeakReference<>(contactInvitations);
        }
        return contactInvitations;
    }

    public final ObservableList<StickerPack> getShareStatuses() {
        ObservableList<StickerPack> shareStatus = this.shareStatusRef.get();
        if (shareStatus == null) {
            // The filter asks for enabled sticker packs only and is shared by isPending and
            // compute.
            final StickerPackRequest filter = new StickerPackRequest();
            filter.enabled = Optional.of(Boolean.valueOf(true));
            shareStatus = new ReadOnlyDerivedList<StickerPack>() {
                @Override
                public final boolean isPending() throws ObservableException {
                    ObservableList<StickerPack> contacts = BbmdsModel.this.observeStickerPack(filter);
                    boolean loading = contacts.isPending();
                    // Pending while the list is pending or any pack's status is still MAYBE.
                    if (!loading) {
                        for (StickerPack sp : (List<StickerPack>) contacts.get()) {
                            if (sp.status == TriState.MAYBE) {
                                loading = true;
                            }
                        }
                    }
                    return loading;
                }

                @Override
                protected final List<StickerPack> compute() throws ObservableException {
                    List<StickerPack> shared;
                    ObservableList<StickerPack> contacts = BbmdsModel.this.observeStickerPack(filter);
                    if (contacts.isPending()) {
                        shared = Collections.emptyList();
                    } else {
                        boolean pending = false;
                        List<StickerPack> systems = (List<StickerPack>) contacts.get();
                        List<StickerPack> packs = new ArrayList<>(systems.size());
                        for (StickerPack contact : systems) {
                            switch (contact.status) {
                                case MAYBE:
                                    pending = true;
                                    break;
                                case YES:
                                    packs.add(contact);
                                    break;
                                default:
                                    break;
                            }
                        }
                        // One MAYBE pack empties the whole result; otherwise only packs with
                        // status YES are returned.
                        shared = pending ? Collections.<StickerPack>emptyList() : packs;
                    }
                    return shared;
                }
            };
            this.shareStatusRef = new WeakReference<>(shareStatus);
        }
        return shareStatus;
    }

    public final ReadOnlyDerivedList<StoreCollection> getContacts() {
        ReadOnlyDerivedList<StoreCollection> contacts = this.contactsRef.get();
        if (contacts == null) {
            contacts = new ReadOnlyDerivedList<StoreCollection>() {
                @Override
                public final boolean isPending() throws ObservableException {
                    return BbmdsModel.this.observeSubscription().isPending();
                }

                @Override
                protected final List<StoreCollection> compute() throws ObservableException {
                    List<StoreCollection> shared = new ArrayList<>();
                    ObservableList<StoreCollection> contacts = BbmdsModel.this.observeSubscription();
                    // A copy of every subscription, or empty while the subscription list is
                    // pending.
                    if (!contacts.isPending()) {
                        for (StoreCollection sub : (List<StoreCollection>) contacts.get()) {
                            shared.add(sub);
                        }
                    }
                    return shared;
                }
            };
            this.contactsRef = new WeakReference<>(contacts);
        }
        return contacts;
    }

    public final ObservableList<ContactCategory> getCategories(final int sortType) {
        ReadOnlyDerivedList<ContactCategory> categories = this.categoriesRef.get();
        if (categories == null) {
            categories = new ReadOnlyDerivedList<ContactCategory>() {
                @Override
                public final boolean isPending() throws ObservableException {
                    return BbmdsModel.this.observeCategory().isLoaded() && BbmdsModel.this.getGlobal("defaultCategory").state != TriState.MAYBE;
                }

                @Override
                protected final List<ContactCategory> compute() throws ObservableException {
                    if (isPending()) {
                        return Collections.emptyList();
                    }
                    List<ContactCategory> categories = (List<ContactCategory>) BbmdsModel.this.observeCategory().get();
                    // The default category id is the global's int value as a string; a missing
                    // value reads as "0".
                    final String defaultCategory = String.valueOf(BbmdsModel.this.getGlobal("defaultCategory").data.optInt("value"));
                    Collections.sort(categories, new Comparator<ContactCategory>() {
                        @Override
                        public final int compare(ContactCategory lhs, ContactCategory rhs) {
                            if (lhs.id.equals(rhs.id)) {
                                return 0;
                            }
                            // sortType 1 puts the default category first and 2 puts it last; every
                            // other pair, and every pair for other sort types, is ordered by name
                            // ignoring case.
                            switch (sortType) {
                                case 1:
                                    if (!lhs.id.equals(defaultCategory)) {
                                        if (rhs.id.equals(defaultCategory)) {
                                            return 1;
                                        }
                                        break;
                                    }
                                    return -1;
                                case 2:
                                    if (lhs.id.equals(defaultCategory)) {
                                        return 1;
                                    }
                                    if (rhs.id.equals(defaultCategory)) {
                                        return -1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            return lhs.name.compareToIgnoreCase(rhs.name);
                        }
                    });
                    return categories;
                }
            };
            this.categoriesRef = new WeakReference<>(categories);
        }
        return categories;
    }

    public final ReadOnlyDerivedList<AttachmentBundle> getConversations() throws ObservableException {
        ReadOnlyDerivedList<AttachmentBundle> conversations = this.conversationsRef.get();
        if (conversations == null) {
            conversations = new ReadOnlyDerivedList<AttachmentBundle>() {
                @Override
                public final boolean isPending() throws ObservableException {
                    return BbmdsModel.this.observeUserBlockedItem().isPending();
                }

                @Override
                protected final List<AttachmentBundle> compute() throws ObservableException {
                    List<AttachmentBundle> shared = new ArrayList<>();
                    ObservableList<ActivityItem> systems = BbmdsModel.this.observeUserBlockedItem();
                    if (!systems.isPending()) {
                        // Groups ContactInvitation and IncomingMessage items by user URI into one
                        // bundle per URI, named by that URI; the bundle order follows HashMap
                        // iteration and is not defined.
                        Map<String, List<ActivityItem>> pychMap = new HashMap<>();
                        for (ActivityItem contact : (List<ActivityItem>) systems.get()) {
                            if (contact.type == ActivityItem.ActivityType.ContactInvitation || contact.type == ActivityItem.ActivityType.IncomingMessage) {
                                String key = contact.userUri;
                                List<ActivityItem> pych = pychMap.containsKey(key) ? pychMap.get(key) : new ArrayList<ActivityItem>();
                                pych.add(contact);
                                pychMap.put(key, pych);
                            }
                        }
                        for (String entry : pychMap.keySet()) {
                            List<ActivityItem> sharedItems = pychMap.get(entry);
                            AttachmentBundle bundle = new AttachmentBundle();
                            bundle.name = entry;
                            bundle.items = sharedItems;
                            shared.add(bundle);
                        }
                    }
                    return shared;
                }
            };
            this.conversationsRef = new WeakReference<>(conversations);
        }
        return conversations;
    }

    public final TriState getInvitationState(String userUri, ActivityItem.ActivityType type) throws ObservableException {
        // MAYBE while the list is pending or when an unsettled item is met before a match; YES at
        // the first item with the same user URI and type.
        if (observeUserBlockedItem().isPending()) {
            return TriState.MAYBE;
        }
        for (ActivityItem item : (List<ActivityItem>) observeUserBlockedItem().get()) {
            if (item.shareState == TriState.MAYBE) {
                return TriState.MAYBE;
            }
            if (item.userUri.equals(userUri) && item.type == type) {
                return TriState.YES;
            }
        }
        return TriState.NO;
    }

    public final ObservableList<FeedMessage> getVisibleMessages() throws ObservableException {
        ObservableList<FeedMessage> visibleMessages = this.visibleMessagesRef.get();
        if (visibleMessages == null) {
            visibleMessages = new ReadOnlyDerivedList<FeedMessage>() {
                @Override
                protected final List<FeedMessage> compute() throws ObservableException {
                    boolean visible;
                    List<FeedMessage> visibleMessages = new ArrayList<>();
                    BbmdsModel.this.getLocalUri();
                    List<AttachmentBundle> conversations = BbmdsModel.this.getConversations().getItems();
                    for (FeedMessage msg : (List<FeedMessage>) BbmdsModel.this.observeRecentUpdate().get()) {
                        // Empty personal messages are dropped, and now-playing messages are
                        // dropped while music updates are off.
                        if (!(msg.contentType == FeedMessage.ContentType.PersonalMessage && TextUtils.isEmpty(msg.text))) {
                            boolean hiddenNowPlaying = msg.contentType == FeedMessage.ContentType.NowPlayingMessage && !BbmdsModel.this.isReceiveMusicUpdates();
                            if (!hiddenNowPlaying) {
                                String userUri = msg.userUri;
                                List<ActivityItem> items = null;
                                for (AttachmentBundle conversation : conversations) {
                                    if (conversation.name.equals(userUri)) {
                                        items = conversation.items;
                                        break;
                                    }
                                }
                                if (items == null || items.isEmpty()) {
                                    visible = true;
                                } else {
                                    visible = true;
                                    // A message is hidden when its sender's bundle holds an item
                                    // of type All or of the type matching its content, e.g. an
                                    // Avatar update is hidden by a RecentUpdateAvatar item.
                                    ActivityItem.ActivityType type = ActivityItem.ActivityType.Unspecified;
                                    if (msg.contentType == FeedMessage.ContentType.PersonalMessage) {
                                        type = ActivityItem.ActivityType.RecentUpdatePersonalMessage;
                                    } else if (msg.contentType == FeedMessage.ContentType.Avatar) {
                                        type = ActivityItem.ActivityType.RecentUpdateAvatar;
                                    } else if (msg.contentType == FeedMessage.ContentType.DisplayName) {
                                        type = ActivityItem.ActivityType.RecentUpdateDisplayName;
                                    } else if (msg.contentType == FeedMessage.ContentType.NowPlayingMessage) {
                                        type = ActivityItem.ActivityType.NowPlaying;
                                    }
                                    for (ActivityItem item : items) {
                                        if (item.type == ActivityItem.ActivityType.All || item.type == type) {
                                            visible = false;
                                        }
                                    }
                                }
                                if (visible) {
                                    visibleMessages.add(msg);
                                }
                            }
                        }
                    }
                    return visibleMessages;
                }

                @Override
                public final boolean isPending() throws ObservableException {
                    return BbmdsModel.this.getConversations().isLoaded() && BbmdsModel.this.observeRecentUpdate().isLoaded();
                }
            };
            this.visibleMessagesRef = new WeakReference<>(visibleMessages);
        }
        return visibleMessages;
    }

    public final ObservableList<AppInfo> getPictureTransfers() {
        ObservableList<AppInfo> pictureTransfers = this.pictureTransferRef.get();
        if (pictureTransfers == null) {
            // Partner apps filtered to registered ones; cached weakly like the other lists.
            AppRegisteredFilter type = new AppRegisteredFilter();
            type.setRegisteredFilter(Boolean.valueOf(true));
            pictureTransfers = observePartnerApp(type);
            this.pictureTransferRef = new WeakReference<>(pictureTransfers);
        }
        return pictureTransfers;
    }

    public final boolean hasAdContent() {
        boolean hasAdContent = false;
        List<SystemMessage> ads = (List<SystemMessage>) observeSystemMessage().get();
        if (ads != null && ads.size() > 0) {
            Iterator<SystemMessage> it = ads.iterator();
            while (it.hasNext()) {
                // Needs at least one system message marked shown before anything else is checked.
                if (it.next().shown == TriState.YES) {
                    hasAdContent = true;
                    break;
                }
            }
        }
        if (hasAdContent) {
            boolean adsEnabled = Alaskaki.getSessionModel().getGlobalSetting("adsEnabled").data.optBoolean("value", false);
            List<com.norvanor.group.Conversation> groupInvitations = (List<com.norvanor.group.Conversation>) Alaskaki.getUiModels().queryGroupInvitations().get();
            // Even with a shown message, the result stays true only when there are pending
            // invites, group invitations, or, with ads enabled, invite ads.
            if (((List) Alaskaki.getDataModel().getPendingInvites().get()).size() <= 0
                    && (groupInvitations == null || groupInvitations.size() <= 0)
                    && (!adsEnabled || ((List) Alaskaki.getSessionModel().getInviteAds().get()).size() <= 0)) {
                hasAdContent = false;
            } else {
                hasAdContent = true;
            }
        }
        return hasAdContent;
    }

    /**
     * The chats the chat list shows: the active conversations and the group chats.
     */
    public final int getActiveChatCount() throws ObservableException {
        return ((List) getActiveChannels().get()).size() + ((List) Alaskaki.getUiModels().queryGroupConversations().get()).size();
    }

    /**
     * True while an established private chat is pinned at the head of the chat list.
     */
    public final boolean hasPinnedHeader() throws ObservableException {
        return !TextUtils.isEmpty(this.contactStore.conversationUri.get())
                && this.contactStore.state.state == PrivateChatManager.ChatState.STATE_ESTABLISHED;
    }

    public final int getUnreadCount() {
        // Returns 0 until both the group and one-to-one conversation lists are loaded.
        if (!Alaskaki.getUiModels().queryGroupConversations().isLoaded() || !Alaskaki.getDataModel().observeConversation().isLoaded()) {
            return 0;
        }
        int conversationCount = ((List) getActiveChannels().get()).size();
        for (Chat conversation : (List<Chat>) Alaskaki.getUiModels().queryGroupConversations().get()) {
            int i;
            // Each group chat that has unread messages or is muted adds one to the active
            // one-to-one count.
            if (conversation.unreadMessageCount > 0L || Alaskaki.getUiModels().isMuted(conversation.groupUri)) {
                i = 1;
            } else {
                i = 0;
            }
            conversationCount += i;
        }
        return conversationCount;
    }

    /**
     * Not cached: every call builds a new filtered list, sorted by descending timestamp. Personal
     * messages with empty text are dropped.
     */
    public final Value<List<FeedMessage>> getMessagesFor(final String conversationUri) {
        FilteredList filtered = new FilteredList(observeRecentUpdate()) {
            @Override
            protected final boolean matches(Object item) throws ObservableException {
                FeedMessage message = (FeedMessage) item;
                return conversationUri.equals(message.userUri) && (message.contentType != FeedMessage.ContentType.PersonalMessage || !TextUtils.isEmpty(message.text));
            }
        };
        return new SortedList(filtered) {
            @Override
            public final int compareItems(Object left, Object right) throws ObservableException {
                FeedMessage leftMsg = (FeedMessage) left;
                FeedMessage rightMsg = (FeedMessage) right;
                // Later timestamps sort first; equal timestamps compare as 0.
                if (leftMsg.timestamp < rightMsg.timestamp) {
                    return 1;
                }
                if (leftMsg.timestamp > rightMsg.timestamp) {
                    return -1;
                }
                return 0;
            }
        };
    }

    public final DerivedList<MessagePicturePair> getPictureMessages(final String conversationUri) {
        DerivedList<MessagePicturePair> messages = this.conversationCache.get(conversationUri);
        if (messages == null) {
            messages = new DerivedList<MessagePicturePair>() {
                private MessageFilter filter = null;

                @Override
                protected final List<MessagePicturePair> compute() throws ObservableException {
                    // The filter is built once per list: picture-transfer messages of the
                    // conversation named by the URI's last path segment.
                    if (this.filter == null) {
                        this.filter = new MessageFilter();
                        this.filter.conversationIds = Optional.of(ConversationText.lastPathSegment(conversationUri));
                        this.filter.types = Optional.of(Message.MessageType.PictureTransfer);
                    }
                    boolean hasMaybe = false;
                    List<MessagePicturePair> pictures = new ArrayList<>();
                    ApiClient apiClient = BbmdsModel.this;
                    MessageFilter messageFilter = this.filter;
                    ObservableList messageList = apiClient.observeWithFilter(new EntityKey("message"), Message.class, messageFilter);
                    if (!messageList.isPending()) {
                        for (Message message : (List<Message>) messageList.get()) {
                            PictureTransfer picture = BbmdsModel.this.getPicture(message.pictureTransferId);
                            MessagePicturePair pair = new MessagePicturePair(message, picture);
                            // One unsettled message-picture pair empties the list; settled pairs
                            // are kept unless the message has ephemeral content.
                            if (pair.getCombinedStatus() == TriState.MAYBE) {
                                hasMaybe = true;
                                continue;
                            }
                            if (pair.getCombinedStatus() == TriState.YES && !ConversationText.hasEphemeralContent(message)) {
                                pictures.add(pair);
                            }
                        }
                    }
                    if (hasMaybe) {
                        pictures.clear();
                    }
                    return pictures;
                }
            };
            this.conversationCache.put(conversationUri, messages);
        }
        // Each call forces a refresh of the cached list's computed value, so returning a cached
        // list still re-reads the messages.
        messages.computed.refresh();
        return messages;
    }

    public final DerivedList<Conversation> getRecipientList(final String conversationUri) {
        DerivedList<Conversation> conversations;
        // An empty URI gets a new empty list every time and is never cached.
        if (TextUtils.isEmpty(conversationUri)) {
            conversations = new DerivedList<Conversation>() {
                @Override
                protected final List<Conversation> compute() throws ObservableException {
                    return Collections.emptyList();
                }
            };
        } else {
            conversations = this.imageCache.get(conversationUri);
            if (conversations == null) {
                conversations = new DerivedList<Conversation>() {
                    private ConversationFilter filter;

                    @Override
                    protected final List<Conversation> compute() throws ObservableException {
                        if (this.filter == null) {
                            this.filter = new ConversationFilter();
                            this.filter.setConversationUriFilter(conversationUri);
                        }
                        ObservableList<Conversation> systems = BbmdsModel.this.observeParticipant(this.filter);
                        // Empty while the participant list is pending, otherwise the participant
                        // list itself.
                        return systems.isPending() ? Collections.<Conversation>emptyList() : (List<Conversation>) systems.get();
                    }
                };
                this.imageCache.put(conversationUri, conversations);
            }
        }
        return conversations;
    }

    @Override
    public final ContactEntry getPinToUser(String value) throws ObservableException {
        // Lowercases with Locale.US, so "AbC" and "abc" resolve to the same entry; an empty value
        // returns a blank ContactEntry without a lookup.
        return TextUtils.isEmpty(value) ? new ContactEntry() : super.getPinToUser(value.toLowerCase(Locale.US));
    }

    public final void sendGlobalProperty(String name, Object value) {
        // Sends one {name, value} element as a change to the "global" list; a JSONException is
        // rethrown as ServiceException.
        List<JSONObject> props = new ArrayList<>();
        try {
            JSONObject json = new JSONObject();
            json.put("name", name);
            json.put("value", value);
            props.add(json);
            sendRequest(DefaultModel.requestListChange(props, "global"));
        } catch (JSONException e) {
            throw new ServiceException(e);
        }
    }

    public final void setPersonalMessage(String personalMessage) {
        Requests.ProfileChange request = new Requests.ProfileChange();
        request.put("personalMessage", personalMessage);
        sendRequest(request);
    }

    public final boolean isLocationVisible() throws ObservableException {
        UserProfile user = getSelfUser();
        // False unless the self profile is shared (YES); then the profile's own flag decides.
        return (user == null || user.shareState != TriState.YES) ? false : user.showLocationTimezone;
    }

    public final void setShowLocationTimezone(boolean isSelected) {
        try {
            Requests.ProfileChange request = new Requests.ProfileChange();
            request.put("showLocationTimezone", Boolean.valueOf(isSelected));
            // The request also carries the country code from the presence model and the device's
            // default time zone ID; an ObservableException drops the whole request silently.
            Requests.ProfileChange tiedRequest = request.location(this.presenceModel.getCountryCode(true));
            tiedRequest.put("timezone", TimeZone.getDefault().getID());
            sendRequest(tiedRequest);
        } catch (ObservableException e) {
        }
    }

    public final void sendLocale(Context context) {
        try {
            // Sends "<language>_<country>", e.g. "en_US"; a locale without a country gives "en_".
            // An ObservableException sends nothing.
            Locale locale = context.getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            String country = locale.getCountry();
            Requests.ProfileChange request = new Requests.ProfileChange();
            request.put("locale", language + "_" + country);
            sendRequest(request);
        } catch (ObservableException e) {
        }
    }

    public static void setAutoLargePictures(boolean autoLargePictures) {
        try {
            final String PROPERTY_AUTO_LARGE_PICTURES = "autoLargePictures";
            List<JSONObject> storageLocationsList = new LinkedList<>();
            JSONObject autoLargePicturesVal = new JSONObject();
            // Same list-change shape as sendGlobalProperty, but static and sent through the
            // app-wide data model; any exception is logged instead of thrown.
            autoLargePicturesVal.put("name", PROPERTY_AUTO_LARGE_PICTURES).put("value", autoLargePictures);
            storageLocationsList.add(autoLargePicturesVal);
            Alaskaki.getDataModel().sendRequest(DefaultModel.requestListChange(storageLocationsList, "global"));
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public final void sendFile(String recipientUri, String filePath, List<String> tags) {
        sendFileWithOwnership(recipientUri, filePath, tags, true);
    }

    public final void sendFileWithOwnership(String recipientUri, String filePath, List<String> tags, boolean copyFile) {
        long fileSize = new File(filePath).length();
        EventTracker tracker = Alaskaki.getEventTracker();
        // Updates the sent-file statistics before sending; the average is integer division, e.g.
        // files of 1000 and 2001 bytes give total 3001 and average 1500.
        tracker.fileTransfersSent++;
        tracker.fileTransfersSentTotalSize = fileSize + tracker.fileTransfersSentTotalSize;
        tracker.fileTransfersSentAverageSize = tracker.fileTransfersSentTotalSize / tracker.fileTransfersSent;
        Requests.FileTransferSend request = DefaultModel.fileTransferSend(recipientUri, filePath, tags);
        // Leaving copyFile true sends the request without an ownership policy; false asks the core
        // to move the file instead.
        if (!copyFile) {
            request.put("ownershipPolicy", Requests.FileTransferSend.Action.Move.toString());
        }
        sendRequest(request);
    }

    public final void sendEphemeralFile(String recipientUri, String filePath, List<String> tags, int viewTime) {
        try {
            JSONObject view = new JSONObject().put("viewTime", viewTime);
            Alaskaki.getInstance();
            EventTracker tracker = Alaskaki.getEventTracker();
            // Only view times 1, 3, 5, 10, 25 and 60 seconds have their own counter; any other
            // value raises only the total.
            if (viewTime == 1) {
                tracker.timedPictureOneSecond++;
            } else if (viewTime == 3) {
                tracker.timedPictureThreeSecond++;
            } else if (viewTime == 5) {
                tracker.timedPictureFiveSecond++;
            } else if (viewTime == 10) {
                tracker.timedPictureTenSecond++;
            } else if (viewTime == 25) {
                tracker.timedPictureTwentyFiveSecond++;
            } else if (viewTime == 60) {
                tracker.timedPictureSixtySecond++;
            }
            tracker.timedPictureTotal++;
            Requests.FileTransferSend request = DefaultModel.fileTransferSend(recipientUri, filePath, tags);
            request.put("ephemeral", view);
            sendRequest(request);
        } catch (JSONException e) {
            Logger.error(e);
        } catch (NumberFormatException e2) {
            Logger.error(e2);
        }
    }

    public final void sendEphemeralMessage(String recipientUri, String message, int viewTime, Requests.TextMessage.Priority priority) {
        try {
            // Same counters as sendEphemeralFile, but for text; the priority is applied to the
            // request just before sending.
            JSONObject view = new JSONObject().put("viewTime", viewTime);
            Alaskaki.getInstance();
            EventTracker tracker = Alaskaki.getEventTracker();
            if (viewTime == 1) {
                tracker.timedMessageOneSecond++;
            } else if (viewTime == 3) {
                tracker.timedMessageThreeSecond++;
            } else if (viewTime == 5) {
                tracker.timedMessageFiveSecond++;
            } else if (viewTime == 10) {
                tracker.timedMessageTenSecond++;
            } else if (viewTime == 25) {
                tracker.timedMessageTwentyFiveSecond++;
            } else if (viewTime == 60) {
                tracker.timedMessageSixtySecond++;
            }
            tracker.timedMessageTotal++;
            Requests.TextMessage request = DefaultModel.textMessage(message, com.google.common.collect.Lists.newArrayList(recipientUri));
            request.put("ephemeral", view);
            sendRequest(request.priority(priority));
        } catch (JSONException e) {
            Logger.error(e);
        } catch (NumberFormatException e2) {
            Logger.error(e2);
        }
    }

    public final void markConversationRead(String conversationUri) {
        // Not forced, so a receipt is sent only when the last message qualifies on its own.
        this.readState.markRead(conversationUri, false);
    }

    public final void sendShopFrontView(String productId) {
        // These three send the same content request and differ only in the content type asked for.
        sendRequest(DefaultModel.getVirtualGoodsContent(productId, Requests.GetVirtualGoodsContent.Type.ShopFront));
    }

    public final void sendAttachmentsView(String productId) {
        sendRequest(DefaultModel.getVirtualGoodsContent(productId, Requests.GetVirtualGoodsContent.Type.Attachments));
    }

    public final void sendServicesView(String productId) {
        sendRequest(DefaultModel.getVirtualGoodsContent(productId, Requests.GetVirtualGoodsContent.Type.Services));
    }

    public final boolean isLoading() throws ObservableException {
        // True while either the activity items or the recent updates are pending.
        return observeUserBlockedItem().isPending() || observeRecentUpdate().isPending();
    }

    public final ChannelUtil.ServiceStatus getChannelsState() throws ObservableException {
        ChannelUtil.ServiceStatus state = this.channelsState.get();
        // A null computed state reads as STATUS_DISABLED.
        if (state == null) {
            return ChannelUtil.ServiceStatus.STATUS_DISABLED;
        }
        return state;
    }

    public static void markEphemeralViewed(String refId) {
        // Marks one ephemeral entry as viewed through a change to the "ephemeralMetaData" list;
        // JSON errors are logged.
        JSONObject viewedProps = new JSONObject();
        List<JSONObject> props = new LinkedList<>();
        try {
            viewedProps.put("id", refId);
            viewedProps.put("viewed", true);
            props.add(viewedProps);
            Alaskaki.getDataModel().sendRequest(DefaultModel.requestListChange(props, "ephemeralMetaData"));
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    /**
     * The protection checks below pass the self profile or the policies to the Passphrases
     * function each one calls; protectionState relies on isProtectionAllowed and
     * isArchivingEnabled.
     */
    public final boolean isProtectionAllowed() {
        return Passphrases.isProtectionAllowed(getSelfUser());
    }

    public final boolean isProtectionPreferred() {
        return Passphrases.isProtectionSupported(getSelfUser());
    }

    public final boolean isArchivingEnabled() {
        return Passphrases.isProtectionPreferred(getSelfUser());
    }

    public final boolean isProtectionArchiving() {
        return Passphrases.isAutoPassphraseEnabled(getSelfUser());
    }

    public final boolean isCloudDirectoryEnabled() {
        // Reads the cached cloudDirectory value, which defaults to false without a policy.
        return this.cloudDirectory.get().booleanValue();
    }

    public final boolean isPolicyPreferred() {
        return Passphrases.isTeamChat(this.policies.get());
    }

    public final boolean isShopDisabled() {
        return Passphrases.isCopyDisabled(this.policies.get());
    }

    public final boolean isProtectedPlusEnabled() {
        return this.shopDisabled.get().booleanValue();
    }

    public final boolean isSupportedButNotAllowed() {
        return Passphrases.isSupportedButNotAllowed(getSelfUser());
    }

    @Override
    public final TriState getTypingUserUri(String userUri) throws ObservableException {
        // MAYBE while the typing list is pending; YES when any entry's conversation URI equals the
        // argument.
        if (observeTypingUser().isPending()) {
            return TriState.MAYBE;
        }
        for (ConversationUserKey key : (List<ConversationUserKey>) observeTypingUser().get()) {
            if (TextUtils.equals(key.conversationUri, userUri)) {
                return TriState.YES;
            }
        }
        return TriState.NO;
    }

    public final ListItem<UserProfile> getLiveMapItem(String userUri) {
        // Returns the user cache's item for the URI, creating it when missing;
        // checkMissingContacts reads its state.
        return this.userCache.getOrCreateItem(userUri);
    }

    /**
     * A dirty store is reset in place (items, attempts, readiness), so callers keep the same
     * instance.
     */
    public final VirtualGoodsFetcher getMessageStore() {
        if (this.messageStore == null) {
            this.messageStore = new VirtualGoodsFetcher();
        } else if (this.messageStore.dirty) {
            VirtualGoodsFetcher attachmentStore = this.messageStore;
            attachmentStore.attachmentItems.setValue(new JSONArray());
            attachmentStore.dirty = false;
            attachmentStore.attempts = 0;
            attachmentStore.ready = false;
        }
        return this.messageStore;
    }

    public final boolean hasNewInvite() {
        // These two read the "value" field with a false default, ignoring whether the global is
        // settled.
        return getGlobal("hasNewInvite").data.optBoolean("value", false);
    }

    public final boolean hasNewChannelNotification() {
        return getGlobal("hasNewChannelNotification").data.optBoolean("value", false);
    }

    public final boolean isChannelAllowed() {
        // Allowed unless the state is NOT_ALLOWED or BLOCKED_BY_POLICY, so a missing state, read
        // as DISABLED, still counts as allowed.
        return getChannelsState() != ChannelUtil.ServiceStatus.STATUS_NOT_ALLOWED
                && getChannelsState() != ChannelUtil.ServiceStatus.STATUS_BLOCKED_BY_POLICY;
    }

    public final void resetPostImageUrl(String channelUri) {
        // A null channel URI logs a warning and changes nothing.
        if (channelUri == null) {
            Logger.warn("Unexpected null channelUri", new Object[0]);
            return;
        }
        // Keys of the post-image cache are JSON strings with a "channelUri"; keys that do not
        // parse or lack it are skipped with a warning.
        for (String oldPostImageJsonStr : this.postImageCache.items.keySet()) {
            JSONObject oldPostImageJson;
            String oldChannelUri;
            try {
                oldPostImageJson = new JSONObject(oldPostImageJsonStr);
                oldChannelUri = oldPostImageJson.getString("channelUri");
            } catch (JSONException e) {
                Logger.warn("Unable to parse or find post image key " + oldPostImageJsonStr, new Object[0]);
                continue;
            }
            if (channelUri.equals(oldChannelUri)) {
                Logger.debug("Resetting PostImage url for " + oldPostImageJson);
                JSONObject newPostImageJson = new JSONObject();
                try {
                    // For each matching key the update carries the parsed key under "imageId" and
                    // its "url" field.
                    newPostImageJson.put("imageId", oldPostImageJson);
                    newPostImageJson.put("url", oldPostImageJson.optString("url"));
                } catch (JSONException e) {
                    Logger.warn("Error setting newPostImageJson " + oldPostImageJson, new Object[0]);
                    continue;
                }
                this.postImageCache.updateItem(newPostImageJson);
            }
        }
    }

    public final void saveDraft(String recipientUri, String text, int viewTime) {
        // An empty recipient sends nothing. A null text is sent as "" and a negative view time as
        // 0, so the draft always has both fields.
        if (!TextUtils.isEmpty(recipientUri)) {
            JSONObject conversation = new JSONObject();
            List<JSONObject> conversations = new LinkedList<>();
            try {
                conversation.put("conversationUri", recipientUri);
                JSONObject task = new JSONObject();
                String msgStr = text;
                if (text == null) {
                    msgStr = "";
                }
                task.put("message", msgStr);
                if (viewTime < 0) {
                    viewTime = 0;
                }
                task.put("viewTime", viewTime);
                conversation.put("draft", task);
                conversations.add(conversation);
                sendRequest(DefaultModel.requestListChange(conversations, "conversation"));
            } catch (JSONException e) {
                Logger.error(e, "Unable to save draft", new Object[0]);
            }
        }
    }

    public final void setListener(ThreeStringListener newListener) {
        WebAccessTokenConsumer consumer = this.syncQueue;
        // The token request goes out before the listener is stored; a null listener clears the
        // reference instead of storing one.
        consumer.connection.sendMessage(new Requests.GetWebAccessToken().getPayload());
        if (newListener != null) {
            consumer.listenerRef = new WeakReference<>(newListener);
        } else {
            consumer.listenerRef = null;
        }
    }

    public final String getBbidSecondaryId() {
        BbidUserPropertiesFetcher fetcher = this.bbidUserProperties;
        String secondaryId;
        // Returns an empty string, with a warning, until the fetcher has finished.
        if (fetcher.isDone()) {
            secondaryId = fetcher.secondaryId;
        } else {
            Logger.warn("BbidUserPropertiesFetcher: getBBidSecondaryId when data is not fetched");
            secondaryId = "";
        }
        return secondaryId;
    }

    public final void resetBbid() {
        BbidUserPropertiesFetcher fetcher = this.bbidUserProperties;
        Logger.debug("BbidUserPropertiesFetcher: data is reset");
        // Clears the cached username and secondary id before starting a new fetch, so
        // getBbidSecondaryId returns "" until it completes.
        fetcher.username = "";
        fetcher.secondaryId = "";
        fetcher.startFetch();
    }

    public final void setStateFlag(String userUri, boolean deleted) {
        // The flag is passed on to the contact-invitation delete request.
        sendRequest(DefaultModel.contactInvitationDelete(userUri, deleted));
    }

    // Marks the cached item as pending again and requests it anew.
    public final void setMessageStatus(String id) {
        ElementList itemList = this.messageCache;
        ListItem item = (ListItem) itemList.items.get(id);
        if (item != null) {
            // Queuing schedules the list's next request batch.
            item.setState(ListItem.ItemState.QUEUED);
            itemList.queueId(id);
        }
    }

    public static boolean isUpinEnabled() throws ObservableException {
        // Requires the global to be settled and its value true; isUpinAllowed below checks only
        // that it is settled.
        return Alaskaki.getDataModel().getGlobal("isUpinEnabled").state == TriState.YES
                && Alaskaki.getDataModel().getGlobal("isUpinEnabled").data.optBoolean("value");
    }

    public static boolean isUpinAllowed() throws ObservableException {
        return Alaskaki.getDataModel().getGlobal("isUpinEnabled").state == TriState.YES;
    }
}
