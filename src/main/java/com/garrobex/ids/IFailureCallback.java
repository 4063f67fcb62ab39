/*
 * Callback that receives a result, an extended result and an info string.
 */
package com.garrobex.ids;

public interface IFailureCallback {
	void call(int result, int extendedResult, String info);
}
