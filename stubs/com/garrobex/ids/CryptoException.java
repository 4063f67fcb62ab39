// Stand-in for the identity kit's crypto failure.
package com.garrobex.ids;

public class CryptoException extends Exception {
    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}
