/*
 * Shares one generated PNG into a new group, opens the pictures screen with the group's URI, and
 * waits until the laid-out grid has children. It then clicks grid positions in order until a click
 * starts an activity, and checks that this is the picture's comments screen carrying both the
 * picture's and the group's URIs.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.async.ObservableList;
import com.norvanor.group.GroupPictureEntity;
import com.norvanor.group.GroupService;
import com.norvanor.group.GroupStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The group's pictures screen, opened as the group's profile opens it, shows the group's pictures; a tap on one opens its comments. */
@RunWith(RobolectricTestRunner.class)
public class GroupPictureActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void showsTheGroupsPicturesAndATapOpensItsComments() throws Exception {
        String groupUri = GroupScreens.connectAndCreateGroup("Hikers")[0];
        GroupStore groups = Alaskaki.getUiModels();
        ObservableList<GroupPictureEntity> pictures = groups.queryGroupPictures(groupUri);
        // picture writes a 40 by 30 green PNG into the app's files folder, and only its path goes
        // into the share request.
        groups.sendRequest(GroupService.Requests.groupPictureShare(groupUri, GroupScreens.picture("peak.png").getPath()));
        CoreConnection.await(() -> pictures.size() == 1);
        String pictureUri = pictures.get(0).uri;

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupPictureActivity.class);
        intent.putExtra("groupUri", groupUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        GroupPictureActivity activity = Robolectric.buildActivity(GroupPictureActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.pictures_grid);
        // Each poll lays the grid out again, because its children exist only after layout.
        CoreConnection.await(() -> {
            GroupScreens.shownTexts(grid);
            return grid.getChildCount() > 0;
        });

        Intent opened = null;
        // A click that starts nothing leaves opened null, so the next position is tried; the loop
        // stops at the first recorded intent or at the adapter's end, and assertNotNull fails if
        // no click opened anything.
        for (int i = 0; i < grid.getAdapter().getCount() && opened == null; i++) {
            grid.performItemClick(grid.getChildAt(i), i, grid.getAdapter().getItemId(i));
            opened = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(opened);
        assertEquals(GroupPictureCommentsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(pictureUri, opened.getStringExtra("pictureUri"));
        assertEquals(groupUri, opened.getStringExtra("groupUri"));
    }
}
