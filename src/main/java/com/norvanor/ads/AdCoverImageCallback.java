/*
 * Receives the outcome of downloading one impression's cover image. On success, the saved path
 * moves on to the avatar step. On failure, the loader's error handling gets the response code and
 * error type.
 */
package com.norvanor.ads;

import com.norvanor.net.error.NetworkErrorListener;
import com.norvanor.log.Logger;

/**
 * Cover-image callback: on success the downloaded cover path goes on to loadAvatar, so both paths
 * end up in onLoaded together.
 */
final class AdCoverImageCallback implements ResultCallback {
    final ClientAdLoader loader;
    final String imageUrl;
    final String impressionId;

    AdCoverImageCallback(ClientAdLoader loader, String imageUrl, String impressionId) {
        this.loader = loader;
        this.imageUrl = imageUrl;
        this.impressionId = impressionId;
    }

    @Override
    public final void onSuccess(final String path) {
        Logger.debug("%sSuccessfully loaded AdMob image to %s", loader.logTag, path);
        loader.loadAvatar(imageUrl, path, impressionId);
    }

    @Override
    public final void onFailure(final String path, final NetworkErrorListener.ErrorType errorType, final int responseCode) {
        Logger.debug("%sFailed to load AdMob image %s; error type %s", loader.logTag, path, errorType.toString());
        // No error message is passed here. The impressionId tells the loader which pending ad
        // failed.
        loader.handleError(responseCode, null,  errorType, path, impressionId);
    }
}
