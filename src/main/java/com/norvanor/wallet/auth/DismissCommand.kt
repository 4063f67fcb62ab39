/*
 * Auth command with no payload, a marker subclass of AuthCommand.
 */
package com.norvanor.wallet.auth

class DismissCommand : AuthCommand()
