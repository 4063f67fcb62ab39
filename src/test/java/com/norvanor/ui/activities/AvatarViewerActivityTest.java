package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.assetssharing.AssetSharingService;
import com.norvanor.assetssharing.AvatarIntentKt;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The own-avatar viewer, opened as the profile opens it, offers replacing the picture (the icon
 * source screen, which opens with its sources) and removing it (the asset sharing service's delete).
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarViewerActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void replaceOpensTheIconSourcesAndRemoveAsksTheServiceToDelete() throws Exception {
        CoreConnection.connect();
        AvatarViewerActivity activity = Robolectric.buildActivity(AvatarViewerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AvatarViewerActivity.class)).setup().get();
        assertNotNull(activity.findViewById(R.id.show_own_larger_avatar_image));

        shadowOf(activity).clickMenuItem(R.id.avatar_replace);
        Intent replace = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileIconSourceActivity.class.getName(), replace.getComponent().getClassName());
        // The icon source screen opens from that intent with its picture and sample sources.
        ProfileIconSourceActivity sources = Robolectric.buildActivity(ProfileIconSourceActivity.class, replace).setup().get();
        assertEquals(2, ((ListView) sources.findViewById(R.id.source_list)).getAdapter().getCount());

        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        shadowOf(activity).clickMenuItem(R.id.avatar_remove);
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(AssetSharingService.class.getName(), service.getComponent().getClassName());
        assertEquals("ACTION.DELETE_AVATAR", service.getAction());
    }

    /** A picture set as the avatar (with the intent the icon source screen sends) is what the viewer shows. */
    @Test
    public void showsTheAvatarTheUserSet() throws Exception {
        Alaskaki app = CoreConnection.connect();
        File picture = GroupScreens.picture("me.png");
        ServiceController<AssetSharingService> service = Robolectric.buildService(AssetSharingService.class,
                AvatarIntentKt.createChangeAvatarIntent(app, picture.getPath(), "image/png"));
        // Started as the system starts a service: onCreate and the start command come one right after
        // the other, with nothing of the main thread run between them (the controller's create() runs
        // the main looper, where the startup upload, if already done, finds no task and stops the service).
        service.get().onCreate();
        service.get().onStartCommand(service.getIntent(), 0, 1);
        CoreConnection.await(() -> !Alaskaki.getDataModel().getSelfUser().avatarHash.isEmpty());

        AvatarViewerActivity activity = Robolectric.buildActivity(AvatarViewerActivity.class, new Intent(app, AvatarViewerActivity.class)).setup().get();
        ImageView shown = (ImageView) activity.findViewById(R.id.show_own_larger_avatar_image);
        CoreConnection.await(() -> shown.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 40);
        Bitmap avatar = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        assertEquals(40, avatar.getWidth());
        assertEquals(30, avatar.getHeight());
        assertEquals(Color.GREEN, avatar.getPixel(20, 15));
    }
}
