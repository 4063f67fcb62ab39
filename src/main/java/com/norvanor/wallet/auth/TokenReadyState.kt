/*
 * Stage that authorize moves to once the web view holds the cookie.
 */
package com.norvanor.wallet.auth

class TokenReadyState : Stage(2)
