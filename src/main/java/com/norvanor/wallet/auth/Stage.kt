/*
 * Orders subclasses by their stage number; compareTo casts its argument, so a non-Stage throws.
 */
package com.norvanor.wallet.auth

abstract class Stage(private val stage: Int) : Comparable<Any> {

    override fun compareTo(other: Any): Int {
        return compareStage(other as Stage)
    }

    fun compareStage(other: Stage): Int {
        return stage - other.stage
    }
}
