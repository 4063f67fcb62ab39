// Stand-in for Android's vCard library (com.android.vcard): a vCard of a version the parser does not read.
package com.android.vcard.exception;

public class VCardVersionException extends VCardException {
    public VCardVersionException(String message) {
        super(message);
    }
}
