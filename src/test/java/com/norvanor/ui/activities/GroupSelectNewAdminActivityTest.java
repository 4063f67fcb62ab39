package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.bbm.ap.CoreService;
import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.async.ObservableList;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.group.ActiveMember;
import com.norvanor.group.GroupSettings;
import com.norvanor.group.GroupStore;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The last admin's "pick a new admin", opened as the leave-group dialog opens it, makes the chosen member admin and leaves the group. */
@RunWith(RobolectricTestRunner.class)
public class GroupSelectNewAdminActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void theChosenMemberBecomesAdminAndTheUserLeaves() throws Exception {
        String groupUri = GroupScreens.connectAndCreateGroup("Hikers")[0];
        String annUri = "bbgroup://contact/ann";
        groupsCoreAdds("groupContact", null, new JSONObject().put("uri", annUri).put("displayName", "Ann Berg"));
        groupsCoreAdds("groupMember", groupUri, new JSONObject().put("uri", annUri).put("groupUri", groupUri).put("isAdmin", false));
        GroupStore groups = Alaskaki.getUiModels();
        ObservableList<ActiveMember> members = groups.queryGroupMembers(groupUri);
        ObservableList<GroupSettings> all = groups.queryGroups();
        CoreConnection.await(() -> members.size() == 2);

        // The intent GroupDialogController builds when the group's last admin leaves.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupSelectNewAdminActivity.class);
        intent.putExtra("groupUri", groupUri);
        GroupSelectNewAdminActivity activity = Robolectric.buildActivity(GroupSelectNewAdminActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.activity_group_select_new_admin_list);
        // A row shows its member's name from the member's contact; should the contact be loaded again (the app keeps
        // it weakly), the row shows the name when its monitor re-runs, a second after the contact came: the clock runs.
        CoreConnection.awaitRunningClock(() -> GroupScreens.shownTexts(list).contains("Ann Berg"));
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        ((ButtonToolbar) activity.findViewById(R.id.button_toolbar)).getPositiveButton().performClick();
        assertTrue(activity.isFinishing());
        CoreConnection.await(() -> all.size() == 0 && isAdmin(members, annUri));
        assertTrue(isAdmin(members, annUri));
        assertTrue(all.size() == 0);
    }

    private static boolean isAdmin(ObservableList<ActiveMember> members, String uri) {
        for (ActiveMember member : members.get()) {
            if (member.uri.equals(uri)) {
                return member.admin;
            }
        }
        return false;
    }

    /** Puts elements into one of the groups core's lists, as CoreConnection.coreAdds does for the main core. */
    private static void groupsCoreAdds(String type, String listId, JSONObject... elements) throws Exception {
        JSONObject request = new JSONObject().put("type", type).put("elements", new JSONArray(java.util.Arrays.asList(elements)));
        if (listId != null) {
            request.put("id", listId);
        }
        CoreService.getInstance().msgToService(CoreService.GROUPS, new JSONObject().put("requestListAdd", request).toString().getBytes(StandardCharsets.UTF_8));
    }
}
