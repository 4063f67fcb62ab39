package com.norvanor.channel

import b.b.aa
import com.norvanor.chat.Channel

/**
 * createChannel is the only operation whose result is typed with Channel.
 */
interface ChannelRepository {
    fun createChannel(channelData: ChannelCreateData): aa<Channel>
    fun persistChannel(channel: Channel): b.b.b_2
    fun createChannelPost(postData: CreateChannelPostData): b.b.b_2
    fun updateChannel(updateData: UpdateChannelData): b.b.b_2
}
