/*
 * Builds the Intent that asks AssetSharingService to change the avatar, carrying the image path
 * and its MIME type, which defaults to JPEG.
 */
@file:JvmName("AvatarIntentKt")

package com.norvanor.assetssharing

import android.content.Context
import android.content.Intent

@JvmOverloads
fun createChangeAvatarIntent(ctx: Context, photoPath: String, mimeType: String = "image/jpeg"): Intent =
        Intent(ctx, AssetSharingService::class.java)
                .setAction("ACTION.CHANGE_AVATAR")
                .putExtra("EXTRA.IMAGE_PATH", photoPath)
                .putExtra("EXTRA.MIME_TYPE", mimeType)
