package com.garrobex.ids;

/**
 * This is the object that native code uses.
 *
 */
class JniCallback {
	protected final long nativeHandle;
	protected final long nativeContext;

	public JniCallback(long handle, long ctx) {
		// A zero handle is rejected, while a zero context is accepted.
		if (handle == 0) {
			throw new NullPointerException("Null pointer for JniCallback");
		}
		nativeHandle = handle;
		nativeContext = ctx;
	}

}
