/*
 * Implements every callback of the InMobi banner listener and native listener interfaces as an
 * empty method, so a subclass overrides only the events it needs. The banner and native wrappers
 * in this package subclass it anonymously. Each overrides just the load-succeeded and load-failed
 * callbacks and forwards the result to its own AdLoadListener.
 */
package com.norvanor.util;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiNative;

import java.util.Map;

public class InMobiAdListenerAdapter implements InMobiBanner.BannerAdListener, InMobiNative.NativeAdListener {

    @Override
    public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {

    }

    @Override
    public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {

    }

    @Override
    public void onAdDisplayed(InMobiBanner inMobiBanner) {

    }

    @Override
    public void onAdDismissed(InMobiBanner inMobiBanner) {

    }

    @Override
    public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {

    }

    @Override
    public void onUserLeftApplication(InMobiBanner inMobiBanner) {

    }

    @Override
    public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {

    }

    /**
     * onAdLoadSucceeded and onAdLoadFailed are overloaded by parameter type. An override must take
     * InMobiNative rather than InMobiBanner to receive native events.
     */
    @Override
    public void onAdLoadSucceeded(InMobiNative inMobiNative) {

    }

    @Override
    public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {

    }

    @Override
    public void onAdFullScreenDismissed(InMobiNative inMobiNative) {

    }

    @Override
    public void onAdFullScreenWillDisplay(InMobiNative inMobiNative) {

    }

    @Override
    public void onAdFullScreenDisplayed(InMobiNative inMobiNative) {

    }

    @Override
    public void onUserWillLeaveApplication(InMobiNative inMobiNative) {

    }

    @Override
    public void onAdImpressed(InMobiNative inMobiNative) {

    }

    @Override
    public void onAdClicked(InMobiNative inMobiNative) {

    }

    @Override
    public void onMediaPlaybackComplete(InMobiNative inMobiNative) {

    }

    @Override
    public void onAdStatusChanged(InMobiNative inMobiNative) {

    }
}
