package com.jalsafen.plentycore.upload;

import com.jalsafen.plentycore.api.PlentyApi;
import com.jalsafen.plentycore.model.EventRecord;

import java.util.List;

/**
 * Uploads batches of events through one api; each batch goes under its visitor and visit ids.
 */
public final class EventsBatchTask {
    final PlentyApi api;

    public EventsBatchTask(PlentyApi api) {
        this.api = api;
    }

    /** Blocks until the batch is uploaded; throws when the upload fails. */
    public final void send(EventRecord record, List<PlentyApi.EventBody> events) throws Exception {
        TrackingUploader.upload(new EventsSender(this, record, events));
    }
}
