package com.garrobex.ids;

import java.security.SecureRandom;

/**
 * Generates non-deterministic entropy from a secure random.
 */
class Entropy {
	
	private static final SecureRandom random = new SecureRandom();
	
	private Entropy() {
		// Non-instantiable class.
	}

	/**
	 * 16 bytes give 128 random bits, which are returned as base64.
	 */
	static String randomToken() {
		byte[] tokenBytes = new byte[16];
		random.nextBytes(tokenBytes);
		return StringUtils.base64encode(tokenBytes);
	}

}
