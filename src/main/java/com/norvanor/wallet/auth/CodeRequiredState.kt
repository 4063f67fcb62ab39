/*
 * Stage that authorize reports when the fetched token comes back empty.
 */
package com.norvanor.wallet.auth

class CodeRequiredState : Stage(3)
