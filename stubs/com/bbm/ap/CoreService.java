// Stand-in for the native messaging core (the service behind BbmCoreService): a small in-memory core that answers the app's JSON list protocol and its actions; what the app sends is what it later reads.
package com.bbm.ap;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One core per process, as the native one. Messages come in as the UTF-8 bytes of {"name":{payload}}
 * on a channel (0 core, 1 groups, 2 ads) and every answer goes back to the listeners on the same
 * channel. Lists are kept per channel, type and list id; each element is keyed by its type's key
 * fields, the same fields the app registers for that type.
 */
public final class CoreService {

    public interface Listener {
        void serviceReady();

        void msgFromService(int channel, byte[] message);
    }

    public static final int CORE = 0;
    public static final int GROUPS = 1;
    public static final int ADS = 2;

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Map<String, String[]> KEY_FIELDS = new HashMap<>();

    static {
        String[][] keys = {
                {"conversation", "conversationUri"}, {"participant", "conversationUri", "userUri"},
                {"message", "conv", "id"}, {"user", "uri"}, {"contact", "uri"}, {"global", "name"},
                {"pendingContact", "id"}, {"pinToUser", "pin"}, {"category", "id"}, {"typingUser", "userUri", "conversationUri"},
                {"textMessageContext", "id"}, {"systemMessage", "id"}, {"status", "id"}, {"userBlockedItem", "userUri", "type"},
                {"group", "uri"}, {"groupContact", "uri"}, {"groupContactInactive", "uri"}, {"groupMember", "uri"},
                {"groupConversation", "uri"}, {"groupMessage", "conv", "messageId"}, {"groupChat", "conv", "messageId"},
                {"groupList", "uri"}, {"groupListItem", "itemId"}, {"groupListComment", "messageId"},
                {"groupPicture", "uri"}, {"groupPictureComment", "messageId"}, {"groupCalendarAppointment", "uri"},
                {"groupEventsUpcoming", "uri"}, {"groupInvitation", "invitationId"}, {"groupInvitationSent", "invitationId"},
                {"groupUpdates", "updateId"}, {"groupRestoreStatus", "restoreStatusId"}};
        for (String[] k : keys) {
            String[] fields = new String[k.length - 1];
            System.arraycopy(k, 1, fields, 0, fields.length);
            KEY_FIELDS.put(k[0], fields);
        }
    }

    static {
        // s5-screens: a category's contents are keyed by their user.
        KEY_FIELDS.put("categoryContents", new String[]{"userUri"});
    }

    static {
        // s6-screens: a channel's post is keyed by its channel and id, as the app keys it.
        KEY_FIELDS.put("post", new String[]{"channelUri", "id"});
    }

    static {
        // A reported comment is keyed by its channel, post and id, as the app keys it.
        KEY_FIELDS.put("comment", new String[]{"channelUri", "postId", "id"});
        // A partner app is keyed by its id, as the app keys it.
        KEY_FIELDS.put("partnerApp", new String[]{"appId"});
    }

    private static CoreService instance;

    /** channel -> "type|listId" -> element key -> element */
    private final Map<String, LinkedHashMap<String, JSONObject>> lists = new HashMap<>();
    /** "channel|type" -> cookie -> criteria of each filtered list the app asked for (requestListMatching). */
    private final Map<String, LinkedHashMap<String, JSONObject>> queries = new HashMap<>();
    /** group uri -> its admin password, kept by the core and never sent. */
    private final Map<String, String> adminPasswords = new HashMap<>();
    /** user uri -> the bytes of the avatar picture the user set. */
    private final Map<String, byte[]> avatars = new HashMap<>();
    /** group invite code -> group uri, made by groupQRCodeGet. */
    private final Map<String, String> groupCodes = new HashMap<>();
    /** "appId|packageName|fingerprint" of an app asking to connect -> its service id; "granted" once the user allowed it. */
    private final Map<String, String> appServices = new HashMap<>();
    /** partner token -> the partner app's id it was made for, by generatePartnerToken. */
    private final Map<String, String> partnerTokens = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private boolean running;
    /** The app's files folder, which the native core asks of its service (prv_getHomeDir): store content files go there. */
    public volatile String homeDir;
    private long nextId = 1;
    private String localUri;
    private String localPin;

    public static synchronized CoreService getInstance() {
        if (instance == null) {
            instance = new CoreService();
        }
        return instance;
    }

    /** Forgets everything, as a new install would. */
    public static synchronized void reset() {
        instance = null;
    }

    /** Adds a listener (the native service, or one connection of the shunt host) and starts the core. */
    public synchronized boolean start(Listener coreListener) {
        if (!listeners.contains(coreListener)) {
            listeners.add(coreListener);
        }
        if (!running) {
            running = true;
            setUpLocalUser();
        }
        coreListener.serviceReady();
        return true;
    }

    /** Drops the listener; the core stops with its last listener. */
    public synchronized boolean stop(Listener coreListener) {
        listeners.remove(coreListener);
        if (listeners.isEmpty()) {
            running = false;
        }
        return true;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized String getLocalUri() {
        return localUri;
    }

    private void setUpLocalUser() {
        try {
            setUpLocalUserLists();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void setUpLocalUserLists() throws JSONException {
        String pin = PlatformIds.getPinState().pin;
        localPin = pin != null ? pin : UUID.randomUUID().toString().substring(0, 8).toUpperCase();
        localUri = "bbmpim://user/id/" + localPin.toLowerCase();
        BbidValues ids = new BbidValues();
        // The registration id the servers know the user by (read as a number): the PIN's hex digits.
        JSONObject user = obj("uri", localUri, "regId", Long.parseLong(localPin, 16), "pins", new JSONArray().put(localPin), "displayName", ids.displayName,
                "ecoid", ids.ecoid, "isContact", false, "personalMessage", "", "currentStatus", "Available");
        put(CORE, "user", null, user);
        putGlobal(CORE, "localUri", localUri);
        putGlobal(CORE, "localPin", localPin);
        putGlobal(CORE, "setupState", obj("state", "Success"));
        putGlobal(CORE, "isUpinEnabled", false);
        putGlobal(CORE, "defaultCategory", "0");
        // The default category the global above names, where contacts without a category go.
        put(CORE, "category", null, obj("id", "0", "name", "Contacts", "canDelete", false));
        // A new account's channels service: not enabled until the user's age is confirmed.
        putGlobal(CORE, "channelsState", obj("state", "Disabled"));
        putGlobal(GROUPS, "localUri", localUri);
    }

    private static final class BbidValues {
        final String displayName;
        final String ecoid;

        BbidValues() {
            PlatformIds.BbidPropertiesState p = PlatformIds.getBbidPropertiesState();
            displayName = p.screenname != null ? p.screenname : "";
            ecoid = p.ecoid != null ? p.ecoid : "";
        }
    }

    /** Takes one message from the app. Answers (if any) reach the listener before this returns. */
    public synchronized boolean msgToService(int channel, byte[] bytes) {
        if (!running) {
            return false;
        }
        if (bytes == null || bytes.length == 0) {
            return true;
        }
        try {
            JSONObject message = new JSONObject(new String(bytes, UTF8));
            Iterator<String> names = message.keys();
            if (!names.hasNext()) {
                return true;
            }
            String name = names.next();
            JSONObject payload = message.optJSONObject(name);
            handle(channel, name, payload != null ? payload : new JSONObject());
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    private void handle(int channel, String name, JSONObject p) throws JSONException {
        String type = p.optString("type");
        String listId = p.has("id") && !(p.opt("id") instanceof JSONArray) ? p.optString("id", null) : null;
        switch (name) {
            case "requestListAll":
                send(channel, "listAll", listHeader(type, listId));
                sendChunk(channel, type, listId, new ArrayList<>(list(channel, type, listId).values()));
                break;
            case "requestListMatching": {
                JSONObject criteria = p.optJSONObject("criteria");
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject e : list(channel, type, null).values()) {
                    // ui-base: a "limit" criterion (the feed likes' query) caps the count and is no field to match
                    if (matches(e, criteria) && (criteria == null || found.size() < criteria.optInt("limit", Integer.MAX_VALUE))) {
                        found.add(e);
                    }
                }
                JSONObject header = listHeader(type, null).put("cookie", p.optString("cookie"));
                send(channel, "listElements", header);
                sendChunk(channel, type, null, found);
                if (!p.optString("cookie").isEmpty()) {
                    LinkedHashMap<String, JSONObject> asked = queries.get(channel + "|" + type);
                    if (asked == null) {
                        asked = new LinkedHashMap<>();
                        queries.put(channel + "|" + type, asked);
                    }
                    asked.put(p.optString("cookie"), criteria != null ? criteria : new JSONObject());
                }
                break;
            }
            case "requestListElements": {
                JSONArray wanted = p.optJSONArray("elements");
                Map<String, JSONObject> all = list(channel, type, listId);
                List<JSONObject> found = new ArrayList<>();
                for (int i = 0; wanted != null && i < wanted.length(); i++) {
                    Object w = wanted.opt(i);
                    String key = w instanceof JSONObject ? keyOf(type, (JSONObject) w) : String.valueOf(w);
                    JSONObject e = all.get(key);
                    if (e == null && !(w instanceof JSONObject)) {
                        e = findBySingleKey(all, type, key);
                    }
                    if (e == null && w instanceof JSONObject && ((JSONObject) w).length() == 1) {
                        // A key of one field for a type keyed by several holds the app's id: the
                        // fields' values joined with '|' (group messages: "conv segment|sequence").
                        e = all.get(((JSONObject) w).optString(((JSONObject) w).keys().next()) + "|");
                    }
                    if (e != null) {
                        found.add(e);
                    }
                }
                JSONObject header = listHeader(type, listId);
                header.put("cookie", p.optString("cookie"));
                send(channel, "listElements", header);
                sendChunk(channel, type, listId, found);
                break;
            }
            case "requestSparseElements":
                sparse(channel, type, listId, p);
                break;
            case "requestListAdd":
                if ("channelSearchQuery".equals(type)) {
                    // s6-screens: channelSearchQuery add: the channels the core keeps whose name holds the query (any case),
                    // or whose PIN it is, become the search's results, listed under its searchId
                    for (JSONObject e : elements(p)) {
                        String wanted = e.optString("query").trim().toLowerCase();
                        for (JSONObject held : new ArrayList<>(list(channel, "searchedChannel", e.optString("searchId")).values())) {
                            remove(channel, "searchedChannel", e.optString("searchId"), held);
                        }
                        for (JSONObject c : new ArrayList<>(list(CORE, "channel", null).values())) {
                            if (!wanted.isEmpty() && (c.optString("name").toLowerCase().contains(wanted) || c.optString("pin").equalsIgnoreCase(wanted))) {
                                put(channel, "searchedChannel", e.optString("searchId"), obj("id", String.format("%010d", nextId++), "channelUri", c.optString("uri")));
                            }
                        }
                    }
                    break;
                }
                if ("pendingPost".equals(type)) {
                    // pendingPost add (a text post): numbered and sent at once, as no upload waits
                    for (JSONObject e : elements(p)) {
                        sendPost(channel, addPendingPost(channel, e), null);
                    }
                    break;
                }
                for (JSONObject e : elements(p)) {
                    if ("location".equals(type) && !e.has("id")) {
                        // location add: a place the app shares gets its id, by which its message names it
                        e.put("id", newId());
                    }
                    if ("groupCalendarAppointment".equals(type)) {
                        // groupCalendarAppointment add: a new event gets its uri, and one not yet
                        // over shows in the group's upcoming events.
                        if (!e.has("uri")) {
                            e.put("uri", listId + "/event/" + newId());
                        }
                        e.put("groupUri", listId);
                        if (e.optLong("end", e.optLong("start")) >= Long.parseLong(now())) {
                            put(channel, "groupEventsUpcoming", listId, new JSONObject(e.toString()));
                        }
                    }
                    put(channel, type, listId, e);
                }
                send(channel, "listAdd", listHeader(type, listId).put("elements", p.optJSONArray("elements")));
                break;
            case "requestListChange":
                for (JSONObject e : elements(p)) {
                    change(channel, type, listId, e);
                }
                break;
            case "requestListRemove":
                for (JSONObject e : elements(p)) {
                    remove(channel, type, listId, e);
                }
                break;
            default:
                action(channel, name, p);
        }
    }

    /** The actions the app sends besides the list requests. Names and fields are the app's own. */
    private void action(int channel, String name, JSONObject p) throws JSONException {
        switch (name) {
            case "startChat": {
                String conv = p.optString("conversationUri");
                JSONObject invitee = p.optJSONObject("invitee");
                String other = invitee != null ? invitee.optString("uri", invitee.optString("userUri", invitee.optString("pin"))) : "";
                if (invitee != null && !other.isEmpty() && !other.startsWith("bbmpim://")) {
                    other = userForPin(other);
                }
                put(channel, "conversation", null, obj("conversationUri", conv, "participants", new JSONArray().put(other),
                        "isPrivate", p.optBoolean("requestPrivate", false), "isConference", false, "numMessages", "0",
                        "numUnreadMessages", "0", "ownerUri", localUri, "timestamp", now(), "lastMessage", "", "enabled", true));
                put(channel, "participant", null, obj("conversationUri", conv, "userUri", other, "state", "Active"));
                break;
            }
            case "startConference": {
                String conv = p.optString("conversationUri");
                put(channel, "conversation", null, obj("conversationUri", conv, "isConference", true, "subject",
                        p.optString("subject"), "participants", p.optJSONArray("invitees") != null ? p.optJSONArray("invitees") : new JSONArray(),
                        "numMessages", "0", "numUnreadMessages", "0", "ownerUri", localUri, "timestamp", now()));
                break;
            }
            case "textMessage": {
                JSONArray to = p.optJSONArray("to");
                for (int i = 0; to != null && i < to.length(); i++) {
                    addMessage(channel, to.optString(i), obj("message", p.optString("text"), "type", "Text",
                            "priority", p.optString("priority", "None")));
                }
                break;
            }
            case "textMessageWithContext":
                addMessage(channel, p.optString("to"), obj("message", p.optString("text"), "type", "Text"));
                break;
            case "deleteMessage": {
                String conv = p.optString("conversationUri");
                remove(channel, "message", conv, obj("conv", conv.substring(conv.lastIndexOf('/') + 1), "id", p.optString("id")));
                break;
            }
            case "clearMessageHistory":
                for (String conv : new ArrayList<>(list(channel, "conversation", null).keySet())) {
                    clearMessages(channel, conv);
                }
                break;
            case "stopConversation": {
                String conv = p.optString("conversationUri");
                clearMessages(channel, conv);
                remove(channel, "conversation", null, obj("conversationUri", conv));
                break;
            }
            case "contactInvitation": {
                String pin = p.optString("pin");
                String uri = userForPin(pin);
                String displayName = p.optString("displayName", pin);
                change(channel, "user", null, obj("uri", uri, "pins", new JSONArray().put(pin), "displayName", displayName, "isContact", true));
                put(channel, "contact", null, obj("uri", uri, "pin", pin, "displayName", displayName,
                        "categoryId", String.valueOf(p.optLong("categoryId", 0))));
                // The contact's pin resolves to its user (the app looks pins up lowercased).
                put(channel, "pinToUser", null, obj("pin", pin.toLowerCase(), "userUri", uri));
                break;
            }
            case "contactRemove": {
                String uri = p.optString("uri");
                remove(channel, "contact", null, obj("uri", uri));
                change(channel, "user", null, obj("uri", uri, "isContact", false));
                break;
            }
            case "profileChange": {
                JSONObject update = obj("uri", localUri);
                for (Iterator<String> it = p.keys(); it.hasNext(); ) {
                    String k = it.next();
                    update.put(k, p.get(k));
                }
                change(channel, "user", null, update);
                break;
            }
            case "groupCreateNew": {
                String uri = "bbgroup://group/" + newId();
                JSONObject group = obj("uri", uri, "name", p.optString("name"), "isAdmin", true,
                        "allowNonAdminToInvite", p.optBoolean("allowNonAdminToInvite", true), "customIcon", p.optString("customIcon"),
                        "cookie", p.optString("cookie"), "timestamp", now());
                list(channel, "group", null).put(keyOf("group", group), group);
                // The new group's listAdd carries the request's cookie, by which the creating screen knows its reply.
                send(channel, "listAdd", listHeader("group", null).put("cookie", p.optString("cookie"))
                        .put("elements", new JSONArray().put(group)));
                put(channel, "groupMember", uri, obj("uri", localUri, "groupUri", uri, "isAdmin", true));
                // The group's first chat is its active one ("status" true) and its default one, titled by the group's name, as the app's chat lists read it.
                put(channel, "groupConversation", null, obj("uri", uri + "/conversation/" + newId(), "groupUri", uri,
                        "name", p.optString("name"), "numMessages", "0", "lastMessageId", "0", "unreadMessageCount", "0", "status", true, "groupDefault", true));
                break;
            }
            case "groupMemberInvite": {
                String group = p.optString("groupUri");
                put(channel, "groupInvitationSent", null, obj("invitationId", newId(), "groupUri", group,
                        "invitee", p.optString("invitee"), "timestamp", now()));
                break;
            }
            case "groupListStartNew": {
                String group = p.optString("groupUri");
                put(channel, "groupList", group, obj("uri", group + "/list/" + newId(), "groupUri", group,
                        "name", p.optString("name"), "numItems", "0", "timestamp", now()));
                break;
            }
            case "groupListItemCreateNew": {
                String list = p.optString("groupListUri");
                String group = groupOf(list);
                put(channel, "groupListItem", list, obj("itemId", newId(), "groupListUri", list, "groupUri", group,
                        "itemName", p.optString("itemName"), "priority", p.optString("priority"), "status", p.optString("status"),
                        "assignedToContactUri", p.optString("assignedToContactUri"), "creatorUri", localUri, "timestamp", now()));
                break;
            }
            case "groupListDiscuss": {
                String list = p.optString("groupListUri");
                String group = groupOf(list);
                put(channel, "groupListComment", list, obj("messageId", newId(), "groupListUri", list, "groupUri", group,
                        "message", p.optString("message"), "senderUri", localUri, "timestamp", now()));
                break;
            }
            case "groupPictureShare": {
                String group = p.optString("groupUri");
                put(channel, "groupPicture", group, obj("uri", group + "/picture/" + newId(), "groupUri", group,
                        "picturePath", p.optString("picturePath"), "alternateText", p.optString("alternateText"),
                        "thumbnailPath", p.optString("picturePathThumbnail"), "senderUri", localUri, "timestamp", now()));
                break;
            }
            case "groupPictureCommentAdd": {
                String picture = p.optString("pictureUri");
                String group = groupOf(picture);
                put(channel, "groupPictureComment", picture, obj("messageId", newId(), "pictureUri", picture, "groupUri", group,
                        "message", p.optString("message"), "senderUri", localUri, "timestamp", now()));
                break;
            }
            case "groupMessageSend": {
                String conv = p.optString("conversationMessagesUri");
                // The app reads a group message by its id "<conv>|<messageId>": the conversation's
                // last path segment and the sequence id; the conversation's range by its
                // lastMessageId and numMessages.
                String seq = String.valueOf(list(channel, "groupMessage", conv).size() + 1);
                put(channel, "groupMessage", conv, obj("conv", conv.substring(conv.lastIndexOf('/') + 1), "messageId", seq,
                        "conversationUri", conv, "message",
                        p.optString("message"), "senderUri", localUri, "type", "Text", "incoming", false, "state", "Available",
                        "timestamp", now()));
                change(channel, "groupConversation", null, obj("uri", conv, "numMessages", seq, "lastMessageId", seq,
                        "timestamp", now()));
                break;
            }
            case "search":
                search(channel, p.optString("cookie"), p.optString("text"));
                break;
            case "groupAdminSetPassword": {
                // groupAdminSetPassword: the group keeps the password, and members may ask admin rights with it.
                String group = p.optString("groupUri");
                adminPasswords.put(group, p.optString("setAdministratorPassword"));
                change(channel, "group", null, obj("uri", group, "canRequestAdminByPassword", true));
                break;
            }
            case "groupAdminRequestByPassword": {
                // groupAdminRequestByPassword: the right password makes the local user an admin of the group.
                String group = p.optString("groupUri");
                boolean accepted = adminPasswords.containsKey(group) && adminPasswords.get(group).equals(p.optString("password"));
                if (accepted) {
                    setAdmin(channel, group, localUri, true);
                }
                send(channel, "groupAdminRequestByPasswordResponse", obj("groupUri", group, "isPasswordAccepted", accepted));
                break;
            }
            case "groupMemberAdminAdd":
            case "groupMemberAdminRemove":
                // groupMemberAdminAdd/Remove: the member's admin right is given or taken.
                setAdmin(channel, p.optString("groupUri"), p.optString("contactUri"), "groupMemberAdminAdd".equals(name));
                break;
            case "contactInvitationAccept": { // contactInvitationAccept: the inviter becomes a contact
                JSONObject invite = list(channel, "pendingContact", null).get(keyOf("pendingContact", obj("id", p.optString("id"))));
                if (invite != null) {
                    String uri = invite.optString("userUri");
                    JSONObject user = list(CORE, "user", null).get(keyOf("user", obj("uri", uri)));
                    JSONArray pins = user != null ? user.optJSONArray("pins") : null;
                    remove(channel, "pendingContact", null, invite);
                    change(channel, "user", null, obj("uri", uri, "isContact", true));
                    put(channel, "contact", null, obj("uri", uri, "pin", pins != null ? pins.optString(0) : "",
                            "displayName", user != null ? user.optString("displayName") : "", "categoryId", "0"));
                }
                break;
            }
            case "contactInvitationDelete": { // contactInvitationDelete: the invite goes; "ignore" true also blocks its sender
                JSONObject invite = list(channel, "pendingContact", null).get(keyOf("pendingContact", obj("id", p.optString("id"))));
                if (invite != null) {
                    remove(channel, "pendingContact", null, invite);
                    if (p.optBoolean("ignore")) {
                        put(channel, "userBlockedItem", null, obj("userUri", invite.optString("userUri"), "type", "ContactInvitation", "typeUri", ""));
                    }
                }
                break;
            }
            case "inviteCreate": { // inviteCreate: a new invite token of the local user, answered by inviteCreated
                JSONObject invite = obj("id", newId(), "invite", UUID.randomUUID().toString().replace("-", ""),
                        "type", p.optString("type"), "userUri", localUri, "status", "Created");
                put(channel, "invite", null, invite);
                send(channel, "inviteCreated", obj("id", invite.optString("id"), "invite", invite.optString("invite")));
                break;
            }
            case "inviteSent": // inviteSent: the invite is marked sent
                change(channel, "invite", null, obj("id", p.optString("id"), "status", "Sent"));
                break;
            case "stickerMessage": {
                // stickerMessage: a sticker message in each conversation it is sent to.
                JSONArray to = p.optJSONArray("to");
                for (int i = 0; to != null && i < to.length(); i++) {
                    addMessage(channel, to.optString(i), obj("message", p.optString("alternativeText"), "type", "Sticker",
                            "stickerId", p.optString("stickerId")));
                }
                break;
            }
            case "messageStatus": {
                // messageStatus: the incoming messages up to the given id are read (announced on the whole message list, which
                // the app keeps); the conversation's unread count follows.
                String conv = p.optString("conversationUri");
                long upTo = parse(p.optString("id"), 0);
                int unread = 0;
                for (JSONObject m : new ArrayList<>(list(channel, "message", conv).values())) {
                    if (m.optBoolean("incoming") && !"Read".equals(m.optString("status"))) {
                        if (parse(m.optString("id"), 0) <= upTo && "Read".equals(p.optString("status"))) {
                            change(channel, "message", null, obj("conv", m.optString("conv"), "id", m.optString("id"), "status", "Read"));
                        } else {
                            unread++;
                        }
                    }
                }
                change(channel, "conversation", null, obj("conversationUri", conv, "numUnreadMessages", String.valueOf(unread)));
                break;
            }
            case "nowPlayingUpdate": // the track the local user plays becomes the user's now-playing message
                change(CORE, "user", null, obj("uri", localUri, "nowPlayingMessage", p.optString("artist") + " - " + p.optString("track")));
                break;
            case "channelCreate": { // a new channel owned by the local user, with the form's fields and settings
                String pin = "C" + String.format("%08d", nextId++);
                JSONObject created = new JSONObject(p.toString()).put("uri", "bbmpim://channel/ex/" + pin).put("pin", pin)
                        .put("name", p.optString("displayName")).put("isOwner", true).put("ownerUri", localUri)
                        .put("subscribed", true).put("accessState", true).put("timestamp", now());
                for (String setting : new String[]{"chatEnabled", "commentsEnabled", "isPrivate", "searchable", "showMap"}) {
                    created.put(setting, p.optBoolean(setting));
                }
                created.put("chatSetting", p.optBoolean("chatEnabled") ? "Enabled" : "Disabled");
                put(CORE, "channel", null, created.put("membership", true));
                // s6-screens: the new channel is one of the local user's channels (the app reads them from localChannel)
                put(CORE, "localChannel", null, obj("uri", created.optString("uri")));
                break;
            }
            case "sharePhoto": // the local user's shared picture becomes one of the user's recent updates
                put(CORE, "recentUpdate", null, obj("id", newId(), "userUri", localUri, "type", "SharedPhoto", "status", "Sent",
                        "path", p.optString("path"), "description", p.optString("description"), "timestamp", now()));
                break;
            case "updateFeedLike": { // updates: the local user's like of a recent update is marked on it, and counted
                JSONObject update = list(CORE, "recentUpdate", null).get(keyOf("recentUpdate", obj("id", p.optString("id"))));
                if (update != null && update.optBoolean("liked") != p.optBoolean("isLiked")) {
                    change(CORE, "recentUpdate", null, obj("id", p.optString("id"), "liked", p.optBoolean("isLiked"),
                            "likeCount", Math.max(0, update.optLong("likeCount") + (p.optBoolean("isLiked") ? 1 : -1))));
                }
                break;
            }
            case "bbidCredentials":
                // bbidCredentials: the core holds the credentials it is given and reports them known
                putGlobal(CORE, "bbidState", obj("credentials",
                        p.optString("ecoId").isEmpty() || p.optString("token").isEmpty() ? "Unknown" : "Verified"));
                break;
            case "createChannelPendingPost": // a post whose picture the app uploads first: pending until createChannelPost
                addPendingPost(channel, obj("channelUri", p.optString("channelUri"), "content", p.optString("content"),
                        "title", p.optString("title"), "imagePath", p.optString("imagePath")));
                break;
            case "createChannelPost": { // the pending post, its picture uploaded, is sent with the picture's variants
                JSONObject pending = list(channel, "pendingPost", null).get(keyOf("pendingPost", obj("id", p.optString("pendingPostId"))));
                if (pending != null) {
                    JSONObject info = p.optJSONObject("imageInfo");
                    JSONArray variants = info != null ? info.optJSONArray("variants") : null;
                    JSONArray images = new JSONArray();
                    for (int i = 0; variants != null && i < variants.length(); i++) {
                        // each variant becomes a post picture at its direct address
                        JSONObject v = variants.getJSONObject(i);
                        images.put(obj("url", v.optString("directUrl"), "width", v.optInt("width"), "height", v.optInt("height"), "type", v.optString("type")));
                    }
                    sendPost(channel, pending, images);
                }
                break;
            }
            case "createChannelPostError": // the pending post failed with the app's reason and waits for a retry
                change(channel, "pendingPost", null, obj("id", p.optString("pendingPostId"), "sending", false,
                        "failureReason", p.optString("failureReason")));
                break;
            case "requestNewestTextMessages": {
                // requestNewestTextMessages: each sender's newest message of the conversation whose context has the given type,
                // answered as a message list under the request's cookie.
                String conv = p.optString("conversationUri");
                Map<String, JSONObject> newest = new LinkedHashMap<>();
                for (JSONObject m : list(channel, "message", conv).values()) {
                    JSONObject context = list(channel, "textMessageContext", null).get(keyOf("textMessageContext", obj("id", m.optString("textMessageContextId"))));
                    if (context != null && context.optString("type").equals(p.optString("contextType"))) {
                        newest.remove(m.optString("senderUri"));
                        newest.put(m.optString("senderUri"), m);
                    }
                }
                send(channel, "listElements", listHeader("message", null).put("cookie", p.optString("cookie")));
                sendChunk(channel, "message", null, new ArrayList<>(newest.values()));
                break;
            }
            case "requestChatListAd": // requestChatListAd: one plain stand-in ad for the chat list, then the success reply
                chatListAd(channel, p);
                break;
            case "trackAd": { // trackAd: the ad's flag for the tracked action (isRendered, isViewed, isBrowsed...) is set
                JSONObject ad = list(channel, "ad", null).get(keyOf("ad", obj("id", p.optString("id"))));
                if (ad != null && !p.optString("action").isEmpty() && !"Inserted".equals(p.optString("action"))) {
                    change(channel, "ad", null, obj("id", ad.optString("id"), "is" + p.optString("action"), true));
                }
                break;
            }
            // s5-screens (screens' tests):
            case "groupConversationOptionsEdit": // groupConversationOptionsEdit: the group chat keeps its messages for the given period
                change(channel, "groupConversation", null, obj("uri", p.optString("conversationUri"), "keepMessagesFor", p.optString("keepMessagesFor")));
                break;
            case "requestChangeCategory": { // requestChangeCategory: the listed contacts move into the given category
                String category = String.valueOf(p.optLong("newCategoryId"));
                JSONArray contacts = p.optJSONArray("contacts");
                for (int i = 0; contacts != null && i < contacts.length(); i++) {
                    String uri = contacts.optString(i);
                    JSONObject contact = list(channel, "contact", null).get(keyOf("contact", obj("uri", uri)));
                    if (contact != null) {
                        remove(channel, "categoryContents", contact.optString("categoryId"), obj("userUri", uri));
                        change(channel, "contact", null, obj("uri", uri, "categoryId", category));
                        put(channel, "categoryContents", category, obj("userUri", uri, "categoryId", category));
                    }
                }
                break;
            }
            // s6-screens (screens' tests):
            case "groupListItemEdit": { // groupListItemEdit: the item takes the sent fields, edited last by the local user
                JSONObject edit = new JSONObject(p.toString()).put("lastEditedByContactUri", localUri);
                if (edit.has("assignedToString")) {
                    edit.put("assignedName", edit.remove("assignedToString"));
                }
                change(channel, "groupListItem", p.optString("groupListUri"), edit);
                break;
            }
            case "groupListItemDelete": { // groupListItemDelete: the item is kept as deleted, or removed when removeDeletedItem is true
                JSONObject item = obj("itemId", p.optString("itemId"), "groupListUri", p.optString("groupListUri"));
                if (p.optBoolean("removeDeletedItem")) {
                    remove(channel, "groupListItem", p.optString("groupListUri"), item);
                } else {
                    change(channel, "groupListItem", p.optString("groupListUri"), item.put("deleted", true));
                }
                break;
            }
            case "channelSubscribe": { // channelSubscribe: a channel the core knows is joined and kept among the user's channels
                String uri = p.optString("channelUri");
                if (list(CORE, "channel", null).containsKey(keyOf("channel", obj("uri", uri)))) {
                    change(CORE, "channel", null, obj("uri", uri, "subscribed", true, "membership", true, "accessState", true));
                    put(CORE, "localChannel", null, obj("uri", uri));
                } else {
                    send(channel, "channelSubscribeError", obj("cookie", p.optString("cookie"), "error", "ChannelNotFound"));
                }
                break;
            }
            case "requestMediaFile": { // requestMediaFile: the pictures of the conversation's picture messages, answered as mediaFileResults
                String conv = p.optString("conversationUri");
                JSONArray found = new JSONArray();
                for (JSONObject m : list(channel, "message", conv).values()) {
                    JSONObject picture = list(channel, "picture", null).get(keyOf("picture", obj("id", m.optString("pictureTransferId"))));
                    if ("PictureTransfer".equals(m.optString("type")) && picture != null && !picture.optString("path").isEmpty()) {
                        JSONObject sender = list(CORE, "user", null).get(keyOf("user", obj("uri", m.optString("senderUri"))));
                        found.put(obj("id", parse(m.optString("id"), 0), "timestamp", parse(m.optString("timestamp"), 0),
                                "displayName", sender != null ? sender.optString("displayName") : "", "path", picture.optString("path"),
                                "caption", m.optString("message"), "type", "Image"));
                    }
                }
                send(channel, "mediaFileResults", obj("conversationUri", conv, "elements", found));
                break;
            }
            // s6-screens-a (screens' tests):
            case "groupLeave": { // groupLeave: the local user leaves the group; it and its chats go from the user's lists
                String group = p.optString("groupUri");
                for (JSONObject chat : new ArrayList<>(list(channel, "groupConversation", null).values())) {
                    if (group.equals(chat.optString("groupUri"))) {
                        remove(channel, "groupConversation", null, chat);
                    }
                }
                remove(channel, "group", null, obj("uri", group));
                break;
            }
            case "getMessageStatus": { // getMessageStatus: each participant of the message's conversation with the message's status
                String conv = p.optString("conversationUri");
                JSONObject message = list(channel, "message", conv).get(keyOf("message", obj("conv", conv.substring(conv.lastIndexOf('/') + 1), "id", p.optString("messageId"))));
                JSONArray details = new JSONArray();
                for (JSONObject member : list(channel, "participant", null).values()) {
                    if (message != null && conv.equals(member.optString("conversationUri"))) {
                        details.put(obj("userUri", member.optString("userUri"), "status", message.optString("status"), "timestamp", message.optString("timestamp")));
                    }
                }
                send(channel, "getMessageStatusResult", obj("cookie", p.optString("cookie"), "statusDetails", details));
                break;
            }
            case "groupInvitationResponse": { // groupInvitationResponse: the invitation goes; accepted, its group joins the user's groups
                JSONObject invite = list(channel, "groupInvitation", null).get(keyOf("groupInvitation", obj("invitationId", p.optString("invitationId"))));
                if (invite == null) {
                    break;
                }
                remove(channel, "groupInvitation", null, invite);
                if ("Accept".equals(p.optString("responseType"))) {
                    String group = invite.optString("groupUri");
                    put(channel, "group", null, obj("uri", group, "name", invite.optString("groupName"), "isAdmin", false, "timestamp", now()));
                    put(channel, "groupMember", group, obj("uri", localUri, "groupUri", group, "isAdmin", false));
                }
                break;
            }
            // s6-screens-b (screens' tests):
            case "personalMessageBroadcast": // personalMessageBroadcast: the text becomes one of the local user's recent updates
                put(CORE, "recentUpdate", null, obj("id", newId(), "userUri", localUri, "type", "PersonalMessage", "status", "Sent",
                        "text", p.optString("text"), "timestamp", now()));
                break;
            // s7-b (screens' tests):
            case "resolveVanityPin": { // resolveVanityPin: the user whose custom PIN it is (any case) gives the PIN it stands for, else NotFound
                String vanityPin = p.optString("vanityPin");
                String pin = "";
                for (JSONObject u : list(CORE, "user", null).values()) {
                    if (!vanityPin.isEmpty() && vanityPin.equalsIgnoreCase(u.optString("vanityPin")) && u.optJSONArray("pins") != null) {
                        pin = u.optJSONArray("pins").optString(0);
                    }
                }
                send(channel, "resolveVanityPinResult", pin.isEmpty() ? obj("vanityPin", vanityPin, "result", "NotFound")
                        : obj("vanityPin", vanityPin, "result", "Success", "pin", pin));
                break;
            }
            case "requestPin": { // requestPin: the PIN of each user the core knows by the asked regIds (users with none are left out), answered under the cookie
                JSONArray regIds = p.optJSONArray("regIds");
                JSONArray pins = new JSONArray();
                for (JSONObject u : list(CORE, "user", null).values()) {
                    for (int i = 0; regIds != null && i < regIds.length(); i++) {
                        if (u.has("regId") && u.optLong("regId") == regIds.optLong(i) && u.optJSONArray("pins") != null && u.optJSONArray("pins").length() > 0) {
                            pins.put(obj("regId", u.optLong("regId"), "pin", u.optJSONArray("pins").optString(0)));
                        }
                    }
                }
                send(channel, "requestPinResult", obj("cookie", p.optString("cookie"), "pins", pins));
                break;
            }
            case "revokeAppAuthorizations": // revokeAppAuthorizations: every app the user allowed must ask again
                appServices.clear();
                break;
            case "authorizeApp": // authorizeApp: an outside app asking to connect gets its grant page, then (allowed) its code
                authorizeApp(channel, p);
                break;
            case "getWebAccessToken": // getWebAccessToken: a web token made here (no server to sign one), under the request's cookie
                send(channel, "webAccessTokenResponse", obj("cookie", p.optString("cookie"), "response", obj("webToken", UUID.randomUUID().toString())));
                break;
            case "getVirtualGoodsContent": { // getVirtualGoodsContent: the type's content, fetched from the store server into the app's files, answered with its path (Failure with no server or a failed fetch)
                String server = System.getProperty("norvanor.server");
                File file = homeDir == null || server == null ? null : new File(homeDir, "virtualGoods" + p.optString("type") + ".json");
                boolean fetched = file != null && download(server + "/api/v1/content/" + p.optString("type"), file);
                send(channel, "virtualGoodsContent", obj("cookie", p.optString("cookie"), "type", p.optString("type"),
                        "result", fetched ? "Success" : "Failure", "path", fetched ? file.getPath() : ""));
                break;
            }
            case "generatePartnerToken": { // generatePartnerToken: a new token for the partner app, kept so checkPartnerToken knows it
                String token = UUID.randomUUID().toString();
                partnerTokens.put(token, p.optString("appId"));
                send(channel, "generatePartnerTokenResponse", obj("cookie", p.optString("cookie"), "appId", p.optString("appId"), "token", token));
                break;
            }
            case "checkPartnerToken": // checkPartnerToken: valid only for a token this core made for that app
                send(channel, "checkPartnerTokenResponse", obj("cookie", p.optString("cookie"), "appId", p.optString("appId"),
                        "valid", p.optString("appId").equals(partnerTokens.get(p.optString("token")))));
                break;
            case "partnerAppAdd": // partnerAppAdd: the partner app joins the partnerApp list (only its id is known here), then the reply
                put(channel, "partnerApp", null, obj("appId", p.optString("appId")));
                send(channel, "partnerAppAddResponse", obj("appId", p.optString("appId"), "result", "Success"));
                break;
            case "searchCloudDirectory": { // searchCloudDirectory: the core's users whose name holds the query, answered as searchCloudDirectoryResult
                String query = p.optString("query").toLowerCase();
                JSONArray found = new JSONArray();
                for (JSONObject u : list(CORE, "user", null).values()) {
                    if (!u.optString("uri").equals(localUri) && u.optString("displayName").toLowerCase().contains(query)) {
                        found.put(obj("regId", u.optLong("regId"), "displayName", u.optString("displayName"), "pin", u.optJSONArray("pins") != null ? u.optJSONArray("pins").optString(0) : ""));
                    }
                }
                send(channel, "searchCloudDirectoryResult", obj("cookie", p.optString("cookie"), "users", found, "totalCount", found.length()));
                break;
            }
            default:
                // The screens' other actions; what none of them takes has nothing to keep in this core.
                kept(channel, name, p);
                break;
        }
    }

    /** The actions of the chat, group and channel screens, each kept where its screen reads it. */
    private void kept(int channel, String name, JSONObject p) throws JSONException {
        switch (name) {
            case "fileTransferSend": { // fileTransferSend: an image is a picture message, any other file a file message, from the local user in each conversation
                String path = p.optString("path");
                String mime = URLConnection.guessContentTypeFromName(path);
                String fileName = path.substring(path.lastIndexOf('/') + 1);
                JSONArray to = p.optJSONArray("to");
                for (int i = 0; to != null && i < to.length(); i++) {
                    String conv = to.optString(i);
                    String id = newId();
                    JSONObject transfer = obj("id", id, "conversationUri", conv, "path", path, "filePath", path, "mimeType", mime != null ? mime : "",
                            "description", p.optString("description"), "incoming", false, "size", new File(path).length(), "totalSize", new File(path).length(),
                            "bytesTransferred", new File(path).length(), "senderUri", localUri);
                    JSONObject message = obj("message", p.optString("description"));
                    if (p.has("ephemeral")) {
                        message.put("ephemeral", p.optJSONObject("ephemeral"));
                    }
                    if (mime != null && mime.startsWith("image/")) {
                        put(channel, "picture", null, transfer.put("caption", p.optString("description")).put("state", "Idle").put("complete", true)
                                .put("highQualityState", true).put("available", true));
                        addMessage(channel, conv, message.put("type", "PictureTransfer").put("pictureTransferId", id));
                    } else {
                        put(channel, "fileTransfer", null, transfer.put("fileName", fileName).put("localPath", path).put("state", "Done"));
                        addMessage(channel, conv, message.put("type", "FileTransfer").put("fileTransferId", id));
                    }
                }
                break;
            }
            case "fileTransferAccept": // fileTransferAccept: the incoming file is taken, to the chosen path
                changeHeld(channel, "fileTransfer", null, obj("id", p.optString("id"), "state", "Progressing", "localPath", p.optString("path")));
                break;
            case "fileTransferCancel": // fileTransferCancel: the transfer stops, cancelled here
                changeHeld(channel, "fileTransfer", null, obj("id", p.optString("id"), "state", "Aborted", "abortReason", "LocalCancel"));
                break;
            case "pictureCancel": // pictureCancel: the picture transfer is cancelled here
                changeHeld(channel, "picture", null, obj("id", p.optString("id"), "cancelled", true, "transferStatus", "LocalCancel", "state", "Idle"));
                break;
            case "pictureAcceptSend": // pictureAcceptSend: the asked picture goes out
                changeHeld(channel, "picture", null, obj("id", p.optString("id"), "state", "Progressing", "transferStatus", "Progressing"));
                break;
            case "pictureRequestHigherQuality": // pictureRequestHigherQuality: the full picture is asked of its sender
                changeHeld(channel, "picture", null, obj("id", p.optString("id"), "state", "RequestHigherQuality"));
                break;
            case "retryUploadFile":
            case "downloadFile": { // retryUploadFile/downloadFile: the message's transfer runs again, up or down
                String conv = p.optString("conversationUri");
                JSONObject message = list(channel, "message", conv).get(keyOf("message", obj("conv", conv.substring(conv.lastIndexOf('/') + 1), "id", p.optString("id"))));
                if (message != null && !message.optString("fileTransferId").isEmpty()) {
                    change(channel, "fileTransfer", null, obj("id", message.optString("fileTransferId"), "state", "Progressing"));
                }
                if (message != null && "retryUploadFile".equals(name)) {
                    change(channel, "message", conv, obj("conv", message.optString("conv"), "id", message.optString("id"), "status", "Sent"));
                }
                break;
            }
            case "locationSend": { // locationSend: the place the app added (by its uiId) becomes a location message in each conversation
                JSONObject place = null;
                for (JSONObject held : list(channel, "location", null).values()) {
                    place = p.optString("uiId").equals(held.optString("uiId")) ? held : place;
                }
                JSONArray to = p.optJSONArray("to");
                for (int i = 0; place != null && to != null && i < to.length(); i++) {
                    addMessage(channel, to.optString(i), obj("message", place.optString("name"), "type", "Location", "locationId", place.optString("id")));
                }
                break;
            }
            case "recallMessage":
            case "resendTextMessage": { // recallMessage: the message is recalled; resendTextMessage: it is sent again
                String conv = p.optString("conversationUri");
                JSONObject update = obj("conv", conv.substring(conv.lastIndexOf('/') + 1), "id", p.optString("id"));
                if (list(channel, "message", conv).containsKey(keyOf("message", update))) {
                    change(channel, "message", conv, "recallMessage".equals(name) ? update.put("recallStatus", "Recalled") : update.put("status", "Sent").put("timestamp", now()));
                }
                break;
            }
            case "conversationAccept": { // conversationAccept: the private chat request is accepted and its chat established
                JSONObject held = list(channel, "conversation", null).get(keyOf("conversation", obj("conversationUri", p.optString("conversationUri"))));
                if (held != null) {
                    JSONObject payload = held.optJSONObject("payload") != null ? new JSONObject(held.optJSONObject("payload").toString()) : new JSONObject();
                    change(channel, "conversation", null, obj("conversationUri", p.optString("conversationUri"), "payload", payload.put("state", "Established"),
                            "confirmation", true, "isPending", false));
                }
                break;
            }
            case "muteConversation": // muteConversation: the chat is muted until the given time
                changeHeld(channel, "conversation", null, obj("conversationUri", p.optString("conversationUri"), "muteExpiry", p.optLong("expiryTime")));
                break;
            case "startChannelChat": { // startChannelChat: a chat with the channel named by the invitee
                String conv = p.optString("conversationUri");
                Object invitee = p.opt("invitee");
                String channelUri = invitee instanceof JSONObject ? ((JSONObject) invitee).optString("channelUri", ((JSONObject) invitee).optString("uri")) : String.valueOf(invitee);
                JSONObject held = list(CORE, "channel", null).get(keyOf("channel", obj("uri", channelUri)));
                put(channel, "conversation", null, obj("conversationUri", conv, "participants", new JSONArray(), "isChannel", true, "channelUri", channelUri,
                        "subject", held != null ? held.optString("name") : "", "numMessages", "0", "numUnreadMessages", "0", "ownerUri", localUri, "timestamp", now()));
                break;
            }
            case "inviteToConference": { // inviteToConference: the invitees join the conference's participants
                String conv = p.optString("conversationUri");
                JSONObject held = list(channel, "conversation", null).get(keyOf("conversation", obj("conversationUri", conv)));
                JSONArray invitees = p.optJSONArray("invitees");
                JSONArray participants = held != null && held.optJSONArray("participants") != null ? new JSONArray(held.optJSONArray("participants").toString()) : new JSONArray();
                for (int i = 0; held != null && invitees != null && i < invitees.length(); i++) {
                    JSONObject invitee = invitees.optJSONObject(i);
                    String user = invitee == null ? invitees.optString(i) : invitee.has("userUri") ? invitee.optString("userUri") : userForPin(invitee.optString("pin"));
                    participants.put(user);
                    put(channel, "participant", null, obj("conversationUri", conv, "userUri", user, "state", "Active"));
                }
                if (held != null) {
                    change(channel, "conversation", null, obj("conversationUri", conv, "participants", participants));
                }
                break;
            }
            case "conferenceInvitationResponse": // conferenceInvitationResponse: accepted, the invitation's conference is joined
                for (JSONObject m : new ArrayList<>(list(channel, "message", null).values())) {
                    if ("Accept".equals(p.optString("response")) && p.optString("requestId").equals(m.optString("confInviteRequestId"))) {
                        String conv = "";
                        for (String held : list(channel, "conversation", null).keySet()) {
                            conv = held.endsWith("/" + m.optString("conv") + "|") ? held.substring(0, held.length() - 1) : conv;
                        }
                        put(channel, "participant", null, obj("conversationUri", conv, "userUri", localUri, "state", "Active"));
                        change(channel, "conversation", null, obj("conversationUri", conv, "conferenceActive", true, "isActive", true));
                    }
                }
                break;
            case "addUserBlockedItem": { // addUserBlockedItem: the user is blocked for each given kind (messages, invitations)
                JSONArray types = p.optJSONArray("types");
                for (int i = 0; types != null && i < types.length(); i++) {
                    put(channel, "userBlockedItem", null, obj("userUri", p.optString("userUri"), "type", types.optString(i), "typeUri", "",
                            "displayName", p.optString("displayName"), "regId", p.optLong("regId")));
                }
                break;
            }
            case "inviteReceived": { // inviteReceived: the invite from a link or a tap becomes a pending invite of its sender (accepted when asked), answered under the cookie
                String sender = userForPin(p.optString("invite"));
                JSONObject invite = obj("id", newId(), "userUri", sender, "incoming", true, "inviteMethod", p.optString("type"),
                        "status", p.optBoolean("autoAccept") ? "Accepted" : "New", "greeting", "", "read", false, "timestamp", now());
                list(channel, "pendingContact", null).put(keyOf("pendingContact", invite), invite);
                send(channel, "listAdd", listHeader("pendingContact", null).put("cookie", p.optString("cookie")).put("elements", new JSONArray().put(invite)));
                if (p.optBoolean("autoAccept")) {
                    action(channel, "contactInvitationAccept", obj("id", invite.optString("id")));
                }
                break;
            }
            case "markRecentUpdatesRead": // markRecentUpdatesRead: the feed's new-updates mark goes
                putGlobal(CORE, "hasNewFeedNotification", false);
                break;
            case "clearRecentChannelPostsNewFlag": // clearRecentChannelPostsNewFlag: the channel's recent posts are no longer new
                for (JSONObject post : new ArrayList<>(list(CORE, "recentChannelPosts", null).values())) {
                    if (post.optBoolean("isNew") && (p.optString("id").equals(post.optString("id")) || p.optString("id").equals(post.optString("channelUri")))) {
                        change(CORE, "recentChannelPosts", null, obj("id", post.optString("id"), "isNew", false));
                    }
                }
                break;
            case "setupDeviceSwitch": // setupDeviceSwitch: the account moves to this device and setup goes on to its end
                putGlobal(CORE, "setupState", obj("state", "Success"));
                break;
            case "changeAvatar":
            case "requestChangeAvatar":
            case "deleteAvatar": { // the local user's avatar: the picture file's bytes are kept and named by their hash, or cleared (no file, or a delete)
                byte[] picture = "deleteAvatar".equals(name) || p.optString("file").isEmpty() ? null : read(p.optString("file"));
                String hash = "";
                if (picture != null) {
                    avatars.put(localUri, picture);
                    hash = String.format("%08x", Arrays.hashCode(picture));
                } else {
                    avatars.remove(localUri);
                }
                change(CORE, "user", null, obj("uri", localUri, "avatarHash", hash));
                break;
            }
            case "requestAvatar": { // requestAvatar: the avatar held for the user, as one binary stream message under the request's stream id
                byte[] picture = avatars.get(p.optString("userUri"));
                if (picture == null) {
                    send(channel, "streamError", obj("id", p.optString("streamId"), "error", "NotFound"));
                    break;
                }
                String stream = "{\"stream\":{\"id\":" + JSONObject.quote(p.optString("streamId")) + ",\"last\":true,\"value\":\""
                        + Base64.getEncoder().encodeToString(picture) + "\"}}";
                for (Listener listener : new ArrayList<>(listeners)) {
                    listener.msgFromService(channel, stream.getBytes(UTF8));
                }
                break;
            }
            default:
                group(channel, name, p);
                break;
        }
    }

    /** Groups channel: what the group screens' actions change in the group lists. */
    private void group(int channel, String name, JSONObject p) throws JSONException {
        String group = p.optString("groupUri");
        String conv = p.optString("conversationUri");
        switch (name) {
            case "groupConversationStart": { // groupConversationStart: a new chat of the group on its topic; its listAdd carries the cookie the starting screen waits for
                JSONObject chat = obj("uri", group + "/conversation/" + newId(), "groupUri", group, "name", p.optString("name"), "numMessages", "0",
                        "lastMessageId", "0", "unreadMessageCount", "0", "status", true, "timestamp", now());
                list(channel, "groupConversation", null).put(keyOf("groupConversation", chat), chat);
                send(channel, "listAdd", listHeader("groupConversation", null).put("cookie", p.optString("cookie")).put("elements", new JSONArray().put(chat)));
                break;
            }
            case "groupConversationDelete": // groupConversationDelete: the chat and its messages go
                clearGroupMessages(channel, conv);
                remove(channel, "groupConversation", null, obj("uri", conv));
                break;
            case "groupConversationClear": // groupConversationClear: the chat's messages go, the chat stays empty
                clearGroupMessages(channel, conv);
                change(channel, "groupConversation", null, obj("uri", conv, "numMessages", "0", "lastMessageId", "0", "unreadMessageCount", "0"));
                break;
            case "groupMessageDelete": // groupMessageDelete: the message stays in its place, marked deleted
                changeHeld(channel, "groupMessage", conv, obj("conv", conv.substring(conv.lastIndexOf('/') + 1), "messageId", p.optString("messageKey"), "state", "Deleted"));
                break;
            case "groupMessageRecall": // groupMessageRecall: the message is marked recalled and shows the given text
                changeHeld(channel, "groupMessage", conv, obj("conv", conv.substring(conv.lastIndexOf('/') + 1), "messageId", p.optString("messageKey"),
                        "state", "Recalled", "message", p.optString("alternateText")));
                break;
            case "groupStickerSend": { // groupStickerSend: a sticker message of the local user, numbered as groupMessageSend numbers
                String messages = p.optString("conversationMessagesUri");
                String seq = String.valueOf(list(channel, "groupMessage", messages).size() + 1);
                put(channel, "groupMessage", messages, obj("conv", messages.substring(messages.lastIndexOf('/') + 1), "messageId", seq,
                        "conversationUri", messages, "message", p.optString("alternativeText"), "stickerId", p.optString("stickerId"), "senderUri", localUri,
                        "type", "Sticker", "incoming", false, "state", "Available", "timestamp", now()));
                change(channel, "groupConversation", null, obj("uri", messages, "numMessages", seq, "lastMessageId", seq, "timestamp", now()));
                break;
            }
            case "groupDelete": // groupDelete: the group goes, with its chats, lists and pictures
                for (String type : new String[]{"groupConversation", "groupList", "groupPicture", "groupMember"}) {
                    for (JSONObject e : new ArrayList<>(list(channel, type, null).values())) {
                        if (group.equals(e.optString("groupUri"))) {
                            remove(channel, type, "groupConversation".equals(type) ? null : group, e);
                        }
                    }
                }
                remove(channel, "group", null, obj("uri", group));
                break;
            case "groupMemberRemove": // groupMemberRemove: the member leaves the group's member list
                remove(channel, "groupMember", group, obj("uri", p.optString("contactUri")));
                break;
            case "groupInvitationSentRemove": // groupInvitationSentRemove: the sent invitation is withdrawn
                remove(channel, "groupInvitationSent", null, obj("invitationId", p.optString("invitationId")));
                break;
            case "groupCustomIconChange": // groupCustomIconChange: the group takes the new icon, or none when deleted
                changeHeld(channel, "group", null, obj("uri", group, "customIcon", p.optBoolean("deleteCustomIcon") ? "" : p.optString("customIcon")));
                break;
            case "groupListDelete": { // groupListDelete: the list and its items go
                String groupList = p.optString("groupListUri");
                for (JSONObject item : new ArrayList<>(list(channel, "groupListItem", groupList).values())) {
                    remove(channel, "groupListItem", groupList, item);
                }
                remove(channel, "groupList", groupOf(groupList), obj("uri", groupList));
                break;
            }
            case "groupListItemDelete": // groupListItemDelete: the item is marked deleted (restorable), or removed for good
                if (p.optBoolean("removeDeletedItem")) {
                    remove(channel, "groupListItem", p.optString("groupListUri"), obj("itemId", p.optString("itemId")));
                } else {
                    changeHeld(channel, "groupListItem", p.optString("groupListUri"), obj("itemId", p.optString("itemId"), "deleted", true));
                }
                break;
            case "groupListItemRestore": // groupListItemRestore: the deleted item is live again
                changeHeld(channel, "groupListItem", p.optString("groupListUri"), obj("itemId", p.optString("itemId"), "deleted", false));
                break;
            case "groupPictureResizeForUpload": // groupPictureResizeForUpload: the picture's thumbnail is made in the temp folder, answered with its status
                send(channel, "groupPictureResizeForUploadResponse", resizeForUpload(p.optString("picturePath"), p.optString("tempDir")));
                break;
            case "groupPictureDelete": { // groupPictureDelete: the picture and its comments go
                String picture = p.optString("pictureUri");
                for (JSONObject comment : new ArrayList<>(list(channel, "groupPictureComment", picture).values())) {
                    remove(channel, "groupPictureComment", picture, comment);
                }
                remove(channel, "groupPicture", groupOf(picture), obj("uri", picture));
                break;
            }
            case "groupPictureFavoriteTagAdd":
            case "groupPictureFavoriteTagRemove": // groupPictureFavoriteTag*: the picture is the local user's favourite, or no longer
                changeHeld(channel, "groupPicture", groupOf(p.optString("pictureUri")), obj("uri", p.optString("pictureUri"),
                        "isFavourite", "groupPictureFavoriteTagAdd".equals(name)));
                break;
            case "groupQRCodeGet": { // groupQRCodeGet: the group's invite code, made once and kept, answered under the cookie
                String code = null;
                for (Map.Entry<String, String> held : groupCodes.entrySet()) {
                    code = held.getValue().equals(group) ? held.getKey() : code;
                }
                if (code == null) {
                    code = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                    groupCodes.put(code, group);
                }
                send(channel, "groupQRCode", obj("cookie", p.optString("cookie"), "groupUri", group, "qrcode", code,
                        "base64Code", Base64.getEncoder().encodeToString(code.getBytes(UTF8)), "inviteUrl", ""));
                break;
            }
            case "groupQRCodeScannedRequestGroupAccess": { // groupQRCodeScannedRequestGroupAccess: a code this core made joins its group
                String joined = groupCodes.get(p.optString("qrcode"));
                JSONObject held = joined != null ? list(channel, "group", null).get(keyOf("group", obj("uri", joined))) : null;
                if (held != null) {
                    put(channel, "groupMember", joined, obj("uri", localUri, "groupUri", joined, "isAdmin", held.optBoolean("isAdmin")));
                }
                send(channel, "groupQRCodeScannedResponse", obj("cookie", p.optString("cookie"), "status", held != null ? "Success" : "InviteExpired"));
                break;
            }
            case "groupConversationOpen":
            case "groupClearSplatConversation": // the chat's unread marks go
                unsplat(channel, "groupConversation", "uri", conv);
                break;
            case "groupClearSplatPicture": // the picture's unread mark goes
                unsplat(channel, "groupPicture", "uri", p.optString("pictureUri"));
                break;
            case "groupClearSplatPictureComments": // the unread mark of the picture's comments goes
                changeHeld(channel, "groupPicture", groupOf(p.optString("pictureUri")), obj("uri", p.optString("pictureUri"), "commentsSplat", false));
                break;
            case "groupClearSplatListItem": // the list item's unread mark goes
                unsplat(channel, "groupListItem", "itemId", p.optString("itemId"));
                break;
            case "groupClearSplatList": // the unread marks of the list's items go
                unsplat(channel, "groupListItem", "groupListUri", p.optString("listUri"));
                break;
            case "groupClearSplatEventUpcoming": // the upcoming event's unread mark goes
                unsplat(channel, "groupEventsUpcoming", "uri", p.optString("eventUpcomingUri"));
                break;
            case "groupClearSplatInvitation": // the invitation's unread mark goes (all of them without an id)
                unsplat(channel, "groupInvitation", p.has("invitationId") ? "invitationId" : null, p.optString("invitationId"));
                break;
            case "groupClearSplatUpdate": // the group updates' unread marks go
                unsplat(channel, "groupUpdates", null, null);
                break;
            case "groupClearSplatGroup": { // the unread marks of one kind (Chats, Pictures, Lists, Calendar) in the group go, and the group's mark of that kind
                String kind = p.optString("splat");
                String type = "Chats".equals(kind) ? "groupConversation" : "Pictures".equals(kind) ? "groupPicture"
                        : "Lists".equals(kind) ? "groupListItem" : "groupEventsUpcoming";
                unsplat(channel, type, "groupUri", group);
                changeHeld(channel, "group", null, obj("uri", group, "is" + kind + "Updated", false));
                break;
            }
            case "groupClearSplat": { // the unread marks of each kind asked (chats, events, invites, lists, pictures) in every group go, with the groups' marks
                String[][] kinds = {{"chats", "groupConversation"}, {"events", "groupEventsUpcoming"}, {"invites", "groupInvitation"},
                        {"lists", "groupListItem"}, {"pictures", "groupPicture"}};
                for (String[] kind : kinds) {
                    if (p.optBoolean(kind[0])) {
                        unsplat(channel, kind[1], null, null);
                    }
                }
                for (JSONObject held : new ArrayList<>(list(channel, "group", null).values())) {
                    JSONObject update = obj("uri", held.optString("uri"));
                    for (String[] kind : new String[][]{{"chats", "isChatsUpdated"}, {"events", "isCalendarUpdated"}, {"lists", "isListsUpdated"}, {"pictures", "isPicturesUpdated"}}) {
                        if (p.optBoolean(kind[0]) && held.optBoolean(kind[1])) {
                            update.put(kind[1], false);
                        }
                    }
                    if (update.length() > 1) {
                        change(channel, "group", null, update);
                    }
                }
                break;
            }
            default:
                channelAction(channel, name, p);
                break;
        }
    }

    /** Channels: what the channel screens' actions change in the channel, post and comment lists. */
    private void channelAction(int channel, String name, JSONObject p) throws JSONException {
        String uri = p.optString("channelUri", p.optString("uri"));
        String comments = uri + " " + p.optString("postId");
        JSONObject held = list(CORE, "channel", null).get(keyOf("channel", obj("uri", uri)));
        switch (name) {
            case "channelUnsubscribe": // channelUnsubscribe: the channel leaves the user's channels; the listRemove carries the request's cookie
                if (held == null || list(CORE, "localChannel", null).remove(keyOf("localChannel", obj("uri", uri))) == null) {
                    send(channel, "channelUnsubscribeError", obj("cookie", p.optString("cookie"), "channelUri", uri, "error", "AlreadyUnsubscribed"));
                    break;
                }
                change(CORE, "channel", null, obj("uri", uri, "subscribed", false, "membership", false, "isFavourite", false));
                send(channel, "listRemove", listHeader("localChannel", null).put("cookie", p.optString("cookie")).put("elements", new JSONArray().put(obj("uri", uri))));
                break;
            case "channelRemoveOwned": // channelRemoveOwned: the user's own channel goes, with its posts
                for (JSONObject post : new ArrayList<>(list(CORE, "channelPost", uri).values())) {
                    remove(CORE, "channelPost", uri, post);
                }
                remove(CORE, "localChannel", null, obj("uri", uri));
                // The channel's listRemove carries the request's cookie, by which the deleting screen knows it is gone.
                remove(CORE, "channel", null, obj("uri", uri), p.optString("cookie"));
                break;
            case "updateChannel": // updateChannel: the channel takes the sent fields (its display name as its name, its new picture as its avatar)
                if (held != null) {
                    JSONObject update = new JSONObject(p.toString());
                    update.remove("cookie");
                    if (update.has("displayName")) {
                        update.put("name", update.optString("displayName"));
                    }
                    if (!update.optString("imagePath").isEmpty()) {
                        update.put("avatarUri", update.optString("imagePath"));
                    }
                    change(CORE, "channel", null, update);
                }
                break;
            case "channelFavourite": // channelFavourite: the channel is a favourite, or no longer
                changeHeld(CORE, "channel", null, obj("uri", uri, "isFavourite", p.optBoolean("isFavourite")));
                break;
            case "channelHideUpdate": // channelHideUpdate: the channel's posts are kept out of the updates, or shown again
                changeHeld(CORE, "channel", null, obj("uri", uri, "hideUpdate", p.optBoolean("hideUpdate")));
                break;
            case "postChannelComment": { // postChannelComment: the local user's comment under the post, counted on it; the list is answered under the cookie
                JSONObject post = list(CORE, "channelPost", uri).get(keyOf("channelPost", obj("id", p.optString("postId"))));
                if (held == null || post == null || !held.optBoolean("commentsEnabled")) {
                    send(channel, "postChannelCommentError", obj("cookie", p.optString("cookie"), "error", held == null ? "AuthorizationFailure" : "CommentsNotAllowed"));
                    break;
                }
                JSONObject self = list(CORE, "user", null).get(keyOf("user", obj("uri", localUri)));
                String id = String.format("%010d", nextId++);
                put(CORE, "channelPostComment", comments, obj("id", id, "commentId", id, "channelUri", uri, "postId", p.optString("postId"),
                        "parentId", p.optString("parentId"), "userUri", localUri, "userName", self != null ? self.optString("displayName") : "",
                        "text", p.optString("content"), "timestamp", now(), "isSelf", true, "postedByChannel", held.optBoolean("isOwner")));
                change(CORE, "channelPost", uri, obj("id", post.optString("id"), "commentCount", String.valueOf(list(CORE, "channelPostComment", comments).size())));
                sparse(channel, "channelPostComment", comments, obj("cookie", p.optString("cookie")));
                break;
            }
            case "requestChannelCommentDelete": // requestChannelCommentDelete: the comment goes (answered under the cookie), the post's count follows
                if (!remove(CORE, "channelPostComment", comments, obj("id", p.optString("commentId")), p.optString("cookie"))) {
                    send(channel, "channelDeleteCommentError", obj("cookie", p.optString("cookie"), "error", "NotFound"));
                }
                changeHeld(CORE, "channelPost", uri, obj("id", p.optString("postId"), "commentCount", String.valueOf(list(CORE, "channelPostComment", comments).size())));
                break;
            case "requestChannelPostDelete": // requestChannelPostDelete: the post and its comments go (answered under the cookie)
                for (JSONObject comment : new ArrayList<>(list(CORE, "channelPostComment", comments).values())) {
                    remove(CORE, "channelPostComment", comments, comment);
                }
                if (!remove(CORE, "channelPost", uri, obj("id", p.optString("postId")), p.optString("cookie"))) {
                    send(channel, "channelDeletePostError", obj("cookie", p.optString("cookie"), "error", "NotFound"));
                }
                break;
            case "channelMarkPostAsHyped": { // channelMarkPostAsHyped: the local user's hype of the post is marked on it, and counted
                JSONObject post = list(CORE, "channelPost", uri).get(keyOf("channelPost", obj("id", p.optString("postId"))));
                if (post != null && post.optBoolean("hyped") != p.optBoolean("hype")) {
                    change(CORE, "channelPost", uri, obj("id", post.optString("id"), "hyped", p.optBoolean("hype"),
                            "likeCount", String.valueOf(Math.max(0, parse(post.optString("likeCount"), 0) + (p.optBoolean("hype") ? 1 : -1)))));
                }
                break;
            }
            case "channelMarkPostsAsRead": { // channelMarkPostsAsRead: the listed posts are read
                JSONArray ids = p.optJSONArray("ids");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    if (list(CORE, "channelPost", uri).containsKey(keyOf("channelPost", obj("id", ids.optString(i))))) {
                        change(CORE, "channelPost", uri, obj("id", ids.optString(i), "read", true, "isRead", true));
                    }
                }
                break;
            }
            case "channelMarkAsVisited":
            case "channelMarkAsRead": // channelMarkAsVisited/Read: every post of the channel is read
                for (JSONObject post : new ArrayList<>(list(CORE, "channelPost", uri).values())) {
                    if (!post.optBoolean("read")) {
                        change(CORE, "channelPost", uri, obj("id", post.optString("id"), "read", true, "isRead", true));
                    }
                }
                break;
            case "channelClearNotifications": // channelClearNotifications: the channel's notifications of the type go
                for (JSONObject n : new ArrayList<>(list(CORE, "channelNotification", null).values())) {
                    if (uri.equals(n.optString("channelUri")) && (p.optString("type").isEmpty() || p.optString("type").equals(n.optString("type")))) {
                        remove(CORE, "channelNotification", null, n);
                    }
                }
                break;
            case "channelMarkNotificationAsReadById":
            case "channelMarkNotificationsAsRead": // the notification (by id), or all up to the timestamp, are read
                for (JSONObject n : new ArrayList<>(list(CORE, "channelNotification", null).values())) {
                    boolean meant = p.has("id") ? p.optString("id").equals(n.optString("id")) : parse(n.optString("timestamp"), 0) <= parse(p.optString("timestamp"), 0);
                    if (meant && !n.optBoolean("read")) {
                        change(CORE, "channelNotification", null, obj("id", n.optString("id"), "read", true));
                    }
                }
                break;
            case "flagChannel":
            case "unflagChannel": // the local user's report of the channel is kept, or withdrawn
                changeHeld(CORE, "channel", null, obj("uri", uri, "flagged", "flagChannel".equals(name)));
                break;
            case "flagChannelPost":
            case "unflagChannelPost":
            case "channelIgnorePostFlag": { // a report of the post is counted, withdrawn, or (by the owner) set aside; the channel's reports list it while counted
                String id = p.optString("id");
                JSONObject post = list(CORE, "channelPost", uri).get(keyOf("channelPost", obj("id", id)));
                JSONObject reported = list(CORE, "post", null).get(keyOf("post", obj("channelUri", uri, "id", id)));
                long count = report(name, reported != null ? reported.optLong("flagCount") : post != null ? post.optLong("flagCount") : 0);
                if (post != null) {
                    change(CORE, "channelPost", uri, "channelIgnorePostFlag".equals(name) ? obj("id", id, "flagCount", count)
                            : obj("id", id, "flagCount", count, "flagged", "flagChannelPost".equals(name)));
                }
                if (post != null || reported != null) {
                    JSONObject view = obj("channelUri", uri, "id", id, "flagCount", count, "flagged", count > 0);
                    if (reported == null) {
                        view.put("accessState", true).put("title", post.optString("title")).put("content", post.optString("body"))
                                .put("timePosted", String.valueOf(parse(post.optString("timestamp"), 0) * 1000)).put("commentCount", post.optString("commentCount"));
                    }
                    put(CORE, "post", null, view);
                    reports(CORE, "flaggedChannelPost", uri, obj("channelUri", uri, "id", id), count);
                }
                break;
            }
            case "flagChannelPostComment":
            case "unflagChannelPostComment":
            case "channelIgnorePostCommentFlag": { // a report of the comment, kept the same way
                String id = p.optString("id");
                JSONObject comment = list(CORE, "channelPostComment", comments).get(keyOf("channelPostComment", obj("id", id)));
                JSONObject reported = list(CORE, "comment", null).get(keyOf("comment", obj("channelUri", uri, "postId", p.optString("postId"), "id", id)));
                long count = report(name, reported != null ? reported.optLong("flagCount") : comment != null ? comment.optLong("flagCount") : 0);
                if (comment != null) {
                    change(CORE, "channelPostComment", comments, obj("id", id, "isReported", count > 0, "flagCount", count));
                }
                if (comment != null || reported != null) {
                    JSONObject view = obj("channelUri", uri, "postId", p.optString("postId"), "id", id, "flagCount", count);
                    if (reported == null) {
                        view.put("message", comment.optString("text")).put("senderUri", comment.optString("userUri")).put("userName", comment.optString("userName"))
                                .put("timestamp", comment.optString("timestamp")).put("topLevel", comment.optString("parentId").isEmpty());
                    }
                    put(CORE, "comment", null, view);
                    reports(CORE, "flaggedChannelPostComment", uri, obj("channelUri", uri, "postId", p.optString("postId"), "id", id), count);
                }
                break;
            }
            case "channelBlockUser": { // channelBlockUser: the comment's author is blocked in the channel (or let in again); each of their comments there shows it
                JSONObject comment = list(CORE, "channelPostComment", comments).get(keyOf("channelPostComment", obj("id", p.optString("commentId"))));
                for (JSONObject c : new ArrayList<>(list(CORE, "channelPostComment", null).values())) {
                    if (comment != null && uri.equals(c.optString("channelUri")) && comment.optString("userUri").equals(c.optString("userUri"))) {
                        change(CORE, "channelPostComment", c.optString("channelUri") + " " + c.optString("postId"), obj("id", c.optString("id"), "blocked", p.optBoolean("block")));
                    }
                }
                break;
            }
            case "channelInvitationSend": { // channelInvitationSend: an outgoing invitation to the channel for each user, shown as a message in the user's chat
                JSONArray to = p.optJSONArray("to");
                for (int i = 0; to != null && i < to.length(); i++) {
                    String id = newId();
                    put(CORE, "channelInvitation", null, obj("id", id, "channelUri", uri, "senderUri", localUri, "messageText", p.optString("inviteMessage"),
                            "incoming", false, "status", "Unspecified"));
                    for (JSONObject chat : new ArrayList<>(list(CORE, "conversation", null).values())) {
                        JSONArray with = chat.optJSONArray("participants");
                        if (with != null && with.length() == 1 && to.optString(i).equals(with.optString(0))) {
                            addMessage(CORE, chat.optString("conversationUri"), obj("message", p.optString("inviteMessage"), "type", "ChannelInvitation",
                                    "channelInvitationId", id));
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /** The report count after a flag (one more), an unflag (one less) or the owner's ignore (none). */
    private static long report(String name, long count) {
        return name.startsWith("channelIgnore") ? 0 : Math.max(0, count + (name.startsWith("flag") ? 1 : -1));
    }

    /** Keeps the reported element in the channel's list of reports while its count is above none. */
    private void reports(int channel, String type, String channelUri, JSONObject element, long count) throws JSONException {
        if (count > 0) {
            put(channel, type, channelUri, element);
        } else {
            remove(channel, type, channelUri, element);
        }
    }

    /** Changes an element the core holds; an id it does not hold changes nothing. */
    private void changeHeld(int channel, String type, String listId, JSONObject update) throws JSONException {
        if (list(channel, type, null).containsKey(keyOf(type, update))) {
            change(channel, type, listId, update);
        }
    }

    /** Writes what the address answers to the file, whole (or leaves it as it was); false when the fetch fails. */
    private static boolean download(String address, File file) {
        File part = new File(file.getPath() + ".part");
        try (InputStream in = new URL(address).openStream()) {
            Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The file's bytes, or null if it can't be read. */
    private static byte[] read(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return null;
        }
    }

    /** Clears the unread marks ("splat", and a chat's unread count) of the elements whose field holds the value (all, without a field). */
    private void unsplat(int channel, String type, String field, String value) throws JSONException {
        for (JSONObject e : new ArrayList<>(list(channel, type, null).values())) {
            if (field == null || value.equals(e.optString(field))) {
                JSONObject update = keyObject(type, e);
                if (e.optBoolean("splat")) {
                    change(channel, type, null, update.put("splat", false));
                }
                if ("groupConversation".equals(type) && (e.optBoolean("splatted") || parse(e.optString("unreadMessageCount"), 0) > 0)) {
                    change(channel, type, null, keyObject(type, e).put("splatted", false).put("unreadMessageCount", "0"));
                }
            }
        }
    }

    private void clearGroupMessages(int channel, String conv) throws JSONException {
        for (JSONObject m : new ArrayList<>(list(channel, "groupMessage", conv).values())) {
            remove(channel, "groupMessage", conv, m);
        }
    }

    /** A new pending post of a channel, numbered by the core and shown as sending. */
    private JSONObject addPendingPost(int channel, JSONObject post) throws JSONException {
        JSONObject pending = new JSONObject(post.toString()).put("id", newId()).put("sending", true).put("timestamp", now());
        put(channel, "pendingPost", null, pending);
        return pending;
    }

    /**
     * Sends a pending post: in a channel the local user owns it becomes the channel's newest post
     * (its title, its content as the body, the given pictures) and leaves the pending list;
     * otherwise it stays pending, failed as an unknown channel or a refused author.
     */
    private void sendPost(int channel, JSONObject pending, JSONArray images) throws JSONException {
        String channelUri = pending.optString("channelUri");
        JSONObject owner = list(CORE, "channel", null).get(keyOf("channel", obj("uri", channelUri)));
        if (owner == null || !owner.optBoolean("isOwner")) {
            change(channel, "pendingPost", null, obj("id", pending.optString("id"), "sending", false,
                    "failureReason", owner == null ? "UnknownChannelId" : "AuthorizationFailure"));
            return;
        }
        // Ids of one width, as the app orders a channel's posts by comparing them as text.
        String id = String.format("%010d", nextId++);
        put(channel, "channelPost", channelUri, obj("id", id, "channelUri", channelUri, "title", pending.optString("title"),
                "body", pending.optString("content"), "timestamp", now(), "images", images != null ? images : new JSONArray(),
                "read", true, "likeCount", "0", "commentCount", "0"));
        remove(channel, "pendingPost", null, pending);
    }

    /**
     * The answer to groupPictureResizeForUpload: a picture that can be read gets a PNG thumbnail at
     * most THUMBNAIL pixels wide and high in the temp folder; a missing, unreadable or non-picture
     * file gets the status that names why.
     */
    private static JSONObject resizeForUpload(String picturePath, String tempDir) throws JSONException {
        JSONObject answer = obj("picturePath", picturePath);
        File picture = new File(picturePath);
        if (!picture.isFile()) {
            return answer.put("status", "FailedFileDoesNotExist");
        }
        try {
            BufferedImage image = ImageIO.read(picture);
            if (image == null) {
                return answer.put("status", "FailedWrongPictureType");
            }
            double scale = Math.min(1.0, (double) THUMBNAIL / Math.max(image.getWidth(), image.getHeight()));
            int width = Math.max(1, (int) (image.getWidth() * scale));
            int height = Math.max(1, (int) (image.getHeight() * scale));
            BufferedImage thumbnail = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = thumbnail.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, 0, 0, width, height, null);
            g.dispose();
            File folder = new File(tempDir);
            folder.mkdirs();
            File out = new File(folder, "thumbnail_" + UUID.randomUUID() + ".png");
            ImageIO.write(thumbnail, "png", out);
            return answer.put("status", "Succeeded").put("picturePathThumbnail", out.getPath());
        } catch (IOException e) {
            return answer.put("status", "FailedFileAccessError");
        }
    }

    /** The largest side of a group picture's thumbnail, in pixels. */
    private static final int THUMBNAIL = 256;

    /**
     * authorizeApp, keyed by the app's id, package and signing fingerprint. Without a service id it is
     * the first round: an app not yet allowed gets grantRequired with the service id this core makes
     * for it and the properties the request names (its package as its name; no developer or icon is
     * known here). With the service id made for it, the user allowed it: it is granted and gets a new
     * code, as does a first round of an app granted before. Any other service id is refused. The
     * answer carries the request's cookie, else the caller's context.
     */
    private void authorizeApp(int channel, JSONObject p) throws JSONException {
        String app = p.optString("appId") + "|" + p.optString("packageName") + "|" + p.optString("fingerprint");
        JSONObject response;
        if (!p.has("serviceId") && !"granted".equals(appServices.get(app))) {
            String serviceId = appServices.containsKey(app) ? appServices.get(app) : "service-" + newId();
            appServices.put(app, serviceId);
            response = obj("grantRequired", true, "serviceId", serviceId,
                    "appProperties", obj("displayName", p.optString("packageName"), "developerName", "", "iconUrl", ""));
        } else if (!p.has("serviceId") || p.optString("serviceId").equals(appServices.get(app))) {
            appServices.put(app, "granted");
            response = obj("grantRequired", false, "code", UUID.randomUUID().toString());
        } else {
            response = obj("error", "GeneralError");
        }
        send(channel, "authorizeAppResponse", obj("cookie", p.optString("cookie", p.optString("context")), "response", response));
    }

    /**
     * Answers a chat list ad request (prefetched or not) with one placeholder ad made from it (no real
     * ad content, nothing fetched), placed at the first ordering index no ad holds yet.
     */
    private void chatListAd(int channel, JSONObject p) throws JSONException {
        int orderingIndex = 1;
        for (boolean taken = true; taken; ) {
            taken = false;
            for (JSONObject held : list(channel, "ad", null).values()) {
                JSONObject position = held.optJSONObject("position");
                if (position != null && String.valueOf(orderingIndex).equals(position.optString("orderingIndex"))) {
                    taken = true;
                    orderingIndex++;
                }
            }
        }
        long now = Long.parseLong(now());
        String id = "standin-ad-" + newId();
        put(channel, "ad", null, obj("id", id, "type", "ChatList", "subType", "Display", "opportunityId", p.optString("opportunityId"),
                "sponsorName", "Stand-in ad", "header", "Stand-in ad",
                "description", "A placeholder ad of the local core stand-in, not a real ad",
                "browseUrl", "about:blank", "rank", "1", "wasShared", false, "creationTime", now, "expiryTime", now + 24 * 60 * 60,
                "position", obj("orderingIndex", String.valueOf(orderingIndex))));
        // The app takes a new element into a filtered list only from the answer to that list's own
        // request, so each filtered ad list the new ad belongs to is answered again as it now is.
        LinkedHashMap<String, JSONObject> asked = queries.get(channel + "|ad");
        JSONObject ad = list(channel, "ad", null).get(keyOf("ad", obj("id", id)));
        for (Map.Entry<String, JSONObject> query : asked != null ? asked.entrySet() : new ArrayList<Map.Entry<String, JSONObject>>()) {
            if (matches(ad, query.getValue())) {
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject e : list(channel, "ad", null).values()) {
                    if (matches(e, query.getValue())) {
                        found.add(e);
                    }
                }
                send(channel, "listElements", listHeader("ad", null).put("cookie", query.getKey()));
                sendChunk(channel, "ad", null, found);
            }
        }
        send(channel, "requestChatListAdSuccess", obj("cookie", p.optString("cookie"), "opportunityId", p.optString("opportunityId"),
                "nextRequestOrdinal", p.optLong("requestOrdinal") + 1));
    }

    /** Gives or takes a member's admin right; the local user's own shows on the group too. */
    private void setAdmin(int channel, String group, String member, boolean admin) throws JSONException {
        change(channel, "groupMember", group, obj("uri", member, "groupUri", group, "isAdmin", admin));
        if (member.equals(localUri)) {
            change(channel, "group", null, obj("uri", group, "isAdmin", admin));
        }
    }

    /** Finds the messages whose text holds the query, any case, newest conversation order kept. */
    private void search(int channel, String cookie, String text) throws JSONException {
        JSONArray found = new JSONArray();
        String wanted = text.toLowerCase();
        for (JSONObject conversation : list(channel, "conversation", null).values()) {
            String conversationUri = conversation.optString("conversationUri");
            for (JSONObject m : list(channel, "message", conversationUri).values()) {
                if (!wanted.isEmpty() && m.optString("message").toLowerCase().contains(wanted)) {
                    found.put(obj("conversationUri", conversationUri, "messageId", m.optString("id"),
                            "identifier", m.optString("senderUri"), "type", "Message"));
                }
            }
        }
        send(channel, "searchResult", obj("cookie", cookie, "elements", found));
    }

    private void addMessage(int channel, String conv, JSONObject message) throws JSONException {
        long id = list(channel, "message", conv).size() + 1;
        // The app keys a message by its conversation's last path segment and its id.
        message.put("conv", conv.substring(conv.lastIndexOf('/') + 1)).put("id", String.valueOf(id)).put("senderUri", localUri).put("incoming", false)
                .put("status", "Sent").put("timestamp", now()).put("deleted", false);
        put(channel, "message", conv, message);
        JSONObject conversation = list(channel, "conversation", null).get(keyOf("conversation", obj("conversationUri", conv)));
        if (conversation != null) {
            change(channel, "conversation", null, obj("conversationUri", conv, "numMessages", String.valueOf(id),
                    "lastMessageId", id, "lastMessage", message.optString("message"), "data", obj("message", message.optString("message")),
                    "timestamp", now()));
        }
    }

    private void clearMessages(int channel, String conv) throws JSONException {
        for (JSONObject m : new ArrayList<>(list(channel, "message", conv).values())) {
            remove(channel, "message", conv, m);
        }
    }

    /** A group's child uri starts with the group's uri. */
    private String groupOf(String childUri) {
        for (JSONObject group : list(GROUPS, "group", null).values()) {
            String groupUri = group.optString("uri");
            if (childUri.startsWith(groupUri + "/")) {
                return groupUri;
            }
        }
        return "";
    }

    private String userForPin(String pin) throws JSONException {
        for (JSONObject user : list(CORE, "user", null).values()) {
            JSONArray pins = user.optJSONArray("pins");
            for (int i = 0; pins != null && i < pins.length(); i++) {
                if (pin.equalsIgnoreCase(pins.optString(i))) {
                    return user.optString("uri");
                }
            }
        }
        String uri = "bbmpim://user/id/" + pin.toLowerCase();
        put(CORE, "user", null, obj("uri", uri, "pins", new JSONArray().put(pin), "displayName", pin, "isContact", false));
        return uri;
    }

    private void sparse(int channel, String type, String listId, JSONObject p) throws JSONException {
        List<JSONObject> all = new ArrayList<>(list(channel, type, listId).values());
        long min = parse(p.optString("minId"), Long.MIN_VALUE);
        long max = parse(p.optString("maxId"), Long.MAX_VALUE);
        int limit = p.optInt("limit", Integer.MAX_VALUE);
        List<JSONObject> found = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0 && found.size() < limit; i--) {
            long id = parse(all.get(i).optString("id", all.get(i).optString("messageId")), 0);
            if (id >= min && id <= max) {
                found.add(0, all.get(i));
            }
        }
        JSONObject header = listHeader(type, listId).put("estimatedTotal", all.size());
        if (!found.isEmpty()) {
            header.put("minId", found.get(0).optString("id", found.get(0).optString("messageId")));
            header.put("maxId", found.get(found.size() - 1).optString("id", found.get(found.size() - 1).optString("messageId")));
        }
        if (p.has("cookie")) {
            header.put("cookie", p.optString("cookie"));
        }
        send(channel, "sparseElements", header);
        send(channel, "sparseChunk", listHeader(type, listId).put("elements", new JSONArray(found)).put("last", true));
    }

    private static long parse(String s, long otherwise) {
        try {
            return s == null || s.isEmpty() ? otherwise : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private void put(int channel, String type, String listId, JSONObject element) throws JSONException {
        Map<String, JSONObject> list = list(channel, type, listId);
        String key = keyOf(type, element);
        JSONObject held = list.get(key);
        if (held != null) {
            change(channel, type, listId, element);
            return;
        }
        list.put(key, element);
        if (listId != null) {
            // Lists with an id are also seen whole under their type.
            list(channel, type, null).put(key, element);
        }
        send(channel, "listAdd", listHeader(type, listId).put("elements", new JSONArray().put(element)));
    }

    private void change(int channel, String type, String listId, JSONObject update) throws JSONException {
        String key = keyOf(type, update);
        JSONObject held = list(channel, type, listId).get(key);
        if (held == null) {
            held = list(channel, type, null).get(key);
        }
        if (held == null) {
            put(channel, type, listId, update);
            return;
        }
        for (Iterator<String> it = update.keys(); it.hasNext(); ) {
            String k = it.next();
            held.put(k, update.get(k));
        }
        send(channel, "listChange", listHeader(type, listId).put("elements", new JSONArray().put(held)));
    }

    private void remove(int channel, String type, String listId, JSONObject element) throws JSONException {
        remove(channel, type, listId, element, null);
    }

    /** Removes the element; the listRemove carries the request's cookie when one is given. Returns whether it was held. */
    private boolean remove(int channel, String type, String listId, JSONObject element, String cookie) throws JSONException {
        String key = keyOf(type, element);
        JSONObject held = list(channel, type, listId).remove(key);
        list(channel, type, null).remove(key);
        if (held != null) {
            JSONObject header = listHeader(type, listId);
            if (cookie != null) {
                header.put("cookie", cookie);
            }
            send(channel, "listRemove", header.put("elements", new JSONArray().put(keyObject(type, held))));
        }
        return held != null;
    }

    private void putGlobal(int channel, String name, Object value) {
        try {
            put(channel, "global", null, obj("name", name, "value", value));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Map<String, JSONObject> list(int channel, String type, String listId) {
        String name = channel + "|" + type + "|" + (listId == null ? "" : listId);
        LinkedHashMap<String, JSONObject> list = lists.get(name);
        if (list == null) {
            list = new LinkedHashMap<>();
            lists.put(name, list);
        }
        return list;
    }

    private JSONObject findBySingleKey(Map<String, JSONObject> all, String type, String key) {
        String[] fields = KEY_FIELDS.get(type);
        if (fields == null || fields.length != 1) {
            return null;
        }
        for (JSONObject e : all.values()) {
            if (key.equals(e.optString(fields[0]))) {
                return e;
            }
        }
        return null;
    }

    static String keyOf(String type, JSONObject element) {
        String[] fields = KEY_FIELDS.get(type);
        if (fields == null) {
            fields = new String[]{element.has("uri") ? "uri" : "id"};
        }
        StringBuilder key = new StringBuilder();
        for (String field : fields) {
            key.append(element.optString(field)).append('|');
        }
        return key.toString();
    }

    private static JSONObject keyObject(String type, JSONObject element) throws JSONException {
        String[] fields = KEY_FIELDS.get(type);
        if (fields == null) {
            fields = new String[]{element.has("uri") ? "uri" : "id"};
        }
        JSONObject key = new JSONObject();
        for (String field : fields) {
            key.put(field, element.opt(field));
        }
        return key;
    }

    private static boolean matches(JSONObject element, JSONObject criteria) {
        if (criteria == null) {
            return true;
        }
        for (Iterator<String> it = criteria.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!k.equals("limit") && !String.valueOf(criteria.opt(k)).equals(String.valueOf(element.opt(k)))) {
                return false;
            }
        }
        return true;
    }

    private static List<JSONObject> elements(JSONObject p) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray array = p.optJSONArray("elements");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject e = array.optJSONObject(i);
            if (e != null) {
                out.add(e);
            }
        }
        return out;
    }

    private static JSONObject listHeader(String type, String listId) throws JSONException {
        JSONObject header = new JSONObject().put("type", type);
        if (listId != null) {
            header.put("id", listId);
        }
        return header;
    }

    private void sendChunk(int channel, String type, String listId, List<JSONObject> found) throws JSONException {
        send(channel, "listChunk", listHeader(type, listId).put("elements", new JSONArray(found)).put("last", true));
    }

    private void send(int channel, String name, JSONObject payload) {
        if (listeners.isEmpty()) {
            return;
        }
        try {
            byte[] bytes = new JSONObject().put(name, payload).toString().getBytes(UTF8);
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.msgFromService(channel, bytes);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static JSONObject obj(Object... keyValues) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            o.put((String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }
}
