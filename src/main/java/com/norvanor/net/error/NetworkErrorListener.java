package com.norvanor.net.error;

/**
 * An interface to listen on network errors.
 */
public interface NetworkErrorListener {
    /**
     * Enumeration for all possible network errors.
     * This list is used to classify network errors.
     */
    enum ErrorType {
        /**
         * Indicates an error sent from the server.
         */
        SERVER,
        /**
         * Indicates that network layer was not able to establish a connection at all.
         */
        NO_CONNECTION,
        /**
         * Indicates that there is I/O error.
         */
        IO,
        /**
         * Indicates that there is an error when writing bytes.
         */
        WRITE,
        /**
         * Indicates that there is a OOM.
         */
        OUT_OFF_MEMORY,
        /**
         * Indicates that request cancelled.
         */
        CANCELED,

        /**
         * Indicates that there is an client error.
         */
        CLIENT,

        /**
         * Indicates that the request timed out.
         */
        TIMEOUT,

        /**
         * Indicates that there is an unknown network error.
         */
        UNKNOWN
    }

    /**
     * This method is called on network error.
     * @param originId This id is used to flag errors with a specific network originator.
     * @param type     This is the error type.
     * @param code     This is the error code.
     */
    void onErrorDetail(String originId, ErrorType type, int code);

    /**
     * This method is called on network error.
     * @param originId This id is used to flag errors with a specific network originator.
     */
    void onError(String originId);
}
