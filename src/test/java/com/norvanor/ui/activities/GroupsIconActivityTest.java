/*
 * Opens the group icon picker with a plain intent and checks that its grid has one cell for each
 * entry in the group_icons typed array. Tapping a cell must finish the screen, and the result must
 * carry that cell's position and resource id. No core connection is used, so there is no tearDown.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.TypedArray;
import android.widget.GridView;

import com.norvanor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The group icon picker, opened from the new group screen's icon button, shows the built-in icons and hands back the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class GroupsIconActivityTest {

    @Test
    public void showsTheBuiltInIconsAndReturnsTheTappedOne() {
        // The intent NewGroupActivity's icon button builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupsIconActivity.class);
        GroupsIconActivity activity = Robolectric.buildActivity(GroupsIconActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.group_icons_grid);
        TypedArray icons = activity.getResources().obtainTypedArray(R.array.group_icons);
        // Tying the grid's count to the resource array means adding an icon changes both sides
        // alike.
        assertEquals(icons.length(), grid.getAdapter().getCount());

        // Position 2 is the third icon, and the same index is used below for the expected resource
        // id.
        grid.performItemClick(null, 2, 2);
        assertTrue(activity.isFinishing());
        assertEquals(200, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(2, result.getIntExtra("group_icon_position", -1));
        assertEquals(icons.getResourceId(2, 0), result.getIntExtra("group_icon_resource_id", 0));
        // recycle releases the TypedArray, so it has to come after the last getResourceId read.
        icons.recycle();
    }
}
