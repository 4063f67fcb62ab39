package com.norvanor.assetssharing

import b.b.e.q

internal object TruthyFilter : q<Boolean> {
    /**
     * Answers with the input itself, so the result is true only for true.
     */
    override fun a(pass: Boolean) : Boolean = pass
}
