/*
 * Input for ChannelRepository.createChannelPost; image, title and md5 may be null.
 */
package com.norvanor.channel

data class CreateChannelPostData(
        internal val channelUri: String,
        internal val imagePath: String?,
        internal val postTitle: String?,
        internal val postContent: String,
        internal val md5: String?)
