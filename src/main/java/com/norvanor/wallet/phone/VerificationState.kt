package com.norvanor.wallet.phone

/**
 * Sealed, so every state subclass stays in this module and a when over states can be exhaustive.
 */
sealed class VerificationState
