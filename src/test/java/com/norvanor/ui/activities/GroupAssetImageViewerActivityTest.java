/*
 * Opens the viewer with the three extras a tapped group chat picture carries. It checks that the
 * sender name and caption are shown, then picks "set as" from the menu and checks that
 * SetAsActivity is started with the same file path.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norvanor.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A group chat's picture, opened as MediaCallbacks.GroupImageListener opens it, shows its sender and caption and offers it to "set as". */
@RunWith(RobolectricTestRunner.class)
public class GroupAssetImageViewerActivityTest {

    @Test
    public void showsSenderAndCaptionAndSetsThePictureAs() throws Exception {
        // GroupScreens supplies a real picture file, whose absolute path is passed both to the
        // viewer and on to SetAsActivity.
        File picture = GroupScreens.picture("summit.png");

        // The intent GroupImageListener.onMessageChanged builds for a tapped group chat picture.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupAssetImageViewerActivity.class)
                .putExtra("extra.image.path", picture.getAbsolutePath())
                .putExtra("extra.sender.name", "Ann Berg")
                .putExtra("extra.image.description", "On the summit");
        GroupAssetImageViewerActivity activity = Robolectric.buildActivity(GroupAssetImageViewerActivity.class, intent).setup().get();
        assertEquals("Ann Berg", ((TextView) activity.findViewById(R.id.pic_sender_name_text)).getText().toString());
        TextView caption = (TextView) activity.findViewById(R.id.pic_caption_text);
        assertEquals("On the summit", caption.getText().toString());
        // With a description given, the caption view must be visible as well as filled in.
        assertEquals(View.VISIBLE, caption.getVisibility());

        // clickMenuItem returns whether the activity handled the item, so this also checks that
        // the menu holds "set as".
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_item_set_as));
        Intent setAs = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetAsActivity.class.getName(), setAs.getComponent().getClassName());
        // The path extra passed on to SetAsActivity uses a different key from the one the viewer
        // received.
        assertEquals(picture.getAbsolutePath(), setAs.getStringExtra("extra_image_path"));
    }
}
