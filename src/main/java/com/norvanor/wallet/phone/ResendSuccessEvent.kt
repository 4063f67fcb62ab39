/*
 * An event with no data, posted by ResendSuccessAction to the view model's events.
 */
package com.norvanor.wallet.phone

class ResendSuccessEvent : VerificationEvent()
