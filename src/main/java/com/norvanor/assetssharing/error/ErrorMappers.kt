/*
 * Builds error handlers that wrap any Throwable in an AssetSharingException tagged with a step,
 * for Single or Completable chains; a null message becomes "Unknown Message".
 */
package com.norvanor.assetssharing.error

import io.reactivex.Completable
import io.reactivex.Single

fun <T> toSingleError(step: String) = { it: Throwable? ->
    Single.error<T>(AssetSharingException(it?.message ?: "Unknown Message", it, step))
}

fun toCompletableError(step: String) = { it: Throwable? ->
    Completable.error(AssetSharingException(it?.message ?: "Unknown Message", it, step))
}
