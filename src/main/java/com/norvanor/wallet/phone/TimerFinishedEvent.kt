/*
 * Posted when the view model's countdown observable completes, after reaching zero.
 */
package com.norvanor.wallet.phone

class TimerFinishedEvent : VerificationEvent()
