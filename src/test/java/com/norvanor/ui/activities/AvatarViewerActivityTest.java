package com.norvanor.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.common.io.ByteStreams;
import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.StandInServers;
import com.norvanor.assetssharing.AssetSharingService;
import com.norvanor.servers.StandInServer;
import com.norvanor.setup.BbmLoginActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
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

    /**
     * An avatar change as the icon source screen sends it (a sample picture chosen): the signed-in user's picture is
     * uploaded to the asset service, recorded on the bus under the user's reg id, and the viewer shows it.
     */
    @Test
    public void anAvatarChangeUploadsThePictureAndTheViewerShowsIt() throws Exception {
        StandInServer server = StandInServers.start();
        Alaskaki app = CoreConnection.connect();
        // The account signs in on the identity kit's sign-in screen: the asset service takes its token.
        Robolectric.buildActivity(BbmLoginActivity.class, new Intent(app, BbmLoginActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ProfileIconSourceActivity sources = Robolectric.buildActivity(ProfileIconSourceActivity.class,
                new Intent(app, ProfileIconSourceActivity.class)).setup().get();
        ListView list = (ListView) sources.findViewById(R.id.source_list);
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        File picture = GroupScreens.picture("me.png");
        shadowOf(app).clearStartedServices();
        shadowOf(sources).receiveResult(shadowOf(sources).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("file", picture.getPath()));
        Intent change = shadowOf(app).getNextStartedService();
        ServiceController<AssetSharingService> service = Robolectric.buildService(AssetSharingService.class, change);
        // Started as the system starts a service: onCreate and the start command come one right after
        // the other, with nothing of the main thread run between them (the controller's create() runs
        // the main looper, where the startup upload, if already done, finds no task and stops the service).
        service.get().onCreate();
        service.get().onStartCommand(change, 0, 1);
        String regId = String.valueOf(Alaskaki.getDataModel().getSelfUser().regId);
        CoreConnection.await(() -> server.avatars.containsKey(regId) && !Alaskaki.getDataModel().getSelfUser().avatarHash.isEmpty());
        try (InputStream uploaded = new URL(new JSONObject(server.avatars.get(regId)).getString("assetServerUrl")).openStream()) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), ByteStreams.toByteArray(uploaded));
        }

        AvatarViewerActivity activity = Robolectric.buildActivity(AvatarViewerActivity.class, new Intent(app, AvatarViewerActivity.class)).setup().get();
        ImageView shown = (ImageView) activity.findViewById(R.id.show_own_larger_avatar_image);
        CoreConnection.await(() -> shown.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 40);
        Bitmap avatar = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        assertEquals(40, avatar.getWidth());
        assertEquals(30, avatar.getHeight());
        assertEquals(Color.GREEN, avatar.getPixel(20, 15));
    }
}
