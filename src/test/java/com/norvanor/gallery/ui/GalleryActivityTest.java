package com.norvanor.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.async.ObservableList;
import com.norvanor.group.Chat;
import com.norvanor.group.GroupService;
import com.norvanor.group.GroupSettings;
import com.norvanor.group.GroupStore;
import com.norvanor.ui.activities.GroupConversationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The gallery, opened as a group chat's attach-picture button opens it, shows its album list under its toolbar. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void theGroupChatsPictureButtonOpensTheGallery() {
        // The chat's voice note button loads its sounds when laid out.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Alaskaki app = CoreConnection.connect();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        GroupStore groups = Alaskaki.getUiModels();
        ObservableList<GroupSettings> all = groups.queryGroups();
        ObservableList<Chat> conversations = groups.queryGroupConversations();
        groups.sendRequest(GroupService.Requests.groupCreateNew(true, "g1", "Hikers"));
        CoreConnection.await(() -> all.size() == 1 && conversations.size() == 1);
        Intent chat = new Intent(RuntimeEnvironment.getApplication(), GroupConversationActivity.class)
                .putExtra("groupUri", all.get(0).uri).putExtra("groupConversationUri", conversations.get(0).uri);
        GroupConversationActivity conversation = Robolectric.buildActivity(GroupConversationActivity.class, chat).setup().get();

        conversation.findViewById(R.id.attach_picture).performClick();
        Intent intent = CoreConnection.nextStarted(conversation);
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        Fragment fragment = gallery.getSupportFragmentManager().findFragmentById(R.id.gallery_container);
        assertTrue(fragment instanceof GalleryFragment);
        assertTrue(fragment.isVisible());
        TextView title = (TextView) gallery.findViewById(R.id.toolbar_title_button);
        CoreConnection.await(() -> gallery.getString(R.string.gallery_title).equals(title.getText().toString()));
        assertEquals(gallery.getString(R.string.gallery_title), title.getText().toString());
    }

    @Test
    public void withVideoTheGalleryOpensItsVideosTab() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = GalleryActivity.createIntent(caller, new GalleryActivity.GalleryLaunchOptions(true, false));
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        TabLayout tabs = (TabLayout) gallery.findViewById(R.id.gallery_tab);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(gallery.getString(R.string.gallery_videos_tab), tabs.getTabAt(1).getText().toString());

        tabs.getTabAt(1).select();
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.gallery_album_pager);
        CoreConnection.await(() -> pager.getCurrentItem() == 1);
    }
}
