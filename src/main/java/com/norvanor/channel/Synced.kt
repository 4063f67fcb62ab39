/*
 * SyncState variant carrying only the channel id, like Pending.
 */
package com.norvanor.channel

data class Synced(override val channelId: String) : SyncState()
