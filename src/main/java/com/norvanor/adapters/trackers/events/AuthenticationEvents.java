/*
 * Builds tracking events for authentication steps, naming each "[Authentication] - " plus the step
 * label, so RETRY gives "[Authentication] - Retry", and always using the screen name "Entrance".
 */
package com.norvanor.adapters.trackers.events;

import com.norvanor.adapters.trackers.BBMEvent;

public final class AuthenticationEvents
{
  public static BBMEvent buildEvent(AuthStep step)
  {
    return new BBMEvent.Builder().setFabricEventName("[Authentication] - " + step.label).setScreenName("Entrance").build();
  }
  
  public static enum AuthStep
  {
    ENTRANCE("Entrance"),  RETRY("Retry");
    
    String label;
    
    private AuthStep(String label)
    {
      this.label = label;
    }
  }
}
