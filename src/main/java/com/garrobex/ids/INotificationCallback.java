/*
 * Callback that receives a notification type, a token and a request id.
 */
package com.garrobex.ids;

public interface INotificationCallback {
	public void call(int notificationType, String token, int requestID);
}
