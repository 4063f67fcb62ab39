package com.elvefen.android.ads.internal;

/**
 * Holder for the flag provider connection.
 *
 */
public class FlagHolder {

	/**
	 * Starts null, with initialized false, until a provider connection is recorded.
	 */
	private FlagProvider provider = null;

	private boolean initialized = false;

  }
