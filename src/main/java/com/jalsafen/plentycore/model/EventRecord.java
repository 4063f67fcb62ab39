package com.jalsafen.plentycore.model;

import com.jalsafen.plentycore.api.PlentyApi;

import java.util.List;

/**
 * One batch of stored events of a single visit: the ids they are sent under and the event bodies.
 */
public final class EventRecord {

      public final String visitorId;
      public final String visitId;
      public final List<String> eventIds;
      public final List<PlentyApi.EventBody> events;

      public EventRecord(String visitorId, String visitId, List<String> eventIds, List<PlentyApi.EventBody> events) {
            this.visitorId = visitorId;
            this.visitId = visitId;
            this.eventIds = eventIds;
            this.events = events;
      }
}
