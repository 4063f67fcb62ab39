/*
 * A VerificationEvent subtype with no fields; only its class identifies it.
 */
package com.norvanor.wallet.phone

class UnusedEvent : VerificationEvent()
