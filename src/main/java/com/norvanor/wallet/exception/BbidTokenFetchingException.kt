/*
 * Loggable error with code fetch_ids_bbid_token_error and an optional detail message.
 */
package com.norvanor.wallet.exception

class BbidTokenFetchingException(detail:String?) : LoggableException("fetch_ids_bbid_token_error", detail)
