/*
 * Formats a balance number for display in the default locale's number style.
 */
package com.norvanor.wallet

import java.text.NumberFormat

object BalanceFormatter {
    @JvmStatic
    fun format(value: Double): String {
        return NumberFormat.getNumberInstance().format(value)
    }
}
