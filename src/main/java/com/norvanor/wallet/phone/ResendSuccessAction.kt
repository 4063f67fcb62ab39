/*
 * Posts ResendSuccessEvent to the view model's events. It must run on the main thread.
 */
package com.norvanor.wallet.phone

import io.reactivex.functions.Action

class ResendSuccessAction(private val viewModel: VerificationCodeViewModel) : Action {

    override fun run() {
        viewModel.events.setValue(ResendSuccessEvent())
    }
}
