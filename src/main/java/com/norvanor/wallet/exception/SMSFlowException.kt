/*
 * Loggable sms_flow_error that also holds a displayError string, excluded from equality.
 */
package com.norvanor.wallet.exception

class SMSFlowException(val displayError:String,detail: String?) : LoggableException("sms_flow_error",detail)
