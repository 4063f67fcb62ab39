/*
 * Builds the client-side entry point to a chat service layer. The constructor registers each
 * element type with its key fields, two flags and string defaults, then hands that registry and
 * the connection to an ObjectManager. Reads go through that manager, either directly by EntityKey
 * or through one ElementList per non-persistent type, and paged sparse lists are kept in the
 * manager's registry, one per key. Writes go the other way: each nested Request subclass fixes a
 * message type and fills a JSON object with put, and sendRequest hands the wrapped message to the
 * connection.
 */
package com.norvanor.chat;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.PageableCursor;
import com.norvanor.chat.core.ElementFactory;
import com.norvanor.chat.core.Entity;
import com.norvanor.chat.core.EntityKey;
import com.norvanor.chat.core.MessageKeyer;
import com.norvanor.chat.core.ObjectManager;
import com.norvanor.chat.core.StorageConfig;
import com.norvanor.chat.core.filter.RecordFilter;
import com.norvanor.d.a.list.ElementList;
import com.norvanor.d.a.sparse.SparseList;
import com.norvanor.d.a.sparse.SparseListRegistry;
import com.norvanor.nativeservice.ServiceLayerConnection;
import com.norvanor.nativeservice.ServiceException;
import com.norvanor.util.JsonSetting;
import com.norvanor.util.JsonUtils;
import com.norvanor.util.TriState;

public class ApiClient {
    /**
     * Each of these sixteen ElementList fields is created once in the constructor from the
     * repository, one per element type registered with persistent false, and that set of types is
     * exactly these sixteen. Getters for those types read from the list with getOrCreateItem;
     * getters for the persistent types call repository.get through getRequest instead.
     */
    protected final ElementList<Channel> channelCache;
    protected final ElementList<ChannelStats> channelStatsCache;
    protected final ElementList<PostComment> commentCache;
    protected final ElementList<EphemeralMetaData> ephemeralMetaDataCache;
    protected final ElementList<JsonSetting> globalCache;
    protected final ElementList<Message> messageCache;
    protected final ElementList<AppInfo> partnerAppCache;
    protected final ElementList<ContactEntry> pinToUserCache;
    protected final ElementList<PostAccessState> postCache;
    protected final ElementList<PostImageEntity> postImageCache;
    /**
     * Public and final, so callers can reach the ObjectManager, its connection and its sparse
     * registry directly. It must be assigned before any cache field, because each cache list is
     * created from it.
     */
    public final ObjectManager repository;
    protected final ElementList<SharedPostImageEntity> sharedChannelPostImageCache;
    protected final ElementList<Sticker> stickerCache;
    protected final ElementList<StickerImage> stickerImageCache;
    protected final ElementList<StickerPack> stickerPackCache;
    protected final ElementList<RichContent> textMessageContextCache;
    protected final ElementList<UserProfile> userCache;

    /**
     * The order of the steps is fixed: every element type is registered on messageKeyer first, the
     * ObjectManager is then built from that keyer, and only then are the cache lists asked of it,
     * each by a type name registered above.
     */
    public ApiClient(ServiceLayerConnection connection, StorageConfig storageConfig) {
        // Collects one ElementFactory per element type; in the shown code it is used once, when it
        // is passed to the ObjectManager at the end.
        MessageKeyer messageKeyer = new MessageKeyer();
        // A new ArrayList is made before every registration, so no two factories are handed the
        // same list object. The raw ArrayList gives no compile-time element check.
        List<String> keyFields = new ArrayList();
        keyFields.add("id");
        // Each block follows the same pattern: new factory from a type name and key fields, both
        // flags set explicitly, optional string defaults, then register. Across all fifty-five
        // blocks no type has both flags false; thirty-one have both true, sixteen are cacheable
        // only and eight persistent only.
        ElementFactory elementClass = new ElementFactory("callEvent", keyFields);
        // The callEvent type is keyed by id alone and marked both cacheable and persistent, the
        // pairing most types here use.
        elementClass.cacheable = true;
        elementClass.persistent = true;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("id");
        elementClass = new ElementFactory("category", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = true;
        // Defaults are stored as text even for flags, so canDelete starts as the string "True",
        // not a boolean.
        elementClass.putDefault("canDelete", "True");
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        // categoryContents is keyed by userUri, and observeCategoryContents builds its key from
        // the user URI passed in.
        keyFields.add("userUri");
        elementClass = new ElementFactory("categoryContents", keyFields);
        // One of the eight types marked persistent but not cacheable; every one of them is reached
        // here only through a key that carries a second value, or through no accessor at all.
        elementClass.cacheable = false;
        elementClass.persistent = true;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("uri");
        // The channel type is keyed by uri and is non-persistent, so reads go through
        // channelCache.
        elementClass = new ElementFactory("channel", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = false;
        // Seven defaults: notificationsEnabled and officeHoursAlwaysAvailable start as "True";
        // badge, flagged, hideUpdate, isBlocked and isPrivate start as "False".
        elementClass.putDefault("badge", "False");
        elementClass.putDefault("flagged", "False");
        elementClass.putDefault("hideUpdate", "False");
        elementClass.putDefault("isBlocked", "False");
        elementClass.putDefault("isPrivate", "False");
        elementClass.putDefault("notificationsEnabled", "True");
        elementClass.putDefault("officeHoursAlwaysAvailable", "True");
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("id");
        elementClass = new ElementFactory("channelCategory", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = true;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("id");
        elementClass = new ElementFactory("channelConversation", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = true;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("id");
        elementClass = new ElementFactory("channelInvitation", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = true;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("id");
        elementClass = new ElementFactory("channelNotification", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = true;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        // Keyed by searchId rather than id, so the key field name here must match the field the
        // search records carry.
        keyFields.add("searchId");
        elementClass = new ElementFactory("channelSearchQuery", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = true;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("id");
        // Non-persistent, so getChannelStats reads channelStatsCache instead of calling
        // getRequest.
        elementClass = new ElementFactory("channelStats", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = false;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("id");
        // Persistent but not cacheable; observeChannelSubCategory builds its key from a parent id.
        elementClass = new ElementFactory("channelSubCategory", keyFields);
        elementClass.cacheable = false;
        elementClass.persistent = true;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        // The comment type has a three-part key in this order: channelUri, postId, id. Changing
        // the order changes the list handed to the factory.
        keyFields.add("channelUri");
        keyFields.add("postId");
        keyFields.add("id");
        elementClass = new ElementFactory("comment", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = false;
        // The same two defaults, commentCount "0" and isBlocked "False", are also given to
        // channelPostComment, which is keyed by id alone.
        elementClass.putDefault("commentCount", "0");
        elementClass.putDefault("isBlocked", "False");
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("id");
        elementClass = new ElementFactory("conferenceInvitation", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = true;
        // Conference invitations start with status "Pending" when the field is absent.
        elementClass.putDefault("status", "Pending");
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("uri");
        elementClass = new ElementFactory("contact", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = true;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        // Keyed by conversationUri; the four defaults make empty strings and "0" counts stand in
        // for missing fields.
        keyFields.add("conversationUri");
        elementClass = new ElementFactory("conversation", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = true;
        elementClass.putDefault("externalId", "");
        elementClass.putDefault("numMessages", "0");
        elementClass.putDefault("numUnreadMessages", "0");
        elementClass.putDefault("ownerUri", "");
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("id");
        // Non-persistent, so read through ephemeralMetaDataCache.
        elementClass = new ElementFactory("ephemeralMetaData", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = false;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("uri");
        elementClass = new ElementFactory("featuredChannel", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = true;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        // Two-part key: channelUri first, then id, the same pair post uses.
        keyFields.add("channelUri");
        keyFields.add("id");
        elementClass = new ElementFactory("featuredPost", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = true;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        // Two-part key: recentUpdateId, then userUri. observeFeedLike reads this type only through
        // a filter.
        keyFields.add("recentUpdateId");
        keyFields.add("userUri");
        elementClass = new ElementFactory("feedLike", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = true;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("id");
        elementClass = new ElementFactory("fileTransfer", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = true;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("channelUri");
        keyFields.add("id");
        // Persistent only, keyed by channelUri and id; observeFlaggedChannelPost scopes its key by
        // channelUri.
        elementClass = new ElementFactory("flaggedChannelPost", keyFields);
        elementClass.cacheable = false;
        elementClass.persistent = true;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("channelUri");
        keyFields.add("postId");
        keyFields.add("id");
        // Three-part key in the same order as comment: channelUri, postId, id.
        elementClass = new ElementFactory("flaggedChannelPostComment", keyFields);
        elementClass.cacheable = false;
        elementClass.persistent = true;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        // Keyed by name, which is why getGlobal takes a name instead of an id; non-persistent, so
        // served by globalCache.
        keyFields.add("name");
        elementClass = new ElementFactory("global", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = false;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("uri");
        elementClass = new ElementFactory("localChannel", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = true;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("id");
        elementClass = new ElementFactory("localStickerPack", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = true;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("id");
        elementClass = new ElementFactory("location", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = true;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        // Two-part key: conv, then id. Non-persistent, so getMessage reads messageCache.
        keyFields.add("conv");
        keyFields.add("id");
        elementClass = new ElementFactory("message", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = false;
        elementClass.putDefault("deleted", "False");
        // The priority default "None" is the same text that TextMessage.Priority.None sends.
        elementClass.putDefault("priority", "None");
        elementClass.putDefault("statusIsPartial", "False");
        // Messages with no type field default to the text "Text".
        elementClass.putDefault("type", "Text");
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        // Two-part key: conversationUri, then userUri. typingUser uses the same two fields in the
        // opposite order.
        keyFields.add("conversationUri");
        keyFields.add("userUri");
        elementClass = new ElementFactory("participant", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = true;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        // Keyed by appId; non-persistent, so getPartnerApp goes through partnerAppCache.
        keyFields.add("appId");
        elementClass = new ElementFactory("partnerApp", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = false;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("id");
        elementClass = new ElementFactory("pendingContact", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = true;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("id");
        elementClass = new ElementFactory("pendingPost", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = true;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("id");
        elementClass = new ElementFactory("picture", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = true;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        // Keyed by pin; non-persistent, so getPinToUser reads pinToUserCache.
        keyFields.add("pin");
        elementClass = new ElementFactory("pinToUser", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = false;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("channelUri");
        keyFields.add("id");
        // Keyed by channelUri and id; non-persistent, read through postCache.
        elementClass = new ElementFactory("post", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = false;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        // Keyed by imageId, as sharedChannelPostImage is; both are non-persistent and each has its
        // own cache.
        keyFields.add("imageId");
        elementClass = new ElementFactory("postImage", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = false;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("id");
        elementClass = new ElementFactory("recentChannelPosts", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = true;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("id");
        elementClass = new ElementFactory("recentUpdate", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = true;
        // Unlike the "True"/"False" defaults elsewhere, likable defaults to the text "No".
        elementClass.putDefault("likable", "No");
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("uri");
        elementClass = new ElementFactory("recommendedChannel", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = true;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("imageId");
        elementClass = new ElementFactory("sharedChannelPostImage", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = false;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("id");
        elementClass = new ElementFactory("stat", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = true;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("id");
        elementClass = new ElementFactory("status", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = true;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("id");
        elementClass = new ElementFactory("sticker", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = false;
        // Stickers and sticker packs both default hidden to "False"; both are non-persistent and
        // cached.
        elementClass.putDefault("hidden", "False");
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("id");
        elementClass = new ElementFactory("stickerImage", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = false;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("id");
        elementClass = new ElementFactory("stickerPack", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = false;
        elementClass.putDefault("hidden", "False");
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("id");
        elementClass = new ElementFactory("subscription", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = true;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("id");
        elementClass = new ElementFactory("systemMessage", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = true;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("id");
        // Non-persistent, so getTextMessageContext reads textMessageContextCache.
        elementClass = new ElementFactory("textMessageContext", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = false;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        // Two-part key: userUri, then conversationUri, the reverse of participant's order.
        keyFields.add("userUri");
        keyFields.add("conversationUri");
        elementClass = new ElementFactory("typingUser", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = true;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("uri");
        // The user type is keyed by uri and is non-persistent, so getUser reads userCache.
        elementClass = new ElementFactory("user", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = false;
        // Thirteen defaults, all text: most are empty strings, isPykContact is "False",
        // maxVcardSize is "0", and pins is "[]", a JSON array written as a string.
        elementClass.putDefault("avatarHash", "");
        elementClass.putDefault("currentStatus", "");
        elementClass.putDefault("displayName", "");
        elementClass.putDefault("ecoid", "");
        elementClass.putDefault("emailAddress", "");
        elementClass.putDefault("isPykContact", "False");
        elementClass.putDefault("location", "");
        elementClass.putDefault("maxVcardSize", "0");
        elementClass.putDefault("nickname", "");
        elementClass.putDefault("nowPlayingMessage", "");
        elementClass.putDefault("personalMessage", "");
        elementClass.putDefault("pins", "[]");
        elementClass.putDefault("timezone", "");
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("userUri");
        // Two-part key: userUri, then type.
        keyFields.add("type");
        elementClass = new ElementFactory("userBlockedItem", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = true;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("id");
        elementClass = new ElementFactory("userKeyExchange", keyFields);
        elementClass.cacheable = true;
        elementClass.persistent = true;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("id");
        // From here on the four types are all persistent but not cacheable. channelPost is
        // observed through observeCached with a key that carries a channel URI.
        elementClass = new ElementFactory("channelPost", keyFields);
        elementClass.cacheable = false;
        elementClass.persistent = true;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("id");
        // Keyed by id alone, with the same two defaults as comment.
        elementClass = new ElementFactory("channelPostComment", keyFields);
        elementClass.cacheable = false;
        elementClass.persistent = true;
        elementClass.putDefault("commentCount", "0");
        elementClass.putDefault("isBlocked", "False");
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("id");
        elementClass = new ElementFactory("searchedChannel", keyFields);
        elementClass.cacheable = false;
        elementClass.persistent = true;
        messageKeyer.register(elementClass);
        keyFields = new ArrayList();
        keyFields.add("id");
        elementClass = new ElementFactory("searchedChannelSubscriber", keyFields);
        elementClass.cacheable = false;
        elementClass.persistent = true;
        messageKeyer.register(elementClass);
        // Built only after every registration above, so the manager starts with the full set of
        // element types.
        this.repository = new ObjectManager(connection, messageKeyer, storageConfig);
        // The raw ElementList cast gives no compile-time check that the Class argument matches the
        // field's element type. The key name, class and field on each line must be kept in step by
        // hand, e.g. "channel" with Channel.class and channelCache.
        this.channelCache = (ElementList) this.repository.createList(new EntityKey("channel"), Channel.class).get();
        this.channelStatsCache = (ElementList) this.repository.createList(new EntityKey("channelStats"), ChannelStats.class).get();
        this.commentCache = (ElementList) this.repository.createList(new EntityKey("comment"), PostComment.class).get();
        this.ephemeralMetaDataCache = (ElementList) this.repository.createList(new EntityKey("ephemeralMetaData"), EphemeralMetaData.class).get();
        this.globalCache = (ElementList) this.repository.createList(new EntityKey("global"), JsonSetting.class).get();
        // Each key name on these lines is one registered above with persistent false; all sixteen
        // such types get exactly one list here.
        this.messageCache = (ElementList) this.repository.createList(new EntityKey("message"), Message.class).get();
        this.partnerAppCache = (ElementList) this.repository.createList(new EntityKey("partnerApp"), AppInfo.class).get();
        this.pinToUserCache = (ElementList) this.repository.createList(new EntityKey("pinToUser"), ContactEntry.class).get();
        this.postCache = (ElementList) this.repository.createList(new EntityKey("post"), PostAccessState.class).get();
        this.postImageCache = (ElementList) this.repository.createList(new EntityKey("postImage"), PostImageEntity.class).get();
        this.sharedChannelPostImageCache = (ElementList) this.repository.createList(new EntityKey("sharedChannelPostImage"), SharedPostImageEntity.class).get();
        this.stickerCache = (ElementList) this.repository.createList(new EntityKey("sticker"), Sticker.class).get();
        this.stickerImageCache = (ElementList) this.repository.createList(new EntityKey("stickerImage"), StickerImage.class).get();
        this.stickerPackCache = (ElementList) this.repository.createList(new EntityKey("stickerPack"), StickerPack.class).get();
        this.textMessageContextCache = (ElementList) this.repository.createList(new EntityKey("textMessageContext"), RichContent.class).get();
        this.userCache = (ElementList) this.repository.createList(new EntityKey("user"), UserProfile.class).get();
    }

    /**
     * Thin delegate to repository.get. In this file every caller passes a type registered as
     * persistent; non-persistent types are read through their ElementList instead.
     */
    public final <T extends Entity> T getRequest(EntityKey key, String id, Class<T> elementClass) throws ObservableException {
        return this.repository.get(key, id, elementClass);
    }

    /**
     * Returns the repository's list for a whole type, or for a key carrying a second value, with
     * no filter applied.
     */
    public final <T extends Entity> ObservableList<T> observeRequest(EntityKey key, Class<T> elementClass) {
        return this.repository.observe(key, elementClass);
    }

    // Reuses the sparse list registered for this key, creating it on first use.
    public final <T extends Entity> PageableCursor<T> observeCached(EntityKey key, boolean isTimed, Class<T> elementClass) {
        // Only the first call for a key decides isTimed and elementClass. Later calls with an
        // equal key get the stored list back, whatever flags or class they pass.
        SparseListRegistry registry = this.repository.sparseRegistry;
        // Looks up a list built for this key earlier; null means no call has created one yet.
        SparseList list = registry.listsByKey.get(key);
        if (list == null) {
            // The new list gets the factory registered for key.type and the registry's own
            // connection, so it uses the same element definitions the constructor registered.
            list = new SparseList<>(registry.clientRegistry.getFactory(key.type), isTimed, key, registry.connection, elementClass);
            // Stored so the next call with this key reuses the same list instead of building
            // another.
            registry.listsByKey.put(key, list);
        }
        // Returning a SparseList where a PageableCursor is declared only compiles because
        // SparseList is a PageableCursor.
        return list;
    }

    /**
     * Package-private, so outside callers reach filtered lists only through the typed observe
     * methods, which fix both the key and the element class.
     */
    final <T extends Entity> ObservableList<T> observeWithFilter(EntityKey key, Class<T> elementClass, RecordFilter<T> filter) {
        // The filter is passed through unchanged to the repository.
        return this.repository.observeFiltered(key, elementClass, filter);
    }

    /**
     * Sends the request's own message object, not the new message that getPayload builds, so the
     * fields present when this runs are the ones handed to the connection.
     */
    public final void sendRequest(Request request) {
        this.repository.connection.sendMessage(request.message);
    }

    public final CallInfo getCallEvent(String id) throws ObservableException {
        // callEvent is persistent, so this goes through getRequest and the repository.
        return getRequest(new EntityKey("callEvent"), id, CallInfo.class);
    }

    public final ContactCategory getCategory(String id) throws ObservableException {
        // Each call builds a new EntityKey from the type name; no key object is kept between
        // calls.
        return getRequest(new EntityKey("category"), id, ContactCategory.class);
    }

    public final ObservableList<ContactCategory> observeCategory() {
        return observeRequest(new EntityKey("category"), ContactCategory.class);
    }

    public final ObservableList<CategoryContact> observeCategoryContents(String userUri) {
        // The key pairs the type name with the user URI, so different users get different keys.
        return observeRequest(new EntityKey("categoryContents", userUri), CategoryContact.class);
    }

    public final Channel getChannel(String id) throws ObservableException {
        // Channels are non-persistent, so this reads channelCache with getOrCreateItem and then
        // get() on its result instead of calling getRequest.
        return (Channel) this.channelCache.getOrCreateItem(id).get();
    }

    public final TriState getChannelUri(String id) throws ObservableException {
        // Returns the channel's exists TriState rather than a URI; it follows getChannel's path
        // and throws whatever getChannel throws.
        return getChannel(id).exists;
    }

    public final ObservableList<ChannelCategory> observeChannelCategory() {
        return observeRequest(new EntityKey("channelCategory"), ChannelCategory.class);
    }

    public final ChannelInvite getChannelInvitation(String id) throws ObservableException {
        return getRequest(new EntityKey("channelInvitation"), id, ChannelInvite.class);
    }

    public final ObservableList<ChannelNotification> observeChannelNotification() {
        return observeRequest(new EntityKey("channelNotification"), ChannelNotification.class);
    }

    public final ChannelStats getChannelStats(String id) throws ObservableException {
        // Same cached path as getChannel, here for ChannelStats.
        return (ChannelStats) this.channelStatsCache.getOrCreateItem(id).get();
    }

    public final ObservableList<ChannelSubCategory> observeChannelSubCategory(String id) {
        // The id passed in becomes the second part of the key, so each parent id gets its own
        // list.
        return observeRequest(new EntityKey("channelSubCategory", id), ChannelSubCategory.class);
    }

    public final PostComment getComment(String id) throws ObservableException {
        // The comment type has a three-part key, yet this lookup takes one id string, passed as-is
        // to commentCache.
        return (PostComment) this.commentCache.getOrCreateItem(id).get();
    }

    public final InviteRequest getConferenceInvitation(String id) throws ObservableException {
        return getRequest(new EntityKey("conferenceInvitation"), id, InviteRequest.class);
    }

    public final TriState getContactUri(String id) throws ObservableException {
        // Unlike getChannelUri, contacts are persistent, so this reads through getRequest before
        // taking exists.
        return getRequest(new EntityKey("contact"), id, Contact.class).exists;
    }

    public final ObservableList<Contact> observeContact() {
        return observeRequest(new EntityKey("contact"), Contact.class);
    }

    public final ChatConversation getConversation(String id) throws ObservableException {
        // Conversations are persistent, so this is a repository read.
        return getRequest(new EntityKey("conversation"), id, ChatConversation.class);
    }

    public final TriState getConversationUri(String id) throws ObservableException {
        // Returns exists from getConversation's result.
        return getConversation(id).exists;
    }

    public final ObservableList<ChatConversation> observeConversation() {
        return observeRequest(new EntityKey("conversation"), ChatConversation.class);
    }

    public final EphemeralMetaData getEphemeralMetaData(String id) throws ObservableException {
        // Read from ephemeralMetaDataCache, since this type is non-persistent.
        return (EphemeralMetaData) this.ephemeralMetaDataCache.getOrCreateItem(id).get();
    }

    public final FeaturedChannel getFeaturedChannel(String id) throws ObservableException {
        return getRequest(new EntityKey("featuredChannel"), id, FeaturedChannel.class);
    }

    public final ObservableList<FeaturedChannel> observeFeaturedChannel() {
        return observeRequest(new EntityKey("featuredChannel"), FeaturedChannel.class);
    }

    public final ObservableList<ContactLike> observeFeedLike(ContactRequest filter) {
        // ContactRequest must be usable as a RecordFilter of ContactLike for this call to compile.
        return observeWithFilter(new EntityKey("feedLike"), ContactLike.class, filter);
    }

    public final FileTransfer getFileTransfer(String id) throws ObservableException {
        // Persistent type, read through getRequest.
        return getRequest(new EntityKey("fileTransfer"), id, FileTransfer.class);
    }

    public final ObservableList<FlaggedChannelPost> observeFlaggedChannelPost(String channelUri) {
        // The key carries the channel URI, so each channel gets its own list of flagged posts.
        return observeRequest(new EntityKey("flaggedChannelPost", channelUri), FlaggedChannelPost.class);
    }

    public final ObservableList<FlaggedChannelPostComment> observeFlaggedChannelPostComment(String channelUri) {
        // Same per-channel key as observeFlaggedChannelPost, for flagged comments.
        return observeRequest(new EntityKey("flaggedChannelPostComment", channelUri), FlaggedChannelPostComment.class);
    }

    public final JsonSetting getGlobal(String name) throws ObservableException {
        // Takes a name, matching the global type's single key field.
        return (JsonSetting) this.globalCache.getOrCreateItem(name).get();
    }

    public final UriRecord getLocalChannel(String id) throws ObservableException {
        // localChannel is persistent, so this goes through getRequest with UriRecord as the class.
        return getRequest(new EntityKey("localChannel"), id, UriRecord.class);
    }

    public final TriState getLocalChannelUri(String id) throws ObservableException {
        // Reads state rather than exists, unlike the other getters that return a TriState.
        return getLocalChannel(id).state;
    }

    /**
     * Not final, unlike most accessors here, so a subclass may override it.
     */
    public ObservableList<UriRecord> observeLocalChannel() {
        return observeRequest(new EntityKey("localChannel"), UriRecord.class);
    }

    public final PlaceLocation getLocation(String id) throws ObservableException {
        return getRequest(new EntityKey("location"), id, PlaceLocation.class);
    }

    public final Message getMessage(String id) throws ObservableException {
        // Non-persistent type, read from messageCache.
        return (Message) this.messageCache.getOrCreateItem(id).get();
    }

    public final ObservableList<Conversation> observeParticipant(ConversationFilter filter) {
        // Observes participant records but as Conversation elements; the filter decides which ones
        // are kept.
        return observeWithFilter(new EntityKey("participant"), Conversation.class, filter);
    }

    public final AppInfo getPartnerApp(String appId) throws ObservableException {
        // Takes appId, matching partnerApp's key field.
        return (AppInfo) this.partnerAppCache.getOrCreateItem(appId).get();
    }

    public final ObservableList<AppInfo> observePartnerApp(AppRegisteredFilter filter) {
        // AppRegisteredFilter must be usable as a RecordFilter of AppInfo for this to compile.
        return observeWithFilter(new EntityKey("partnerApp"), AppInfo.class, filter);
    }

    public final PictureTransfer getPicture(String id) throws ObservableException {
        // Persistent type, read through getRequest.
        return getRequest(new EntityKey("picture"), id, PictureTransfer.class);
    }

    /**
     * Not final, so a subclass may override it; reads pinToUserCache by pin.
     */
    public ContactEntry getPinToUser(String pin) throws ObservableException {
        return (ContactEntry) this.pinToUserCache.getOrCreateItem(pin).get();
    }

    public final PostAccessState getPost(String id) throws ObservableException {
        // Non-persistent, read through postCache.
        return (PostAccessState) this.postCache.getOrCreateItem(id).get();
    }

    public final PostImageEntity getPostImage(String imageId) throws ObservableException {
        // Takes imageId, matching postImage's key field.
        return (PostImageEntity) this.postImageCache.getOrCreateItem(imageId).get();
    }

    public final ObservableList<Post> observeRecentChannelPosts() {
        // Observes the whole recentChannelPosts type, with no filter.
        return observeRequest(new EntityKey("recentChannelPosts"), Post.class);
    }

    public final FeedMessage getRecentUpdate(String id) throws ObservableException {
        // Persistent, read through getRequest.
        return getRequest(new EntityKey("recentUpdate"), id, FeedMessage.class);
    }

    public final ObservableList<FeedMessage> observeRecentUpdate() {
        return observeRequest(new EntityKey("recentUpdate"), FeedMessage.class);
    }

    public final SharedPostImageEntity getSharedChannelPostImage(String imageId) throws ObservableException {
        // Reads sharedChannelPostImageCache, a list separate from postImageCache even though both
        // are keyed by imageId.
        return (SharedPostImageEntity) this.sharedChannelPostImageCache.getOrCreateItem(imageId).get();
    }

    public final Sticker getSticker(String id) throws ObservableException {
        // Non-persistent, read through stickerCache.
        return (Sticker) this.stickerCache.getOrCreateItem(id).get();
    }

    public final ObservableList<Sticker> observeSticker(StickerQuery filter) {
        // Filtered observers build a fresh key each call and leave the filtering to the
        // repository.
        return observeWithFilter(new EntityKey("sticker"), Sticker.class, filter);
    }

    public final ObservableList<StickerImage> observeStickerImage(StickerImageRequest filter) {
        return observeWithFilter(new EntityKey("stickerImage"), StickerImage.class, filter);
    }

    public final ObservableList<StickerPack> observeStickerPack(StickerPackRequest filter) {
        return observeWithFilter(new EntityKey("stickerPack"), StickerPack.class, filter);
    }

    public final TriState getStickerChannelUri(String stickerId) throws ObservableException {
        // Returns the sticker's exists TriState by way of getSticker.
        return getSticker(stickerId).exists;
    }

    public final ObservableList<StoreCollection> observeSubscription() {
        // Observes the subscription type as StoreCollection elements.
        return observeRequest(new EntityKey("subscription"), StoreCollection.class);
    }

    public final SystemMessage getSystemMessage(String id) throws ObservableException {
        // Persistent, read through getRequest.
        return getRequest(new EntityKey("systemMessage"), id, SystemMessage.class);
    }

    public final ObservableList<SystemMessage> observeSystemMessage() {
        return observeRequest(new EntityKey("systemMessage"), SystemMessage.class);
    }

    public final RichContent getTextMessageContext(String id) throws ObservableException {
        // Non-persistent, read through textMessageContextCache.
        return (RichContent) this.textMessageContextCache.getOrCreateItem(id).get();
    }

    public final AuthSession getUserKeyExchange(String id) throws ObservableException {
        // Persistent, read through getRequest with AuthSession as the class.
        return getRequest(new EntityKey("userKeyExchange"), id, AuthSession.class);
    }

    public final PageableCursor<ChannelPostData> observeChannelPost(String channelUri) {
        // The only caller of observeCached here; it always passes isTimed true and scopes the key
        // by channel URI, returning a PageableCursor instead of an ObservableList.
        return observeCached(new EntityKey("channelPost", channelUri), true, ChannelPostData.class);
    }

    public final Invite getPendingContact(String id) throws ObservableException {
        // Persistent, read through getRequest.
        return getRequest(new EntityKey("pendingContact"), id, Invite.class);
    }

    public final ObservableList<Invite> observePendingContact() {
        return observeRequest(new EntityKey("pendingContact"), Invite.class);
    }

    public final ObservableList<PendingPost> observePendingPost() {
        return observeRequest(new EntityKey("pendingPost"), PendingPost.class);
    }

    /**
     * Not final, so a subclass may override it; reads userCache.
     */
    public UserProfile getUser(String id) throws ObservableException {
        return (UserProfile) this.userCache.getOrCreateItem(id).get();
    }

    /**
     * Not final; observes userBlockedItem as ActivityItem elements.
     */
    public ObservableList<ActivityItem> observeUserBlockedItem() {
        return observeRequest(new EntityKey("userBlockedItem"), ActivityItem.class);
    }

    public final ObservableList<UserProfile> observeUser(ProfileMatcher filter) {
        // ProfileMatcher must be usable as a RecordFilter of UserProfile for this to compile.
        return observeWithFilter(new EntityKey("user"), UserProfile.class, filter);
    }

    public final ObservableList<AuthSession> observeUserKeyExchange() {
        return observeRequest(new EntityKey("userKeyExchange"), AuthSession.class);
    }

    public TriState getTypingUserUri(String id) throws ObservableException {
        // Reads status from the record, not exists or state.
        return getRequest(new EntityKey("typingUser"), id, ConversationUserKey.class).status;
    }

    /**
     * Not final; observes the whole typingUser type.
     */
    public ObservableList<ConversationUserKey> observeTypingUser() {
        return observeRequest(new EntityKey("typingUser"), ConversationUserKey.class);
    }

    /**
     * Abstract with only static members, so it is never instantiated. Many request constructors
     * are package-private and their classes final, so these factories are the only way code
     * outside this package can build those types.
     */
    public abstract static class Requests {
        public static AuthorizeApp authorizeApp(String appId, String grantVersion) {
            // Builds the request with its two fields; the optional fields are added with
            // AuthorizeApp's chained setters.
            return new AuthorizeApp(appId, grantVersion);
        }

        public static BarcodeScreenState barcodeScreenState(String hash, BarcodeScreenState.State state) {
            // The state enum is turned into its wire text inside the constructor.
            return new BarcodeScreenState(hash, state);
        }

        public static ChannelClearNotifications channelClearNotifications(String channelUri,
                ChannelClearNotifications.Type type) {
            // postId is not a factory argument; add it afterwards with postId(...) when needed.
            return new ChannelClearNotifications(channelUri, type);
        }

        public static ChannelCreate channelCreate(String categoryId, boolean chatEnabled, boolean commentsEnabled,
                String displayName, String imagePath, boolean isPrivate, boolean searchable, boolean showMap) {
            // Builds ChannelCreate, whose type is "channelCreate"; the public CreateChannel class
            // sends the same eight fields under type "createChannel".
            return new ChannelCreate(categoryId, chatEnabled, commentsEnabled, displayName, imagePath, isPrivate,
                    searchable, showMap);
        }

        public static ChannelHideUpdate channelHideUpdate(String channelUri, boolean hideUpdate) {
            // hideUpdate is stored as a JSON boolean.
            return new ChannelHideUpdate(channelUri, hideUpdate);
        }

        public static ChannelMarkAsVisited channelMarkAsVisited(String channelUri) {
            return new ChannelMarkAsVisited(channelUri);
        }

        public static ChannelMarkPostAsHyped channelMarkPostAsHyped(String channelUri, boolean hype, String postId) {
            // Argument order is channelUri, hype, postId, the same order the constructor puts them
            // in.
            return new ChannelMarkPostAsHyped(channelUri, hype, postId);
        }

        public static ChannelMarkPostsAsRead channelMarkPostsAsRead(String channelUri, List<String> ids) {
            // The ids list becomes a JSON array of strings.
            return new ChannelMarkPostsAsRead(channelUri, ids);
        }

        public static AddAdToFeedItems addAdToFeedItems(String adId, List<String> feedItemKeys) {
            // Builds AddAdToFeedItems; the key list becomes a JSON array.
            return new AddAdToFeedItems(adId, feedItemKeys);
        }

        public static ChannelRemoveOwned channelRemoveOwned(String channelUri) {
            return new ChannelRemoveOwned(channelUri);
        }

        public static ChannelSubscribe channelSubscribe(String channelUri, ChannelSubscribe.Reason reason) {
            // The reason is sent as its lower-camel wire text, e.g. ChannelPIN becomes
            // "channelPIN".
            return new ChannelSubscribe(channelUri, reason);
        }

        public static ConferenceInvitationResponse conferenceInvitationResponse(String requestId,
                ConferenceInvitationResponse.Response response) {
            // Response.Accept sends "Accept"; Unspecified sends an empty string.
            return new ConferenceInvitationResponse(requestId, response);
        }

        public static ContactInvitationAccept contactInvitationAccept(String id) {
            return new ContactInvitationAccept(id);
        }

        public static ContactInvitationDelete contactInvitationDelete(String id, boolean ignore) {
            // The constructor also sets sendResponse to false, which this factory gives no way to
            // change.
            return new ContactInvitationDelete(id, ignore);
        }

        public static ContactRemove contactRemove(String uri) {
            // ignore is optional and added with ignore(...).
            return new ContactRemove(uri);
        }

        public static DeleteMessage deleteMessage(String conversationUri, long id) {
            // The long id is sent as decimal text, so 42 becomes "42".
            return new DeleteMessage(conversationUri, id);
        }

        public static DownloadFile downloadFile(String conversationUri, long id) {
            // Same id encoding as deleteMessage: a decimal string.
            return new DownloadFile(conversationUri, id);
        }

        public static FileTransferAccept fileTransferAccept(String id, String path) {
            return new FileTransferAccept(id, path);
        }

        public static FileTransferSend fileTransferSend(String description, String path, List<String> to) {
            // to becomes a JSON array of recipient strings.
            return new FileTransferSend(description, path, to);
        }

        public static GeneratePartnerToken generatePartnerToken(String appId) {
            // cookie is optional and added with cookie(...).
            return new GeneratePartnerToken(appId);
        }

        public static GetVirtualGoodsContent getVirtualGoodsContent(String cookie, GetVirtualGoodsContent.Type type) {
            // Type.ShopFront sends "ShopFront"; Unspecified sends an empty string.
            return new GetVirtualGoodsContent(cookie, type);
        }

        public static InviteCancelled inviteCancelled(String id) {
            return new InviteCancelled(id);
        }

        public static InviteCreate inviteCreate(InviteCreate.Type type) {
            // Only the type is set; InviteCreate has no setters.
            return new InviteCreate(type);
        }

        public static InviteReceived inviteReceived(boolean autoAccept, String invite, InviteReceived.Type type) {
            // InviteReceived.Type is a separate enum from InviteCreate.Type even though both hold
            // Nfc, Email and Unspecified.
            return new InviteReceived(autoAccept, invite, type);
        }

        public static InviteSent inviteSent(String id) {
            return new InviteSent(id);
        }

        public static InviteToConference inviteToConference(String conversationUri, List<JSONObject> invitees) {
            // Each invitee JSONObject becomes one element of the invitees array.
            return new InviteToConference(conversationUri, invitees);
        }

        public static LocationSend locationSend(List<String> to, String uiId) {
            // to becomes a JSON array; uiId is sent as given.
            return new LocationSend(to, uiId);
        }

        public static MessageStatus messageStatus(String conversationUri, long id, MessageStatus.Status status) {
            // id is sent as decimal text; status is either "Read" or an empty string.
            return new MessageStatus(conversationUri, id, status);
        }

        public static PersonalMessageBroadcast personalMessageBroadcast(String text) {
            return new PersonalMessageBroadcast(text);
        }

        public static PictureAcceptHigherQuality pictureAcceptHigherQuality(String id) {
            return new PictureAcceptHigherQuality(id);
        }

        public static PictureCancel pictureCancel(String id) {
            return new PictureCancel(id);
        }

        public static PictureRequestHigherQuality pictureRequestHigherQuality(String id) {
            return new PictureRequestHigherQuality(id);
        }

        public static PostChannelComment postChannelComment(String channelUri, String content, String cookie,
                String postId) {
            return new PostChannelComment(channelUri, content, cookie, postId);
        }

        public static RecallMessage recallMessage(String conversationUri, long id) {
            // id is sent as decimal text, like the other conversation-message requests.
            return new RecallMessage(conversationUri, id);
        }

        public static RequestChangeAvatar requestChangeAvatar(String file) {
            // The package-private RequestChangeAvatar; the public ChangeAvatar class sends the
            // same file field under type "changeAvatar".
            return new RequestChangeAvatar(file);
        }

        public static RequestChangeCategory requestChangeCategory(List<String> contacts, long newCategoryId) {
            // newCategoryId is sent as a JSON number, not text.
            return new RequestChangeCategory(contacts, newCategoryId);
        }

        public static RequestListAdd requestListAdd(List<JSONObject> elements, String type) {
            // The four list factories that follow build messages with the same elements-and-type
            // shape; only the message type differs.
            return new RequestListAdd(elements, type);
        }

        public static RequestListChange requestListChange(List<JSONObject> elements, String type) {
            return new RequestListChange(elements, type);
        }

        public static RequestListElements requestListElements(List<JSONObject> elements, String type) {
            return new RequestListElements(elements, type);
        }

        public static MsgStatsRequest msgStatsRequest(List<JSONObject> elements, String type) {
            // Builds MsgStatsRequest; conversationUri is optional and added with its setter.
            return new MsgStatsRequest(elements, type);
        }

        public static RequestListRemove requestListRemove(List<JSONObject> elements, String type) {
            return new RequestListRemove(elements, type);
        }

        public static RequestNewestTextMessages requestNewestTextMessages(String contextType, String conversationUri,
                String cookie) {
            return new RequestNewestTextMessages(contextType, conversationUri, cookie);
        }

        public static ResendTextMessage resendTextMessage(String conversationUri, long id) {
            // id is sent as decimal text.
            return new ResendTextMessage(conversationUri, id);
        }

        public static RetryUploadFile retryUploadFile(String conversationUri, long id) {
            return new RetryUploadFile(conversationUri, id);
        }

        public static Search search(String cookie, String text) {
            // returnIdentifier and suggestedMaxResults are optional and set with Search's setters.
            return new Search(cookie, text);
        }

        public static SetupDeviceSwitch setupDeviceSwitch(String migrationMessage) {
            // The migration message is sent as a single string field.
            return new SetupDeviceSwitch(migrationMessage);
        }

        public static StartChat startChat(String conversationUri, JSONObject invitee) {
            // invitee is a JSON object here, while StartChannelChat takes it as a string.
            return new StartChat(conversationUri, invitee);
        }

        public static StartConference startConference(String conversationUri, List<JSONObject> invitees) {
            // protect, subject and teamChat are optional and added with the setters.
            return new StartConference(conversationUri, invitees);
        }

        public static StickerMessage stickerMessage(String alternativeText, String stickerId, List<String> to) {
            // to becomes a JSON array; alternativeText and stickerId are strings.
            return new StickerMessage(alternativeText, stickerId, to);
        }

        public static StopConversation stopConversation(StopConversation.Action action, String conversationUri) {
            // Action is the first argument here, before conversationUri.
            return new StopConversation(action, conversationUri);
        }

        public static TextMessage textMessage(String text, List<String> to) {
            // priority is optional; TextMessage.Priority is a different enum from
            // TextMessageWithContext.Priority.
            return new TextMessage(text, to);
        }

        public static TextMessageWithContext textMessageWithContext(String text, String to,
                TextMessageWithContext.Type type) {
            return new TextMessageWithContext(text, to, type);
        }

        public static UpdateChannel updateChannel(String uri) {
            // Only uri is required; every other field of UpdateChannel is optional.
            return new UpdateChannel(uri);
        }

        public static ValidatePurchase validatePurchase(String body) {
            // cookie, subscribed and timeOwned are optional and set afterwards.
            return new ValidatePurchase(body);
        }

        public static WindowState windowState(WindowState.State state) {
            // State.Visible sends "Visible"; Unspecified sends an empty string.
            return new WindowState(state);
        }

        /**
         * Carries no fields: the message is type "wipe" with an empty JSON object.
         */
        public static final class Wipe extends ApiClient.Request {
            public Wipe() {
                super("wipe");
            }
        }

        public static final class WindowState extends ApiClient.Request {
            WindowState(State state) {
                super("windowState");
                // state.toString() gives the wire text, so Visible sends {"state":"Visible"} and
                // Unspecified sends {"state":""}.
                put("state", state.toString());
            }

            /**
             * Each enum in this file pairs a constant with its wire text and returns that text
             * from toString. Unspecified always maps to the empty string.
             */
            public enum State {
                Visible("Visible"),
                Unspecified("");

                /**
                 * The wire text returned by toString; it is fixed per constant.
                 */
                private final String value;

                State(String value) {
                    this.value = value;
                }

                @Override
                public final String toString() {
                    return value;
                }
            }
        }

        public static final class ValidatePurchase extends ApiClient.Request {
            ValidatePurchase(String body) {
                super("validatePurchase");
                put("body", body);
            }

            public final ValidatePurchase cookie(String cookie) {
                put("cookie", cookie);
                return this;
            }

            public final ValidatePurchase subscribed(boolean subscribed) {
                // subscribed is stored as a JSON boolean, true or false.
                put("subscribed", Boolean.valueOf(subscribed));
                return this;
            }

            public final ValidatePurchase timeOwned(long timeOwned) {
                // timeOwned goes out as decimal text, so 1500 becomes "1500" rather than the
                // number 1500 that setters using Long.valueOf send.
                put("timeOwned", Long.toString(timeOwned));
                return this;
            }
        }

        public static final class UpdateFeedLike extends ApiClient.Request {
            /**
             * Public constructor with no factory; isLiked is autoboxed and stored as a JSON
             * boolean.
             */
            public UpdateFeedLike(String id, boolean isLiked) {
                super("updateFeedLike");
                put("id", id);
                put("isLiked", isLiked);
            }
        }

        public static final class UpdateChannel extends ApiClient.Request {
            /**
             * Only uri is put here. A field whose setter is never called is absent from the
             * message, not sent as null.
             */
            UpdateChannel(String uri) {
                super("updateChannel");
                put("uri", uri);
            }

            public final UpdateChannel channelAvatar(JSONObject channelAvatar) {
                // The JSONObject is wrapped and stored as given; a second call to the same setter
                // replaces the earlier value.
                put("channelAvatar", channelAvatar);
                return this;
            }

            public final UpdateChannel contactEmailAddress(String contactEmailAddress) {
                put("contactEmailAddress", contactEmailAddress);
                return this;
            }

            public final UpdateChannel customStatus(String customStatus) {
                put("customStatus", customStatus);
                return this;
            }

            public final UpdateChannel description(String description) {
                put("description", description);
                return this;
            }

            public final UpdateChannel displayName(String displayName) {
                put("displayName", displayName);
                return this;
            }

            public final UpdateChannel imagePath(String imagePath) {
                put("imagePath", imagePath);
                return this;
            }

            public final UpdateChannel location(JSONObject location) {
                // location takes a JSON object, while ProfileChange.location takes a string.
                put("location", location);
                return this;
            }

            public final UpdateChannel phoneNumber(String phoneNumber) {
                put("phoneNumber", phoneNumber);
                return this;
            }

            public final UpdateChannel webAddress(String webAddress) {
                put("webAddress", webAddress);
                return this;
            }
        }

        public static final class UnflagChannelPostComment extends ApiClient.Request {
            /**
             * All three ids are strings, e.g. ("c1","7","p3") gives
             * {"channelUri":"c1","id":"7","postId":"p3"}.
             */
            public UnflagChannelPostComment(String channelUri, String id, String postId) {
                super("unflagChannelPostComment");
                put("channelUri", channelUri);
                put("id", id);
                put("postId", postId);
            }
        }

        public static final class UnflagChannelPost extends ApiClient.Request {
            /**
             * Two-field key for a post: channelUri and id.
             */
            public UnflagChannelPost(String channelUri, String id) {
                super("unflagChannelPost");
                put("channelUri", channelUri);
                put("id", id);
            }
        }

        public static final class UnflagChannel extends ApiClient.Request {
            /**
             * A whole channel is named by uri alone.
             */
            public UnflagChannel(String uri) {
                super("unflagChannel");
                put("uri", uri);
            }
        }

        public static final class TypingNotification extends ApiClient.Request {
            /**
             * typing is always put as true; the constructor takes no flag.
             */
            public TypingNotification(String conversationUri) {
                super("typingNotification");
                put("conversationUri", conversationUri);
                put("typing", true);
            }
        }

        public static final class TextMessageWithContext extends ApiClient.Request {
            /**
             * to is a single string; type is the constant's wire text, e.g. Quote sends "Quote".
             */
            TextMessageWithContext(String text, String to, Type type) {
                super("textMessageWithContext");
                put("text", text);
                put("to", to);
                put("type", type.toString());
            }

            /**
             * Nothing here ties the type given at construction to which content setter is called;
             * pairing Type.Quote with quote(...) is left to the caller.
             */
            public final TextMessageWithContext actionReply(JSONObject actionReply) {
                put("actionReply", actionReply);
                return this;
            }

            public final TextMessageWithContext assetImage(JSONObject assetImage) {
                put("assetImage", assetImage);
                return this;
            }

            public final TextMessageWithContext assetLargeMessage(JSONObject assetLargeMessage) {
                put("assetLargeMessage", assetLargeMessage);
                return this;
            }

            public final TextMessageWithContext id(String id) {
                put("id", id);
                return this;
            }

            public final TextMessageWithContext image(JSONObject image) {
                put("image", image);
                return this;
            }

            public final TextMessageWithContext largeMessage(JSONObject largeMessage) {
                put("largeMessage", largeMessage);
                return this;
            }

            public final TextMessageWithContext partnerAppContent(JSONObject partnerAppContent) {
                put("partnerAppContent", partnerAppContent);
                return this;
            }

            /**
             * Uses this class's own Priority enum; TextMessage.Priority is a separate enum with
             * the same three constants.
             */
            public final TextMessageWithContext priority(Priority priority) {
                put("priority", priority.toString());
                return this;
            }

            public final TextMessageWithContext quote(JSONObject quote) {
                put("quote", quote);
                return this;
            }

            public final TextMessageWithContext realtimeLocation(JSONObject realtimeLocation) {
                put("realtimeLocation", realtimeLocation);
                return this;
            }

            public final TextMessageWithContext realtimeLocationRequest(JSONObject realtimeLocationRequest) {
                put("realtimeLocationRequest", realtimeLocationRequest);
                return this;
            }

            public final TextMessageWithContext screencap(JSONObject screencap) {
                put("screencap", screencap);
                return this;
            }

            public final TextMessageWithContext sharedChannelPost(JSONObject sharedChannelPost) {
                put("sharedChannelPost", sharedChannelPost);
                return this;
            }

            public final TextMessageWithContext sharedUrl(JSONObject sharedUrl) {
                put("sharedUrl", sharedUrl);
                return this;
            }

            public final TextMessageWithContext video(JSONObject video) {
                put("video", video);
                return this;
            }

            /**
             * Every constant's wire text equals its name except Unspecified, whose text is empty.
             */
            public enum Type {
                ReferencedBbmRecentUpdate("ReferencedBbmRecentUpdate"),
                RealtimeLocation("RealtimeLocation"),
                RealtimeLocationRequest("RealtimeLocationRequest"),
                SharedUrl("SharedUrl"),
                SharedChannelPost("SharedChannelPost"),
                PartnerAppContent("PartnerAppContent"),
                Quote("Quote"),
                Screencap("Screencap"),
                LargeMessage("LargeMessage"),
                Link("Link"),
                ActionReply("ActionReply"),
                Image("Image"),
                Video("Video"),
                AssetImage("AssetImage"),
                AssetLargeMessage("AssetLargeMessage"),
                Unspecified("");

                /**
                 * Filled on the first parse call, mapping each constant's wire text to the
                 * constant.
                 */
                private static Hashtable<String, Type> lookup;
                private final String value;

                Type(String value) {
                    this.value = value;
                }

                // Maps a wire value to its constant, falling back to Unspecified.
                public static Type parse(String text) {
                    // Built once; later calls skip this and read the stored table.
                    if (lookup == null) {
                        Hashtable<String, Type> hashtable = new Hashtable<>();
                        for (Type type : values()) {
                            // Unspecified is stored under the empty string, so parse("") finds
                            // Unspecified in the table itself.
                            hashtable.put(type.value, type);
                        }
                        // Assigned only after every constant has been added.
                        lookup = hashtable;
                    }
                    Type type;
                    // Hashtable.get(null) throws NullPointerException, so a null text skips the
                    // lookup.
                    if (text != null) {
                        type = lookup.get(text);
                    } else {
                        type = null;
                    }
                    // Any text not in the table falls back to Unspecified; the lookup is
                    // case-sensitive, so "quote" gives Unspecified while "Quote" gives Quote.
                    return type == null ? Unspecified : type;
                }

                @Override
                public final String toString() {
                    return value;
                }
            }

            /**
             * Same three wire texts as TextMessage.Priority, but a separate type, so the two
             * cannot be swapped.
             */
            public enum Priority {
                None("None"),
                High("High"),
                Unspecified("");

                private final String value;

                Priority(String value) {
                    this.value = value;
                }

                @Override
                public final String toString() {
                    return value;
                }
            }
        }

        public static final class TextMessage extends ApiClient.Request {
            /**
             * to becomes a JSON array, e.g. ("hi", ["a","b"]) gives {"text":"hi","to":["a","b"]}.
             */
            TextMessage(String text, List<String> to) {
                super("textMessage");
                put("text", text);
                put("to", to);
            }

            public final TextMessage priority(Priority priority) {
                // Calling this again replaces the earlier priority; High sends "High".
                put("priority", priority.toString());
                return this;
            }

            /**
             * Same three wire texts as TextMessageWithContext.Priority, but a separate enum.
             */
            public enum Priority {
                None("None"),
                High("High"),
                Unspecified("");

                private final String value;

                Priority(String value) {
                    this.value = value;
                }

                @Override
                public final String toString() {
                    return value;
                }
            }
        }

        public static final class StopConversation extends ApiClient.Request {
            StopConversation(Action action, String conversationUri) {
                super("stopConversation");
                // Action.Shred sends "Shred"; Unspecified sends an empty string.
                put("action", action.toString());
                put("conversationUri", conversationUri);
            }

            /**
             * Four constants: Remove, Block, Shred, and Unspecified with empty text.
             */
            public enum Action {
                Remove("Remove"),
                Block("Block"),
                Shred("Shred"),
                Unspecified("");

                private final String value;

                Action(String value) {
                    this.value = value;
                }

                @Override
                public final String toString() {
                    return value;
                }
            }
        }

        public static final class StickerMessage extends ApiClient.Request {
            /**
             * All three fields are required; to becomes a JSON array.
             */
            StickerMessage(String alternativeText, String stickerId, List<String> to) {
                super("stickerMessage");
                put("alternativeText", alternativeText);
                put("stickerId", stickerId);
                put("to", to);
            }
        }

        public static final class StatsCommitted extends ApiClient.Request {
            /**
             * Public and empty: only the type "statsCommitted" is sent.
             */
            public StatsCommitted() {
                super("statsCommitted");
            }
        }

        public static final class StartConference extends ApiClient.Request {
            StartConference(String conversationUri, List<JSONObject> invitees) {
                super("startConference");
                put("conversationUri", conversationUri);
                // The invitee objects are sent as a JSON array of objects.
                put("invitees", invitees);
            }

            public final StartConference protect(boolean protect) {
                // protect is a JSON boolean; if this is never called the key is absent rather than
                // false.
                put("protect", Boolean.valueOf(protect));
                return this;
            }

            public final StartConference subject(String subject) {
                put("subject", subject);
                return this;
            }

            /**
             * Takes no argument and always puts true; leaving it out sends no teamChat key at all.
             */
            public final StartConference teamChat() {
                put("teamChat", Boolean.valueOf(true));
                return this;
            }
        }

        public static final class StartChat extends ApiClient.Request {
            StartChat(String conversationUri, JSONObject invitee) {
                super("startChat");
                put("conversationUri", conversationUri);
                put("invitee", invitee);
            }

            /**
             * Like teamChat, this can only add true; leaving it out sends no requestPrivate key.
             */
            public final StartChat requestPrivate() {
                put("requestPrivate", Boolean.valueOf(true));
                return this;
            }
        }

        public static final class StartChannelChat extends ApiClient.Request {
            /**
             * Public constructor; invitee is a string here, unlike StartChat's JSON object.
             */
            public StartChannelChat(String conversationUri, String invitee) {
                super("startChannelChat");
                put("conversationUri", conversationUri);
                put("invitee", invitee);
            }
        }

        public static final class SharePhoto extends ApiClient.Request {
            /**
             * Public constructor with three string fields, put in the order given.
             */
            public SharePhoto(String description, String md5Hash, String path) {
                super("sharePhoto");
                put("description", description);
                put("md5Hash", md5Hash);
                put("path", path);
            }
        }

        /**
         * Tells the core which client it is talking to: app version, OS version and device.
         */
        public static final class ClientIdentityUpdate extends ApiClient.Request {
            /**
             * Reads four fields of identity; a null identity fails with NullPointerException
             * before any put runs.
             */
            public ClientIdentityUpdate(com.norvanor.util.ClientIdentity identity) {
                super("clientIdentityUpdate");
                put("clientVersion", identity.clientVersion);
                put("osVersion", identity.osVersion);
                put("manufacturer", identity.manufacturer);
                put("model", identity.model);
            }
        }

        public static final class SetupStart extends ApiClient.Request {
            /**
             * bbidProvider is sent as its wire text, e.g. Enterprise sends "Enterprise".
             */
            public SetupStart(BbidProvider bbidProvider, String userId) {
                super("setupStart");
                put("bbidProvider", bbidProvider.toString());
                put("userId", userId);
            }

            /**
             * Consumer, Enterprise, and Unspecified with empty text.
             */
            public enum BbidProvider {
                Consumer("Consumer"),
                Enterprise("Enterprise"),
                Unspecified("");

                private final String value;

                BbidProvider(String value) {
                    this.value = value;
                }

                @Override
                public final String toString() {
                    return value;
                }
            }
        }

        @Deprecated
        public static final class SetupSkip extends ApiClient.Request {
            /**
             * Public and deprecated; with no setter called it sends an empty object.
             */
            public SetupSkip() {
                super("setupSkip");
            }

            /**
             * restoreFile is optional and absent until this is called.
             */
            public final SetupSkip restoreFile(String restoreFile) {
                put("restoreFile", restoreFile);
                return this;
            }
        }

        public static final class SetupDeviceSwitch extends ApiClient.Request {
            /**
             * Reached from outside this package only through Requests.setupDeviceSwitch.
             */
            SetupDeviceSwitch(String migrationMessage) {
                super("setupDeviceSwitch");
                put("migrationMessage", migrationMessage);
            }
        }

        public static final class SetVanityPin extends ApiClient.Request {
            /**
             * Its constructor is package-private and Requests has no factory for it, so only code
             * in this package can create one.
             */
            SetVanityPin(String vanityPin) {
                super("setVanityPin");
                put("vanityPin", vanityPin);
            }
        }

        public static final class SendSharedPicture extends ApiClient.Request {
            /**
             * Public constructor with two required string fields.
             */
            public SendSharedPicture(String downloadUrl, String recentUpdateId) {
                super("sendSharedPicture");
                put("downloadUrl", downloadUrl);
                put("recentUpdateId", recentUpdateId);
            }
        }

        public static final class SearchCloudDirectory extends ApiClient.Request {
            /**
             * Public constructor; cookie and query are both required.
             */
            public SearchCloudDirectory(String cookie, String query) {
                super("searchCloudDirectory");
                put("cookie", cookie);
                put("query", query);
            }

            public final SearchCloudDirectory includeNonBbmUsers(boolean includeNonBbmUsers) {
                // The wire key writes its middle letters in upper case, unlike the parameter name,
                // so renaming the parameter must leave the key text unchanged.
                put("includeNonBBMUsers", Boolean.valueOf(includeNonBbmUsers));
                return this;
            }
        }

        public static final class Search extends ApiClient.Request {
            Search(String cookie, String text) {
                super("search");
                put("cookie", cookie);
                put("text", text);
            }

            /**
             * Adds returnIdentifier false; leaving it out sends no returnIdentifier key.
             */
            public final Search omitIdentifier() {
                put("returnIdentifier", Boolean.valueOf(false));
                return this;
            }

            public final Search suggestedMaxResults(long suggestedMaxResults) {
                // Sent as a JSON number, e.g. 25 stays 25.
                put("suggestedMaxResults", Long.valueOf(suggestedMaxResults));
                return this;
            }
        }

        public static final class RevokeAppAuthorizations extends ApiClient.Request {
            /**
             * Public and empty: only the type is sent.
             */
            public RevokeAppAuthorizations() {
                super("revokeAppAuthorizations");
            }
        }

        public static final class RetryUploadFile extends ApiClient.Request {
            RetryUploadFile(String conversationUri, long id) {
                super("retryUploadFile");
                put("conversationUri", conversationUri);
                // id goes out as decimal text, e.g. 9 becomes "9".
                put("id", Long.toString(id));
            }
        }

        public static final class ResolveVanityPin extends ApiClient.Request {
            /**
             * Public counterpart of SetVanityPin's shape: one vanityPin string.
             */
            public ResolveVanityPin(String vanityPin) {
                super("resolveVanityPin");
                put("vanityPin", vanityPin);
            }
        }

        public static final class ResendTextMessage extends ApiClient.Request {
            ResendTextMessage(String conversationUri, long id) {
                super("resendTextMessage");
                put("conversationUri", conversationUri);
                // Same id-as-text encoding as RetryUploadFile.
                put("id", Long.toString(id));
            }
        }

        public static final class RequestPin extends ApiClient.Request {
            /**
             * regIds becomes a JSON array of numbers, e.g. [7, 9], unlike the text ids used for
             * messages.
             */
            public RequestPin(String cookie, List<Long> regIds) {
                super("requestPin");
                put("cookie", cookie);
                put("regIds", regIds);
            }
        }

        public static final class RequestNewestTextMessages extends ApiClient.Request {
            /**
             * All three fields are plain strings and all are required.
             */
            RequestNewestTextMessages(String contextType, String conversationUri, String cookie) {
                super("requestNewestTextMessages");
                put("contextType", contextType);
                put("conversationUri", conversationUri);
                put("cookie", cookie);
            }
        }

        public static final class RequestMediaFile extends ApiClient.Request {
            /**
             * Public constructor; the conversation URI is the only field.
             */
            public RequestMediaFile(String conversationUri) {
                super("requestMediaFile");
                put("conversationUri", conversationUri);
            }
        }

        public static final class RequestListRemove extends ApiClient.Request {
            /**
             * Same elements-and-type shape as the other list requests; only "requestListRemove"
             * differs.
             */
            RequestListRemove(List<JSONObject> elements, String type) {
                super("requestListRemove");
                put("elements", elements);
                put("type", type);
            }
        }

        /**
         * Asks for the delivery and read statistics of the listed elements of one conversation.
         */
        public static final class MsgStatsRequest extends ApiClient.Request {
            /**
             * Built through Requests.msgStatsRequest; the elements list becomes an array of
             * objects.
             */
            MsgStatsRequest(List<JSONObject> elements, String type) {
                super("msgStatsRequest");
                put("elements", elements);
                put("type", type);
            }

            /**
             * Optional; without it the message carries no conversationUri key.
             */
            public final MsgStatsRequest conversationUri(String conversationUri) {
                put("conversationUri", conversationUri);
                return this;
            }
        }

        public static final class RequestListElements extends ApiClient.Request {
            /**
             * Same shape as the other list requests, with an optional cookie.
             */
            RequestListElements(List<JSONObject> elements, String type) {
                super("requestListElements");
                put("elements", elements);
                put("type", type);
            }

            public final RequestListElements cookie(String cookie) {
                put("cookie", cookie);
                return this;
            }

            @Deprecated
            public final RequestListElements id(String id) {
                put("id", id);
                return this;
            }
        }

        public static final class RequestListChange extends ApiClient.Request {
            /**
             * Same elements-and-type shape, type "requestListChange".
             */
            RequestListChange(List<JSONObject> elements, String type) {
                super("requestListChange");
                put("elements", elements);
                put("type", type);
            }
        }

        public static final class RequestListAdd extends ApiClient.Request {
            /**
             * Same elements-and-type shape, type "requestListAdd".
             */
            RequestListAdd(List<JSONObject> elements, String type) {
                super("requestListAdd");
                put("elements", elements);
                put("type", type);
            }
        }

        public static final class RequestChannelPostDelete extends ApiClient.Request {
            /**
             * Public constructor; cookie is optional.
             */
            public RequestChannelPostDelete(String channelUri, String postId) {
                super("requestChannelPostDelete");
                put("channelUri", channelUri);
                put("postId", postId);
            }

            public final RequestChannelPostDelete cookie(String cookie) {
                put("cookie", cookie);
                return this;
            }
        }

        public static final class RequestChannelCommentDelete extends ApiClient.Request {
            /**
             * Public constructor taking channelUri and postId. commentId is a setter, not a
             * constructor argument, so the message can go out without it.
             */
            public RequestChannelCommentDelete(String channelUri, String postId) {
                super("requestChannelCommentDelete");
                put("channelUri", channelUri);
                put("postId", postId);
            }

            public final RequestChannelCommentDelete commentId(String commentId) {
                put("commentId", commentId);
                return this;
            }

            public final RequestChannelCommentDelete cookie(String cookie) {
                put("cookie", cookie);
                return this;
            }
        }

        public static final class RequestChangeCategory extends ApiClient.Request {
            RequestChangeCategory(List<String> contacts, long newCategoryId) {
                super("requestChangeCategory");
                put("contacts", contacts);
                // newCategoryId is autoboxed to Long and sent as a JSON number.
                put("newCategoryId", newCategoryId);
            }
        }

        public static final class RequestChangeAvatar extends ApiClient.Request {
            /**
             * Same single file field as ChangeAvatar, under the type "requestChangeAvatar".
             */
            RequestChangeAvatar(String file) {
                super("requestChangeAvatar");
                put("file", file);
            }
        }

        public static final class RequestAvatar extends ApiClient.Request {
            /**
             * Public constructor; the deprecated streamId setter is the only optional field.
             */
            public RequestAvatar(String userUri) {
                super("requestAvatar");
                put("userUri", userUri);
            }

            @Deprecated
            public final RequestAvatar streamId(String streamId) {
                put("streamId", streamId);
                return this;
            }
        }

        public static final class ReportLocation extends ApiClient.Request {
            /**
             * accuracy, latitude and longitude are taken and sent as strings; timeOfFix goes out
             * as decimal text.
             */
            public ReportLocation(String accuracy, String latitude, String longitude, long timeOfFix) {
                super("reportLocation");
                put("accuracy", accuracy);
                put("latitude", latitude);
                put("longitude", longitude);
                put("timeOfFix", Long.toString(timeOfFix));
            }

            public final ReportLocation fixMode(FixMode fixMode) {
                // Optional; Gps sends "Gps", Unspecified an empty string.
                put("fixMode", fixMode.toString());
                return this;
            }

            /**
             * Six constants; only Unspecified has text different from its name.
             */
            public enum FixMode {
                Unknown("Unknown"),
                Gps("Gps"),
                Cell("Cell"),
                Wlan("Wlan"),
                Best("Best"),
                Unspecified("");

                private final String value;

                FixMode(String value) {
                    this.value = value;
                }

                @Override
                public final String toString() {
                    return value;
                }
            }
        }

        public static final class RefreshStickerPacks extends ApiClient.Request {
            /**
             * Public and empty: only the type is sent.
             */
            public RefreshStickerPacks() {
                super("refreshStickerPacks");
            }
        }

        public static final class RefreshOrgInfo extends ApiClient.Request {
            /**
             * Public and empty: only the type is sent.
             */
            public RefreshOrgInfo() {
                super("refreshOrgInfo");
            }
        }

        public static final class RefreshConfig extends ApiClient.Request {
            /**
             * One string field, the config file path.
             */
            public RefreshConfig(String filePath) {
                super("refreshConfig");
                put("filePath", filePath);
            }
        }

        public static final class RecallMessage extends ApiClient.Request {
            RecallMessage(String conversationUri, long id) {
                super("recallMessage");
                put("conversationUri", conversationUri);
                // id goes out as decimal text.
                put("id", Long.toString(id));
            }
        }

        public static final class ProfileChange extends ApiClient.Request {
            /**
             * Public with no required fields; with no setter called the message data is an empty
             * object.
             */
            public ProfileChange() {
                super("profileChange");
            }

            public final ProfileChange dateOfBirth(long dateOfBirth) {
                // dateOfBirth goes out as decimal text, not as a number.
                put("dateOfBirth", Long.toString(dateOfBirth));
                return this;
            }

            public final ProfileChange location(String location) {
                // Here location is a string, unlike the JSON object taken by UpdateChannel and
                // CreateChannel.
                put("location", location);
                return this;
            }
        }

        public static final class PostChannelComment extends ApiClient.Request {
            PostChannelComment(String channelUri, String content, String cookie, String postId) {
                super("postChannelComment");
                put("channelUri", channelUri);
                put("content", content);
                put("cookie", cookie);
                put("postId", postId);
            }

            /**
             * Optional; without it no parentId key is sent.
             */
            public final PostChannelComment parentId(String parentId) {
                put("parentId", parentId);
                return this;
            }
        }

        public static final class PingMessage extends ApiClient.Request {
            /**
             * to becomes a JSON array of recipient strings.
             */
            public PingMessage(List<String> to) {
                super("pingMessage");
                put("to", to);
            }
        }

        public static final class PictureRequestHigherQuality extends ApiClient.Request {
            /**
             * Package-private; built through Requests.pictureRequestHigherQuality.
             */
            PictureRequestHigherQuality(String id) {
                super("pictureRequestHigherQuality");
                put("id", id);
            }
        }

        public static final class PictureCancel extends ApiClient.Request {
            /**
             * Package-private; built through Requests.pictureCancel.
             */
            PictureCancel(String id) {
                super("pictureCancel");
                put("id", id);
            }
        }

        public static final class PictureAcceptSend extends ApiClient.Request {
            /**
             * Public constructor, unlike the other picture requests around it.
             */
            public PictureAcceptSend(String id) {
                super("pictureAcceptSend");
                put("id", id);
            }
        }

        public static final class PictureAcceptHigherQuality extends ApiClient.Request {
            /**
             * Package-private; built through Requests.pictureAcceptHigherQuality.
             */
            PictureAcceptHigherQuality(String id) {
                super("pictureAcceptHigherQuality");
                put("id", id);
            }
        }

        public static final class PersonalMessageBroadcast extends ApiClient.Request {
            /**
             * One text field; built through Requests.personalMessageBroadcast.
             */
            PersonalMessageBroadcast(String text) {
                super("personalMessageBroadcast");
                put("text", text);
            }
        }

        public static final class PaymentConfiguration extends ApiClient.Request {
            /**
             * Public and empty: only the type is sent.
             */
            public PaymentConfiguration() {
                super("paymentConfiguration");
            }
        }

        public static final class PartnerAppAdd extends ApiClient.Request {
            /**
             * Public; appId is the only field.
             */
            public PartnerAppAdd(String appId) {
                super("partnerAppAdd");
                put("appId", appId);
            }
        }

        public static final class NowPlayingUpdate extends ApiClient.Request {
            public NowPlayingUpdate(String artist, long duration, String track) {
                super("nowPlayingUpdate");
                put("artist", artist);
                // duration is autoboxed to Long and sent as a JSON number, while artist and track
                // are strings.
                put("duration", duration);
                put("track", track);
            }
        }

        public static final class NowPlayingState extends ApiClient.Request {
            /**
             * Package-private and not built by any Requests factory, so only code in this package
             * can create one.
             */
            NowPlayingState(State state) {
                super("nowPlayingState");
                put("state", state.toString());
            }

            /**
             * Playing, Stopped, Paused, and Unspecified with empty text.
             */
            public enum State {
                Playing("Playing"),
                Stopped("Stopped"),
                Paused("Paused"),
                Unspecified("");

                private final String value;

                State(String value) {
                    this.value = value;
                }

                @Override
                public final String toString() {
                    return value;
                }
            }
        }

        public static final class MuteConversation extends ApiClient.Request {
            public MuteConversation(String conversationUri) {
                super("muteConversation");
                put("conversationUri", conversationUri);
            }

            public final MuteConversation expiryTime(long expiryTime) {
                // Optional; sent as a JSON number.
                put("expiryTime", Long.valueOf(expiryTime));
                return this;
            }
        }

        public static final class MessageStatus extends ApiClient.Request {
            MessageStatus(String conversationUri, long id, Status status) {
                super("messageStatus");
                put("conversationUri", conversationUri);
                // id is decimal text and status its wire text, e.g. (uri, 5, Read) gives
                // "id":"5","status":"Read".
                put("id", Long.toString(id));
                put("status", status.toString());
            }

            public enum Status {
                Read("Read"),
                Unspecified("");

                private final String value;

                Status(String value) {
                    this.value = value;
                }

                @Override
                public final String toString() {
                    return value;
                }
            }
        }

        public static final class MediaDirectory extends ApiClient.Request {
            /**
             * Public; one directory string.
             */
            public MediaDirectory(String directory) {
                super("mediaDirectory");
                put("directory", directory);
            }
        }

        public static final class MarkRecentUpdatesRead extends ApiClient.Request {
            /**
             * Public; one id string.
             */
            public MarkRecentUpdatesRead(String id) {
                super("markRecentUpdatesRead");
                put("id", id);
            }
        }

        public static final class LocationSend extends ApiClient.Request {
            LocationSend(List<String> to, String uiId) {
                // to becomes a JSON array; uiId is a plain string.
                super("locationSend");
                put("to", to);
                put("uiId", uiId);
            }
        }

        public static final class InviteToConference extends ApiClient.Request {
            /**
             * invitees becomes a JSON array of objects.
             */
            InviteToConference(String conversationUri, List<JSONObject> invitees) {
                super("inviteToConference");
                put("conversationUri", conversationUri);
                put("invitees", invitees);
            }
        }

        public static final class InviteSent extends ApiClient.Request {
            /**
             * Package-private; built through Requests.inviteSent.
             */
            InviteSent(String id) {
                super("inviteSent");
                put("id", id);
            }
        }

        public static final class InviteReceived extends ApiClient.Request {
            InviteReceived(boolean autoAccept, String invite, Type type) {
                super("inviteReceived");
                // autoAccept is a JSON boolean; type is its wire text.
                put("autoAccept", Boolean.valueOf(autoAccept));
                put("invite", invite);
                put("type", type.toString());
            }

            /**
             * Optional; absent unless called.
             */
            public final InviteReceived cookie(String cookie) {
                put("cookie", cookie);
                return this;
            }

            public enum Type {
                Nfc("Nfc"),
                Email("Email"),
                Unspecified("");

                private final String value;

                Type(String value) {
                    this.value = value;
                }

                @Override
                public final String toString() {
                    return value;
                }
            }
        }

        public static final class InviteCreate extends ApiClient.Request {
            InviteCreate(Type type) {
                super("inviteCreate");
                // Type.Nfc sends "Nfc"; this is InviteCreate's own enum, not InviteReceived's.
                put("type", type.toString());
            }

            public enum Type {
                Nfc("Nfc"),
                Email("Email"),
                Unspecified("");

                private final String value;

                Type(String value) {
                    this.value = value;
                }

                @Override
                public final String toString() {
                    return value;
                }
            }
        }

        public static final class InviteCancelled extends ApiClient.Request {
            InviteCancelled(String id) {
                super("inviteCancelled");
                // Package-private; built through Requests.inviteCancelled.
                put("id", id);
            }
        }

        public static final class GetWebAccessToken extends ApiClient.Request {
            /**
             * Public with no required fields; cookie is optional.
             */
            public GetWebAccessToken() {
                super("getWebAccessToken");
            }

            public final GetWebAccessToken cookie(String cookie) {
                put("cookie", cookie);
                return this;
            }
        }

        public static final class GetVirtualGoodsContent extends ApiClient.Request {
            GetVirtualGoodsContent(String cookie, Type type) {
                super("getVirtualGoodsContent");
                put("cookie", cookie);
                // Type.Services sends "Services"; Unspecified sends an empty string.
                put("type", type.toString());
            }

            public enum Type {
                ShopFront("ShopFront"),
                Attachments("Attachments"),
                Services("Services"),
                Unspecified("");

                private final String value;

                Type(String value) {
                    this.value = value;
                }

                @Override
                public final String toString() {
                    return value;
                }
            }
        }

        public static final class GetServiceWebAccessToken extends ApiClient.Request {
            public GetServiceWebAccessToken() {
                super("getServiceWebAccessToken");
                // serverRejected is always false; the constructor takes no argument to change it.
                put("serverRejected", false);
            }
        }

        public static final class GetMessageStatus extends ApiClient.Request {
            public GetMessageStatus(String conversationUri, long messageId) {
                super("getMessageStatus");
                put("conversationUri", conversationUri);
                // The key here is messageId, not id, and the value is decimal text.
                put("messageId", Long.toString(messageId));
            }

            public final GetMessageStatus cookie(String cookie) {
                put("cookie", cookie);
                return this;
            }
        }

        public static final class GeneratePartnerToken extends ApiClient.Request {
            GeneratePartnerToken(String appId) {
                super("generatePartnerToken");
                put("appId", appId);
            }

            /**
             * Optional; absent unless called.
             */
            public final GeneratePartnerToken cookie(String cookie) {
                put("cookie", cookie);
                return this;
            }
        }

        public static final class FlagChannelPostComment extends ApiClient.Request {
            /**
             * Public; three string ids, the same triple as UnflagChannelPostComment.
             */
            public FlagChannelPostComment(String channelUri, String id, String postId) {
                super("flagChannelPostComment");
                put("channelUri", channelUri);
                put("id", id);
                put("postId", postId);
            }
        }

        public static final class FlagChannelPost extends ApiClient.Request {
            /**
             * Public; channelUri and id name the post.
             */
            public FlagChannelPost(String channelUri, String id) {
                super("flagChannelPost");
                put("channelUri", channelUri);
                put("id", id);
            }
        }

        public static final class FlagChannel extends ApiClient.Request {
            /**
             * Public; uri names the channel.
             */
            public FlagChannel(String uri) {
                super("flagChannel");
                put("uri", uri);
            }
        }

        public static final class FileTransferSend extends ApiClient.Request {
            /**
             * description and path are strings; to becomes a JSON array.
             */
            FileTransferSend(String description, String path, List<String> to) {
                super("fileTransferSend");
                put("description", description);
                put("path", path);
                put("to", to);
            }

            public enum Action {
                Copy("Copy"),
                Move("Move"),
                Delete("Delete"),
                Unspecified("");

                private final String value;

                Action(String value) {
                    this.value = value;
                }

                @Override
                public final String toString() {
                    return value;
                }
            }
        }

        public static final class FileTransferCancel extends ApiClient.Request {
            /**
             * Public; one id string.
             */
            public FileTransferCancel(String id) {
                super("fileTransferCancel");
                put("id", id);
            }
        }

        public static final class FileTransferAccept extends ApiClient.Request {
            /**
             * Package-private; built through Requests.fileTransferAccept.
             */
            FileTransferAccept(String id, String path) {
                super("fileTransferAccept");
                put("id", id);
                put("path", path);
            }
        }

        public static final class FailedPurchase extends ApiClient.Request {
            /**
             * Public; one text field.
             */
            public FailedPurchase(String text) {
                super("failedPurchase");
                put("text", text);
            }
        }

        public static final class DownloadFile extends ApiClient.Request {
            DownloadFile(String conversationUri, long id) {
                super("downloadFile");
                put("conversationUri", conversationUri);
                // id goes out as decimal text.
                put("id", Long.toString(id));
            }
        }

        public static final class DeleteMessage extends ApiClient.Request {
            DeleteMessage(String conversationUri, long id) {
                super("deleteMessage");
                put("conversationUri", conversationUri);
                // id goes out as decimal text, e.g. 42 becomes "42".
                put("id", Long.toString(id));
            }
        }

        public static final class DeleteAvatar extends ApiClient.Request {
            /**
             * Public and empty: only the type is sent.
             */
            public DeleteAvatar() {
                super("deleteAvatar");
            }
        }

        public static final class DataBackupNow extends ApiClient.Request {
            /**
             * Public and empty: only the type is sent.
             */
            public DataBackupNow() {
                super("dataBackupNow");
            }
        }

        public static final class CreateSharedPicture extends ApiClient.Request {
            /**
             * Public; caption, hash and path are required strings.
             */
            public CreateSharedPicture(String caption, String hash, String path) {
                super("createSharedPicture");
                put("caption", caption);
                put("hash", hash);
                put("path", path);
            }
        }

        public static final class CreateChannelPostError extends ApiClient.Request {
            public CreateChannelPostError(FailureReason failureReason, long pendingPostId) {
                super("createChannelPostError");
                put("failureReason", failureReason.toString());
                // pendingPostId is autoboxed and sent as a JSON number, the same form
                // CreateChannelPost uses.
                put("pendingPostId", pendingPostId);
            }

            /**
             * Six failure constants plus Unspecified, each sent as text equal to its name except
             * Unspecified, which is empty.
             */
            public enum FailureReason {
                NetworkFailure("NetworkFailure"),
                ContentTooLarge("ContentTooLarge"),
                ImageTooLarge("ImageTooLarge"),
                ImageInvalidPath("ImageInvalidPath"),
                UnknownChannelId("UnknownChannelId"),
                AuthorizationFailure("AuthorizationFailure"),
                Unspecified("");

                private final String value;

                FailureReason(String value) {
                    this.value = value;
                }

                @Override
                public final String toString() {
                    return value;
                }
            }
        }

        public static final class CreateChannelPost extends ApiClient.Request {
            public CreateChannelPost(long pendingPostId) {
                super("createChannelPost");
                // pendingPostId is sent as a JSON number.
                put("pendingPostId", Long.valueOf(pendingPostId));
            }

            public final CreateChannelPost imageInfo(JSONObject imageInfo) {
                // Optional; stored as given when called.
                put("imageInfo", imageInfo);
                return this;
            }
        }

        public static final class CreateChannelPendingPost extends ApiClient.Request {
            public CreateChannelPendingPost(String channelUri, String content) {
                // Public; imagePath and title are optional and added afterwards.
                super("createChannelPendingPost");
                put("channelUri", channelUri);
                put("content", content);
            }

            public final CreateChannelPendingPost imagePath(String imagePath) {
                put("imagePath", imagePath);
                return this;
            }

            public final CreateChannelPendingPost title(String title) {
                put("title", title);
                return this;
            }
        }

        public static final class CreateChannel extends ApiClient.Request {
            public CreateChannel(String categoryId, boolean chatEnabled, boolean commentsEnabled, String displayName,
                    String imagePath, boolean isPrivate, boolean searchable, boolean showMap) {
                // Same eight fields as ChannelCreate, under the type "createChannel".
                super("createChannel");
                put("categoryId", categoryId);
                // Each flag is stored as a JSON boolean.
                put("chatEnabled", Boolean.valueOf(chatEnabled));
                put("commentsEnabled", Boolean.valueOf(commentsEnabled));
                put("displayName", displayName);
                put("imagePath", imagePath);
                put("isPrivate", Boolean.valueOf(isPrivate));
                put("searchable", Boolean.valueOf(searchable));
                put("showMap", Boolean.valueOf(showMap));
            }

            public final CreateChannel contactEmailAddress(String contactEmailAddress) {
                put("contactEmailAddress", contactEmailAddress);
                return this;
            }

            public final CreateChannel cookie(String cookie) {
                put("cookie", cookie);
                return this;
            }

            public final CreateChannel description(String description) {
                put("description", description);
                return this;
            }

            public final CreateChannel location(JSONObject location) {
                put("location", location);
                return this;
            }

            public final CreateChannel phoneNumber(String phoneNumber) {
                put("phoneNumber", phoneNumber);
                return this;
            }

            public final CreateChannel webAddress(String webAddress) {
                put("webAddress", webAddress);
                return this;
            }
        }

        public static final class ConversationAccept extends ApiClient.Request {
            /**
             * Public; one conversationUri field.
             */
            public ConversationAccept(String conversationUri) {
                super("conversationAccept");
                put("conversationUri", conversationUri);
            }
        }

        public static final class ContactRemove extends ApiClient.Request {
            ContactRemove(String uri) {
                super("contactRemove");
                put("uri", uri);
            }

            public final ContactRemove ignore(boolean ignore) {
                // Optional; absent unless called.
                put("ignore", Boolean.valueOf(ignore));
                return this;
            }
        }

        public static final class ContactInvitationDelete extends ApiClient.Request {
            ContactInvitationDelete(String id, boolean ignore) {
                super("contactInvitationDelete");
                put("id", id);
                // ignore comes from the caller, but sendResponse is always false.
                put("ignore", ignore);
                put("sendResponse", false);
            }
        }

        public static final class ContactInvitationAccept extends ApiClient.Request {
            ContactInvitationAccept(String id) {
                super("contactInvitationAccept");
                // Package-private; built through Requests.contactInvitationAccept.
                put("id", id);
            }
        }

        public static final class ContactInvitation extends ApiClient.Request {
            /**
             * Public with no required fields; every field is added through a setter.
             */
            public ContactInvitation() {
                super("contactInvitation");
            }

            public final ContactInvitation categoryId(long categoryId) {
                // categoryId is sent as a JSON number.
                put("categoryId", Long.valueOf(categoryId));
                return this;
            }

            public final ContactInvitation displayName(String displayName) {
                put("displayName", displayName);
                return this;
            }

            public final ContactInvitation greeting(String greeting) {
                put("greeting", greeting);
                return this;
            }

            public final ContactInvitation pin(String pin) {
                put("pin", pin);
                return this;
            }

            public final ContactInvitation securityAnswer(String securityAnswer) {
                put("securityAnswer", securityAnswer);
                return this;
            }

            public final ContactInvitation securityQuestion(String securityQuestion) {
                put("securityQuestion", securityQuestion);
                return this;
            }

            /** When the invitation was made, in seconds; -1 for now. */
            public final ContactInvitation timestamp(long timestamp) {
                // Sent as a JSON number, whatever value is passed.
                put("timestamp", Long.valueOf(timestamp));
                return this;
            }

            public final ContactInvitation vanityPin(String vanityPin) {
                put("vanityPin", vanityPin);
                return this;
            }
        }

        public static final class ConferenceInvitationResponse extends ApiClient.Request {
            ConferenceInvitationResponse(String requestId, Response response) {
                super("conferenceInvitationResponse");
                put("requestId", requestId);
                // Accept sends "Accept", Deny sends "Deny".
                put("response", response.toString());
            }

            public enum Response {
                Accept("Accept"),
                Deny("Deny"),
                Unspecified("");

                private final String value;

                Response(String value) {
                    this.value = value;
                }

                @Override
                public final String toString() {
                    return value;
                }
            }
        }

        public static final class ClearRecentChannelPostsNewFlag extends ApiClient.Request {
            /**
             * Public; one id string.
             */
            public ClearRecentChannelPostsNewFlag(String id) {
                super("clearRecentChannelPostsNewFlag");
                put("id", id);
            }
        }

        public static final class ClearMessageHistory extends ApiClient.Request {
            public ClearMessageHistory() {
                super("clearMessageHistory");
            }

            /**
             * Optional; without it the message carries no conversationUris key.
             */
            public final ClearMessageHistory conversationUris(List<String> conversationUris) {
                put("conversationUris", conversationUris);
                return this;
            }
        }

        public static final class CheckPartnerToken extends ApiClient.Request {
            /**
             * Public; appId and token are required, cookie optional.
             */
            public CheckPartnerToken(String appId, String token) {
                super("checkPartnerToken");
                put("appId", appId);
                put("token", token);
            }

            public final CheckPartnerToken cookie(String cookie) {
                put("cookie", cookie);
                return this;
            }
        }

        public static final class ChannelUnsubscribe extends ApiClient.Request {
            /**
             * Public; cookie is optional.
             */
            public ChannelUnsubscribe(String channelUri) {
                super("channelUnsubscribe");
                put("channelUri", channelUri);
            }

            public final ChannelUnsubscribe cookie(String cookie) {
                put("cookie", cookie);
                return this;
            }
        }

        public static final class ChannelSubscribe extends ApiClient.Request {
            ChannelSubscribe(String channelUri, Reason reason) {
                super("channelSubscribe");
                put("channelUri", channelUri);
                // reason goes out as its wire text, e.g. FeaturedChannel sends "featuredChannel".
                put("reason", reason.toString());
            }

            public final ChannelSubscribe cookie(String cookie) {
                put("cookie", cookie);
                return this;
            }

            public final ChannelSubscribe joinToken(String joinToken) {
                put("joinToken", joinToken);
                return this;
            }

            public final ChannelSubscribe minAge(long minAge) {
                // Sent as a JSON number.
                put("minAge", Long.valueOf(minAge));
                return this;
            }

            public final ChannelSubscribe sourceMessageId(long sourceMessageId) {
                // Sent as a JSON number.
                put("sourceMessageId", Long.valueOf(sourceMessageId));
                return this;
            }

            public final ChannelSubscribe subscribeTarget(String subscribeTarget) {
                put("subscribeTarget", subscribeTarget);
                return this;
            }

            /**
             * Wire texts here start in lower case, unlike the constant names; renaming a constant
             * leaves its text unchanged.
             */
            public enum Reason {
                Nfc("nfc"),
                Barcode("barcode"),
                ChannelPIN("channelPIN"),
                SocialInvitation("socialInvitation"),
                Search("search"),
                Ad("ad"),
                PromotedChannel("promotedChannel"),
                FeaturedChannel("featuredChannel"),
                ActiveText("activeText"),
                Unknown("unknown"),
                PushedChannel("pushedChannel"),
                PushedInvitation("pushedInvitation"),
                AutoSubscribe("autoSubscribe"),
                Unspecified("");

                private final String value;

                Reason(String value) {
                    this.value = value;
                }

                @Override
                public final String toString() {
                    return value;
                }
            }
        }

        /**
         * Tells the core which feed items an ad was shown beside, by the items' keys.
         */
        public static final class AddAdToFeedItems extends ApiClient.Request {
            AddAdToFeedItems(String adId, List<String> feedItemKeys) {
                // feedItemKeys becomes a JSON array of strings.
                super("addAdToFeedItems");
                put("adId", adId);
                put("feedItemKeys", feedItemKeys);
            }
        }

        public static final class ChannelRemoveOwned extends ApiClient.Request {
            ChannelRemoveOwned(String channelUri) {
                // Package-private; built through Requests.channelRemoveOwned.
                super("channelRemoveOwned");
                put("channelUri", channelUri);
            }

            public final ChannelRemoveOwned cookie(String cookie) {
                put("cookie", cookie);
                return this;
            }
        }

        public static final class ChannelRefreshStatsForPosts extends ApiClient.Request {
            /**
             * ids is a list of JSON objects, so it goes out as an array of objects, unlike
             * ChannelMarkPostsAsRead whose ids are strings.
             */
            public ChannelRefreshStatsForPosts(List<JSONObject> ids) {
                super("channelRefreshStatsForPosts");
                put("ids", ids);
            }
        }

        public static final class ChannelMarkPostsAsRead extends ApiClient.Request {
            ChannelMarkPostsAsRead(String channelUri, List<String> ids) {
                super("channelMarkPostsAsRead");
                put("channelUri", channelUri);
                // ids becomes a JSON array of strings.
                put("ids", ids);
            }
        }

        public static final class ChannelMarkPostAsHyped extends ApiClient.Request {
            ChannelMarkPostAsHyped(String channelUri, boolean hype, String postId) {
                super("channelMarkPostAsHyped");
                put("channelUri", channelUri);
                // hype is a JSON boolean; false is sent explicitly, not omitted.
                put("hype", hype);
                put("postId", postId);
            }
        }

        public static final class ChannelMarkNotificationsAsRead extends ApiClient.Request {
            public ChannelMarkNotificationsAsRead(long timestamp) {
                super("channelMarkNotificationsAsRead");
                // timestamp goes out as decimal text, not as a number.
                put("timestamp", Long.toString(timestamp));
            }
        }

        public static final class ChannelMarkNotificationAsReadById extends ApiClient.Request {
            /**
             * Public; one id string.
             */
            public ChannelMarkNotificationAsReadById(String id) {
                super("channelMarkNotificationAsReadById");
                put("id", id);
            }
        }

        public static final class ChannelMarkAsVisited extends ApiClient.Request {
            /**
             * Package-private, while ChannelMarkAsRead below has a public constructor; both send
             * one channelUri.
             */
            ChannelMarkAsVisited(String channelUri) {
                super("channelMarkAsVisited");
                put("channelUri", channelUri);
            }
        }

        public static final class ChannelMarkAsRead extends ApiClient.Request {
            /**
             * Public; one channelUri field.
             */
            public ChannelMarkAsRead(String channelUri) {
                super("channelMarkAsRead");
                put("channelUri", channelUri);
            }
        }

        public static final class ChannelInvitationSend extends ApiClient.Request {
            /**
             * Public; to becomes a JSON array; cookie and inviteMessage are optional.
             */
            public ChannelInvitationSend(String channelUri, List<String> to) {
                super("channelInvitationSend");
                put("channelUri", channelUri);
                put("to", to);
            }

            public final ChannelInvitationSend cookie(String cookie) {
                put("cookie", cookie);
                return this;
            }

            public final ChannelInvitationSend inviteMessage(String inviteMessage) {
                put("inviteMessage", inviteMessage);
                return this;
            }
        }

        public static final class ChannelIgnorePostFlag extends ApiClient.Request {
            /**
             * Public; channelUri and id name the post.
             */
            public ChannelIgnorePostFlag(String channelUri, String id) {
                super("channelIgnorePostFlag");
                put("channelUri", channelUri);
                put("id", id);
            }
        }

        public static final class ChannelIgnorePostCommentFlag extends ApiClient.Request {
            /**
             * Public; the same three ids as the flag and unflag comment requests.
             */
            public ChannelIgnorePostCommentFlag(String channelUri, String id, String postId) {
                super("channelIgnorePostCommentFlag");
                put("channelUri", channelUri);
                put("id", id);
                put("postId", postId);
            }
        }

        public static final class ChannelHideUpdate extends ApiClient.Request {
            ChannelHideUpdate(String channelUri, boolean hideUpdate) {
                super("channelHideUpdate");
                put("channelUri", channelUri);
                // hideUpdate is a JSON boolean.
                put("hideUpdate", hideUpdate);
            }
        }

        public static final class ChannelFavourite extends ApiClient.Request {
            public ChannelFavourite(String channelUri, boolean isFavourite) {
                super("channelFavourite");
                put("channelUri", channelUri);
                // isFavourite is a JSON boolean.
                put("isFavourite", isFavourite);
            }
        }

        public static final class ChannelCreate extends ApiClient.Request {
            ChannelCreate(String categoryId, boolean chatEnabled, boolean commentsEnabled, String displayName,
                    String imagePath, boolean isPrivate, boolean searchable, boolean showMap) {
                // Same fields as CreateChannel, under type "channelCreate"; built through
                // Requests.channelCreate.
                super("channelCreate");
                put("categoryId", categoryId);
                put("chatEnabled", Boolean.valueOf(chatEnabled));
                put("commentsEnabled", Boolean.valueOf(commentsEnabled));
                put("displayName", displayName);
                put("imagePath", imagePath);
                put("isPrivate", Boolean.valueOf(isPrivate));
                put("searchable", Boolean.valueOf(searchable));
                put("showMap", Boolean.valueOf(showMap));
            }

            public final ChannelCreate contactEmailAddress(String contactEmailAddress) {
                put("contactEmailAddress", contactEmailAddress);
                return this;
            }

            public final ChannelCreate cookie(String cookie) {
                put("cookie", cookie);
                return this;
            }

            public final ChannelCreate description(String description) {
                put("description", description);
                return this;
            }

            public final ChannelCreate location(JSONObject location) {
                put("location", location);
                return this;
            }

            public final ChannelCreate phoneNumber(String phoneNumber) {
                put("phoneNumber", phoneNumber);
                return this;
            }

            public final ChannelCreate webAddress(String webAddress) {
                put("webAddress", webAddress);
                return this;
            }
        }

        public static final class ChannelClearNotifications extends ApiClient.Request {
            ChannelClearNotifications(String channelUri, Type type) {
                super("channelClearNotifications");
                put("channelUri", channelUri);
                // Channel sends "Channel" and Post sends "Post".
                put("type", type.toString());
            }

            /**
             * Optional; nothing here requires it for any Type value.
             */
            public final ChannelClearNotifications postId(String postId) {
                put("postId", postId);
                return this;
            }

            public enum Type {
                Channel("Channel"),
                Post("Post"),
                Unspecified("");

                private final String value;

                Type(String value) {
                    this.value = value;
                }

                @Override
                public final String toString() {
                    return value;
                }
            }
        }

        public static final class ChannelBlockUser extends ApiClient.Request {
            /**
             * Public; block is a JSON boolean and the three ids are strings.
             */
            public ChannelBlockUser(boolean block, String channelUri, String commentId, String postId) {
                super("channelBlockUser");
                put("block", block);
                put("channelUri", channelUri);
                put("commentId", commentId);
                put("postId", postId);
            }
        }

        public static final class ChangeAvatar extends ApiClient.Request {
            public ChangeAvatar(String file) {
                // Public; same single file field as RequestChangeAvatar, under type
                // "changeAvatar".
                super("changeAvatar");
                put("file", file);
            }
        }

        @Deprecated
        public static final class BbidCredentials extends ApiClient.Request {
            /**
             * Public and deprecated; pin is optional.
             */
            public BbidCredentials(String ecoId, String token) {
                super("bbidCredentials");
                put("ecoId", ecoId);
                put("token", token);
            }

            public final BbidCredentials pin(String pin) {
                put("pin", pin);
                return this;
            }
        }

        public static final class BarcodeScreenState extends ApiClient.Request {
            BarcodeScreenState(String hash, State state) {
                super("barcodeScreenState");
                put("hash", hash);
                // Closed sends "Closed"; Unspecified sends an empty string.
                put("state", state.toString());
            }

            public enum State {
                Visible("Visible"),
                Closed("Closed"),
                Unspecified("");

                private final String value;

                State(String value) {
                    this.value = value;
                }

                @Override
                public final String toString() {
                    return value;
                }
            }
        }

        public static final class AuthorizeApp extends ApiClient.Request {
            AuthorizeApp(String appId, String grantVersion) {
                super("authorizeApp");
                // appId and grantVersion are required; the four setters below are optional.
                put("appId", appId);
                put("grantVersion", grantVersion);
            }

            public final AuthorizeApp browserUserAgent(String browserUserAgent) {
                put("browserUserAgent", browserUserAgent);
                return this;
            }

            public final AuthorizeApp cookie(String cookie) {
                put("cookie", cookie);
                return this;
            }

            public final AuthorizeApp fingerprint(String fingerprint) {
                put("fingerprint", fingerprint);
                return this;
            }

            public final AuthorizeApp packageName(String packageName) {
                put("packageName", packageName);
                return this;
            }
        }

        public static final class AddUserBlockedItem extends ApiClient.Request {
            public AddUserBlockedItem(List<BlockType> types) {
                // Public; the types list becomes a JSON array, and every other field is optional.
                super("addUserBlockedItem");
                put("types", types);
            }

            public final AddUserBlockedItem displayName(String displayName) {
                put("displayName", displayName);
                return this;
            }

            public final AddUserBlockedItem pin(String pin) {
                put("pin", pin);
                return this;
            }

            public final AddUserBlockedItem userUri(String userUri) {
                put("userUri", userUri);
                return this;
            }

            public final AddUserBlockedItem regId(long regId) {
                // regId is sent as a JSON number.
                put("regId", Long.valueOf(regId));
                return this;
            }

            /**
             * All, ContactInvitation and IncomingMessage, plus Unspecified with empty text.
             */
            public enum BlockType {
                All("All"),
                ContactInvitation("ContactInvitation"),
                IncomingMessage("IncomingMessage"),
                Unspecified("");

                private final String value;

                BlockType(String value) {
                    this.value = value;
                }

                @Override
                public final String toString() {
                    return value;
                }
            }
        }
    }

    /**
     * Wraps one ServiceLayerMessage whose type is fixed at construction; constructors and setters add
     * fields to its data object. The constructor is package-private, so every request type is
     * declared in this package.
     */
    public static class Request {
        /**
         * Package-private, so sendRequest in ApiClient reads it directly; every put writes into
         * its payload.
         */
        com.norvanor.nativeservice.ServiceLayerMessage message;

        /**
         * Starts each request with a new, empty JSONObject, so no two requests share data; the
         * type passed here is never changed afterwards.
         */
        Request(String type) {
            message = new com.norvanor.nativeservice.ServiceLayerMessage(type, new JSONObject());
        }

        /**
         * The constructors that call put declare no throws clause, so ServiceException must be
         * unchecked, and a failed put escapes from the constructor or setter to the caller.
         */
        public final void put(String key, Object value) throws ServiceException {
            try {
                // JSONObject.wrap turns a List into a JSONArray and turns null into
                // JSONObject.NULL, so a null argument is sent as JSON null rather than omitted.
                // JSONObject.put replaces any earlier value under the same key.
                message.payload.put(key, JSONObject.wrap(value));
            } catch (JSONException e) {
                // A JSONException, such as one for a non-finite number, is rethrown wrapped in
                // ServiceException.
                throw new ServiceException(e);
            }
        }

        // Returns a copy so later changes to this request do not affect the returned message.
        public final com.norvanor.nativeservice.ServiceLayerMessage getPayload() {
            // Reads the current message once, so the type and payload used below come from the
            // same object.
            com.norvanor.nativeservice.ServiceLayerMessage current = message;
            // Builds a new message with the same type, leaving this request's own message in place
            // for sendRequest.
            return new com.norvanor.nativeservice.ServiceLayerMessage(current.type, JsonUtils.deepCopyObject(current.payload));
        }
    }
}
