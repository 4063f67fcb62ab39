/*
 * Describes an update to the channel with this uri and pin; the nullable new* fields hold
 * replacement values.
 */
package com.norvanor.channel

import org.json.JSONObject

data class UpdateChannelData private constructor(
        internal val channelUri: String,
        internal val channelPin: String,
        internal val newImagePath: String?,
        internal val newDisplayName: String?,
        internal val newCustomStatus: String?,
        internal val newDescription: String?,
        internal val newPhoneNumber: String?,
        internal val newContactEmailAddress: String?,
        internal val newWebAddress: String?,
        internal val newLocation: JSONObject?) {

    /**
     * Computed once at construction: true when any of the eight new* fields is non-null.
     */
    internal val hasUpdates: Boolean = newImagePath != null || newDisplayName != null || newCustomStatus != null || newDescription != null || newPhoneNumber != null || newContactEmailAddress != null || newWebAddress != null || newLocation != null

    /**
     * The only public constructor sets every new* field to null, so hasUpdates is false.
     */
    constructor(channelUri: String, channelPin: String) : this(channelUri, channelPin, null, null, null, null, null, null, null, null)
}
