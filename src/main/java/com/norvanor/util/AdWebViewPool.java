/*
 * Keeps a small pool of AdWebViews that render HTML banner ads and reuses them across ads.
 * webViews is ordered from least to most recently used: moveToEnd marks use, and onVideoAdRemoved
 * pushes a view to the front so it is recycled first. acquireWebView returns the view already
 * holding the ad, refuses, recycles the front-most view that is off screen, or creates a new one
 * while fewer than three exist; recycled and new views then go through loadAdIntoWebView. That
 * method loads a blank page first and only then the ad HTML under AdWebViewClient, sizes the view
 * and records the ad as LoadedAndRemovable, which removeMarkedAds later uses to delete ads no
 * pooled view holds.
 */
package com.norvanor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.ads.AdUtils;
import com.norvanor.ads.AdsModel;
import com.norvanor.ads.Promotion;
import com.norvanor.ads.AdRepository.EventFactory;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.bali.ui.feed.UpdateItemHelper;
import com.norvanor.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class AdWebViewPool implements AdWebView.Listener {
    /**
     * Fully qualified class name plus a separator, prepended to log lines here and in
     * AdWebViewClient.
     */
    public static final String LOG_TAG = AdWebViewPool.class.getName() + ": ";
    /**
     * Used to build views, read resources and reach the connectivity service for as long as the
     * pool lives.
     */
    private Context context;
    /**
     * Order matters: index 0 is reused first and the end holds the most recently used view.
     */
    public ArrayList<AdWebView> webViews;

    public AdWebViewPool(final Context context) {
        this.context = context;
        this.webViews = new ArrayList<>();
    }

    /**
     * Returns null when the ad is loaded and removable, when a video ad is preloaded while another
     * video is still loading, when all three pooled views are on screen, or when a new AdWebView
     * cannot be built. The lookup by ad id comes first, so an ad already in the pool is returned
     * as is, without reloading.
     */
    public final AdWebView acquireWebView(final Promotion promotion, final boolean isPreLoading, final int position) {
        for (final AdWebView webView : this.webViews) {
            if (webView.adId.equals(promotion.id)) {
                Logger.debug(LOG_TAG + "Found existing WebView for adId = " + promotion.id);
                // A preload leaves the order and the view's parent alone; a real use detaches it
                // from its current parent and marks it most recently used.
                if (!isPreLoading) {
                    moveToEnd(webView);
                }
                return webView;
            }
        }
        if (promotion.loadedAndRemovable) {
            // Such an ad gets no view; instead a cleanup of every loaded-and-removable ad not held
            // by the pool is scheduled.
            removeMarkedAds();
            Logger.debug(LOG_TAG + "Will not allocate a WebView for adId = " + promotion.id + " because will remove this previously loaded HTML ad");
            return null;
        } else if (isPreLoading && AdUtils.hasReadyJs(promotion) && hasLoadingWebView()) {
            Logger.debug(LOG_TAG + "Found a loading video ad so won't preload video ad " + promotion.id);
            return null;
        } else if (this.webViews.size() >= 3) {
            // We need to find a WebView that is not visible to the user to re-use. It must be the oldest if possible
            AdWebView oldestAvailableWebView = null;
            // Scanning from index 0 finds the least recently used view whose window is GONE; views
            // still on screen are skipped, and if every one is, no view is handed out.
            for (int i = 0; i < this.webViews.size(); i++) {
                AdWebView webView = this.webViews.get(i);
                if (webView.getWindowVisibility() == View.GONE) {
                    Logger.debug(LOG_TAG + "Re-use oldest WebView at index " + i + " (was adId = " + webView.adId + ") for adId = " + promotion.id);
                    oldestAvailableWebView = webView;
                    break;
                } else {
                    Logger.debug(LOG_TAG + "Cannot re-use old WebView at index " + i + " because currently on screen for adId = " + webView.adId);
                }
            }
            if (oldestAvailableWebView == null) {
                Logger.error(LOG_TAG + "Cannot allocate a WebView for adId = " + promotion.id);
                return null;
            }
            // The recycled view takes the new ad, is detached from its old parent and becomes most
            // recently used before its content is reloaded.
            oldestAvailableWebView.loadAd(promotion);
            this.moveToEnd(oldestAvailableWebView);
            loadAdIntoWebView(oldestAvailableWebView, promotion, position);
            return oldestAvailableWebView;
        } else {
            Logger.debug(LOG_TAG + "Creating new WebView for adId = " + promotion.id);
            AdWebView webView;
            try {
                // A failed constructor is logged and counted with the event tracker when one
                // exists; no view is added to the pool.
                webView = new AdWebView(context, promotion, this);
            } catch (Exception e) {
                Logger.error(LOG_TAG + "Got exception when initializing AdWebView: " + e.getMessage());
                if (Alaskaki.getEventTracker() != null) {
                    Alaskaki.getEventTracker().incrementUnusualError(EventTracker.BannerError.BBMCH13683.toString());
                }
                return null;
            }
            // Added at the end, so a new view counts as most recently used.
            this.webViews.add(webView);
            loadAdIntoWebView(webView, promotion, position);
            return webView;
        }
    }

    /**
     * Sets up a view to show the promotion's nonNativeContent: its html, plus an optional width
     * and height used to size the view.
     */
    private void loadAdIntoWebView(final AdWebView webView, final Promotion promotion, final int position) {
        final ConnectivityManager conn = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // If network is not available, we remove the ad
        if (conn.getActiveNetworkInfo() == null) {
            // Without an active network the ad is deleted and the view collapsed to zero size;
            // nothing else is set up.
            Logger.error(LOG_TAG + "No connection. Cannot load html ad " + promotion.id + ". Removing this ad");
            List<String> ads = new ArrayList<>();
            ads.add(promotion.id);
            AdUtils.deleteAds(ads);
            webView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
            return;
        }

        final String html = promotion.nonNativeContent.optString("html", "");
        final int width = promotion.nonNativeContent.optInt("width", 0);
        final int height = promotion.nonNativeContent.optInt("height", 0);
        // With empty html the view is left as it was, with no touch listener, load, sizing or
        // progress bar.
        if (StringUtils.isEmpty(html)) {
            Logger.error(LOG_TAG + "Error setting up WebView for adId = " + promotion.id + ". No html found");
        } else {

            // Finger-up marks dataPending so AdWebViewClient accepts the next navigation as a
            // click; returning false lets the WebView still handle the touch.
            webView.setOnTouchListener(new android.view.View.OnTouchListener() {
                public boolean onTouch(final View view, final MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        ((AdWebView) view).dataPending = true;
                    }
                    return false;
                }
            });

            // Hidden until the blank page finishes loading.
            webView.setVisibility(View.INVISIBLE);

            // Two-stage load: this temporary client waits for about:blank, then swaps in
            // AdWebViewClient and loads the ad HTML against a fixed base URL, so the timeout in
            // AdWebViewClient covers only the ad HTML load.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(final WebView view, final String url) {
                    view.setVisibility(View.VISIBLE);
                    super.onPageFinished(view, url);
                    Logger.noOp();
                    // once the blank page is done, load the ad html with the ad client
                    webView.setWebViewClient(new AdWebViewClient(AdWebViewPool.this, promotion, position));
                    webView.loadDataWithBaseURL("http://bbm.com", html, "text/html", "UTF-8", null);
                }
            });

            Logger.noOp();
            webView.loadUrl("about:blank");
            // Drops any child left on a recycled view, such as an earlier progress bar, before a
            // new one is added.
            webView.removeAllViews();

            RelativeLayout.LayoutParams webViewLayoutParams;
            // Worked example: on a 1080 by 1920 screen with paddings of 40, fitWidth is 1080 - 80
            // = 1000, margin taken on both sides; a 300 by 250 ad then gets fitHeight ceil(250 *
            // 1000 / 300) = 834 and initial scale floor(1000 * 100 / 300) = 333 percent. Using the
            // shorter screen side keeps the width the same in either orientation.
            if (width > 0 && height > 0) {
                webViewLayoutParams = new RelativeLayout.LayoutParams(0, 0);
                final int paddings = (int) this.context.getResources().getDimension(R.dimen.updates_fragment_photo_margin_right) + UpdateItemHelper.getCardMargin(this.context);
                int maxWidth = this.context.getResources().getDisplayMetrics().widthPixels;
                int maxHeight = this.context.getResources().getDisplayMetrics().heightPixels;
                //reduce the max width margin to compensate for the edges
                int fitWidth = Math.min(maxWidth, maxHeight) - paddings * 2;
                //Can now calculate the scaled dimensions of the promotion
                int fitHeight = (int) Math.ceil((float) height * fitWidth / width);

                //set the height and width for the webview after scaling
                webViewLayoutParams.height = fitHeight;
                webViewLayoutParams.width = fitWidth;
                webView.setInitialScale((int) Math.floor(((float) fitWidth) * 100.0 / (float) width));
            } else {
                Logger.warn(LOG_TAG + "Warning setting up WebView for adId = " + promotion.id + ". No or invalid expected dimensions. Will try to best fit");
                // Without usable dimensions the view wraps its content and no initial scale is
                // set.
                webViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            webView.setLayoutParams(webViewLayoutParams);

            // A centered small spinner shown over the view while loading; AdWebViewClient's
            // onPageFinished removes it along with all other children.
            ProgressBar progressBar =
                    new ProgressBar(this.context, null, android.R.attr.progressBarStyleSmall);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setId(R.id.ad_webview_progressbar);
            RelativeLayout.LayoutParams progressBarLp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            progressBarLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            webView.addView(progressBar, progressBarLp);

            // Passing true also deletes cached files on disk, not only the in-memory cache.
            webView.clearCache(true);
            // Read from the view now for use by the monitor below.
            final String adId = webView.adId;

            // report the ad as loaded once its shareability is known
            ConditionalMonitor.startWatching(new Condition() {
                @Override
                public boolean test() throws ObservableException {
                    // This starts as soon as setup is done, not when the HTML finishes loading; it
                    // waits while shareability is MAYBE, records nothing for NO, and otherwise
                    // logs LoadedAndRemovable with position 0, as a video action when the ad has
                    // ready JS.
                    Promotion ad = Alaskaki.getSessionModel().getAd(adId);
                    if (ad.shareability == TriState.MAYBE) {
                        return false;
                    }
                    if (ad.shareability != TriState.NO) {
                        if (AdUtils.hasReadyJs(ad)) {
                            Alaskaki.getSessionModel().adsCache.recordVideoAction(ad,
                                    EventFactory.TrackAd.AdAction.LoadedAndRemovable,
                                    EventFactory.TrackAd.AdContext.Banner,
                                    0);
                        } else {
                            Alaskaki.getSessionModel().adsCache.recordNonVideoAction(ad,
                                    EventFactory.TrackAd.AdAction.LoadedAndRemovable,
                                    EventFactory.TrackAd.AdContext.Banner,
                                    0);
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Detaches the view from its layout so it can be added to another one; a view with no parent
     * is left alone.
     */
    private static void removeFromParent(AdWebView webView) {
        RelativeLayout parent = (RelativeLayout) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
    }

    /**
     * Detaches the view and moves it to the end of the list, marking it most recently used.
     */
    private void moveToEnd(AdWebView webView) {
        removeFromParent(webView);
        this.webViews.remove(webView);
        this.webViews.add(webView);
    }

    /**
     * if there are any loaded (and removable) ads then allow them to be
     * cleaned up (i.e. deleted).
     */
    public final void removeMarkedAds() {
        // Ends the watch without deleting anything if the app model, ads model or post ad list is
        // missing, logging that unless the app is shutting down.
        ConditionalMonitor.startWatching(new Condition() {
            @Override
            public boolean test() throws ObservableException {
                if (Alaskaki.getAppModel() == null) {
                    if (!Alaskaki.isShuttingDown) {
                        Logger.error(LOG_TAG + "Unexpected null appModel");
                    }
                    return true;
                }
                AdsModel adsModel = Alaskaki.getSessionModel();
                if (adsModel == null) {
                    if (!Alaskaki.isShuttingDown) {
                        Logger.error(LOG_TAG + "Unexpected null adsModel");
                    }
                    return true;
                }
                ObservableList<Promotion> sponsoredPostList = adsModel.getPostAds();
                if (sponsoredPostList == null) {
                    if (!Alaskaki.isShuttingDown) {
                        Logger.error(LOG_TAG + "Unexpected null sponsoredPostList");
                    }
                    return true;
                }

                if (!sponsoredPostList.isLoaded()) {
                    // wait until the list of current ads has been loaded
                    return false;
                }
                // Only ads flagged loadedAndRemovable in the current post list are candidates.
                List<String> adIdsToDelete = new ArrayList<>();
                for (Promotion ad : sponsoredPostList.getItems()) {
                    if (ad.loadedAndRemovable) {
                        adIdsToDelete.add(ad.id);
                    }
                }
                //make sure we don't remove any ads held by a pooled webview
                for (AdWebView webView : webViews) {
                    adIdsToDelete.remove(webView.adId);
                }
                Logger.debug(LOG_TAG + "Removing marked ads " + adIdsToDelete);
                AdUtils.deleteAds(adIdsToDelete);
                return true;
            }
        });
    }

    /**
     * Stops at the first video view that has neither failed nor become ready, and asks it to check
     * again whether it is ready before returning true.
     */
    public final boolean hasLoadingWebView() {
        for (final AdWebView webView : webViews) {
            if (webView.isVideoAd && !webView.videoError && !webView.videoReady) {
                webView.checkVideoAdReady();
                Logger.debug(LOG_TAG + "Found loading webview for adId = " + webView.adId);
                return true;
            }
        }
        return false;
    }

    /**
     * Same test as hasLoadingWebView, limited to the view holding the given ad id.
     */
    public final boolean isLoadingAd(final String adId) {
        for (final AdWebView webView : webViews) {
            if (webView.adId.equals(adId) && webView.isVideoAd && !webView.videoError && !webView.videoReady) {
                webView.checkVideoAdReady();
                Logger.debug(LOG_TAG + "Found loading webview for adId = " + webView.adId);
                return true;
            }
        }
        return false;
    }

    /**
     * Called by AdWebView as its listener; unlike moveToEnd, the detached view is inserted at
     * index 0 rather than appended.
     */
    @Override
    public final void onVideoAdRemoved(final AdWebView adWebView) {
        // put the webview at the beginning of the list so it is the first to be reused
        removeFromParent(adWebView);
        this.webViews.remove(adWebView);
        this.webViews.add(0, adWebView);
    }

}
