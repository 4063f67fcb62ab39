/*
 * An event with no data that ResendAction posts before restarting the countdown.
 */
package com.norvanor.wallet.phone

class ResendRequestedEvent : VerificationEvent()
