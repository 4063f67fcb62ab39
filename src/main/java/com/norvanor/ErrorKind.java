/*
 * Maps an integer code to an error kind: 0 is NoError, 50012 NetworkConnectionError, and any other
 * code Unspecified.
 */
package com.norvanor;

public enum ErrorKind {
    NoError,
    NetworkConnectionError,
    Unspecified;

    public static ErrorKind fromCode(int code) {
        switch (code) {
            case 0:
                return NoError;
            case 50012:
                return NetworkConnectionError;
            default:
                return Unspecified;
        }
    }
}
