/*
 * Callback that receives a request id and the decoded properties array.
 */
package com.garrobex.ids;

public interface IGetPropertiesCallback {
	public void call(int requestID, Property[] properties);
}
