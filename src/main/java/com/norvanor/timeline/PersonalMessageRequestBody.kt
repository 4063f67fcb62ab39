/*
 * Gson body pairing a message (key "newData") with a uuid; both are nullable.
 */
package com.norvanor.timeline

import com.google.gson.annotations.SerializedName

data class PersonalMessageRequestBody(@SerializedName("newData") var message: String? = null, @SerializedName("uuid") var uuid: String? = null)
