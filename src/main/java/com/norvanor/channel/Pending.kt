/*
 * SyncState variant carrying only the channel id, unlike Failed.
 */
package com.norvanor.channel

data class Pending(override val channelId: String) : SyncState()
