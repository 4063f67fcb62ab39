package com.norvanor;

import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.servers.StandInServer;
import com.norvanor.util.RemoteConfigDefaults;

import java.nio.file.Paths;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stand-in for the app's HTTP servers (stubs/com/norvanor/servers) and points the app at it: the
 * "norvanor.server" system property for the addresses the code fixes, the remote config defaults for those it
 * reads from remote config.
 */
public final class StandInServers {
    private static StandInServer server;

    private StandInServers() {
    }

    public static synchronized StandInServer start() throws Exception {
        if (server == null) {
            server = new StandInServer(Paths.get("stubs/com/norvanor/servers/store_catalogue.json"));
        }
        System.setProperty("norvanor.server", server.address);
        Map<String, Object> defaults = RemoteConfigDefaults.loadDefaults(RuntimeEnvironment.getApplication());
        defaults.put("global_fqdn_bus_url_prefix", server.address + "/");
        defaults.put("global_fqdn_channels_url_prefix", server.address + "/");
        defaults.put("global_fqdn_timeline_url_prefix", server.address + "/");
        RemoteConfig.getInstance().defaults = defaults;
        return server;
    }
}
