/*
 * Passes only ids greater than zero, so zero and negative ids are dropped.
 */
package com.norvanor.ui.activities

import io.reactivex.functions.Predicate

object PositiveIdFilter : Predicate<Long> {
    override fun test(t: Long): Boolean = t > 0L
}
