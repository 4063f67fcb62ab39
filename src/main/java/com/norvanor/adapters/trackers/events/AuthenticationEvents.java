package com.norvanor.adapters.trackers.events;

import com.norvanor.adapters.trackers.BBMEvent;

public final class AuthenticationEvents
{
  /**
   * The event name is the prefix plus the step label, e.g. "[Authentication] - Retry". The screen
   * is always "Entrance".
   */
  public static BBMEvent buildEvent(AuthStep paramAuthStep)
  {
    return new BBMEvent.Builder().setFabricEventName("[Authentication] - " + paramAuthStep.label).setScreenName("Entrance").build();
  }
  
  public static enum AuthStep
  {
    ENTRANCE("Entrance"),  RETRY("Retry");
    
    String label;
    
    private AuthStep(String paramString)
    {
      label = paramString;
    }
  }
}
