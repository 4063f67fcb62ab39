/*
 * Auth command that carries an authorization code as a string.
 */
package com.norvanor.wallet.auth

class AuthCodeCommand(val code: String) : AuthCommand()
