package com.norvanor.group;

import com.bbm.ap.CoreService;
import com.bbm.ap.PlatformIds;
import com.bbm.ap.ShuntHost;
import com.norvanor.nativeservice.ShuntProtocolConnection;

/** The group service joined to the core stand-in's groups channel over the shunt host, for tests. */
final class GroupsCoreConnection {
    private ShuntHost host;
    private ShuntProtocolConnection connection;
    GroupService service;

    void open() throws Exception {
        PlatformIds.start(null, "production", false);
        host = new ShuntHost(0, 0, 0);
        host.start();
        connection = new ShuntProtocolConnection("localhost", host.getPort(CoreService.GROUPS));
        service = new GroupService(connection, item -> { });
        connection.connect();
    }

    void close() {
        connection.disconnect();
        host.stop();
        CoreService.reset();
    }
}
