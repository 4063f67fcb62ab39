package com.norvanor.coreconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvanor.CoreConnection;
import com.norvanor.diagnostics.NetworkTestManager;
import com.norvanor.util.UiUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Remote config at the app's start: Alaskaki initialises it, the core's ready fetches it, and with
 * the config server's stand-in holding no values the readers get the bundled defaults; the fetch
 * also writes the core's config file.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigLoadTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void theStartLoadsTheConfigAndItsReadersGetTheDefaults() throws Exception {
        CoreConnection.connect();
        RemoteConfig config = RemoteConfig.getInstance();
        CoreConnection.await(() -> config.hasFetchedOnce && config.dispatcher != null && config.dispatcher.fileWriter.configFile != null);
        assertTrue(config.initialized);

        File written = config.dispatcher.fileWriter.configFile;
        CoreConnection.await(() -> written.length() > 0);
        JSONObject toCore = new JSONObject(new String(Files.readAllBytes(written.toPath()), StandardCharsets.UTF_8));
        assertFalse(toCore.getBoolean("enable_fiji_goods_endpoint"));

        assertEquals(604800000L, config.getLong("notification_enable_promote_period", 1L));
        assertEquals(60, Integer.parseInt(config.getString("connectivity_check_interval")));
        assertEquals(0, NetworkTestManager.parseRegIdRanges(config.getString("connectivity_check_regid_range")).length);
        assertEquals(1800L, config.getCacheExpiry());
        assertFalse(UiUtils.isBbidWebRefreshEnabled());
    }
}
