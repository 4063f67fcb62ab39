/*
 * Carries every value passed to ChannelRepository.createChannel: category, privacy and feature
 * flags, profile text, contact details, location and which interactions are enabled.
 */
package com.norvanor.channel

import org.json.JSONObject

class ChannelCreateData(
        internal val categoryId: String,
        internal val isPrivate: Boolean,
        internal val isSearchable: Boolean,
        internal val displayName: String,
        internal val imagePath: String,
        internal val isFeatured: Boolean,
        internal val isVerified: Boolean,
        internal val location: JSONObject,
        internal val description: String,
        internal val phoneNumber: String,
        internal val email: String,
        internal val webAddress: String,
        internal val chatEnabled: Boolean,
        internal val commentsEnabled: Boolean,
        internal val locationEnabled: Boolean) {
    /**
     * No constructor parameter sets this, so it is false for each instance.
     */
    internal val isHidden: Boolean = false
}
