// Stand-in for Firebase remote config (remote config kit): a fetch refused because fetches came too often.
package com.elvefen.firebase.remoteconfig;

public class FetchThrottledException extends Exception {
    public FetchThrottledException(String message) {
        super(message);
    }
}
