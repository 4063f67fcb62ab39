/*
 * Drives a GroupService joined to a core through GroupsCoreConnection, sending requests with
 * sendRequest and then waiting on the ObservableLists its query methods return, since replies come
 * back asynchronously. Setup opens a connection and takes its service, and teardown closes it, so
 * each test works over its own connection. Child lists are queried by the uri of the entity that
 * owns them. The created group must therefore come back before its members, lists, pictures or
 * events can be observed, and the same holds for a list's items and a picture's comments.
 */
package com.norvanor.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvanor.CoreConnection;
import com.norvanor.async.ObservableList;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The group service's actions over the groups connection to the core (the shunt host stand-in),
 * read back through the service's own lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GroupListsTest {
    /**
     * JUnit builds a new instance for each test method, so this connection is never shared between
     * tests.
     */
    private final GroupsCoreConnection core = new GroupsCoreConnection();
    private GroupService service;

    @Before
    public void setUp() throws Exception {
        // Must come before the service is read: open is what creates the service along with its
        // connection.
        core.open();
        service = core.service;
    }

    @After
    public void tearDown() {
        core.close();
    }

    /**
     * Passes once the list holds exactly this many entries; it checks the count only, not which
     * entries arrived.
     */
    private void awaitSize(ObservableList<?> list, int size) throws Exception {
        CoreConnection.await(() -> list.size() == size);
    }

    @Test
    public void createdGroupHasItsAdminMemberAndItsListsCommentsPicturesAndEvents() throws Exception {
        // The list is taken before the create request is sent, so the test is already holding it
        // when the group comes back.
        ObservableList<GroupSettings> groups = service.queryGroups();
        service.sendRequest(GroupService.Requests.groupCreateNew(true, "g1", "Hikers"));
        awaitSize(groups, 1);
        GroupSettings group = groups.get(0);
        assertEquals("Hikers", group.name);
        assertTrue(group.isAdmin);

        // All four lists are keyed by the group's uri, which is only known once the created group
        // has been read back.
        ObservableList<ActiveMember> members = service.queryGroupMembers(group.uri);
        ObservableList<GroupListEntity> lists = service.queryGroupLists(group.uri);
        ObservableList<GroupPictureEntity> pictures = service.queryGroupPictures(group.uri);
        ObservableList<CalendarEvent> events = service.queryGroupCalendarAppointments(group.uri);
        awaitSize(members, 1);
        assertTrue(members.get(0).admin);

        // The list's uri is read back rather than built, so the item and comment lists below use
        // the uri the core gave it.
        service.sendRequest(GroupService.Requests.groupListStartNew(group.uri, "Gear"));
        awaitSize(lists, 1);
        String listUri = lists.get(0).uri;
        // A list's items and comments are read by the list's uri, a picture's comments by the picture's.
        ObservableList<GroupListItemEntity> items = service.queryGroupListItems(listUri);
        ObservableList<GroupListCommentEntity> comments = service.queryGroupListComments(listUri);
        assertEquals("Gear", lists.get(0).name);

        // values()[0] takes the first declared status, so the test does not rely on its name; only
        // the priority is asserted below.
        service.sendRequest(GroupService.Requests.groupListItemCreateNew(listUri, "Tent",
                GroupService.Requests.GroupListItemCreateNew.CreateListItemPriority.High,
                GroupService.Requests.GroupListItemCreateNew.CreateListItemStatus.values()[0]));
        service.sendRequest(new GroupService.Requests.GroupListDiscuss(listUri, "Who has one?"));
        service.sendRequest(GroupService.Requests.groupPictureShare(group.uri, "/sdcard/peak.jpg"));
        // The event goes in as a raw entry of type groupCalendarAppointment, and setId carries the
        // group uri that scopes it; start is a long and is expected back unchanged.
        JSONObject event = new JSONObject().put("uri", group.uri + "/event/1").put("subject", "Ridge walk")
                .put("allDayEvent", true).put("start", 1700000000L);
        service.sendRequest(new GroupService.Requests.RequestListAdd(Collections.singletonList(event), "groupCalendarAppointment").setId(group.uri));
        // A picture's comment list is keyed by the picture's uri, so the picture has to arrive
        // before that list can be queried and the comment sent.
        awaitSize(pictures, 1);
        ObservableList<GroupPictureCommentEntity> pictureComments = service.queryGroupPictureComments(pictures.get(0).uri);
        service.sendRequest(new GroupService.Requests.GroupPictureCommentAdd("Great view", pictures.get(0).uri));
        // All requests are sent before these waits, so replies may arrive in any order; each wait
        // needs only its own list to fill.
        awaitSize(pictureComments, 1);
        awaitSize(events, 1);
        awaitSize(items, 1);
        awaitSize(comments, 1);

        assertEquals("Tent", items.get(0).itemName);
        assertEquals(GroupListItemEntity.ItemPriority.High, items.get(0).priority);
        assertEquals(listUri, items.get(0).groupListUri);
        assertEquals("Who has one?", comments.get(0).message);
        assertEquals("/sdcard/peak.jpg", pictures.get(0).picturePath);
        assertEquals("Great view", pictureComments.get(0).message);
        assertEquals("Ridge walk", events.get(0).subject);
        assertTrue(events.get(0).allDayEvent);
        assertEquals(1700000000L, events.get(0).start);
    }
}
