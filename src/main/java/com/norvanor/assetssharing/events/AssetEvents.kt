package com.norvanor.assetssharing.events

import com.norvanor.adapters.trackers.BBMEvent

/**
 * Event for avatar asset upload failed.
 *
 * @param fileSize size of the asset file we tried to upload to the avatar asset server.
 * @param mimeType mime type of the asset file we tried to upload to the avatar asset server.
 * @param steps which step does the failure occured
 * @param message the error message
 * @return BBMEvent to be tracked
 */
fun createUploadFailedEvent(fileSize: Long, mimeType: String, steps: String, message: String): BBMEvent {
    // Each argument becomes a custom property keyed by its parameter name; the map holds Any, so
    // fileSize stays a numeric Long.
    val props = mutableMapOf<String, Any>()
    props["fileSize"] = fileSize
    props["mimeType"] = mimeType
    props["steps"] = steps
    props["message"] = message

    // The event name is fixed, so every avatar upload failure shares it and only the properties
    // tell failures apart.
    val event = BBMEvent.Builder().apply {
            eventName = "BBM::ASSETS_SHARING::AVATAR::UPLOAD_FAILED"
            customProperties = props
            plentyEnabled = true
        }
    return event.build()
}
