package com.norvanor.text

import android.text.TextUtils

import java.math.BigInteger

private const val SALT = "b8dd3osvpux1pu"

/**
 * Validate base36 strings provided by the user.
 *
 * @param startingIndexString - String uses to determine if the starting index of the salt is 0 or 1.
 * @return True if the provided string is a valid.
 */
fun String.isValid(startingIndexString: String): Boolean {
    // Empty strings and strings over four characters skip the check and stay false.
    var isValid = false
    val realSalt = StringBuffer(5)
    if (!TextUtils.isEmpty(this) && this.length <= 4) {
        // An even-length argument starts at salt index 0 and an odd-length one at 1. Salt
        // characters are then taken two apart.
        val saltIndex = startingIndexString.length % 2
        for (i in 0..this.length) {
            realSalt.append(SALT[i * 2 + saltIndex])
        }
        var expectedValue = BigInteger.ZERO
        for (i in 0 until this.length) {
            // Reads the input as base 80, each digit being the char code minus '+'. For "-," that
            // is 2 * 80 + 1 = 161.
            expectedValue = expectedValue.multiply(BigInteger.valueOf(80L))
                    .add(BigInteger.valueOf((this[i].toByte() - '+'.toByte()).toLong()))
        }
        isValid = BigInteger(realSalt.toString(), 36) == expectedValue
    }
    return isValid
}
