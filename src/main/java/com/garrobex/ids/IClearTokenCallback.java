/*
 * Callback that receives a request id and a token-clearing result code.
 */
package com.garrobex.ids;

public interface IClearTokenCallback {
	public void call(int request_id, int result_code);
}
