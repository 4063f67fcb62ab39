/*
 * Posted each time startCountdown resets the countdown to the timeout.
 */
package com.norvanor.wallet.phone

class TimerStartedEvent : VerificationEvent()
