/*
 * Declares asynchronous channel operations: creation emits the new Channel, while retrying,
 * posting and updating only signal completion or error.
 */
package com.norvanor.channel

import io.reactivex.Single
import com.norvanor.chat.Channel

interface ChannelRepository {
    fun createChannel(channelData: ChannelCreateData): Single<Channel>
    fun retryPendingPost(channel: Channel): io.reactivex.Completable
    fun createChannelPost(postData: CreateChannelPostData): io.reactivex.Completable
    fun updateChannel(updateData: UpdateChannelData): io.reactivex.Completable
}
