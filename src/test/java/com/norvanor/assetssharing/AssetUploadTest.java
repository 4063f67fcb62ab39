package com.norvanor.assetssharing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.norvanor.StandInServers;
import com.norvanor.assetssharing.error.AssetSharingException;
import com.norvanor.assetssharing.responses.AssetInfo;
import com.norvanor.assetssharing.responses.UploadTicket;
import com.norvanor.assetssharing.token.AssetsToken;
import com.norvanor.servers.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * With an upload ticket from the asset server (the server stand-in), a picture is uploaded in the app's three
 * steps: ask for a direct upload location, PUT the file there with its CRC32C, then report the upload done and
 * get the asset's download address back, where the server serves the picture.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetUploadTest {

    /** The ticket the bus hands the app for an upload (its request needs a signed-in token: asked here directly). */
    private static AssetsToken ticket(StandInServer server) throws Exception {
        try (InputStream in = new URL(server.address + "/domains/bbm/user/7/assets/upload?type=image/jpeg&crc32c=0").openStream()) {
            return new AssetsToken(new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), UploadTicket.class));
        }
    }

    private static byte[] read(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void pictureIsUploadedAndServedAtItsDownloadAddress() throws Exception {
        StandInServer server = StandInServers.start();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.jpg");
        byte[] content = "a small picture's bytes".getBytes(StandardCharsets.UTF_8);
        Files.write(picture.toPath(), content);
        byte[] crc32c = Crc32cUtils.crc32cOfFile(picture.getPath()).blockingGet();

        AssetInfo info = new AssetWithVariantsUpload(ticket(server), picture.getPath(), crc32c, "image/jpeg").getUploadResult().blockingGet();

        assertArrayEquals(content, read(info.getUrl()));
        assertArrayEquals(content, read(info.getVariants().get(0).getDirectUrl()));
        assertEquals("image/jpeg", info.getVariants().get(0).getType());
    }

    @Test
    public void refusedUploadFailsNamingTheUploadStep() throws Exception {
        StandInServer server = StandInServers.start();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        // A checksum that is not the file's: the server refuses the bytes.
        byte[] wrongCrc32c = {0, 0, 0, 1};

        try {
            new AssetWithVariantsUpload(ticket(server), picture.getPath(), wrongCrc32c, "image/jpeg").getUploadResult().blockingGet();
            fail("a refused upload must fail");
        } catch (RuntimeException e) {
            // blockingGet wraps the failure, which is a Throwable rather than an Exception
            assertEquals("perform upload", ((AssetSharingException) e.getCause()).getStep());
        }
    }
}
