package com.norvanor.models

import android.graphics.drawable.Drawable

// a background drawable with its color code and selection state
data class BackgroundSetting(val drawable: Drawable?, val colorCode: Int, var selected: Boolean = false)
