// Stand-in for the ads SDK's shrunk signal error (no registry serves it): a touch or stack signal could
// not be read.
package com.elvefen.android.ads.internal;

public class SignalException extends Exception {
    public SignalException() {
    }

    public SignalException(Throwable cause) {
        super(cause);
    }
}
