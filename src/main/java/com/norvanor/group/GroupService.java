package com.norvanor.group;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.chat.core.ElementFactory;
import com.norvanor.chat.core.Entity;
import com.norvanor.chat.core.EntityKey;
import com.norvanor.chat.core.MessageKeyer;
import com.norvanor.chat.core.ObjectManager;
import com.norvanor.chat.core.StorageConfig;
import com.norvanor.d.a.list.ElementList;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.nativeservice.ServiceLayerConnection;
import com.norvanor.nativeservice.ServiceException;
import com.norvanor.util.JsonSetting;
import com.norvanor.util.JsonUtils;
import com.norvanor.util.TriState;

/**
 * This class provides data model storage and a lightweight client-side interface for group data
 * objects and operations. It exposes the logical data stored by the group system module and allows
 * callers to request changes to the data. Data modifications are made by message-based requests
 * to the native service.
 */
public class GroupService {

    protected final ElementList<JsonSetting> groupCache;
    protected final ElementList<GroupChatMessage> groupChatCache;
    protected final ElementList<Contact> groupContactCache;
    /**
     * globalCache is shared by every getter and query in this class. sendRequest also uses its
     * connection.
     */
    public final ObjectManager globalCache;

    public GroupService(ServiceLayerConnection connection, StorageConfig storageConfig) {
        // Every element type below is registered with its key fields, a cached flag, a syncable
        // flag and optional field defaults. Defaults are strings, so flags read "True" or "False"
        // and counters read "0" rather than being booleans or numbers.
        MessageKeyer keyer = new MessageKeyer();

        // register every entity type of the group data model with its key fields and defaults

        ElementFactory global = new ElementFactory(
                "global",
                new ArrayList<>(Arrays.asList("name")));
        // global, groupChat and groupContact are the types that are cached but not syncable, and
        // they are the three types the lists at the end of this constructor are built over.
        global.cacheable = true;
        global.persistent = false;
        keyer.register(global);

        ElementFactory group = new ElementFactory(
                "group",
                new ArrayList<>(Arrays.asList("uri")));
        group.cacheable = true;
        group.persistent = true;
        group.putDefault("allowNonAdminToInvite", "True");
        group.putDefault("canAssumeAdmin", "False");
        group.putDefault("canRequestAdminByPassword", "False");
        group.putDefault("deletePictureFromMessageAppInvoked", "False");
        group.putDefault("ignoreUpdatesForThisGroup", "False");
        group.putDefault("isAdmin", "False");
        group.putDefault("isAutoPassphrase", "False");
        group.putDefault("isCalendarUpdated", "False");
        group.putDefault("isChatsUpdated", "False");
        group.putDefault("isGroupUpdated", "False");
        group.putDefault("isListsUpdated", "False");
        group.putDefault("isPicturesUpdated", "False");
        group.putDefault("isProtected", "False");
        group.putDefault("showThisGroupsChatMessagesInTheMessageApp", "True");
        group.putDefault("showThisGroupsPicturesInTheMessageApp", "True");
        keyer.register(group);

        ElementFactory groupCalendarAppointment = new ElementFactory(
                "groupCalendarAppointment",
                new ArrayList<>(Arrays.asList("uri")));
        groupCalendarAppointment.cacheable = false;
        groupCalendarAppointment.persistent = true;
        groupCalendarAppointment.putDefault("allDayEvent", "False");
        groupCalendarAppointment.putDefault("freeBusyStatus", "Free");
        // The reminder default is held as the string "-1", like every other default, not as an
        // integer.
        groupCalendarAppointment.putDefault("reminder", "-1");
        keyer.register(groupCalendarAppointment);

        ElementFactory groupChat = new ElementFactory(
                "groupChat",
                new ArrayList<>(Arrays.asList("conv", "messageId")));
        groupChat.cacheable = true;
        groupChat.persistent = false;
        // groupChat and groupMessage register the same three defaults for state, systemType and
        // type. Change both together if they are meant to stay in step.
        groupChat.putDefault("state", "Available");
        groupChat.putDefault("systemType", "Expired");
        groupChat.putDefault("type", "Unknown");
        keyer.register(groupChat);

        ElementFactory groupContact = new ElementFactory(
                "groupContact",
                new ArrayList<>(Arrays.asList("uri")));
        groupContact.cacheable = true;
        groupContact.persistent = false;
        keyer.register(groupContact);

        ElementFactory groupContactInactive = new ElementFactory(
                "groupContactInactive",
                new ArrayList<>(Arrays.asList("uri")));
        groupContactInactive.cacheable = false;
        groupContactInactive.persistent = true;
        keyer.register(groupContactInactive);

        ElementFactory groupConversation = new ElementFactory(
                "groupConversation",
                new ArrayList<>(Arrays.asList("uri")));
        groupConversation.cacheable = true;
        groupConversation.persistent = true;
        groupConversation.putDefault("numMessages", "0");
        groupConversation.putDefault("protectedMessageExpiryIsActive", "False");
        groupConversation.putDefault("unreadMessageCount", "0");
        keyer.register(groupConversation);

        ElementFactory groupEventsUpcoming = new ElementFactory(
                "groupEventsUpcoming",
                new ArrayList<>(Arrays.asList("uri")));
        groupEventsUpcoming.cacheable = false;
        groupEventsUpcoming.persistent = true;
        groupEventsUpcoming.putDefault("allDayEvent", "False");
        keyer.register(groupEventsUpcoming);

        ElementFactory groupInvitation = new ElementFactory(
                "groupInvitation",
                new ArrayList<>(Arrays.asList("invitationId")));
        groupInvitation.cacheable = true;
        groupInvitation.persistent = true;
        groupInvitation.putDefault("groupIsProtected", "False");
        groupInvitation.putDefault("isForRestore", "False");
        keyer.register(groupInvitation);

        ElementFactory groupInvitationSent = new ElementFactory(
                "groupInvitationSent",
                new ArrayList<>(Arrays.asList("invitationId")));
        groupInvitationSent.cacheable = true;
        groupInvitationSent.persistent = true;
        groupInvitationSent.putDefault("invitationJoinerPasswordFailure", "False");
        keyer.register(groupInvitationSent);

        ElementFactory groupList = new ElementFactory(
                "groupList",
                new ArrayList<>(Arrays.asList("uri")));
        groupList.cacheable = false;
        groupList.persistent = true;
        keyer.register(groupList);

        ElementFactory groupListComment = new ElementFactory(
                "groupListComment",
                new ArrayList<>(Arrays.asList("messageId")));
        groupListComment.cacheable = false;
        groupListComment.persistent = true;
        keyer.register(groupListComment);

        ElementFactory groupListItem = new ElementFactory(
                "groupListItem",
                new ArrayList<>(Arrays.asList("itemId")));
        groupListItem.cacheable = false;
        groupListItem.persistent = true;
        keyer.register(groupListItem);

        ElementFactory groupMember = new ElementFactory(
                "groupMember",
                new ArrayList<>(Arrays.asList("uri")));
        groupMember.cacheable = false;
        groupMember.persistent = true;
        keyer.register(groupMember);

        ElementFactory groupMessage = new ElementFactory(
                "groupMessage",
                new ArrayList<>(Arrays.asList("messageId")));
        groupMessage.cacheable = false;
        groupMessage.persistent = true;
        groupMessage.putDefault("state", "Available");
        groupMessage.putDefault("systemType", "Expired");
        groupMessage.putDefault("type", "Unknown");
        keyer.register(groupMessage);

        ElementFactory groupPicture = new ElementFactory(
                "groupPicture",
                new ArrayList<>(Arrays.asList("uri")));
        groupPicture.cacheable = false;
        groupPicture.persistent = true;
        keyer.register(groupPicture);

        ElementFactory groupPictureComment = new ElementFactory(
                "groupPictureComment",
                new ArrayList<>(Arrays.asList("messageId")));
        groupPictureComment.cacheable = false;
        groupPictureComment.persistent = true;
        groupPictureComment.putDefault("isFavourite", "False");
        keyer.register(groupPictureComment);

        ElementFactory groupRestoreStatus = new ElementFactory(
                "groupRestoreStatus",
                new ArrayList<>(Arrays.asList("restoreStatusId")));
        groupRestoreStatus.cacheable = true;
        groupRestoreStatus.persistent = true;
        keyer.register(groupRestoreStatus);

        ElementFactory groupUpdates = new ElementFactory(
                "groupUpdates",
                new ArrayList<>(Arrays.asList("updateId")));
        groupUpdates.cacheable = false;
        groupUpdates.persistent = true;
        keyer.register(groupUpdates);

        // The keyer is passed here with every type already registered. The three lists below are
        // created from this manager, so they have to come after this line.
        globalCache = new ObjectManager(connection, keyer, storageConfig);

        // lists for global settings, group chats and group contacts

        groupCache = globalCache.createList(
                new EntityKey("global"),
                JsonSetting.class).get();

        groupChatCache = globalCache.createList(
                new EntityKey("groupChat"),
                GroupChatMessage.class).get();

        groupContactCache = globalCache.createList(
                new EntityKey("groupContact"),
                Contact.class).get();
    }

    /**
     * Queries entities matching a specified element type.
     *
     * @param element    entity type to retrieve
     * @param entityType entity class to retrieve
     * @param <T>        Entity type for the query
     * @return Observable list containing the entities
     */
    public final <T extends Entity> ObservableList<T> queryEntities(
            EntityKey element,
            Class<T> entityType) {
        // Each call goes to globalCache with the given key and class. This class keeps no query
        // results of its own.
        return globalCache.observe(element, entityType);
    }

    /**
     * Every typed getter funnels through here with a key, an id and a class. An
     * ObservableException from globalCache passes through unchanged.
     */
    private <T extends Entity> T findEntity(
            EntityKey element,
            String uri,
            Class<T> entityType)
            throws ObservableException {
        return globalCache.get(element, uri, entityType);
    }

    /**
     * Sends a group service request.
     *
     * @param request request to send
     */
    public final void sendRequest(Request request) {
        // Only the request's message is sent, and nothing is returned. Sending the same Request
        // object again sends the same message, including any parameters set on it since the first
        // send.
        globalCache.connection.sendMessage(request.message);
    }

    /**
     * Gets global settings for a specific setting.
     *
     * @param name Global settings name
     * @return Global setting
     * @throws ObservableException if the query failed
     */
    public final JsonSetting getGlobalSettings(String name) throws ObservableException {
        // The lookup goes through the list created over the global type, and the name is the key
        // field registered for global.
        return groupCache.getOrCreateItem(name).getValue();
    }

    /**
     * Gets group information by group URI.
     *
     * @param uri Group URI
     * @return Groupsetting entity
     * @throws ObservableException if the query failed
     */

    public final GroupSettings getGroup(String uri) throws ObservableException {
        // group has no parent, so its key is the type name alone, and the uri selects the entity.
        // The uri is matched against the "uri" key field registered above.
        return findEntity(new EntityKey("group"), uri, GroupSettings.class);
    }

    /**
     * Gets information from a query by group URI.
     *
     * @param uri Group URI
     * @return Tri-state indicating visibility of a group
     * @throws ObservableException if the query failed
     */

    public final TriState getGroupField(String uri) throws ObservableException {
        // Reads whether the core has the entity getGroup returns. Any ObservableException from the
        // lookup propagates to the caller.
        return getGroup(uri).visibility;
    }

    /**
     * Gets an observable list of all groups
     *
     * @return observable list of group settings for all groups
     */
    public final ObservableList<GroupSettings> queryGroups() {
        return queryEntities(new EntityKey("group"), GroupSettings.class);
    }

    /**
     * Gets a group calendar appointment by appointment URI.
     *
     * @param uri      Appointment URI
     * @param groupUri Group URI
     * @return Entity containing the calendar appointment data
     * @throws ObservableException if the query failed
     */

    public final CalendarEvent getGroupCalendarAppointment(String uri, String groupUri)
            throws ObservableException {
        // Types that belong to a group build their EntityKey from the type name plus the group
        // URI, and the appointment uri is then looked up under that key.
        return findEntity(
                new EntityKey("groupCalendarAppointment", groupUri),
                uri,
                CalendarEvent.class);
    }

    /**
     * Gets the calendar appointments of a group.
     *
     * @param groupUri Group URI
     * @return Observable list containing the calendar appointments of the group
     */

    public final ObservableList<CalendarEvent> queryGroupCalendarAppointments(String groupUri) {
        // Same two-part key as getGroupCalendarAppointment, so the result covers the appointments
        // under this group URI.
        return queryEntities(
                new EntityKey("groupCalendarAppointment", groupUri),
                CalendarEvent.class);
    }

    /**
     * Gets a group chat message.
     *
     * @param conv Chat key
     * @return Group chat message
     * @throws ObservableException if the query failed
     */

    public final GroupChatMessage getGroupChat(String conv) throws ObservableException {
        // Reads from the list created over the groupChat type, passing conv as the item key.
        return groupChatCache.getOrCreateItem(conv).getValue();
    }

    /**
     * Gets a group chat message by its key, as BbmdsModel.buildMessageKey makes it.
     *
     * @param messageKey key of the message
     * @return Group message
     * @throws ObservableException if the query failed
     */

    public final com.norvanor.group.GroupMessage getGroupMessage(String messageKey) throws ObservableException {
        return findEntity(new EntityKey("groupMessage"), messageKey, com.norvanor.group.GroupMessage.class);
    }

    /**
     * Gets a contact from a specified URI.
     *
     * @param uri URI to query
     * @return Group contact
     * @throws ObservableException if the query failed
     */
    public final Contact getGroupContact(String uri) throws ObservableException {
        // Reads from the list created over the groupContact type, with the uri as the key field.
        return groupContactCache.getOrCreateItem(uri).getValue();
    }

    /**
     * Gets a group conversation.
     *
     * @param uri Conversation URI
     * @return Entity representing the group conversation
     * @throws ObservableException if the query failed
     */

    public final Chat getGroupConversation(String uri) throws ObservableException {
        // groupConversation is keyed without a group URI, unlike appointments, lists and pictures,
        // so the conversation uri alone identifies it.
        return findEntity(new EntityKey("groupConversation"), uri, Chat.class);
    }

    /**
     * Gets an observable list of all group conversations.
     *
     * @return Observable list of group conversations
     */
    public final ObservableList<Chat> queryGroupConversations() {
        return queryEntities(new EntityKey("groupConversation"), Chat.class);
    }

    /**
     * Gets an upcoming group event for a specific group.
     *
     * @param uri      Upcoming event URI
     * @param groupUri Group ID
     * @return Entity with upcoming group event information
     * @throws ObservableException if the query failed
     */

    public final GroupEventsUpcomingEntity getGroupEventUpcoming(String uri, String groupUri)
            throws ObservableException {
        return findEntity(
                new EntityKey("groupEventsUpcoming", groupUri),
                uri,
                GroupEventsUpcomingEntity.class);
    }

    /**
     * Gets an incoming group invitation.
     *
     * @param invitationId Invitation ID
     * @return Group invitation entity
     * @throws ObservableException if the query failed
     */
    public final Conversation getGroupInvitation(String invitationId) throws ObservableException {
        // The id is matched against invitationId, the key field registered for groupInvitation.
        return findEntity(
                new EntityKey("groupInvitation"),
                invitationId,
                Conversation.class);
    }

    /**
     * Gets a list of all group invitations
     *
     * @return Observable list of group invitations
     */
    public final ObservableList<Conversation> queryGroupInvitations() {
        return queryEntities(new EntityKey("groupInvitation"), Conversation.class);
    }

    /**
     * Gets a sent group invitation.
     *
     * @param invitationId Invitation ID
     * @return Invitationsententity
     * @throws ObservableException if the query failed
     */

    public final GroupInvitationSentEntity getGroupInvitationSent(String invitationId)
            throws ObservableException {
        return findEntity(
                new EntityKey("groupInvitationSent"),
                invitationId,
                GroupInvitationSentEntity.class);
    }

    /**
     * Gets list of all sent group invitations.
     *
     * @return Observable list containing all sent group invitation data
     */

    public final ObservableList<GroupInvitationSentEntity> queryGroupInvitationsSent() {
        return queryEntities(new EntityKey("groupInvitationSent"),
                GroupInvitationSentEntity.class);
    }

    /**
     * Gets a group list of a group.
     *
     * @param uri      Group list URI
     * @param groupUri Group URI
     * @return Entity representing the group list
     * @throws ObservableException if the query failed
     */

    public final GroupListEntity getGroupList(String uri, String groupUri)
            throws ObservableException {
        // Group lists are scoped by the group URI, and the list uri is matched against the "uri"
        // key field.
        return findEntity(new EntityKey("groupList", groupUri), uri, GroupListEntity.class);
    }

    /**
     * Get a group field from a group list URI
     *
     * @param uri      Group list URI
     * @param groupUri Group URI
     * @return TriState representing the group field
     * @throws ObservableException if the query failed
     */

    public final TriState getGroupListField(String uri, String groupUri)
            throws ObservableException {
        // Reads whether the core has the entity getGroupList returns. Any ObservableException from the
        // lookup propagates to the caller.
        return getGroupList(uri, groupUri).exists;
    }

    /**
     * Gets the lists of a specified group.
     *
     * @param groupUri Group URI
     * @return Observable list of the group's lists
     */

    public final ObservableList<GroupListEntity> queryGroupLists(String groupUri) {
        return queryEntities(new EntityKey("groupList", groupUri), GroupListEntity.class);
    }

    /**
     * Gets a specific group list comment
     *
     * @param uri      Comment ID
     * @param groupUri Group URI
     * @return Group comment entity
     * @throws ObservableException if the query failed
     */

    public final GroupListCommentEntity getGroupListComment(String uri, String groupUri)
            throws ObservableException {
        return findEntity(
                new EntityKey("groupListComment", groupUri),
                uri,
                GroupListCommentEntity.class);
    }

    /**
     * Gets the group list comments of a group
     *
     * @param groupUri Group URI
     * @return Observable list containing the group list comments
     */

    public final ObservableList<GroupListCommentEntity> queryGroupListComments(
            String groupUri) {
        return queryEntities(
                new EntityKey("groupListComment", groupUri),
                GroupListCommentEntity.class);
    }

    /**
     * Gets a specific group list item.
     *
     * @param itemId   Group list item ID
     * @param groupUri Group URI
     * @return Entity representing a specific group list item
     * @throws ObservableException if the query failed
     */

    public final GroupListItemEntity getGroupListItem(String itemId, String groupUri)
            throws ObservableException {
        // List items are keyed by itemId, not by uri, within the group's key.
        return findEntity(
                new EntityKey("groupListItem", groupUri),
                itemId,
                GroupListItemEntity.class);
    }

    /**
     * Gets all list items
     *
     * @param groupUri Group URI
     * @return Observable list with all list items
     */

    public final ObservableList<GroupListItemEntity> queryGroupListItems(String groupUri) {
        return queryEntities(
                new EntityKey("groupListItem", groupUri),
                GroupListItemEntity.class);
    }

    /**
     * Gets an observable list of the members of a specific group
     *
     * @param groupUri Group URI
     * @return Entity representing all group members
     */
    public final ObservableList<ActiveMember> queryGroupMembers(String groupUri) {
        // groupMember is registered as neither cached nor given a list, so members are always read
        // through queryEntities with the group URI.
        return queryEntities(new EntityKey("groupMember", groupUri), ActiveMember.class);
    }

    /**
     * Gets a specific picture in a group
     *
     * @param uri      Picture URI
     * @param groupUri Group URI
     * @return Entity containing picture information
     * @throws ObservableException if the query failed
     */

    public final GroupPictureEntity getGroupPicture(String uri, String groupUri)
            throws ObservableException {
        return findEntity(new EntityKey("groupPicture", groupUri), uri, GroupPictureEntity.class);
    }

    /**
     * Gets pictures for a specific group
     *
     * @param groupUri Group URI
     * @return Observable list containing group pictures
     */

    public final ObservableList<GroupPictureEntity> queryGroupPictures(String groupUri) {
        return queryEntities(new EntityKey("groupPicture", groupUri), GroupPictureEntity.class);
    }

    /**
     * Gets a group picture comment
     *
     * @param uri      Comment ID
     * @param groupUri Group URI
     * @return Entity containing comment information
     * @throws ObservableException if the query failed
     */

    public final GroupPictureCommentEntity getGroupPictureComment(String uri, String groupUri)
            throws ObservableException {
        return findEntity(
                new EntityKey("groupPictureComment", groupUri),
                uri,
                GroupPictureCommentEntity.class);
    }

    /**
     * Gets the picture comments in a specified group
     *
     * @param groupUri Group URI
     * @return Observable list containing the group's picture comments
     */

    public final ObservableList<GroupPictureCommentEntity> queryGroupPictureComments(
            String groupUri) {
        return queryEntities(
                new EntityKey("groupPictureComment", groupUri),
                GroupPictureCommentEntity.class);
    }

    /**
     * Gets a specific group restore operation status
     *
     * @param restoreStatusId Restore status ID
     * @return Entity with restore status information
     * @throws ObservableException if the query failed
     */

    public final GroupRestoreInfo getGroupRestoreStatus(String restoreStatusId)
            throws ObservableException {
        // Restore statuses are keyed by restoreStatusId with no group URI. GroupRestoreManualRetry
        // sends the same field name.
        return findEntity(
                new EntityKey("groupRestoreStatus"),
                restoreStatusId,
                GroupRestoreInfo.class);
    }

    /**
     * Gets all restore operations
     *
     * @return Observable list containing information about restore status operations
     */

    public final ObservableList<GroupRestoreInfo> queryGroupRestoreStatuses() {
        return queryEntities(
                new EntityKey("groupRestoreStatus"),
                GroupRestoreInfo.class);
    }

    /**
     * Base class for all request message objects.
     */

    public static class Request {
        /**
         * Message holding the request data.
         */

        ServiceLayerMessage message;

        /**
         * Creates an empty request object that can be used to initialize a
         * request message.
         *
         * @param type request message type name
         */

        Request(String type) {
            // Every request gets its own empty JSONObject payload, and parameters are added only
            // through putParameter. The type string passed here becomes the message type that is
            // sent.
            message = new ServiceLayerMessage(type, new JSONObject());
        }

        /**
         * Puts a request parameter.
         *
         * @param name      parameter name
         * @param parameter parameter value
         * @throws ServiceException if setting the parameter failed
         */

        final void putParameter(String name, Object parameter) throws ServiceException {
            // putParameter is called from constructors that declare no checked exceptions, so
            // ServiceException must be unchecked. A failed conversion therefore leaves the
            // constructor or setter as a runtime exception, and the caller never gets the
            // half-built request.
            try {
                // The value goes through JsonUtils.toJsonCompatible before it is stored. A
                // JSONException from converting or storing it is rethrown as ServiceException.
                // Putting a name that is already present replaces its value, so setCategory("a")
                // followed by setCategory("b") sends only "b".
                message.payload.put(name, JsonUtils.toJsonCompatible(parameter));
            } catch (JSONException ex) {
                throw new ServiceException(ex);
            }
        }
    }

    /**
     * Provides static methods for constructing all outgoing service requests.
     */

    public abstract static class Requests {
        /**
         * Gets conversation clearsplat group.
         *
         * @return Instance of clearsplat group request
         */

        public static GroupClearSplatGroup groupClearSplatGroup(String groupUri, GroupClearSplatGroup.ClearSplatType splat) {
            // Each factory method here wraps a package-private constructor, so outside this
            // package these methods are how those requests are built. Request types with public
            // constructors are created directly.
            return new GroupClearSplatGroup(groupUri, splat);
        }

        /**
         * Gets conversation content clearing request
         *
         * @return Instance of clear conversation content request
         */
        public static GroupConversationClear groupConversationClear(String conversationUri) {
            return new GroupConversationClear(conversationUri);
        }

        /**
         * Gets delete conversation request
         *
         * @return Instance of delete conversation request
         */
        public static GroupConversationDelete groupConversationDelete(String conversationUri) {
            return new GroupConversationDelete(conversationUri);
        }

        /**
         * Creates new group request.
         *
         * @return Instance of create new group request
         */
        public static GroupCreateNew groupCreateNew(
                boolean allowNonAdminToInvite,
                String cookie,
                String name) {
            // Argument order follows the constructor: the boolean flag first, then cookie, then
            // name.
            return new GroupCreateNew(allowNonAdminToInvite, cookie, name);
        }

        /**
         * Gets a group icon change request.
         *
         * @return Instance of group icon change request
         */
        public static GroupCustomIconChange groupCustomIconChange(String filePath, String groupUri) {
            // Arguments are passed in the constructor's order: filePath becomes "customIcon" and
            // groupUri becomes "groupUri".
            return new GroupCustomIconChange(filePath, groupUri);
        }

        /**
         * Gets an invitation responding request.
         *
         * @return Instance of group invitation response request
         */
        public static GroupInvitationResponse groupInvitationResponse(String invitation,
                GroupInvitationResponse.InvitationResponseType responseType) {
            return new GroupInvitationResponse(invitation, responseType);
        }

        /**
         * Gets removing a sent invitation request.
         *
         * @return Instance of remove sent group invitation request
         */
        public static GroupInvitationSentRemove groupInvitationSentRemove(String invitationId) {
            return new GroupInvitationSentRemove(invitationId);
        }

        /**
         * Gets a group leaving request.
         *
         * @return Instance of leave group request
         */
        public static GroupLeave groupLeave(String groupUri) {
            return new GroupLeave(groupUri);
        }

        /**
         * Gets list deleting request.
         *
         * @return Instance of delete group list request
         */
        public static GroupListDelete groupListDelete(String listUri) {
            return new GroupListDelete(listUri);
        }

        /**
         * Gets item in list creation request.
         *
         * @return Instance of create new group list item request
         */
        public static GroupListItemCreateNew groupListItemCreateNew(
                String listUri,
                String itemName,
                GroupListItemCreateNew.CreateListItemPriority priority,
                GroupListItemCreateNew.CreateListItemStatus status) {
            // priority and status are required here. Passing Unspecified sends an empty string for
            // that field rather than leaving the field out.
            return new GroupListItemCreateNew(listUri, itemName, priority, status);
        }

        /**
         * Gets item in list deleting request.
         *
         * @return Instance of delete group list item request
         */
        public static GroupListItemDelete groupListItemDelete(String listUri, String itemId) {
            return new GroupListItemDelete(listUri, itemId);
        }

        /**
         * Gets item in list edit request.
         *
         * @return Instance of edit group list item request
         */
        public static GroupListItemEdit groupListItemEdit(String groupListUri, String itemId) {
            return new GroupListItemEdit(groupListUri, itemId);
        }

        /**
         * Gets create list request.
         *
         * @return Instance of start new group list request
         */
        public static GroupListStartNew groupListStartNew(String groupUri, String name) {
            return new GroupListStartNew(groupUri, name);
        }

        /**
         * Gets add contact admin request.
         *
         * @return Instance of add member as admin request
         */
        public static GroupMemberAdminAdd groupMemberAdminAdd(String contactUri, String groupUri) {
            return new GroupMemberAdminAdd(contactUri, groupUri);
        }

        /**
         * Gets invite member request.
         *
         * @return Instance of invite member to group request
         */
        public static GroupMemberInvite groupMemberInvite(String groupUri, String invitee) {
            return new GroupMemberInvite(groupUri, invitee);
        }

        /**
         * Gets delete message request.
         *
         * @return Instance of delete group message
         */
        public static GroupMessageDelete groupMessageDelete(String conversationUri, String messageKey) {
            return new GroupMessageDelete(conversationUri, messageKey);
        }

        /**
         * Gets download media request.
         *
         * @return Instance of download media group message
         */
        public static GroupMessageDownloadMedia groupMessageDownloadMedia(String conversationUri, String messageKey) {
            return new GroupMessageDownloadMedia(conversationUri, messageKey);
        }

        /**
         * Gets retry media upload request.
         *
         * @return Instance of retry media upload request
         */
        public static GroupMessageRetryUploadMedia groupMessageRetryUploadMedia(String conversationUri, String messageKey) {
            return new GroupMessageRetryUploadMedia(conversationUri, messageKey);
        }

        /**
         * Gets send new message request.
         *
         * @return Instance of send group message request
         */
        public static GroupMessageSend groupMessageSend(
                String conversationUri,
                String message) {
            return new GroupMessageSend(conversationUri, message);
        }

        /**
         * Gets share picture request.
         *
         * @return Instance of share group picture request
         */
        public static GroupPictureShare groupPictureShare(String groupUri, String filePath) {
            return new GroupPictureShare(groupUri, filePath);
        }

        /**
         * Gets shows qr code request.
         *
         * @return Instance of shows qr code request
         */
        public static GroupPersonalQRCodeDisplayed groupPersonalQRCodeDisplayed(boolean displayed) {
            return new GroupPersonalQRCodeDisplayed(displayed);
        }

        public static GroupPictureDelete groupPictureDelete(
                boolean localOnly,
                String pictureUri) {
            // localOnly comes before pictureUri, matching the GroupPictureDelete constructor.
            return new GroupPictureDelete(localOnly, pictureUri);
        }

        public static GroupPictureFavoriteTagAdd groupPictureFavoriteTagAdd(String pictureUri) {
            return new GroupPictureFavoriteTagAdd(pictureUri);
        }

        /**
         * Gets remove favorite tag request.
         *
         * @return Instance of remove favorite tag request
         */
        public static GroupPictureFavoriteTagRemove groupPictureFavoriteTagRemove(String pictureUri) {
            return new GroupPictureFavoriteTagRemove(pictureUri);
        }

        /**
         * Gets picture resize request.
         *
         * @return Instance of picture resize request
         */
        public static GroupPictureResizeForUpload groupPictureResizeForUpload(
                String groupUri,
                String filePath,
                String systemTempDir) {
            // Argument order matches the constructor: the picture file goes second and the
            // temporary directory third.
            return new GroupPictureResizeForUpload(groupUri,
                    filePath,
                    systemTempDir);
        }

        /**
         * Gets show qr code request.
         *
         * @return Instance of show group qr code request
         */
        public static GroupQRCodeGet groupQRCodeGet(String groupUri) {
            return new GroupQRCodeGet(groupUri);
        }

        /**
         * Gets manual restore retry request.
         *
         * @return Instance of manual restore retry group operation request
         */
        public static GroupRestoreManualRetry groupRestoreManualRetry(String groupRestoreId) {
            return new GroupRestoreManualRetry(groupRestoreId);
        }

        /**
         * Gets recall group message request.
         *
         * @return Instance of recall a message request
         */
        public static GroupMessageRecall groupMessageRecall(
                String alternateText,
                String conversationUri,
                String messageKey) {
            // alternateText is the first argument, ahead of the conversation and message key.
            return new GroupMessageRecall(alternateText,
                    conversationUri,
                    messageKey);
        }

        /**
         * Gets request list change request.
         *
         * @return Instance of a request list change request
         */
        public static RequestListChange requestListChange(List<JSONObject> elements, String type) {
            return new RequestListChange(elements, type);
        }

        /**
         * Gets request list remove request.
         *
         * @return Instance of a request list remove request
         */
        public static RequestListRemove requestListRemove(List<JSONObject> elements, String type) {
            return new RequestListRemove(elements, type);
        }

        /**
         * Requests group admin rights with a password
         */
        public final static class GroupAdminRequestByPassword extends Request {
            public GroupAdminRequestByPassword(String groupUri, String password) {
                super("groupAdminRequestByPassword");
                putParameter("groupUri", groupUri);
                putParameter("password", password);
            }
        }

        /**
         * Request message that sets a new admin password.
         */

        public final static class GroupAdminSetPassword extends Request {
            public GroupAdminSetPassword(String groupUri, String password) {
                super("groupAdminSetPassword");
                putParameter("groupUri", groupUri);
                // The password is sent under "setAdministratorPassword", whereas
                // GroupAdminRequestByPassword sends it under "password".
                putParameter("setAdministratorPassword", password);
            }
        }

        /**
         * Clearsplat group data message.
         */

        public final static class GroupClearSplat extends Request {
            public GroupClearSplat() {
                super("groupClearSplat");
            }

            /**
             * Marks chats to be cleared.
             *
             * @return Instance of clearsplat chat group operation request
             */
            public final GroupClearSplat setChats() {
                // Each clear flag can only be switched on. Flags that are never set are left out
                // of the payload rather than sent as false, and calling a setter twice still sends
                // a single true.
                putParameter("chats", true);
                return this;
            }

            /**
             * Marks events to be cleared.
             *
             * @return Instance of clearsplat events group operation request
             */
            public final GroupClearSplat setEvents() {
                putParameter("events", true);
                return this;
            }

            /**
             * Marks invitations to be cleared.
             *
             * @return Instance of clearsplat invites group operation request
             */
            public final GroupClearSplat setInvites() {
                putParameter("invites", true);
                return this;
            }

            /**
             * Marks lists to be cleared.
             *
             * @return Instance of clearsplat lists group operation request
             */
            public final GroupClearSplat setLists() {
                putParameter("lists", true);
                return this;
            }

            /**
             * Marks members to be cleared.
             *
             * @return Instance of clearsplat members group operation request
             */
            @Deprecated
            public final GroupClearSplat setMembers() {
                putParameter("members", true);
                return this;
            }

            /**
             * Marks pictures to be cleared.
             *
             * @return Instance of clearsplat pictures group operation request
             */
            public final GroupClearSplat setPictures() {
                putParameter("pictures", true);
                return this;
            }
        }

        /**
         * Clears the splat of a group conversation.
         */

        public final static class GroupClearSplatConversation extends Request {
            GroupClearSplatConversation(String uri) {
                super("groupClearSplatConversation");
                putParameter("conversationUri", uri);
            }
        }

        /**
         * Clears the splat of an upcoming event
         */

        public final static class GroupClearSplatEventUpcoming extends Request {
            public GroupClearSplatEventUpcoming(String eventUpcomingUri, String groupUri) {
                super("groupClearSplatEventUpcoming");
                putParameter("eventUpcomingUri", eventUpcomingUri);
                putParameter("groupUri", groupUri);
            }
        }

        /**
         * Clearsplat group data message.
         */

        public static final class GroupClearSplatGroup extends Request {
            /**
             * Constant names and wire strings are the same for every value except Unspecified,
             * whose wire string is empty.
             */
            public enum ClearSplatType {

                Chats("Chats"),
                Pictures("Pictures"),
                Lists("Lists"),
                Calendar("Calendar"),
                /**
                 * Unspecified carries an empty wire string, so passing it sends "splat" as ""
                 * rather than omitting the field.
                 */
                Unspecified("");

                private final String value;

                ClearSplatType(String value)
                {
                    this.value = value;
                }

                @Override
                public final String toString()
                {
                    return value;
                }
            }

            GroupClearSplatGroup(String groupUri, ClearSplatType splat) {
                super("groupClearSplatGroup");
                putParameter("groupUri", groupUri);
                // A null splat throws NullPointerException here, after groupUri is already in the
                // payload, so the request is never returned.
                putParameter("splat", splat.toString());
            }
        }

        /**
         * Clearsplat group data message.
         */

        public static final class GroupClearSplatInvitation extends Request {
            public GroupClearSplatInvitation() {
                // The request starts with no parameters, and invitationId is added only by
                // setInvitationId.
                super("groupClearSplatInvitation");
            }

            /**
             * Sets invitation ID
             *
             * @param id Invitation ID
             */
            public final GroupClearSplatInvitation setInvitationId(String id) {
                putParameter("invitationId", id);
                return this;
            }
        }

        /**
         * Clears the splat of a group list
         */

        public static final class GroupClearSplatList extends Request {
            public GroupClearSplatList(String groupListUri) {
                super("groupClearSplatList");
                // The list is sent under "listUri" here and in GroupClearSplatListItem, while the
                // list and list item requests use "groupListUri".
                putParameter("listUri", groupListUri);
            }
        }

        /**
         * Clears the splat of a group list item.
         */

        public static final class GroupClearSplatListItem extends Request {
            public GroupClearSplatListItem(String itemId, String listUri) {
                super("groupClearSplatListItem");
                putParameter("itemId", itemId);
                putParameter("listUri", listUri);
            }
        }

        /**
         * Clears the splat of a group picture.
         */

        public static final class GroupClearSplatPicture extends Request {
            public GroupClearSplatPicture(String uri) {
                super("groupClearSplatPicture");
                putParameter("pictureUri", uri);
            }
        }

        /**
         * Message that removes splat receipt from picture comments
         */

        public static final class GroupClearSplatPictureComments extends Request {
            public GroupClearSplatPictureComments(String uri) {
                super("groupClearSplatPictureComments");
                putParameter("pictureUri", uri);
            }
        }

        /**
         * Message to clear splat update from group
         */

        public static final class GroupClearSplatUpdate extends Request {
            public GroupClearSplatUpdate() {
                // This request carries only its type and no parameters.
                super("groupClearSplatUpdate");
            }
        }

        /**
         * Group conversation clear request.
         */

        public final static class GroupConversationClear extends Request {
            GroupConversationClear(String conversationUri) {
                super("groupConversationClear");
                putParameter("conversationUri", conversationUri);
            }
        }


        /**
         * Group conversation delete request.
         */

        public final static class GroupConversationDelete extends Request {
            GroupConversationDelete(String conversationUri) {
                super("groupConversationDelete");
                putParameter("conversationUri", conversationUri);
            }
        }

        /**
         * Opens a group conversation.
         */

        public final static class GroupConversationOpen extends Request {
            public GroupConversationOpen(String conversationUri) {
                super("groupConversationOpen");
                putParameter("conversationUri", conversationUri);
            }
        }

        /**
         * Message edits group conversation options
         */

        public final static class GroupConversationOptionsEdit extends Request {
            public enum KeepMessagesFor {
                _1Day("1 day"),
                _2Days("2 days"),
                _3Days("3 days"),
                _1Week("1 week"),
                _2Weeks("2 weeks"),
                _3Weeks("3 weeks"),
                _1Month("1 month"),
                Forever("Forever"),
                Unspecified("");

                private static Hashtable<String, KeepMessagesFor> lookup = null;

                private final String value;

                KeepMessagesFor(String value)
                {
                    this.value = value;
                }

                public static KeepMessagesFor fromString(String input)
                {
                    // The name-to-constant table is built on the first call only. It is filled
                    // completely in a local before the field points at it, and later lookups go
                    // through Hashtable's synchronized get. Two threads making the first call
                    // together may each build a table, and both tables hold the same entries.
                    if (lookup == null)
                    {
                        Hashtable<String, KeepMessagesFor> table =
                                new Hashtable<String, KeepMessagesFor>();
                        for (KeepMessagesFor value : KeepMessagesFor.values())
                        {
                            // Keys are the wire strings, not the constant names, so "1 week" maps
                            // to _1Week. Unspecified is stored under the empty string, so input ""
                            // also parses to Unspecified.
                            table.put(value.toString(), value);
                        }

                        lookup = table;
                    }

                    // Null input skips the lookup because Hashtable rejects null keys. Null and
                    // any unmatched text both come back as Unspecified, so this method never
                    // returns null.
                    KeepMessagesFor parsed = null;
                    if (input != null)
                    {
                        parsed = lookup.get(input);
                    }

                    if (parsed == null)
                    {
                        parsed = Unspecified;
                    }

                    return parsed;
                }

                /**
                 * This returns the wire string, not the constant name, so name() and toString()
                 * differ: _1Week.toString() is "1 week". Use fromString, not valueOf, to go from
                 * wire text back to a constant.
                 */
                @Override
                public final String toString()
                {
                    return value;
                }
            }


            public GroupConversationOptionsEdit(
                    String conversationUri, KeepMessagesFor keepMessagesFor) {
                super("groupConversationOptionsEdit");

                putParameter("conversationUri", conversationUri);
                // The display string is what gets sent, so _2Weeks goes out as "2 weeks".
                // Unspecified is sent as an empty string rather than being left out. A null
                // keepMessagesFor throws NullPointerException here, after conversationUri is
                // already in the payload, so the request is never returned.
                putParameter("keepMessagesFor", keepMessagesFor.toString());
            }
        }

        /**
         * Starts a new conversation within a group.
         */

        public final static class GroupConversationStart extends Request {
            public GroupConversationStart(String groupUri, String name) {
                super("groupConversationStart");
                putParameter("groupUri", groupUri);
                putParameter("name", name);
            }

            public final GroupConversationStart setCookie(String cookie) {
                // The cookie is optional and is absent from the payload unless this is called.
                putParameter("cookie", cookie);
                return this;
            }
        }

        /**
         * Signals that typing started in a conversation
         */

        public final static class GroupConversationTypingStarted extends Request {
            public GroupConversationTypingStarted(String uri) {
                super("groupConversationTypingStarted");
                putParameter("conversationUri", uri);
            }
        }

        /**
         * Creates a new group.
         */

        public static final class GroupCreateNew extends Request {
            GroupCreateNew(
                    boolean allowNonAdminToInvite,
                    String cookie,
                    String name) {
                super("groupCreateNew");
                // Booleans are stored as JSON booleans, unlike the long fields of this class,
                // which are turned into strings first.
                putParameter("allowNonAdminToInvite", allowNonAdminToInvite);
                putParameter("cookie", cookie);
                putParameter("name", name);
            }

            /**
             * Allows custom icon for a group creation request
             *
             * @param customIcon Path of a file picture to be used as custom icon
             * for new group group
             * @return This request
             */
            public final GroupCreateNew setCustomIcon(String customIcon) {
                // customIcon is a file path, added only when this setter is called.
                putParameter("customIcon", customIcon);
                return this;
            }

            /**
             * Sets a description for a newly created group.
             *
             * @param description Group description
             * @return This request
             */
            public final GroupCreateNew setDescription(String description) {
                putParameter("description", description);
                return this;
            }

            /**
             * Sets the default icon for group
             *
             * @param iconId Icon identifier
             * @return This request
             */
            public final GroupCreateNew setIcon(long iconId) {
                // The icon ID is sent as a decimal string, not as a JSON number: 42 becomes "42"
                // and -1 becomes "-1".
                putParameter("icon", Long.toString(iconId));
                return this;
            }

            /**
             * Flags the group on create as protected or not.
             *
             * @param isProtected If the group shall be protected or not
             * @return This request
             */
            public final GroupCreateNew setTimestamp(long timestamp) {
                putParameter("timestamp", Long.toString(timestamp));
                return this;
            }

            public final GroupCreateNew setProtected(boolean isProtected) {
                // isProtected is sent as a JSON boolean, and only if this setter is called.
                putParameter("isProtected", isProtected);
                return this;
            }

            /**
             * Sets the generic conversation name
             *
             * @param localizedName Localized name of the general discussion conversation
             * @return This request
             */
            public final GroupCreateNew setLocalizedGeneralDiscussionConversationName(
                    String localizedName) {
                putParameter("localizedGeneralDiscussionConversationName", localizedName);
                return this;
            }

            public final GroupCreateNew setPassphrase(String passphrase) {
                // The passphrase is absent from the payload unless this is called. There is no
                // separate flag sent with it.
                putParameter("passphrase", passphrase);
                return this;
            }
        }

        /**
         * Group icon change request.
         */

        public final static class GroupCustomIconChange extends Request {
            GroupCustomIconChange(String customIcon, String groupUri) {
                super("groupCustomIconChange");
                putParameter("customIcon", customIcon);
                putParameter("groupUri", groupUri);
            }

            public final GroupCustomIconChange setDeleteCustomIcon() {
                // This can only send true. customIcon from the constructor is still present in the
                // same payload.
                putParameter("deleteCustomIcon", true);
                return this;
            }
        }

        /**
         * Request to delete the specified group
         */

        public final static class GroupDelete extends Request {
            public GroupDelete(String uri) {
                super("groupDelete");
                putParameter("groupUri", uri);
            }
        }

        /**
         * Response to an invitation join.
         */

        public final static class GroupInvitationResponse extends Request {
            GroupInvitationResponse(
                    String invitationId,
                    InvitationResponseType responseType) {
                super("groupInvitationResponse");
                putParameter("invitationId", invitationId);
                // The enum's wire string is sent. Unspecified sends an empty string, and a null
                // responseType throws NullPointerException after invitationId has been added.
                putParameter("responseType", responseType.toString());
            }

            /**
             * Sets the security response to the invitation
             *
             * @param securityResponse Security response
             * @return This request
             */
            public final GroupInvitationResponse setSecurityResponse(String securityResponse) {
                // The security response is optional and is absent unless this is called.
                putParameter("securityResponse", securityResponse);
                return this;
            }

            /**
             * Constant names and wire strings are the same except Unspecified, whose wire string
             * is empty.
             */
            public enum InvitationResponseType {
                Accept("Accept"),
                DeclineDontSendResponse("DeclineDontSendResponse"),
                DeclineSendResponse("DeclineSendResponse"),
                Unspecified("");

                private final String value;

                InvitationResponseType(String stringValue) {
                    this.value = stringValue;
                }

                @Override
                public final String toString() {
                    return value;
                }
            }
        }

        /**
         * Message to delete an invitation that was sent
         */

        public static final class GroupInvitationSentRemove extends Request {
            GroupInvitationSentRemove(String uri) {
                super("groupInvitationSentRemove");
                // The argument is an invitation ID despite its name. It is sent under
                // "invitationId", the key field registered for groupInvitationSent.
                putParameter("invitationId", uri);
            }
        }

        /**
         * Request to leave from a group
         */

        public final static class GroupLeave extends Request {
            GroupLeave(String groupUri) {
                super("groupLeave");
                putParameter("groupUri", groupUri);
            }
        }

        /**
         * Request a list to be deleted from a group
         */
        public static final class GroupListDelete extends Request {
            GroupListDelete(String groupListUri) {
                super("groupListDelete");
                // The list goes under "groupListUri", the same key as the list item requests.
                putParameter("groupListUri", groupListUri);
            }
        }

        /**
         * Adds a comment to a group list from a user
         */
        public static final class GroupListDiscuss extends Request {
            public GroupListDiscuss(String groupListUri, String message) {
                super("groupListDiscuss");
                // Uses "groupListUri" like GroupListDelete and the list item requests, not
                // "listUri".
                putParameter("groupListUri", groupListUri);
                putParameter("message", message);
            }
        }

        /**
         * Listing group item creation request
         */
        public final static class GroupListItemCreateNew extends Request {
            public enum CreateListItemPriority {
                High("High"),
                Normal("Normal"),
                Low("Low"),
                Unspecified("");

                private final String value;

                CreateListItemPriority(String value)
                {
                    this.value = value;
                }

                public static CreateListItemPriority fromString(String input)
                {
                    CreateListItemPriority parsed;

                    // Matching is exact and case-sensitive, so "high", null or an empty string all
                    // give Unspecified.
                    if ("High".equals(input))
                    {
                        parsed = High;
                    }
                    else if ("Normal".equals(input))
                    {
                        parsed = Normal;
                    }
                    else if ("Low".equals(input))
                    {
                        parsed = Low;
                    }
                    else
                    {
                        parsed = Unspecified;
                    }

                    return parsed;
                }

                @Override
                public final String toString()
                {
                    return value;
                }
            }

            /**
             * Unlike the priority enum, this enum has no fromString, so it is only used for
             * outgoing values.
             */
            public enum CreateListItemStatus {
                Pending("Pending"),
                Completed("Completed"),
                Unspecified("");

                private final String value;

                CreateListItemStatus(String value)
                {
                    this.value = value;
                }

                @Override
                public final String toString()
                {
                    return value;
                }
            }

            GroupListItemCreateNew(
                    String groupListUri,
                    String itemName,
                    CreateListItemPriority priority,
                    CreateListItemStatus status) {
                super("groupListItemCreateNew");
                putParameter("groupListUri", groupListUri);
                putParameter("itemName", itemName);
                // Both enums are sent by their wire strings. A null priority or status throws
                // NullPointerException after groupListUri and itemName are already in the payload.
                putParameter("priority", priority.toString());
                putParameter("status", status.toString());
            }

            /**
             * Sets the contact the item is assigned to
             *
             * @param assignedToContactUri Contact URI when assigned to contact
             * @return Instance with contact URI provided
             */
            public final GroupListItemCreateNew setAssignedToContactUri(
                    String assignedToContactUri) {
                // Assignment to a contact URI and assignment by a free-text string are separate
                // optional keys. Either, both or neither may be set.
                putParameter("assignedToContactUri", assignedToContactUri);
                return this;
            }

            /**
             * Sets the names the item is assigned to
             *
             * @param assignedToString Sets string with assigned names
             * @return This request
             */
            public final GroupListItemCreateNew setAssignedToString(
                    String assignedToString) {
                putParameter("assignedToString", assignedToString);
                return this;
            }

            /**
             * Group list category
             *
             * @param category List category
             * @return This request
             */
            public final GroupListItemCreateNew setCategory(String category) {
                putParameter("category", category);
                return this;
            }

            /**
             * Sets the date the item is due on
             *
             * @param sentDueDate Due date
             * @return This request
             */
            public final GroupListItemCreateNew setDueDate(long sentDueDate) {
                // The due date is sent as a decimal string of the long, not as a number: 86400
                // becomes "86400".
                putParameter("dueDate", Long.toString(sentDueDate));
                return this;
            }
        }

        /**
         * Group item in list delete request
         */

        public final static class GroupListItemDelete extends Request {
            GroupListItemDelete(String groupListUri, String itemId) {
                super("groupListItemDelete");
                putParameter("groupListUri", groupListUri);
                putParameter("itemId", itemId);
            }

            /**
             * Sets removal of items requested in group list
             *
             * @param removeDeletedItem Boolean value indicating whether the deleted item
             * shall be removed
             * @return This request
             */
            public final GroupListItemDelete setRemoveDeletedItem(
                    boolean removeDeletedItem) {
                // This is sent as a JSON boolean and is absent unless this is called.
                putParameter("removeDeletedItem", removeDeletedItem);
                return this;
            }
        }

        /**
         * Group item in list edit request.
         */

        public final static class GroupListItemEdit extends Request {
            public enum EditListItemPriority {
                High("High"),
                Normal("Normal"),
                Low("Low"),
                Unspecified("");

                private final String value;

                EditListItemPriority(String value)
                {
                    this.value = value;
                }

                public static EditListItemPriority fromString(String input)
                {
                    EditListItemPriority parsed;

                    // Same exact, case-sensitive matching as CreateListItemPriority.fromString:
                    // null and any other text give Unspecified.
                    if ("High".equals(input))
                    {
                        parsed = High;
                    }
                    else if ("Normal".equals(input))
                    {
                        parsed = Normal;
                    }
                    else if ("Low".equals(input))
                    {
                        parsed = Low;
                    }
                    else
                    {
                        parsed = Unspecified;
                    }

                    return parsed;
                }

                @Override
                public final String toString()
                {
                    return value;
                }
            }

            /**
             * This enum has no fromString and only supplies outgoing wire values.
             */
            public enum EditListItemStatus {
                Pending("Pending"),
                Completed("Completed"),
                Unspecified("");

                private final String value;

                EditListItemStatus(String value)
                {
                    this.value = value;
                }

                @Override
                public final String toString()
                {
                    return value;
                }
            }

            GroupListItemEdit(String groupListUri, String itemId) {
                super("groupListItemEdit");
                putParameter("groupListUri", groupListUri);
                // Only the list and item are sent by default. Each setter below adds one field,
                // and fields that are never set are absent rather than cleared.
                putParameter("itemId", itemId);
            }

            /**
             * Designates who items have been assigned to
             *
             * @param assignedToContactUri URI of contact to assign items
             * @return This request
             */
            public final GroupListItemEdit setAssignedToContactUri(
                    String assignedToContactUri) {
                putParameter("assignedToContactUri", assignedToContactUri);
                return this;
            }

            /**
             * Sets string with names assigned items are to
             *
             * @param assignedToString Sets string with assigned names
             * @return This request
             */
            public final GroupListItemEdit setAssignedToString(String assignedToString) {
                putParameter("assignedToString", assignedToString);
                return this;
            }

            /**
             * For group list items sets the item category
             *
             * @param category List category
             * @return This request
             */
            public final GroupListItemEdit setCategory(String category) {
                putParameter("category", category);
                return this;
            }

             /**
             * Specifies day items are due on
             *
             * @param sentDueDate Time items are due as time stamp
             * @return This request
             */
            public final GroupListItemEdit setDueDate(long sentDueDate) {
                // Same encoding as in GroupListItemCreateNew: the long is sent as its decimal
                // string, so 86400 becomes "86400".
                putParameter("dueDate", Long.toString(sentDueDate));
                return this;
            }

            /**
             * Sets name of the item being edited
             *
             * @param itemName Item name
             * @return List edit instance with name of the item being edited
             */
            public final GroupListItemEdit setItemName(String itemName) {
                putParameter("itemName", itemName);
                return this;
            }

             /**
             * Sets priority being used for this group list item edit
             *
             * @param priority Class of priority for group item edit
             * @return Instance with priority provided
             */
            public final GroupListItemEdit setPriority(EditListItemPriority priority) {
                // The wire string is sent, so Unspecified goes out as an empty string rather than
                // leaving the priority unchanged in the payload.
                putParameter("priority", priority.toString());
                return this;
            }

            /**
             * Sets the status of group list item being edited
             *
             * @param status Status of item being edited
             * @return This group edit instance
             */
            public final GroupListItemEdit setStatus(EditListItemStatus status) {
                // Same encoding as setPriority: Unspecified sends an empty string.
                putParameter("status", status.toString());
                return this;
            }
        }

        /**
         * Restores a group list item.
         */

        public final static class GroupListItemRestore extends Request {
            public GroupListItemRestore(String groupListUri, String itemId) {
                super("groupListItemRestore");
                putParameter("groupListUri", groupListUri);
                putParameter("itemId", itemId);
            }
        }

        /**
         * Message for starting a new group list
         */

        public final static class GroupListStartNew extends Request {
            GroupListStartNew(String uri, String name) {
                super("groupListStartNew");
                putParameter("groupUri", uri);
                // The constructor's first argument, named uri, is the group URI and is sent as
                // "groupUri".
                putParameter("name", name);
            }
        }

        /**
         * Adds a contact to the list of administrators of a group.
         */

        public static final class GroupMemberAdminAdd extends Request {
            GroupMemberAdminAdd(String contactUri, String groupUri) {
                super("groupMemberAdminAdd");
                putParameter("contactUri", contactUri);
                putParameter("groupUri", groupUri);
            }
        }

        /**
         * Removes administrator status from a member of the group.
         */

        public static final class GroupMemberAdminRemove extends Request {
            public GroupMemberAdminRemove(String contactUri, String groupUri) {
                super("groupMemberAdminRemove");
                putParameter("contactUri", contactUri);
                putParameter("groupUri", groupUri);
            }
        }

        /**
         * Sends invitation to join to a group
         */

        public static final class GroupMemberInvite extends Request {
            GroupMemberInvite(String uri, String invitee) {
                super("groupMemberInvite");
                // uri is the group URI, and the invitee is sent alongside it. Everything else in
                // this request is optional.
                putParameter("groupUri", uri);
                putParameter("invitee", invitee);
            }

            /**
             * Sets a hash that can be used to auto-accept the invitation to the group
             *
             * @param autoAcceptHash Autoaccept hash token
             * @return This request
             */

            public final GroupMemberInvite setAutoAcceptHash(String autoAcceptHash) {
                // The hash is added only when this is called.
                putParameter("autoAcceptHash", autoAcceptHash);
                return this;
            }

            /**
             * Sets the vanity pin of the invitee
             *
             * @param inviteeVanityPin Vanity pin of the invitee
             * @return This request
             */

            public final GroupMemberInvite setInviteeVanityPin(String inviteeVanityPin) {
                putParameter("inviteeVanityPin", inviteeVanityPin);
                return this;
            }

            /**
             * Sends an initial message to joiners
             *
             * @param message Message sent when inviting members
             * @return This request
             */

            public final GroupMemberInvite setMessage(String message) {
                // The message is optional and is sent under "message".
                putParameter("message", message);
                return this;
            }

            /**
             * Sets the answer to the security question
             *
             * @param securityAnswer Value question should be answered with
             * @return This request
             */

            public final GroupMemberInvite setSecurityAnswer(String securityAnswer) {
                // The security answer and the security question are separate optional keys, each
                // added only by its own setter.
                putParameter("securityAnswer", securityAnswer);
                return this;
            }

            /**
             * Sets a question joiners are asked when joining the group
             *
             * @param securityQuestion Question involving a security value
             * @return This request
             */
            public final GroupMemberInvite setSecurityQuestion(String securityQuestion) {
                putParameter("securityQuestion", securityQuestion);
                return this;
            }
        }

        /**
         * Removes members from a group
         */

        public static final class GroupMemberRemove extends Request {
            public GroupMemberRemove(String contactUri, String groupUri) {
                super("groupMemberRemove");
                putParameter("contactUri", contactUri);
                putParameter("groupUri", groupUri);
            }
        }

        /**
         * Deletes a chat message from a group
         */

        public final static class GroupMessageDelete extends Request {
            GroupMessageDelete(String conversationUri, String messageKey) {
                super("groupMessageDelete");
                putParameter("conversationUri", conversationUri);
                // The message is identified by "messageKey" together with the conversation. The
                // same pair is used by the download, retry and recall requests.
                putParameter("messageKey", messageKey);
            }
        }


        /**
         * Downloads media content of a group message
         */

        public final static class GroupMessageDownloadMedia extends Request {
            GroupMessageDownloadMedia(String conversationUri, String messageKey) {
                super("groupMessageDownloadMedia");
                putParameter("conversationUri", conversationUri);
                putParameter("messageKey", messageKey);
            }
        }

        /**
         * Manually recalls a message in a group chat.
         */

        public final static class GroupMessageRecall extends Request {
            GroupMessageRecall(
                    String alternateText,
                    String conversationUri,
                    String messageKey) {
                super("groupMessageRecall");
                putParameter("alternateText", alternateText);
                putParameter("conversationUri", conversationUri);
                putParameter("messageKey", messageKey);
            }
        }

        /**
         * Retries uploading the media of a message
         */

        public final static class GroupMessageRetryUploadMedia extends Request {
            GroupMessageRetryUploadMedia(String conversationUri, String messageKey) {
                super("groupMessageRetryUploadMedia");
                putParameter("conversationUri", conversationUri);
                putParameter("messageKey", messageKey);
            }
        }

        /**
         * Message for sending a new group message
         */

        public static final class GroupMessageSend extends Request {
            /**
             * This enum has no fromString and only supplies outgoing type strings. Unspecified
             * sends an empty string.
             */
            public enum MessageType {
                Text("Text"),
                Quote("Quote"),
                System("System"),
                SharedUrl("SharedUrl"),
                LargeMessage("LargeMessage"),
                Video("Video"),
                AssetImage("AssetImage"),
                AssetAudio("AssetAudio"),
                Unspecified("");

                private final String value;

                MessageType(String stringValue) {
                    this.value = stringValue;
                }

                @Override
                public final String toString() {
                    return value;
                }
            }

            GroupMessageSend(String conversationUri, String message) {
                super("groupMessageSend");
                // The conversation goes under "conversationMessagesUri", not the "conversationUri"
                // key that the other conversation requests use. GroupStickerSend uses the same key
                // as this one, so a receiver keyed on "conversationUri" would not see it here.
                putParameter("conversationMessagesUri", conversationUri);
                putParameter("message", message);
            }

            /**
             * Sets an audio asset for a message
             *
             * @param assetAudio JSON object with audio asset for message
             * @return This request
             */
            public final GroupMessageSend setAssetAudio(JSONObject assetAudio) {
                // The asset object is converted by putParameter like any other value and stored
                // under "assetAudio".
                putParameter("assetAudio", assetAudio);
                return this;
            }

            /**
             * Sets an image asset for a message
             *
             * @param assetImage JSON object with image asset for message
             * @return This request
             */
            public final GroupMessageSend setAssetImage(JSONObject assetImage) {
                putParameter("assetImage", assetImage);
                return this;
            }

            /**
             * The quoted message is stored under "quote". The message type is set separately
             * through setType and is absent from the payload until setType is called.
             */
            public final GroupMessageSend setQuote(JSONObject quotedMessage) {
                putParameter("quote", quotedMessage);
                return this;
            }

            /**
             * The object is stored under "system". setType is independent of this call, so the two
             * must be set separately.
             */
            public final GroupMessageSend setSystem(JSONObject data) {
                putParameter("system", data);
                return this;
            }


            public final GroupMessageSend setType(MessageType type) {
                // The wire string is sent. A null type throws NullPointerException before anything
                // is added.
                putParameter("type", type.toString());
                return this;
            }

            /**
             * The video asset goes under "video", not under an "asset" prefixed key like the image
             * and audio setters.
             */
            public final GroupMessageSend setVideo(JSONObject videoAsset) {
                putParameter("video", videoAsset);
                return this;
            }
        }

        /**
         * Sends a message indicating whether a user has displayed their qr code
         */

        public static final class GroupPersonalQRCodeDisplayed extends Request {
            GroupPersonalQRCodeDisplayed(boolean displayed) {
                super("groupPersonalQRCodeDisplayed");
                putParameter("displayed", displayed);
            }

            /**
             * qrcode is optional and is absent unless this is called. The scanned-code request
             * below uses the same key.
             */
            public final GroupPersonalQRCodeDisplayed setQrcode(String code) {
                putParameter("qrcode", code);
                return this;
            }
        }

        /**
         * Adds comments to a group picture
         */

        public static final class GroupPictureCommentAdd extends Request {
            public GroupPictureCommentAdd(String message, String pictureUri) {
                // The message comes first and the picture second, the reverse of most picture
                // requests.
                super("groupPictureCommentAdd");
                putParameter("message", message);
                putParameter("pictureUri", pictureUri);
            }
        }

        /**
         * Deletes a picture from a group.
         */

        public final static class GroupPictureDelete extends Request {
            GroupPictureDelete(boolean localOnly, String pictureUri) {
                super("groupPictureDelete");
                // localOnly is sent as a JSON boolean, and it is the first factory argument.
                putParameter("localOnly", localOnly);
                putParameter("pictureUri", pictureUri);
            }
        }

        /**
         * Adds a picture to a group's favorited pictures.
         */

        public final static class GroupPictureFavoriteTagAdd extends Request {
            GroupPictureFavoriteTagAdd(String pictureUri) {
                super("groupPictureFavoriteTagAdd");
                putParameter("pictureUri", pictureUri);
            }

            /**
             * The message is optional and is absent unless this is called.
             */
            public final GroupPictureFavoriteTagAdd setMessage(String message) {
                putParameter("message", message);
                return this;
            }
        }

        /**
         * Removes a picture from a group's favorited pictures list
         */

        public final static class GroupPictureFavoriteTagRemove extends Request {
            GroupPictureFavoriteTagRemove(String pictureUri) {
                super("groupPictureFavoriteTagRemove");
                putParameter("pictureUri", pictureUri);
            }
        }

        /**
         * Resizes a group picture for upload
         */

        public final static class GroupPictureResizeForUpload extends Request {
            GroupPictureResizeForUpload(
                    String groupUri,
                    String picturePath,
                    String filePath) {
                super("groupPictureResizeForUpload");
                putParameter("groupUri", groupUri);
                putParameter("picturePath", picturePath);
                // The third argument is named filePath here, but the factory passes systemTempDir
                // into it and it is sent as "tempDir". The picture file itself goes under
                // "picturePath".
                putParameter("tempDir", filePath);
            }
        }

        /**
         * Shares a picture to a group.
         */

        public final static class GroupPictureShare extends Request {
            GroupPictureShare(String groupUri, String picturePath) {
                super("groupPictureShare");
                putParameter("groupUri", groupUri);
                putParameter("picturePath", picturePath);
            }

            /**
             * Sets alternate text for the picture
             *
             * @param alternateText Alternate text
             * @return Instance to show picture with the text
             */

            public final GroupPictureShare setAlternateText(
                    String alternateText) {
                // Alternate text, caption, conversation and thumbnail path are each optional and
                // are added only by their own setter.
                putParameter("alternateText", alternateText);
                return this;
            }

            /**
             * Sets a caption for pictures
             *
             * @param caption Caption
             * @return This request
             */
            public final GroupPictureShare setCaption(String caption) {
                putParameter("caption", caption);
                return this;
            }

            /**
             * Associates the picture shown with a specific conversation
             *
             * @param uri Conversation URI
             * @return Instance with the URI set for a specific shown picture
             */
            public final GroupPictureShare setConversationUri(String uri) {
                // When this is not called, the share carries only the group and the picture path.
                putParameter("conversationUri", uri);
                return this;
            }


            /**
             * Sets the thumbnail file to be used for picture display
             *
             * @param filePath Thumbnail path
             * @return This request
             */
            public final GroupPictureShare setPicturePathThumbnail(String filePath) {
                putParameter("picturePathThumbnail", filePath);
                return this;
            }
        }

        /**
         * Gets a group's qr code
         */

        public final static class GroupQRCodeGet extends Request {
            GroupQRCodeGet(String groupUri) {
                super("groupQRCodeGet");
                putParameter("groupUri", groupUri);
            }

            public final GroupQRCodeGet setCookie(String cookie) {
                // The cookie is optional and is absent unless this is called.
                putParameter("cookie", cookie);
                return this;
            }
        }

        /**
         * Sends a message indicating a group's qr code has been scanned
         * and group access is being requested
         */

        public final static class GroupQRCodeScannedRequestGroupAccess extends Request {
            public GroupQRCodeScannedRequestGroupAccess(String cookie, String qrCode) {
                super("groupQRCodeScannedRequestGroupAccess");
                // cookie is the first argument and qrCode the second. The code is sent under
                // "qrcode", as in GroupPersonalQRCodeDisplayed.
                putParameter("cookie", cookie);
                putParameter("qrcode", qrCode);
            }
        }

        public static final class GroupRestoreManualRetry extends Request {
            GroupRestoreManualRetry (String restoreId) {
                super("groupRestoreManualRetry");
                // The ID is sent under "restoreStatusId", the same key field registered for
                // groupRestoreStatus in the service constructor.
                putParameter("restoreStatusId", restoreId);
            }
        }

        /**
         * Sends a sticker
         */

        public static final class GroupStickerSend extends Request {
            public GroupStickerSend(String alternativeText, String conversation, String stickerId) {
                super("groupStickerSend");
                // This key is spelled "alternativeText", while GroupMessageRecall and
                // GroupPictureShare send "alternateText".
                putParameter("alternativeText", alternativeText);
                putParameter("conversationMessagesUri", conversation);
                putParameter("stickerId", stickerId);
            }
        }


        /**
         * Adds elements to a request list.
         */

        @SuppressWarnings("WeakerAccess")
        public final static class RequestListAdd extends Request {
            /**
             * Creates new request list add request.
             *
             * @param elements elements to add
             * @param type     list type
             */

            public RequestListAdd(List<JSONObject> elements, String type) {
                super("requestListAdd");
                // The list of JSON objects goes through JsonUtils.toJsonCompatible like any other
                // value. A JSONException from that step surfaces as ServiceException from this
                // constructor.
                putParameter("elements", elements);
                putParameter("type", type);
            }

            /**
             * Sets optional id
             *
             * @param id Optional ID value
             * @return This request instance
             */
            @Deprecated
            public final RequestListAdd setId(String id) {
                // id is optional and is absent unless this is called.
                putParameter("id", id);
                return this;
            }
        }

        /**
         * Represents update for a request item.
         */

        public final static class RequestListChange extends Request {
            /**
             * Creates new request list change request.
             *
             * @param elements changed elements
             * @param type     list type
             */

            RequestListChange(List<JSONObject> elements, String type) {
                super("requestListChange");
                // Same payload layout as RequestListAdd and RequestListRemove: elements, then
                // type, then an optional id.
                putParameter("elements", elements);
                putParameter("type", type);
            }

            /**
             * Sets an identifier for the message object being changed.
             *
             * @param id identifier
             * @return This request instance representing list change update with id of the provided
             * message object being changed
             */
            public final RequestListChange setId(String id) {
                // The id is added only when this is called, and a second call replaces it.
                putParameter("id", id);
                return this;
            }
        }

        /**
         * Message for initiating a request list removal operation.
         */

        public final static class RequestListRemove extends Request {
            /**
             * Creates new request list remove request.
             *
             * @param elements elements to remove
             * @param type     list type
             */

            RequestListRemove(List<JSONObject> elements, String type) {
                super("requestListRemove");
                // The layout matches RequestListChange, and only the message type string differs.
                putParameter("elements", elements);
                putParameter("type", type);
            }

            /**
             * Sets an identifier for the message object being removed.
             *
             * @param id identifier
             * @return This remove message request instance
             */
            @Deprecated
            public final RequestListRemove setId(String id) {
                // id is optional and is absent unless this is called.
                putParameter("id", id);
                return this;
            }
        }
    }
}
