/*
 * Routes service messages for sparse lists to the SparseList registered under the key MessageKeyer
 * derives from each message: sparseElements to applyMetadata, sparseChunk to applyChunk and
 * sparseChange to applyChange. Lists are held with weak values, so one stays registered only while
 * something else holds it, and messages for a collected or unknown list are dropped. When the
 * connection closes each live list is cleared and reloaded.
 */
package com.norvanor.d.a.sparse;

import com.norvanor.chat.core.EntityKey;
import com.norvanor.chat.core.MessageKeyer;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.nativeservice.ServiceLayerConnection;
import com.norvanor.util.TaskExecutor;
import com.google.common.collect.MapMaker;

import java.util.Map;

import org.json.JSONObject;

public final class SparseListRegistry implements ConsumerListener {
    /**
     * Entries vanish once their list is no longer held elsewhere.
     */
    public final Map<EntityKey, SparseList> listsByKey = new MapMaker().weakValues().concurrencyLevel(1).makeMap();
    public final MessageKeyer clientRegistry;
    public final ServiceLayerConnection connection;
    private final TaskExecutor scheduler;

    public SparseListRegistry(ServiceLayerConnection connection, MessageKeyer clientRegistry, TaskExecutor scheduler) {
        this.clientRegistry = clientRegistry;
        this.connection = connection;
        this.scheduler = scheduler;
        this.connection.addConsumer(this);
    }

    @Override
    public final void onMessage(ServiceLayerMessage msg) {
        SparseList list = this.listsByKey.get(this.clientRegistry.getListKey(msg));
        if (list != null) {
            String type = msg.type;
            JSONObject payload = msg.payload;
            if (type.equals("sparseChange")) {
                list.applyChange(payload);
            } else if (type.equals("sparseChunk")) {
                list.applyChunk(payload);
            } else if (type.equals("sparseElements")) {
                list.applyMetadata(payload);
            }
        }
    }

    @Override
    public final void onClosed() {
        for (EntityKey key : this.listsByKey.keySet()) {
            SparseList list = this.listsByKey.get(key);
            // A value can be collected while iterating over the keys, so get may return null.
            if (list == null) {
                continue;
            }
            list.clearElements();
            list.reload(true);
        }
    }
}
