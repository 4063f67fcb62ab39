package com.norvanor.timeline

import com.norvanor.timeline.model.TimelineEvent
import com.google.gson.reflect.TypeToken

/**
 * TimelineStatusDeserializer passes its 'type' as the Type for PersonalMessage events.
 */
class PersonalMessageTypeToken : TypeToken<TimelineEvent.PersonalMessage>()
