/*
 * Stage that authorize reaches once phone collection is skipped or satisfied.
 */
package com.norvanor.wallet.auth

class ContinueState : Stage(5)
