/*
 * RxJava predicate that keeps true values and drops false ones.
 */
package com.norvanor.assetssharing

import io.reactivex.functions.Predicate

internal object TruthyFilter : Predicate<Boolean> {
    override fun test(pass: Boolean) : Boolean = pass
}
