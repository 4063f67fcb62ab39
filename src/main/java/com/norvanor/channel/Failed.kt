/*
 * SyncState variant that adds the Throwable behind the failure.
 */
package com.norvanor.channel

data class Failed(override val channelId: String, val cause: Throwable) : SyncState()
