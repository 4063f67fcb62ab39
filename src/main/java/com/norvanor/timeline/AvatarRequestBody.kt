/*
 * Gson request body that serializes one uuid under the key "uuid".
 */
package com.norvanor.timeline

import com.google.gson.annotations.SerializedName

class AvatarRequestBody(@SerializedName("uuid") private val uuid: String)
