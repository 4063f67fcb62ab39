package com.norvanor.ads;

import com.norvanor.net.error.NetworkErrorListener;

/**
 * The listener ClientAdLoader hands to AdImageLoader.loadImage, in the loader's terms: the path
 * of the loaded image on success, the error type and response code on failure.
 */
interface ResultCallback extends NetworkErrorListener {

    void onSuccess(String path);

    void onFailure(String path, NetworkErrorListener.ErrorType errorType, int responseCode);

    @Override
    default void onError(String path) {
        onSuccess(path);
    }

    @Override
    default void onErrorDetail(String path, NetworkErrorListener.ErrorType errorType, int responseCode) {
        onFailure(path, errorType, responseCode);
    }
}
