/*
 * Posts ResendRequestedEvent, then restarts the countdown. It must run on the main thread.
 */
package com.norvanor.wallet.phone

import io.reactivex.functions.Action

class ResendAction(private val viewModel: VerificationCodeViewModel) : Action {

    override fun run() {
        viewModel.events.setValue(ResendRequestedEvent())
        viewModel.startCountdown()
    }
}
