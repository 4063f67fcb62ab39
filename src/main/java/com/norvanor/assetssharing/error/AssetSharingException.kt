/*
 * Failure type that carries the message, the cause and the named processing step.
 */
package com.norvanor.assetssharing.error

data class AssetSharingException(override val message: String?, override val cause: Throwable?, val step: String) : Throwable(message, cause)
