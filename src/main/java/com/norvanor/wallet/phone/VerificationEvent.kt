package com.norvanor.wallet.phone

/**
 * Sealed, so its subclasses are limited to this package and module, which lets when-expressions
 * over events be exhaustive.
 */
sealed class VerificationEvent
