/*
 * Models one timeline entry as a sealed class: each subtype carries the payload of one event kind,
 * while type and timestamp sit in the shared base.
 */
package com.norvanor.timeline.model

import com.google.gson.annotations.SerializedName

sealed class TimelineEvent {

    /**
     * These base fields are outside each data class's constructor, so the generated equals,
     * hashCode and toString ignore them.
     */
    @SerializedName("type")
    var type: String? = null
    @SerializedName("timestamp")
    var timestamp: Long? = null

    data class SharePhoto(@SerializedName("url") val url: String,
                          @SerializedName("description") val description: String): TimelineEvent()
    data class DisplayName(@SerializedName("newData") val newData: String,
                           @SerializedName("oldData") val oldData: String): TimelineEvent()
    data class PersonalMessage(@SerializedName("newData") val newData: String): TimelineEvent()
    data class Avatar(@SerializedName("url") private val url: String): TimelineEvent()
}
