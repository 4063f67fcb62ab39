/*
 * Starting stage, which the view model sets as soon as it is constructed.
 */
package com.norvanor.wallet.auth

class IdleState : Stage(0)
