/*
 * Builds tracker events for a failed upload of a channel post asset or a channel avatar; both
 * builders share one property layout and differ only in event name.
 */
package com.norvanor.channel

import com.norvanor.adapters.trackers.BBMEvent

internal fun buildUploadFailedEvent(fileSize: Long, type: String, message: String?, steps: String): BBMEvent =
        BBMEvent.Builder().apply {
            eventName = "BBM::ASSETS_SHARING::CHANNEL::POST::UPLOAD_FAILED"
            plentyEnabled = true
            // A null message is recorded as "Unknown errors", so every event carries all four
            // properties.
            customProperties = mutableMapOf<String, Any>("fileSize" to fileSize, "mimeType" to type, "message" to (message ?: "Unknown errors"), "steps" to steps)
        }.build()

internal fun buildAvatarUploadFailedEvent(fileSize: Long, type: String, message: String?, steps: String): BBMEvent =
        BBMEvent.Builder().apply {
            eventName = "BBM::ASSETS_SHARING::CHANNEL::AVATAR::UPLOAD_FAILED"
            plentyEnabled = true
            customProperties = mutableMapOf<String, Any>("fileSize" to fileSize, "mimeType" to type, "message" to (message ?: "Unknown errors"), "steps" to steps)
        }.build()
