package com.norvanor.channel

/**
 * Where a channel's avatar upload stands: under way, done, or failed with its cause. States are
 * compared by value, so setting the same state twice is seen as no change.
 */
sealed class AvatarState {
    abstract val channelId: String
}

data class SyncPending(override val channelId: String) : AvatarState()

data class SyncSynced(override val channelId: String) : AvatarState()

data class SyncFailed(override val channelId: String, val cause: Throwable) : AvatarState()
