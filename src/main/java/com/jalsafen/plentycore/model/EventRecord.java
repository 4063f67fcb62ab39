package com.jalsafen.plentycore.model;

/**
 * The visitor and visit a batch of events was recorded under.
 */
public final class EventRecord {
    public final String visitorId;
    public final String visitId;

    public EventRecord(String visitorId, String visitId) {
        this.visitorId = visitorId;
        this.visitId = visitId;
    }
}
