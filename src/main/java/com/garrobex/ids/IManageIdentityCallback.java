package com.garrobex.ids;

/**
 * Arguments of callback let us know how the operation was completed.
 */
public interface IManageIdentityCallback {
	/**
	 * Receives the request id and that request's result code.
	 */
	public void call(int requestID, int result);
}
