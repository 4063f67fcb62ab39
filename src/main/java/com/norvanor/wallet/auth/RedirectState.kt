/*
 * Final stage of authorize, carrying the redirect URL, possibly with a code.
 */
package com.norvanor.wallet.auth

class RedirectState(val url: String) : Stage(8)
