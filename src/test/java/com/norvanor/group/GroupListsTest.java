package com.norvanor.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bbm.ap.CoreService;
import com.bbm.ap.PlatformIds;
import com.bbm.ap.ShuntHost;
import com.norvanor.chat.core.ElementFactory;
import com.norvanor.chat.core.Entity;
import com.norvanor.chat.core.EntityKey;
import com.norvanor.chat.core.MessageKeyer;
import com.norvanor.chat.core.filter.ListRouter;
import com.norvanor.chat.core.filter.SyncedList;
import com.norvanor.nativeservice.Message2;
import com.norvanor.nativeservice.ShuntProtocolConnection;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A group made on the groups connection, and its lists, items, comments, pictures and events read
 * back through the group entities.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GroupListsTest {
    private ShuntHost host;
    private ShuntProtocolConnection connection;
    private MessageKeyer keyer;
    private ListRouter router;

    @Before
    public void setUp() throws Exception {
        PlatformIds.start(null, "production", false);
        host = new ShuntHost(0, 0, 0);
        host.start();
        connection = new ShuntProtocolConnection("localhost", host.getPort(CoreService.GROUPS));
        keyer = new MessageKeyer();
        keyer.register(new ElementFactory("group", Arrays.asList("uri")));
        keyer.register(new ElementFactory("groupMember", Arrays.asList("uri")));
        keyer.register(new ElementFactory("groupList", Arrays.asList("uri")));
        keyer.register(new ElementFactory("groupListItem", Arrays.asList("itemId")));
        keyer.register(new ElementFactory("groupListComment", Arrays.asList("messageId")));
        keyer.register(new ElementFactory("groupPicture", Arrays.asList("uri")));
        keyer.register(new ElementFactory("groupPictureComment", Arrays.asList("messageId")));
        keyer.register(new ElementFactory("groupCalendarAppointment", Arrays.asList("uri")));
        router = new ListRouter(connection, keyer);
        connection.connect();
    }

    @After
    public void tearDown() {
        connection.disconnect();
        host.stop();
        CoreService.reset();
    }

    private <T extends Entity> SyncedList<T> observe(EntityKey key, Class<T> elementClass) {
        SyncedList<T> list = new SyncedList<>(keyer.getFactory(key.type), key, connection, elementClass);
        router.listsByKey.put(key, list);
        return list;
    }

    private void awaitSize(SyncedList<?> list, int size) throws Exception {
        for (int i = 0; i < 200 && list.size() != size; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void send(String name, JSONObject payload) {
        connection.sendMessage(new Message2(name, payload));
    }

    @Test
    public void createdGroupHasItsAdminMemberAndItsListsCommentsPicturesAndEvents() throws Exception {
        SyncedList<GroupSettings> groups = observe(new EntityKey("group"), GroupSettings.class);
        send("groupCreateNew", new JSONObject().put("name", "Hikers").put("cookie", "g1").put("allowNonAdminToInvite", true));
        awaitSize(groups, 1);
        GroupSettings group = groups.elementAt(0);
        assertEquals("Hikers", group.name);
        assertTrue(group.isAdmin);

        SyncedList<ActiveMember> members = observe(new EntityKey("groupMember", group.uri), ActiveMember.class);
        SyncedList<GroupListEntity> lists = observe(new EntityKey("groupList", group.uri), GroupListEntity.class);
        SyncedList<GroupListItemEntity> items = observe(new EntityKey("groupListItem", group.uri), GroupListItemEntity.class);
        SyncedList<GroupListCommentEntity> comments = observe(new EntityKey("groupListComment", group.uri), GroupListCommentEntity.class);
        SyncedList<GroupPictureEntity> pictures = observe(new EntityKey("groupPicture", group.uri), GroupPictureEntity.class);
        SyncedList<GroupPictureCommentEntity> pictureComments = observe(new EntityKey("groupPictureComment", group.uri), GroupPictureCommentEntity.class);
        SyncedList<CalendarEvent> events = observe(new EntityKey("groupCalendarAppointment", group.uri), CalendarEvent.class);
        awaitSize(members, 1);
        assertTrue(members.elementAt(0).admin);

        send("groupListStartNew", new JSONObject().put("groupUri", group.uri).put("name", "Gear"));
        awaitSize(lists, 1);
        String listUri = lists.elementAt(0).uri;
        assertEquals("Gear", lists.elementAt(0).name);

        send("groupListItemCreateNew", new JSONObject().put("groupListUri", listUri).put("itemName", "Tent")
                .put("priority", "High").put("status", "Pending"));
        send("groupListDiscuss", new JSONObject().put("groupListUri", listUri).put("message", "Who has one?"));
        send("groupPictureShare", new JSONObject().put("groupUri", group.uri).put("picturePath", "/sdcard/peak.jpg"));
        send("requestListAdd", new JSONObject().put("type", "groupCalendarAppointment").put("id", group.uri)
                .put("elements", new JSONArray().put(new JSONObject().put("uri", group.uri + "/event/1")
                        .put("subject", "Ridge walk").put("allDayEvent", true).put("start", 1700000000L))));
        awaitSize(pictures, 1);
        send("groupPictureCommentAdd", new JSONObject().put("pictureUri", pictures.elementAt(0).uri).put("message", "Great view"));
        awaitSize(pictureComments, 1);
        awaitSize(events, 1);

        assertEquals("Tent", items.elementAt(0).itemName);
        assertEquals(listUri, items.elementAt(0).groupListUri);
        assertEquals("Who has one?", comments.elementAt(0).message);
        assertEquals("/sdcard/peak.jpg", pictures.elementAt(0).picturePath);
        assertEquals("Great view", pictureComments.elementAt(0).message);
        assertEquals("Ridge walk", events.elementAt(0).subject);
        assertTrue(events.elementAt(0).allDayEvent);
        assertEquals(1700000000L, events.elementAt(0).start);
    }
}
