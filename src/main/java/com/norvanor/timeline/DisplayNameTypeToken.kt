package com.norvanor.timeline

import com.norvanor.timeline.model.TimelineEvent
import com.google.b.f.b_2

/**
 * TimelineStatusDeserializer passes its 'a' as the Type for DisplayName events.
 */
class DisplayNameTypeToken : b_2<TimelineEvent.DisplayNameUpdate>()
