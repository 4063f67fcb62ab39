/*
 * Stage subclass without data; the authorize flow shown here never produces it.
 */
package com.norvanor.wallet.auth

class ConnectedState : Stage(7)
