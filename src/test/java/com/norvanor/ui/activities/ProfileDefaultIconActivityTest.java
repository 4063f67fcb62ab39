package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.norvanor.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sample profile pictures, opened as the profile picture source list opens them, list the default avatars and hand back the tapped one. */
@RunWith(RobolectricTestRunner.class)
public class ProfileDefaultIconActivityTest {

    @Test
    public void listsTheDefaultAvatarsAndReturnsTheTappedOne() throws Exception {
        // The default avatars the service layer copies into files/default_avatars at its setup.
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "default_avatars");
        folder.mkdirs();
        File fox = GroupScreens.picture("fox.png");
        File owl = GroupScreens.picture("owl.png");
        assertTrue(fox.renameTo(new File(folder, "fox.png")) && owl.renameTo(new File(folder, "owl.png")));

        // The intent ProfileIconSourceActivity builds for its "sample" source.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileDefaultIconActivity.class);
        ProfileDefaultIconActivity activity = Robolectric.buildActivity(ProfileDefaultIconActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.profile_icons_grid);
        assertEquals(2, grid.getAdapter().getCount());

        String second = (String) grid.getAdapter().getItem(1);
        grid.performItemClick(null, 1, grid.getItemIdAtPosition(1));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(second, shadowOf(activity).getResultIntent().getStringExtra("file"));
        assertTrue(second.equals(new File(folder, "fox.png").getAbsolutePath()) || second.equals(new File(folder, "owl.png").getAbsolutePath()));
    }
}
