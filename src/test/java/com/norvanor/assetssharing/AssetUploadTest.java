package com.norvanor.assetssharing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.norvanor.assetssharing.error.AssetSharingException;
import com.norvanor.assetssharing.responses.AssetInfo;
import com.norvanor.assetssharing.token.AssetsToken;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * With an upload token from the asset server (here a local server), a picture is uploaded in the
 * app's three steps: ask for a direct upload location, PUT the file there with its CRC32C, then
 * report the upload done and get the asset's download address back.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetUploadTest {

    private HttpServer server;
    private String base;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile byte[] stored;
    private volatile String storedHash;
    private volatile int putStatus = 200;

    @Before
    public void startAssetServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://" + InetAddress.getLoopbackAddress().getHostName() + ":" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + path + " " + exchange.getRequestHeaders().getFirst("Authorization"));
            String reply = "";
            if (path.equals("/location")) {
                reply = "{\"directUploadUrl\":\"" + base + "/bucket/avatar-1\"}";
            } else if (path.equals("/bucket/avatar-1")) {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                stored = body.toByteArray();
                storedHash = exchange.getRequestHeaders().getFirst("x-goog-hash");
            } else if (path.equals("/completed")) {
                reply = "{\"url\":\"" + base + "/assets/avatar-1\",\"variants\":[{\"directUrl\":\"" + base
                        + "/bucket/avatar-1\",\"width\":64,\"height\":64,\"type\":\"image/jpeg\"}]}";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(exchange.getRequestMethod().equals("PUT") ? putStatus : 200, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopAssetServer() {
        server.stop(0);
    }

    @Test
    public void pictureIsUploadedAndItsDownloadAddressReturned() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.jpg");
        byte[] content = "a small picture's bytes".getBytes(StandardCharsets.UTF_8);
        Files.write(picture.toPath(), content);
        byte[] crc32c = Crc32cUtils.crc32cOfFile(picture.getPath()).blockingGet();

        AssetsToken token = new AssetsToken("upload-token-7", base + "/location", base + "/completed");
        AssetInfo info = new AssetWithVariantsUpload(token, picture.getPath(), crc32c, "image/jpeg").getUploadResult().blockingGet();

        assertEquals(base + "/assets/avatar-1", info.getUrl());
        assertEquals(64, info.getVariants().get(0).getWidth());
        assertArrayEquals(content, stored);
        assertEquals("crc32c=" + Crc32cUtils.toBase64(crc32c), storedHash);
        assertEquals("GET /location Bearer upload-token-7", requests.get(0));
        assertEquals("PUT /bucket/avatar-1 null", requests.get(1));
        assertEquals("POST /completed Bearer upload-token-7", requests.get(2));
    }

    @Test
    public void refusedUploadFailsNamingTheUploadStep() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        byte[] crc32c = Crc32cUtils.crc32cOfFile(picture.getPath()).blockingGet();
        putStatus = 500;

        AssetsToken token = new AssetsToken("upload-token-7", base + "/location", base + "/completed");
        try {
            new AssetWithVariantsUpload(token, picture.getPath(), crc32c, "image/jpeg").getUploadResult().blockingGet();
            fail("a refused upload must fail");
        } catch (RuntimeException e) {
            // blockingGet wraps the failure, which is a Throwable rather than an Exception
            assertEquals("perform upload", ((AssetSharingException) e.getCause()).getStep());
        }
        assertEquals("the upload is not reported done", 2, requests.size());
    }
}
