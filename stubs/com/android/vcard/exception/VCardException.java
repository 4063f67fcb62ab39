// Stand-in for Android's vCard library (com.android.vcard): a vCard that cannot be parsed.
package com.android.vcard.exception;

public class VCardException extends Exception {
    public VCardException(String message) {
        super(message);
    }
}
