/*
 * Callback that receives a request id, a token value and its parameters.
 */
package com.garrobex.ids;

public interface IGetTokenCallback {
	public void call(int requestID, String foundTokenValue, TokenParam[] foundTokenParams);
}
