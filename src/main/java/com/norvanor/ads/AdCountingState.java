/*
 * Tracks, for one promotion, whether its render, view and browse counting has finished. All three
 * flags start false, and toString prints them with the ad id for logs.
 */
package com.norvanor.ads;

public class AdCountingState {
    private static final String LOG_PREFIX;
    Promotion adRecord;
    boolean renderCountingFinished;
    boolean viewCountingFinished;
    boolean browseCountingFinished;

    public AdCountingState(final Promotion adRecord) {
        this.renderCountingFinished = false;
        this.viewCountingFinished = false;
        this.browseCountingFinished = false;
        this.adRecord = adRecord;
    }

    public String toString() {
        return AdCountingState.LOG_PREFIX + "adId=" + this.adRecord.id + " mIsRenderCountingFinished=" + this.renderCountingFinished + " mIsViewCountingFinished=" + this.viewCountingFinished + " mIsBrowseCountingFinished=" + this.browseCountingFinished;
    }

    static {
        // The prefix is the full class name followed by ": ", so every log line names this class.
        LOG_PREFIX = AdCountingState.class.getName() + ": ";
    }
}
