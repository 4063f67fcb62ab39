package com.norvanor.ui.animation

import android.animation.Animator

/**
 * Listener with empty callbacks; subclasses override only the ones they need.
 */
open class AnimatorAdapter : Animator.AnimatorListener {
    /**
     * Every callback is a no-op, so overriding one needs no super call.
     */
    override fun onAnimationRepeat(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationStart(animation: Animator) {}
}
