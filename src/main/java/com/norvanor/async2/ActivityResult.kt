/*
 * Holds the request code, result code and optional Intent returned to an activity.
 */
package com.norvanor.async2

import android.content.Intent

data class ActivityResult(val requestCode: Int, val resultCode: Int, val data: Intent?)
