/*
 * Stage subclass without data; authorize itself never sets this stage.
 */
package com.norvanor.wallet.auth

class LoadingState : Stage(4)
