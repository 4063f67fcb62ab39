package com.norvanor.ads;

import com.norvanor.net.error.NetworkErrorListener;
import com.norvanor.log.Logger;

/**
 * Cover-image callback: on success the downloaded cover path goes on to loadAvatar, so both paths
 * end up in onLoaded together.
 */
final class ClientAdLoader$11 implements ResultCallback {
    final ClientAdLoader loader;
    final String imageUrl;
    final String impressionId;

    ClientAdLoader$11(ClientAdLoader clientAdLoader, String imageUrl, String impressionId) {
        loader = clientAdLoader;
        this.imageUrl = imageUrl;
        this.impressionId = impressionId;
    }

    @Override
    public final void onSuccess(final String s) {
        Logger.debug("%sSuccessfully loaded AdMob image to %s", loader.logTag, s);
        loader.loadAvatar(imageUrl, s, impressionId);
    }

    @Override
    public final void onFailure(final String s, final NetworkErrorListener.ErrorType errorType, final int responseCode) {
        Logger.debug("%sFailed to load AdMob image %s; error type %s", loader.logTag, s, errorType.toString());
        loader.handleError(responseCode, null,  errorType, s, impressionId);
    }
}
