/*
 * A VerificationEvent subtype with no data; only its class identifies it.
 */
package com.norvanor.wallet.phone

class CodeVerifiedEvent : VerificationEvent()
