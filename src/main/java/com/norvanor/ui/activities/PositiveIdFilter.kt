package com.norvanor.ui.activities

import b.b.e.q

/**
 * Zero, the default when no id was passed, is rejected.
 */
object PositiveIdFilter : q<Long> {
    override fun a(t: Long): Boolean = t > 0L
}
