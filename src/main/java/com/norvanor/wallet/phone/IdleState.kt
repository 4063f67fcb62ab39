/*
 * A VerificationState subtype with no data; only its class distinguishes it.
 */
package com.norvanor.wallet.phone

class IdleState : VerificationState()
