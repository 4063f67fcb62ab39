/*
 * Loggable error with code fetch_ids_user_properties_error and an optional detail message.
 */
package com.norvanor.wallet.exception

class IdsUserPropertiesException(detail:String?) : LoggableException("fetch_ids_user_properties_error", detail)
