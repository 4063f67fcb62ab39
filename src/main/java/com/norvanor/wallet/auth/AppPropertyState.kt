/*
 * Stage carrying the app properties returned when a grant is required.
 */
package com.norvanor.wallet.auth

class AppPropertyState(val appProperty: AppProperty) : Stage(6)
