/*
 * Sealed parent of Pending, Synced and Failed, each exposing a channel id.
 */
package com.norvanor.channel

sealed class SyncState {
    abstract val channelId: String
}
