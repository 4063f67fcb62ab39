/*
 * Gson deserializer that reads an event's "type" string and hands the same JSON back to Gson as
 * the matching TimelineEvent subtype.
 */
package com.norvanor.timeline

import com.norvanor.timeline.model.TimelineEvent
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

class TimelineStatusDeserializer : JsonDeserializer<TimelineEvent> {

    /**
     * A missing or unknown type throws JsonParseException, a non-object element throws from
     * asJsonObject, and a null context fails at !!. Delegating with the subtype's Type avoids
     * re-entering this deserializer, which is registered only for TimelineEvent itself.
     */
    override fun deserialize(element: JsonElement?, type: Type?, context: JsonDeserializationContext?): TimelineEvent {
        val jsonObject = element?.asJsonObject
        val typeName = jsonObject?.get("type")?.asString

        return when (typeName) {
            "PersonalMessage" -> context?.deserialize<TimelineEvent.PersonalMessage>(element, PersonalMessageTypeToken().type)!!

            "SharePhoto" -> context?.deserialize<TimelineEvent.SharePhoto>(element, SharePhotoTypeToken().type)!!

            "Avatar" -> context?.deserialize<TimelineEvent.Avatar>(element, AvatarTypeToken().type)!!

            "DisplayName" -> context?.deserialize<TimelineEvent.DisplayName>(element, DisplayNameTypeToken().type)!!

            else -> throw JsonParseException("Unknown type")
        }
    }
}
