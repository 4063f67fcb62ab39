/*
 * Sealed base type shared by the auth commands, such as dismiss and exception.
 */
package com.norvanor.wallet.auth

sealed class AuthCommand
