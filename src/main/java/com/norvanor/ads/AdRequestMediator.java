/*
 * Runs an ordered waterfall of ad sources for one screen mode, posts or the chat list, and moves
 * each ad opportunity down that order until a source takes it or the list ends. The order monitor
 * reads the waterfall JSON from the adUISettings global setting and builds the requester list,
 * reusing, creating or retiring requesters and restoring saved backoff state. requestAd starts a
 * fresh opportunity at index 0. Each requester either loads through a client SDK via its
 * ClientAdLoader or asks the server over the session connection. On failure it calls
 * notifyLoadFailed, whose listener hands the same opportunity, ordinal and batch size to the next
 * index. Requesters share the mediator's context, settings fields and opportunity ids, and the
 * list stays empty until startMonitoring has let the order monitor parse a waterfall.
 */
package com.norvanor.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.ads.NativeAd;
import com.norvanor.Alaskaki;
import com.norvanor.ads.AdRepository.EventFactory;
import com.norvanor.net.error.NetworkErrorListener;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.d.text.DerivedList;
import com.norvanor.util.AdMobBannerWrapper;
import com.norvanor.util.AdCache;
import com.norvanor.util.AdRegistry;
import com.norvanor.util.AdWebViewPool;
import com.norvanor.util.InMobiBannerAd;
import com.norvanor.util.InMobiNativeAd;
import com.norvanor.util.JsonSetting;
import com.norvanor.util.JsonUtils;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.elvefen.android.gms.ads2.AdLoader;
import com.elvefen.android.gms.ads2.AdRequest;
import com.elvefen.android.gms.ads2.AdView;
import com.elvefen.android.gms.ads2.doubleclick.PublisherAdRequest;
import com.elvefen.android.gms.ads2.formats.NativeAdOptions;
import com.inmobi.sdk.InMobiSdk;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls need this order: startMonitoring first, so the order monitor can fill the requester list,
 * then requestAd once per opportunity. savedState and restoringState only take effect if they are
 * set before a parse. stopMonitoring cancels the requesters and stopLoadingAll releases them, and
 * each undoes a different part of their state.
 */
public class AdRequestMediator {

    /**
     * Shared by every mediator in the process. It is set once the InMobi SDK has been initialized
     * from a waterfall entry, cleared whenever InMobi support is found to be off, and passed as-is
     * to the server ad calls that PostAdRequester makes.
     */
    private static boolean inMobiInitialized = false;

    /**
     * Loads banners through a pool of AdMob banner views kept in the session's imageCache. The
     * pool is keyed first by ad unit id and then by size string, with at most five views per pair.
     * The size is read from the waterfall entry once, at construction; a changed size makes
     * findRequester miss, so a new requester is built instead.
     */
    private final class AdMobBannerRequester extends ClientAdRequester {
        AdUtils.AdSizeType bannerSize;

        public AdMobBannerRequester(int orderIndex, JSONObject requestParams, AdRequestListener requestListener) {
            super(AdProviderType.ADMOBBANNERSIZE, orderIndex,requestParams,requestListener);
            // A missing or blank size gives MEDIUM_RECTANGLE. Entries whose size resolves to
            // UNSPECIFIED never get here, because createAdRequester drops them first.
            bannerSize = parseBannerSize(requestParams);

            Logger.debug("%sAdMob Banner size is %s", logPrefix, bannerSize.toString());
        }

        /**
         * Runs a chain of guards, then either joins a banner in the pool that is already loading
         * or allocates a pool view and starts its load. Each path that sets requested to false
         * ends in notifyLoadFailed, so the next waterfall entry is tried. The in-progress paths
         * report nothing and leave the running load to answer.
         */
        @Override
        protected final void loadAd(String publisherId, String adOpportunityId, int lastRequestOrdinal, int batchSize, boolean prefetch) {
            // Without a loader, which happens when the requester was built with null parameters,
            // the call returns quietly and the waterfall does not advance for this opportunity.
            if (clientLoader == null) {
                return;
            }
            ClientAdLoader loader = clientLoader;
            String providerName = providerType.toString();
            AdCache viewPool = Alaskaki.getSessionModel().imageCache;
            AdUtils.AdSizeType sizeType = bannerSize;
            Logger.debug("%sRequestAdMobBanner", loader.logTag);
            long currentTimeMillis = System.currentTimeMillis();
            boolean requested;
            // nextAllowedTime is an epoch-millisecond backoff bound. With 45000 ms still to wait
            // the log shows 45 sec, and the request is passed on to the next provider instead of
            // waiting.
            if (loader.nextAllowedTime > currentTimeMillis) {
                Logger.debug("%sNext time allowed to load an adMob Banner is in %d sec; ignore requesting AdMob Banner with publisherId=%s and size=%s",
                        loader.logTag, (loader.nextAllowedTime - currentTimeMillis) / 1000L, publisherId, sizeType.toString());
                requested = false;
            } else if (loader.isTimedOut()) {
                requested = false;
            } else if (StringUtils.isNullOrEmpty(publisherId)) {
                Logger.error("%sInvalid publisherId; ignore requesting AdMob Banner", loader.logTag);
                requested = false;
            } else if (loader.contextRef.get() == null) {
                Logger.debug("%sThe user leaves context, ignore requesting AdMob Banner, publisherId=%s and size=%s",
                        loader.logTag, "", sizeType.toString());
                requested = false;
            } else if (viewPool == null) {
                Logger.error("%sMissing AdMob Banner pool, ignore requesting AdMob Banner with publisherId=%s and size=%s",
                        loader.logTag, publisherId, sizeType.toString());
                requested = false;
            } else {
                // Look for a pooled banner of this ad unit and size that is already loading
                boolean loadingInPool = false;
                // Scans existing views for this unit and size. A view with refreshing set is
                // mid-load, so this request attaches to that load instead of starting a second one
                // on another view.
                if (publisherId != null) {
                    HashMap<String, ArrayList<AdMobBannerWrapper>> viewsBySize = viewPool.adsByKey.get(publisherId);
                    if (viewsBySize != null) {
                        ArrayList<AdMobBannerWrapper> views = viewsBySize.get(sizeType.toString());
                        if (views != null) {
                            for (AdMobBannerWrapper view : views) {
                                if (view.refreshing && view.adSize == sizeType && view.adView != null
                                        && publisherId.equals(view.adView.getAdUnitId())) {
                                    loadingInPool = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                // loadInProgress is set without issuing a load, so the outcome of the running
                // pooled load stands for this opportunity and no failure is reported here.
                if (loadingInPool) {
                    loader.loadInProgress = true;
                    Logger.debug("%sA request for loading an AdMob Banner is in progress, ignore requesting AdMob Banner with publisherId=%s and size=%s",
                            loader.logTag, publisherId, sizeType.toString());
                    requested = true;
                } else {
                    AdMobBannerWrapper bannerView;
                    if (StringUtils.isNullOrEmpty(publisherId)) {
                        Logger.error("AdMobViewPool: adUnitId should not be empty");
                        bannerView = null;
                    } else if (sizeType == null) {
                        Logger.error("AdMobViewPool: adSizeType should not be null");
                        bannerView = null;
                    } else {
                        // The per-unit map and the per-size list are created on first use, so the
                        // pool grows lazily, one list per unit and size pair.
                        HashMap<String, ArrayList<AdMobBannerWrapper>> viewsBySize = viewPool.adsByKey.get(publisherId);
                        if (viewsBySize == null) {
                            viewsBySize = new HashMap<>(4);
                            viewPool.adsByKey.put(publisherId, viewsBySize);
                        }
                        ArrayList<AdMobBannerWrapper> views = viewsBySize.get(sizeType.toString());
                        if (views == null) {
                            views = new ArrayList<>();
                            viewsBySize.put(sizeType.toString(), views);
                        }
                        // The list is kept in use order because a reused view is moved to the end.
                        // With [A,B,C,D,E] where A is on screen and B is not, B is picked, its
                        // adId is cleared and the list becomes [A,C,D,E,B]. If all five views are
                        // shown or mismatched, nothing is allocated and the request fails below.
                        if (views.size() >= 5) {
                            // The pool is full: re-use the oldest banner that is not shown
                            bannerView = null;
                            for (int index = 0; index < views.size(); index++) {
                                AdMobBannerWrapper candidate = views.get(index);
                                AdView adView = candidate.adView;
                                if (!adView.isShown() && publisherId.equals(adView.getAdUnitId()) && candidate.adSize == sizeType) {
                                    Logger.debug("AdMobViewPool: Re-use oldest AdView at index %d (was adId =%s) for publisherId=%s and adSizeType=%s",
                                            index, StringUtils.nullSafe(candidate.adId), publisherId, sizeType.toString());
                                    candidate.adId = null;
                                    bannerView = candidate;
                                    break;
                                }
                            }
                            if (bannerView == null) {
                                Logger.warn("AdMobViewPool: Cannot allocate AdView for publisherId=%s and adSizeType=%s",
                                        publisherId, sizeType.toString());
                            } else {
                                views.remove(bannerView);
                                views.add(bannerView);
                            }
                        } else {
                            // Below five views a new wrapper is built on the pool's context and
                            // appended, so the most recently allocated view is always last.
                            bannerView = new AdMobBannerWrapper(viewPool.context, publisherId, sizeType);
                            views.add(bannerView);
                            Logger.debug("AdMobViewPool: Create a new AdView. Banner pool size for publisherId=%s and ad adSizeType=%s is %d",
                                    publisherId, sizeType.toString(), views.size());
                        }
                    }
                    if (bannerView == null) {
                        Logger.error("%sCannot allocate AdView, ignore requesting AdMob Banner, publisherId=%s and size=%s",
                                loader.logTag, "", sizeType.toString());
                        requested = false;
                    } else {
                        AdView adView = bannerView.adView;
                        // The view must still belong to this unit. The loader is then stamped with
                        // this opportunity's ids, position, batch size and prefetch flag before
                        // the listener is attached, so results are reported against the current
                        // request.
                        if (adView != null && publisherId.equals(adView.getAdUnitId())) {
                            // One AdMobBannerLoadCallback per loader is created lazily and then
                            // set on every pooled view this loader drives.
                            if (loader.adListener == null) {
                                loader.adListener = new AdMobBannerLoadCallback(loader);
                            }
                            loader.publisherId = publisherId;
                            loader.placement = providerName;
                            loader.loadInProgress = true;
                            loader.adUnitId = adOpportunityId;
                            // position is one past the last ordinal: a first client request from
                            // requestAd, which starts at ordinal 0, loads position 1.
                            loader.position = lastRequestOrdinal + 1;
                            loader.adCount = batchSize;
                            loader.mediaFlag = prefetch;
                            bannerView.setListener(loader.adListener);
                            // A view that is already refreshing keeps its current load. Otherwise
                            // the loaded, opened, left-application and closed flags are reset
                            // before the new load, so state from the previous ad does not carry
                            // over.
                            if (bannerView.refreshing) {
                                Logger.debug("AdMob Banner: loading an AdView Banner is in progress.");
                            } else {
                                Logger.debug("AdMob Banner: loadAdView");
                                bannerView.loaded = false;
                                bannerView.opened = false;
                                bannerView.leftApplication = false;
                                bannerView.closed = false;
                                // The AdRequest is built once per wrapper and reused for every
                                // later load of the same view.
                                if (bannerView.adRequest == null) {
                                    bannerView.adRequest = new AdRequest.Builder().build();
                                }
                                // loadAd is issued only when the view has a size. Without one the
                                // view stays not refreshing, yet the code below still stamps the
                                // start time and counts the request as sent.
                                if (bannerView.adView.getAdSize() == null) {
                                    Logger.error("AdMob Banner: The size of AdView is not set. Failed to set the loader.");
                                } else {
                                    bannerView.refreshing = true;
                                    bannerView.adView.loadAd(bannerView.adRequest);
                                }
                            }
                            loader.requestStartTime = System.currentTimeMillis();
                            loader.notifyListenerReady();
                            Logger.debug("%sA Request to load an AdMob Banner sent with publisherId=%s and size=%s",
                                    loader.logTag, publisherId, sizeType.toString());
                            requested = true;
                        } else {
                            Logger.error("%sInvalid AdView, ignore requesting AdMob Banner with publisherId=%s and size=%s",
                                    loader.logTag, "", sizeType.toString());
                            requested = false;
                        }
                    }
                }
            }
            // Single failure exit: every guard that rejected the request hands the opportunity to
            // the next provider with the same ordinal, batch size and prefetch flag.
            if (!requested) {
                notifyLoadFailed(adOpportunityId, lastRequestOrdinal, batchSize, prefetch);
            }
        }

    }

    /**
     * Loads Facebook native ads and builds a new NativeAd for each request. enableVideo and
     * minApplicationMemory come from the waterfall entry and decide, together with the loader's
     * preload flag and memory class, whether images are cached ahead.
     */
    private final class FacebookNativeRequester extends ClientAdRequester {
        private boolean enableVideo;
        private int minApplicationMemory;
        /**
         * Used for minApplicationMemory when the entry lacks that key. With null parameters
         * parseSettings reads nothing, so the field keeps its previous value, which is 0 before
         * any parse.
         */
        private final int defaultMinMemory = 80;

        public FacebookNativeRequester(int orderIndex, JSONObject requestParams, AdRequestListener requestListener) {
            super(AdProviderType.FACEBOOKNATIVE, orderIndex, requestParams, requestListener);
            parseSettings(requestParams);
        }

        /**
         * Unlike the banner path, an in-flight load on the same loader is detected through
         * loadInProgress. A timed-out loader goes through handleTimeouts before the request is
         * passed on.
         */
        @Override
        protected final void loadAd(String publisherId, String adOpportunityId, int lastRequestOrdinal, int batchSize, boolean prefetch) {
            if (clientLoader == null) {
                Logger.error("%Unexpected clientLoader null. Ignore requesting ads for %s ", logPrefix, providerType.toString());
                return;
            }
            ClientAdLoader loader = clientLoader;
            String providerName = providerType.toString();
            boolean videoEnabled = enableVideo;
            int minMemory = minApplicationMemory;
            Logger.debug("Request facebook NativeAd with publisherId %s", publisherId);
            long currentTimeMillis = System.currentTimeMillis();
            boolean requested;
            if (loader.nextAllowedTime > currentTimeMillis) {
                Logger.debug("%sNext time allowed to load a facebook NativeAd is in %d sec; ignore requesting facebook NativeAd with publisherId: %s",
                        loader.logTag, (loader.nextAllowedTime - currentTimeMillis) / 1000L, publisherId);
                requested = false;
            } else if (loader.isTimedOut()) {
                loader.handleTimeouts();
                requested = false;
            } else if (loader.loadInProgress) {
                Logger.debug("%sA request for loading a facebook NativeAd is in progress, ignore requesting facebook NativeAd with publisherId: %s",
                        loader.logTag, publisherId);
                requested = true;
            } else if (StringUtils.isNullOrEmpty(publisherId)) {
                Logger.error("%sInvalid placementId id; ignore requesting Facebook Native", loader.logTag);
                requested = false;
            } else if (loader.contextRef.get() == null) {
                Logger.debug("%sThe user leaves context, ignore requesting Facebook Native", loader.logTag);
                requested = false;
            } else {
                // loadInProgress is set before the ad is built, so a repeated request during this
                // load takes the in-progress branch and is not reported as failed.
                loader.loadInProgress = true;
                // The NativeAd is kept in the loader's facebookAds list. Its listener receives the
                // video and memory settings as they stood when this call was made.
                NativeAd nativeAd = new NativeAd(loader.contextRef.get(), publisherId);
                nativeAd.setAdListener(new FacebookNativeAdListener(loader, publisherId, nativeAd, videoEnabled, minMemory));
                loader.facebookAds.add(nativeAd);
                loader.adUnitId = adOpportunityId;
                loader.publisherId = publisherId;
                loader.placement = providerName;
                loader.mediaFlag = prefetch;
                loader.adCount = batchSize;
                loader.position = lastRequestOrdinal + 1;
                // Images are cached ahead only when preloading, video and memory all allow it.
                // With preloadImages true, enableVideo true and memoryClass 64 against a minimum
                // of 80, the flag set is NONE; with memoryClass 128 it is IMAGE.
                EnumSet<NativeAd.MediaCacheFlag> cacheFlags = loader.preloadImages && videoEnabled && loader.memoryClass >= minMemory
                        ? EnumSet.of(NativeAd.MediaCacheFlag.IMAGE)
                        : EnumSet.of(NativeAd.MediaCacheFlag.NONE);
                nativeAd.loadAd(cacheFlags);
                loader.requestStartTime = System.currentTimeMillis();
                loader.notifyListenerReady();
                Logger.debug("%sA Request to load a facebook NativeAd sent with publisherId: %s", loader.logTag, publisherId);
                requested = true;
            }
            if (!requested) {
                notifyLoadFailed(adOpportunityId, lastRequestOrdinal, batchSize, prefetch);
            }
        }

        /**
         * Re-reads the Facebook settings after the shared update, so a reused requester picks up a
         * changed entry. Null parameters leave the old values in place.
         */
        @Override
        public final void updateParams(int orderIndex, JSONObject requestParams) {
            super.updateParams(orderIndex, requestParams);
            parseSettings(requestParams);
            Logger.debug("%sUpdated enableVideo=%b, minApplicationMemory=%d for %s", logPrefix, enableVideo, minApplicationMemory, providerType.toString());
        }

        private void parseSettings(JSONObject requestParams) {
            if (requestParams != null) {
                enableVideo = requestParams.optBoolean("enableVideo", false);
                minApplicationMemory = requestParams.optInt("minApplicationMemory", defaultMinMemory);
            }
        }
    }

    /**
     * Loads AdMob native ads through one AdLoader per loader, rebuilt only when no loader exists
     * yet or the ad unit id differs from the one last used.
     */
    private final class AdMobNativeRequester extends ClientAdRequester {

        public AdMobNativeRequester(int orderIndex, JSONObject requestParams, AdRequestListener requestListener) {
            super(AdProviderType.ADMOBNATIVE, orderIndex,requestParams,requestListener);
        }

        @Override
        protected final void loadAd(String publisherId, String adOpportunityId, int lastRequestOrdinal, int batchSize, boolean prefetch) {
            if (clientLoader == null) {
                return;
            }
            ClientAdLoader loader = clientLoader;
            String providerName = providerType.toString();
            Logger.debug("%sRequestAdMobNativeAd", loader.logTag);
            long currentTimeMillis = System.currentTimeMillis();
            boolean requested;
            if (loader.nextAllowedTime > currentTimeMillis) {
                Logger.debug("%sNext time allowed to load an adMob NativeAd is in %dsec; ignore requesting AdMob NativeAd with publisherId: %s",
                        loader.logTag, (loader.nextAllowedTime - currentTimeMillis) / 1000L, publisherId);
                requested = false;
            } else if (loader.isTimedOut()) {
                loader.handleTimeouts();
                requested = false;
            } else if (loader.loadInProgress) {
                Logger.debug("%sA request for loading an AdMob NativeAd is in progress, ignore requesting AdMob NativeAd with publisherId: %s",
                        loader.logTag, publisherId);
                requested = true;
            } else if (StringUtils.isNullOrEmpty(publisherId)) {
                Logger.error("%sInvalid publisher id; ignore requesting AdMob NativeAd", loader.logTag);
                requested = false;
            } else if (loader.contextRef.get() == null) {
                Logger.debug("%sThe user leaves context, ignore requesting AdMob NativeAd", loader.logTag);
                requested = false;
            } else {
                loader.loadInProgress = true;
                // Build a new native loader when none exists or the ad unit changed
                if (loader.adLoader == null || !publisherId.equals(loader.publisherId)) {
                    AdLoader.Builder builder = new AdLoader.Builder(loader.contextRef.get(), publisherId)
                            .a(new AdMobContentAdListener(loader))
                            .a(new AdMobAppInstallAdListener(loader));
                    NativeAdOptions.Builder optionsBuilder = new NativeAdOptions.Builder();
                    optionsBuilder.a = true;
                    optionsBuilder.b = 0;
                    optionsBuilder.c = false;
                    loader.adLoader = builder.withNativeAdOptions(optionsBuilder.build())
                            .a(new AdMobNativeAdListener(loader))
                            .build();
                }
                // publisherId is stored only after the comparison above, because that check needs
                // the previous unit id to decide whether to rebuild the AdLoader.
                loader.publisherId = publisherId;
                loader.placement = providerName;
                loader.adUnitId = adOpportunityId;
                loader.position = lastRequestOrdinal + 1;
                AdLoader adLoader = loader.adLoader;
                PublisherAdRequest.Builder requestBuilder = new PublisherAdRequest.Builder();
                adLoader.a(new PublisherAdRequest(requestBuilder, (byte) 0).a);
                loader.adCount = batchSize;
                loader.mediaFlag = prefetch;
                loader.requestStartTime = System.currentTimeMillis();
                loader.notifyListenerReady();
                Logger.debug("%sA Request to load an AdMob NativeAd sent with publisherId: %s", loader.logTag, publisherId);
                requested = true;
            }
            if (!requested) {
                notifyLoadFailed(adOpportunityId, lastRequestOrdinal, batchSize, prefetch);
            }
        }
    }

    /**
     * Loads InMobi native ads. Both INMOBINATIVE and INMOBISTRAND waterfall entries are served by
     * this class, and its providerType is INMOBINATIVE in both cases, so later lookups and
     * retirement checks see it under that type.
     */
    private final class InMobiNativeRequester extends ClientAdRequester{

        public InMobiNativeRequester(int orderIndex, JSONObject requestParams, AdRequestListener requestListener) {

            super(AdProviderType.INMOBINATIVE,orderIndex,requestParams,requestListener);
            Logger.info(logPrefix + "InMobi Native initiated with " + requestParams);
        }

        /**
         * Follows the same guard order as the AdMob native path: backoff, timeout with
         * handleTimeouts, in-progress, unit id, context. Only then is an ad object built.
         */
        @Override
        protected final void loadAd(String publisherId, String adOpportunityId, int lastRequestOrdinal, int batchSize, boolean prefetch){
            if(clientLoader == null){
                return;
            }
            ClientAdLoader loader = clientLoader;
            String providerName = providerType.toString();
            Alaskaki.getSessionModel().getInMobiPool(contextRef.get());
            Logger.debug("%sRequestInMobiNativeAd", loader.logTag);
            long currentTimeMillis = System.currentTimeMillis();
            boolean requested;
            if (loader.nextAllowedTime > currentTimeMillis) {
                Logger.debug("%sNext time allowed to load an InMobi NativeAd is in %dsec; ignore requesting AdMob NativeAd with publisherId: %s",
                        loader.logTag, (loader.nextAllowedTime - currentTimeMillis) / 1000L, publisherId);
                requested = false;
            } else if (loader.isTimedOut()) {
                loader.handleTimeouts();
                requested = false;
            } else if (loader.loadInProgress) {
                Logger.debug("%sA request for loading an InMobi NativeAd is in progress, ignore requesting InMobi NativeAd with publisherId: %s",
                        loader.logTag, publisherId);
                requested = true;
            } else if (StringUtils.isNullOrEmpty(publisherId)) {
                Logger.error("%sInvalid publisher id; ignore requesting InMobi NativeAd", loader.logTag);
                requested = false;
            } else if (loader.contextRef.get() == null) {
                Logger.debug("%sThe user leaves context, ignore requesting InMobi NativeAd", loader.logTag);
                requested = false;
            } else {
                // A fresh InMobiNativeAd is built for each request from the loader's context, cast
                // to Activity. It is used only if its SDK object exists and its placement id
                // equals the requested one.
                InMobiNativeAd nativeAd = new InMobiNativeAd((Activity) loader.contextRef.get(), publisherId);
                if (nativeAd.nativeAd != null && publisherId.equals(nativeAd.placementId)) {
                    // One stream listener per loader is created lazily and then reused for every
                    // native ad this loader drives.
                    if (loader.streamListener == null) {
                        loader.streamListener = new InMobiNativeStreamListener(loader);
                    }
                    loader.publisherId = publisherId;
                    loader.placement = providerName;
                    loader.adUnitId = adOpportunityId;
                    loader.position = lastRequestOrdinal + 1;
                    loader.adCount = batchSize;
                    loader.mediaFlag = prefetch;
                    nativeAd.setListener(loader.streamListener);
                    // The loading flag on the ad object decides whether the SDK load is issued.
                    // The request counts as sent either way, so the waterfall waits on that load.
                    if (nativeAd.loading) {
                        Logger.debug("InMobi Native loadAdView returned as another request is in progress");
                    } else {
                        nativeAd.loading = true;
                        nativeAd.nativeAd.load();
                    }
                    loader.requestStartTime = System.currentTimeMillis();
                    loader.notifyListenerReady();
                    Logger.debug("%sA Request to load an InMobi Native sent with publisherId=%s ", loader.logTag, publisherId);
                    requested = true;
                } else {
                    Logger.error("%sInvalid AdView, ignore requesting InMobi Native with publisherId=%s ",
                            loader.logTag, publisherId);
                    requested = false;
                }
            }
            if (!requested) {
                notifyLoadFailed(adOpportunityId, lastRequestOrdinal, batchSize, prefetch);
            }
        }
    }

    /**
     * Loads InMobi banners through the session's InMobi registry. The registry is keyed by
     * placement id and holds at most five ads per placement. The banner size is taken from the
     * entry once, at construction.
     */
    private final class InMobiBannerRequester extends ClientAdRequester{

        private AdUtils.AdSizeType bannerSize;

        public InMobiBannerRequester(int orderIndex, JSONObject requestParams, AdRequestListener requestListener) {

            super(AdProviderType.INMOBIBANNERSIZE,orderIndex,requestParams,requestListener);
            bannerSize = parseBannerSize(requestParams);
            Logger.info(logPrefix + "InMobi Banner initiated with " + requestParams);
        }

        @Override
        protected final void loadAd(String publisherId, String adOpportunityId, int lastRequestOrdinal, int batchSize, boolean prefetch){
            if(clientLoader == null){
                return;
            }
            ClientAdLoader loader = clientLoader;
            String providerName = providerType.toString();
            AdRegistry adRegistry = Alaskaki.getSessionModel().getInMobiPool(contextRef.get());
            AdUtils.AdSizeType sizeType = bannerSize;
            Logger.debug("%sRequestInMobiBanner", loader.logTag);
            boolean requested;
            // InMobi banners need an Activity context. Any other context, or none at all, fails
            // the request at once and hands it to the next provider.
            if (!(loader.contextRef.get() instanceof Activity)) {
                requested = false;
            } else {
                long currentTimeMillis = System.currentTimeMillis();
                if (loader.nextAllowedTime > currentTimeMillis) {
                    Logger.debug("%sNext time allowed to load an adMob Banner is in %d sec; ignore requesting AdMob Banner with publisherId=%s and size=%s",
                            loader.logTag, (loader.nextAllowedTime - currentTimeMillis) / 1000L, publisherId, "");
                    requested = false;
                } else if (loader.isTimedOut()) {
                    requested = false;
                } else if (StringUtils.isNullOrEmpty(publisherId)) {
                    Logger.error("%sInvalid publisherId; ignore requesting AdMob Banner", loader.logTag);
                    requested = false;
                } else if (loader.loadInProgress) {
                    Logger.debug("%sA request for loading an InMobi Banner is in progress, ignore requesting InMobi Banner with publisherId: %s",
                            loader.logTag, publisherId);
                    requested = true;
                } else if (adRegistry == null) {
                    Logger.error("%sMissing InMobi Banner pool, ignore requesting InMobi Banner with publisherId=%s",
                            loader.logTag, publisherId);
                    requested = false;
                } else {
                    // Look for a pooled ad of this publisher that is already loading
                    boolean loadingInPool = false;
                    if (publisherId != null) {
                        ArrayList<com.norvanor.util.Ad> ads = adRegistry.adsByPlacement.get(publisherId);
                        if (ads != null) {
                            for (com.norvanor.util.Ad ad : ads) {
                                if (ad.isLoading() && ad.getView() != null && publisherId.equals(ad.getPlacementId())) {
                                    loadingInPool = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (loadingInPool) {
                        loader.loadInProgress = true;
                        Logger.debug("%sA request for loading an InMobi Banner is in progress, ignore requesting InMobi Banner with publisherId=%s",
                                loader.logTag, publisherId);
                        requested = true;
                    } else {
                        // placementType is fixed to TYPE_BANNER just before the switch, so the
                        // switch below builds an InMobiBannerAd on this path.
                        int placementType = AdRegistry.PlacementType.TYPE_BANNER;
                        ArrayList<com.norvanor.util.Ad> ads = adRegistry.adsByPlacement.get(publisherId);
                        if (ads == null) {
                            ads = new ArrayList<>();
                            adRegistry.adsByPlacement.put(publisherId, ads);
                        }
                        com.norvanor.util.Ad pooledAd;
                        // Uses the same reuse rule as the AdMob pool, but matches by placement
                        // only. The first ad that is not shown is moved to the end of the list, so
                        // the front holds the least recently allocated ads.
                        if (ads.size() >= 5) {
                            // The pool is full: re-use the oldest ad that is not shown
                            pooledAd = null;
                            for (com.norvanor.util.Ad candidate : ads) {
                                if (!candidate.isShown() && publisherId.equals(candidate.getPlacementId())) {
                                    Logger.debug("InMobiViewPool: Re-use oldest AdView for publisherId=%s ", publisherId);
                                    pooledAd = candidate;
                                    break;
                                }
                            }
                            if (pooledAd == null) {
                                Logger.warn("InMobiViewPool: Cannot allocate AdView for publisherId=%s ", publisherId);
                            } else {
                                ads.remove(pooledAd);
                                ads.add(pooledAd);
                            }
                        } else {
                            switch (placementType) {
                                case AdRegistry.PlacementType.TYPE_BANNER:
                                    pooledAd = new InMobiBannerAd(adRegistry.activity, publisherId, sizeType);
                                    break;
                                case AdRegistry.PlacementType.TYPE_NATIVE:
                                    pooledAd = new InMobiNativeAd(adRegistry.activity, publisherId);
                                    break;
                                default:
                                    pooledAd = null;
                                    break;
                            }
                            ads.add(pooledAd);
                            Logger.debug("InMobiViewPool: Create a new AdView. InMobi pool size for publisherId=%s is %d",
                                    publisherId, ads.size());
                        }
                        // The registry entry is cast to the banner type. A null here means
                        // allocation failed above, either because the pool was full and every ad
                        // was shown, or because no ad could be built.
                        InMobiBannerAd bannerAd = (InMobiBannerAd) pooledAd;
                        if (bannerAd == null) {
                            Logger.error("%sCannot allocate AdView, ignore requesting InMobi Banner, publisherId=%s",
                                    loader.logTag, publisherId);
                            requested = false;
                        } else if (bannerAd.bannerView != null && publisherId.equals(bannerAd.placementId)) {
                            if (loader.bannerListener == null) {
                                loader.bannerListener = new InMobiBannerListener(loader);
                            }
                            loader.publisherId = publisherId;
                            loader.placement = providerName;
                            loader.loadInProgress = true;
                            loader.adUnitId = adOpportunityId;
                            loader.position = lastRequestOrdinal + 1;
                            loader.adCount = batchSize;
                            loader.mediaFlag = prefetch;
                            bannerAd.setListener(loader.bannerListener);
                            // The ad's own loading flag decides whether the SDK load is issued.
                            // The request counts as sent either way.
                            if (bannerAd.loading) {
                                Logger.debug("InMobi Banner loadAdView returned as another request is in progress");
                            } else {
                                bannerAd.loading = true;
                                bannerAd.bannerView.load();
                            }
                            loader.requestStartTime = System.currentTimeMillis();
                            loader.notifyListenerReady();
                            Logger.debug("%sA Request to load an InMobi Banner sent with publisherId=%s ",
                                    loader.logTag, publisherId);
                            requested = true;
                        } else {
                            Logger.error("%sInvalid AdView, ignore requesting InMobi Banner with publisherId=%s ",
                                    loader.logTag, publisherId);
                            requested = false;
                        }
                    }
                }
            }
            if (!requested) {
                notifyLoadFailed(adOpportunityId, lastRequestOrdinal, batchSize, prefetch);
            }
        }

    }
    /**
     * Adapts the requests delegation according to the preference order, publisherId and ads type.
     */
    public abstract class ClientAdRequester extends AdRequester implements AdEventListener {

        /**
         * Handles the first queued request and returns true on every path, the value the order
         * monitor uses to disable itself. Each start therefore serves one queued request.
         */
        private final ConditionalMonitor requestMonitor = new ConditionalMonitor() {
            @Override
            protected final boolean isSatisfied() throws ObservableException {
                Logger.debug("%sClientAdRequestMonitor running for ClientAd with adProviderType=%s", logPrefix, providerType);

                // While the session still holds ads that have a payload and no expiry, no new
                // client ad is fetched. The queue is dropped without notifying the listener, so
                // the waterfall does not advance.
                if (unpositionedClientAds.size() > 0) {
                    Logger.debug("%sThe size of un-positioned ClientAd list is %d; ignore requesting ClientAd with adProviderType=%s", logPrefix, unpositionedClientAds.size(), providerType);
                    pendingRequests.clear();
                    return true;
                }

                if (!pendingRequests.isEmpty()) {
                    AdRequestParams request = pendingRequests.get(0);
                    if (request == null) {
                        Logger.error("%sRequest parameters should not be null", logPrefix);
                        pendingRequests.clear();
                        return true;
                    }

                    JsonSetting adsEnabledSetting = Alaskaki.getSessionModel().getGlobalSetting("adsEnabled");

                    // Unlike the server monitors, an undecided adsEnabled setting does not wait
                    // here; the request is passed on to the next provider.
                    if (adsEnabledSetting.state == TriState.MAYBE) {
                        notifyLoadFailed(request.publisherId, request.requestOrdinal, request.batchSize, request.prefetch);
                    }else if (!adsEnabledSetting.data.optBoolean("value", false)) {
                        Logger.debug("%sAds are disabled; ignore requesting ClientAd with adProvider type=%s", logPrefix, providerType);
                        pendingRequests.clear();
                    }else if (requestParams == null) {
                        Logger.error("%sInvalid publisherId; failed requesting a ClientAd with adProvider type=%s", logPrefix, providerType);
                        notifyLoadFailed(request.publisherId, request.requestOrdinal, request.batchSize, request.prefetch);
                    }else {
                        // The SDK unit id comes from the waterfall entry's publisherId. The queued
                        // entry's publisherId field carries the opportunity id, and loadAd
                        // receives both.
                        String publisherId = requestParams.optString("publisherId", "");
                        if (publisherId.isEmpty()) {
                            Logger.error("%sInvalid publisherId; failed requesting a ClientAd with adProvider type=%s", logPrefix, providerType);
                            notifyLoadFailed(request.publisherId, request.requestOrdinal, request.batchSize, request.prefetch);
                        }else{
                            loadAd(publisherId, request.publisherId, request.requestOrdinal, request.batchSize, request.prefetch);
                        }
                    }
                }
                return true;
            }
        };
        /**
         * Per-requester loader holding backoff, timeout, context and in-flight state. It is null
         * when the requester was built with null parameters, and every loadAd then returns early.
         */
        protected ClientAdLoader clientLoader;

        /**
         * The constructor of ClientAdRequester
         *
         * @param providerType      The ad provider type
         * @param orderIndex        The ordering index of ClientAdRequester
         * @param requestParams     The parameters of ClientAdRequester
         * @param requestListener   The listener for notifyLoadFailed
         */
        public ClientAdRequester(AdProviderType providerType, int orderIndex, JSONObject requestParams, AdRequestListener requestListener) {
            // Builds the loader from the mediator's context, image listener, backoff table, mode,
            // session id and preload flag as they stand now. Requesters created during an
            // order-monitor pass therefore get the settings read at the start of that pass.
            super(providerType, orderIndex, requestParams, requestListener);
            this.requestParams = requestParams;

            if (this.requestParams != null) {
                clientLoader = new ClientAdLoader(
                        contextRef.get(), listenerRef.get(), requestParams.optString("backoffTable", ""),
                        mode, sessionId, preloadImagesEnabled);

                // The loader's listenerRef is replaced by a weak reference to this requester.
                // release clears it again.
                ClientAdLoader loader = clientLoader;
                if (this == null) {
                    if (loader.listenerRef != null) {
                        loader.listenerRef.clear();
                    }
                } else {
                    loader.listenerRef = new WeakReference<AdEventListener>(this);
                }
                clientLoader.setTimeout(requestTimeoutSec);

                // In the chat list the loader is told not to preload covers.
                if (mode == RequestMode.CHAT_LIST) {
                    clientLoader.preloadCoverDisabled = true;
                }
            }
        }

        /**
         * Accepts a request only when nothing is queued and the monitor is idle. Otherwise the
         * call is only logged: the listener is not notified, so the waterfall stops at this
         * requester for that call.
         */
        @Override
        public final void requestAd(String adOpportunityId, int lastRequestOrdinal, int batchSize, boolean prefetch) {
            Logger.debug("%sRequest ClientAd with adProviderType=%s, orderIndex=%d, batchSize=%d", logPrefix, providerType, orderIndex, batchSize);
            if (pendingRequests.size() <= 0) {
                if (!requestMonitor.running) {
                    pendingRequests.add(new AdRequestParams(adOpportunityId, lastRequestOrdinal, batchSize, prefetch));
                    requestMonitor.start();
                    return;
                }
            }
            Logger.debug("%sA request for a ClientAd with adProviderType=%s still in progress", logPrefix, providerType);
        }

        protected abstract void loadAd(String publisherId, String adOpportunityId, int lastRequestOrdinal, int batchSize, boolean prefetch);

        /**
         * Records a client load failure as a ServerError request error. It then passes the
         * opportunity to the next provider with the original ordinal, batch size and prefetch
         * flag, and clears the queue.
         */
        @Override
        public final void reportAdEvent(
                String publisherId, String adOpportunityId, int requestOrdinal, int errorCode,
                String error, int batchSize, boolean prefetch) {
            Logger.debug("%sFailed to load ClientAd with adProviderType=%s and client waterfall orderIndex=%d",
                    logPrefix, providerType, orderIndex);
            AdUtils.trackAdRequestError(
                    adOpportunityId, requestOrdinal, providerType.toString(), publisherId,
                    String.valueOf(errorCode), error, AdRepository.EventFactory.TrackClientAdResponse.ErrorType.ServerError);

            notifyLoadFailed(adOpportunityId, requestOrdinal, batchSize, prefetch);
            pendingRequests.clear();
        }

        /**
         * Records a failure to load the ad's images, classed as a sponsor-image or image error and
         * by network error type. It then passes the opportunity on, as a load failure does.
         */
        @Override
        public final void reportAdImpression(
                String publisherId, String adOpportunityId, int requestOrdinal,
                String serverAdId, NetworkErrorListener.ErrorType errorType, int errorCode, String error,
                String errorMessage, boolean sponsorImageError, int batchSize, boolean prefetch) {
            Logger.debug("%sFailed to load images for ClientAd with adProviderType=%s and client waterfall orderIndex=%d; reason %s",
                    logPrefix, providerType, orderIndex, StringUtils.nullSafe(error));
            String type = providerType.toString();
            AdRepository.EventFactory.TrackClientAdResponse.ResponseResult responseResult;
            if (sponsorImageError) {
                responseResult = AdRepository.EventFactory.TrackClientAdResponse.ResponseResult.SponsorImageError;
            } else {
                responseResult = AdRepository.EventFactory.TrackClientAdResponse.ResponseResult.ImageError;
            }

            String errorCodeText;
            switch (errorCode) {
                // An errorCode of -1 is sent as a null code text. Any other value, for example
                // 404, is sent as the string "404".
                case -1:
                    errorCodeText = null;
                    break;
                default:
                    errorCodeText = String.valueOf(errorCode);
                    break;
            }

            AdRepository.EventFactory.TrackClientAdResponse.ErrorType responseErrorType;
            // Any errorType without its own case here is reported as UnknownError.
            switch (errorType) {
                case SERVER:
                    responseErrorType = AdRepository.EventFactory.TrackClientAdResponse.ErrorType.ServerError;
                    break;
                case NO_CONNECTION:
                    responseErrorType = AdRepository.EventFactory.TrackClientAdResponse.ErrorType.NoConnection;
                    break;
                case OUT_OFF_MEMORY:
                    responseErrorType = AdRepository.EventFactory.TrackClientAdResponse.ErrorType.OutOfMemoryError;
                    break;
                case WRITE:
                    responseErrorType = AdRepository.EventFactory.TrackClientAdResponse.ErrorType.WriteError;
                    break;
                case TIMEOUT:
                    responseErrorType = AdRepository.EventFactory.TrackClientAdResponse.ErrorType.Timeout;
                    break;
                default:
                    responseErrorType = AdRepository.EventFactory.TrackClientAdResponse.ErrorType.UnknownError;
                    break;
            }

            AdUtils.trackClientAdResponseError(
                    serverAdId, adOpportunityId, type, publisherId,
                    requestOrdinal, responseResult, errorCodeText,
                    error, errorMessage, responseErrorType);

            notifyLoadFailed(adOpportunityId, requestOrdinal, batchSize, prefetch);
            pendingRequests.clear();
        }

        /**
         * Records a successful client response. The opportunity id is kept in serverOpportunityId,
         * the response and the opportunity's completion are tracked, and the queue is cleared
         * without advancing the waterfall.
         */
        @Override
        public final void reportAdError(
                String publisherId, String adOpportunityId, int requestOrdinal,
                String serverAdId) {
            serverOpportunityId = adOpportunityId;
            AdUtils.trackClientAdResponseSuccess(
                    serverAdId, adOpportunityId, requestOrdinal, providerType.toString(), publisherId);

            AdUtils.trackAdOpportunityComplete(adOpportunityId);
            pendingRequests.clear();
        }

        /**
         * Only tracks that a client request was made for this opportunity, ordinal and prefetch
         * state. No requester or loader state changes.
         */
        @Override
        public final void reportAdClick(
                String publisherId, String adOpportunityId, int requestOrdinal,
                boolean prefetched) {
            Logger.debug("trackClientAdRequest type%s, publisherId %s, requestOrdinal=%d, opportunityId=%s",
                    providerType.toString(), publisherId, requestOrdinal, adOpportunityId);
            AdUtils.trackClientAdRequest(
                    adOpportunityId, providerType.toString(), publisherId,
                    requestOrdinal, prefetched);
        }

        /**
         * Applied when an order-monitor pass keeps this requester. It updates orderIndex and
         * parameters, then refreshes the loader's backoff table, preload flag and timeout from the
         * new entry and the mediator fields.
         */
        @Override
        public void updateParams(int orderIndex, JSONObject requestParams) {
            super.updateParams(orderIndex, requestParams);
            if (requestParams != null && clientLoader != null) {
                ClientAdLoader loader = clientLoader;
                String backoffTable = requestParams.optString("backoffTable", "");
                // A different backoff table invalidates the current backoff state
                if (loader.backoffTable != null && !loader.backoffTable.equals(backoffTable)) {
                    loader.resetBackoff();
                }
                // The preload flag and timeout are copied from the mediator fields, which the
                // order monitor sets before it updates or creates any requester.
                loader.backoffTable = backoffTable;
                clientLoader.preloadImages = preloadImagesEnabled;
                clientLoader.setTimeout(requestTimeoutSec);
            }
        }

        /**
         * Client requesters need no setup at start, because their loader already exists from
         * construction.
         */
        @Override
        public final void start() {}

        /**
         * Stops any pending monitor pass and drops queued requests. The loader and its backoff
         * state are left intact, so a later requestAd can queue again.
         */
        @Override
        public final void cancel() {
            requestMonitor.stop();
            pendingRequests.clear();
        }

        /**
         * Detaches the loader from its context and listener and clears loadInProgress. After this,
         * loadAd rejects each request at one of its guards, at the latest at the context check,
         * and passes it on.
         */
        @Override
        public final void release() {
            if (clientLoader != null) {
                ClientAdLoader loader = clientLoader;
                Logger.debug("%sstop loading ClientAds with publisherId: %s", loader.logTag, StringUtils.nullSafe(loader.publisherId));
                loader.contextRef.clear();
                if (loader.listenerRef != null) {
                    loader.listenerRef.clear();
                }
                loader.loadInProgress = false;
            }
        }
    }

    /**
     * One queued request. publisherId holds the opportunity id given to requestAd, next to the
     * ordinal, the batch size and the prefetch flag.
     */
    final class AdRequestParams {
        String publisherId;
        int requestOrdinal;
        int batchSize;
        boolean prefetch;

        private AdRequestParams(String adOpportunityId, int lastRequestOrdinal, int batchSize, boolean prefetch) {
            this.publisherId = adOpportunityId;
            this.requestOrdinal = lastRequestOrdinal;
            this.batchSize = batchSize;
            this.prefetch = prefetch;
        }
    }

    public abstract class AdRequester {
        /**
         * Requests waiting on a monitor pass or a server answer. Monitors and answer handlers read
         * only the first entry and clear the whole list once they have used it.
         */
        protected ArrayList<AdRequestParams> pendingRequests = new ArrayList<>();
        protected AdProviderType providerType;
        protected int orderIndex;
        protected JSONObject requestParams;
        protected AdRequestListener requestListener;

        /**
         * The constructor of AdRequester
         *
         * @param providerType    The ad provider type
         * @param orderIndex      The ordering index of AdRequester
         * @param requestParams   The parameters of AdRequester
         * @param requestListener The listener for notifyLoadFailed
         */
        public AdRequester(AdProviderType providerType, int orderIndex, JSONObject requestParams, AdRequestListener requestListener) {
            // Stores the type, position and entry parameters. orderIndex is what notifyLoadFailed
            // later reports, so it decides which requester is asked next.
            this.providerType = providerType;
            this.orderIndex = orderIndex;
            this.requestParams = requestParams;
            this.requestListener = requestListener;
        }

        /**
         * To notifyLoadFailed the listener of AdRequester.
         *
         * @param adOpportunityId  The tracking id for the request series return by server
         * @param lastRequestOrdinal The sequence number of ad request that has been requested for the opportunity
         * @param batchSize       The batch size that was allowed to make requests
         * @param prefetch        The flag indicating whether to prefetch ClientAds
         */
        protected final void notifyLoadFailed(String adOpportunityId, int lastRequestOrdinal, int batchSize, boolean prefetch) {
            // Hands the opportunity to the mediator's listener with this requester's current
            // orderIndex, so the next index is asked. It also empties the queue, so this requester
            // can accept a new request.
            Logger.debug("%sHandle failed to load ClientAd for adProviderType=%s and %s orderIndex=%d, requestOrdinal=%d, batchSize=%d, prefetch=%b",
                    logPrefix, providerType, stateKey, orderIndex, lastRequestOrdinal, batchSize, prefetch);
            if (requestListener != null) {
                requestListener.onRequestFailed(orderIndex, adOpportunityId, lastRequestOrdinal, batchSize, prefetch);
            }
            pendingRequests.clear();
        }

        public abstract void start();

        public abstract void requestAd(String adOpportunityId, int lastRequestOrdinal, int batchSize, boolean prefetch);

        public abstract void cancel();

        public abstract void release();

        /**
         * Called when a waterfall refresh keeps this requester. orderIndex becomes its position in
         * the new list, which keeps failure chaining in step with the new order.
         */
        public void updateParams(int orderIndex, JSONObject requestParams) {
            this.orderIndex = orderIndex;
            this.requestParams = requestParams;
        }
    }

    /**
     * Receives a failure from the requester at orderIndex. The mediator's implementation then asks
     * the requester at orderIndex + 1.
     */
    public interface AdRequestListener {
        void onRequestFailed(int orderIndex, String adOpportunityId, int lastRequestOrdinal, int batchSize, boolean prefetch);
    }

    /**
     * Picks the settings key, the session ad list and the allowed requester kinds. CHAT_LIST
     * admits only the server waterfall.
     */
    public enum RequestMode {
        POST,
        CHAT_LIST
    }

    /**
     * Each constant carries the string used as type in waterfall entries and in tracking calls,
     * and toString returns that string.
     */
    public enum AdProviderType {
        ADMOBNATIVE("admobNative"),
        ADMOBBANNERSIZE("admobBannerSize"),
        SERVERWATERFALL("serverWaterfall"),
        FACEBOOKNATIVE("facebookNative"),
        INMOBIBANNERSIZE("inmobiBannerSize"),
        INMOBINATIVE("inmobiNative"),
        INMOBISTRAND("inmobiNativeStrand"),
        UNSPECIFIED("");

        private final String typeName;

        AdProviderType(String name) {
            typeName = name;
        }

        /**
         * Exact, case-sensitive match against each constant's type name. Unknown text or null
         * yields UNSPECIFIED, which the order monitor skips.
         */
        public static AdProviderType fromTypeName(final String typeName) {
            if (ADMOBNATIVE.toString().equals(typeName)) {
                return ADMOBNATIVE;
            } else if (ADMOBBANNERSIZE.toString().equals(typeName)) {
                return ADMOBBANNERSIZE;
            } else if (SERVERWATERFALL.toString().equals(typeName)) {
                return SERVERWATERFALL;
            } else if (FACEBOOKNATIVE.toString().equals(typeName)) {
                return FACEBOOKNATIVE;
            } else if (INMOBIBANNERSIZE.toString().equals(typeName)) {
                return INMOBIBANNERSIZE;
            } else if (INMOBINATIVE.toString().equals(typeName)) {
                return INMOBINATIVE;
            } else if (INMOBISTRAND.toString().equals(typeName)) {
                return INMOBISTRAND;
            } else {
                return UNSPECIFIED;
            }
        }

        @Override
        public final String toString() {
            return typeName;
        }
    }

    /**
     * Asks the server for post ads over the session connection and matches answers to this
     * requester by a random cookie. A success answer completes the opportunity. An error answer
     * either completes it or passes it to the next client provider, as the server's
     * allowClientRetrieveAd flag decides.
     */
    private final class PostAdRequester extends AdRequester {
        String cookie;

        ConsumerListener postAdErrorListener = new ConsumerListener() {
            // Reacts only to requestPostAdError messages that carry this requester's current
            // cookie.
            @Override
            public final void onMessage(ServiceLayerMessage message) {
                if (message.type.equals("requestPostAdError")) {
                    Logger.debug("%sHandle requestPostAdError", logPrefix);
                    try {
                        String cookie = message.payload.optString("cookie");

                        // Answers whose cookie differs are ignored. This includes every answer
                        // after cancel has set the cookie to null.
                        if (cookie != null && cookie.equals(PostAdRequester.this.cookie)) {
                            int batchSize=0;
                            boolean prefetch=false;

                            // Batch size and prefetch are taken from the queued request, falling
                            // back to 0 and false when nothing is queued.
                            if(pendingRequests.size()>0){

                                AdRequestParams request = pendingRequests.get(0);

                                if (request != null) {
                                    batchSize = request.batchSize;
                                    prefetch = request.prefetch;
                                }
                            }

                            pendingRequests.clear();

                            // nextRequestOrdinal and opportunityId are read with getInt and
                            // getString. A missing key throws a JSONException, which is caught and
                            // logged below after the queue has already been cleared.
                            int requestOrdinal = message.payload.getInt("nextRequestOrdinal");
                            // The server's opportunity id replaces the mediator's opportunityId
                            // field.
                            opportunityId = message.payload.getString("opportunityId");

                            if(!message.payload.getBoolean("allowClientRetrieveAd")){
                                Logger.debug("%sallowClientRetrieveAd=false, not going to request ClientAds", logPrefix);
                                AdUtils.trackAdOpportunityComplete(opportunityId);
                            }else {
                                // Passing nextRequestOrdinal - 1 lets the next client requester
                                // compute position as ordinal + 1. For nextRequestOrdinal 3 it
                                // receives 2 and loads position 3.
                                notifyLoadFailed(opportunityId, requestOrdinal - 1, batchSize, prefetch);
                            }
                        } else {
                            Logger.debug("%srequestPostAdError ignore response, unmatched cookie, not going to request ClientAds", logPrefix);
                        }

                    } catch (JSONException e) {
                        Logger.error("%sError parsing requestPostAdError: %s", logPrefix, e.toString());
                    }
                }
            }

            @Override
            public final void onClosed() {

            }
        };

        ConsumerListener postAdSuccessListener = new ConsumerListener() {
            // Reacts only to requestPostAdSuccess messages with the matching cookie.
            @Override
            public final void onMessage(ServiceLayerMessage message) {
                if (message.type.equals("requestPostAdSuccess")) {
                    Logger.debug("%sHandle requestPostAdSuccess", logPrefix);
                    try {
                        String cookie = message.payload.optString("cookie");

                        if (cookie != null && cookie.equals(PostAdRequester.this.cookie)) {
                            // Here nextRequestOrdinal is optional, defaults to 0 and is only
                            // logged.
                            int requestOrdinal = message.payload.optInt("nextRequestOrdinal", 0);
                            String opportunityId = message.payload.getString("opportunityId");

                            Logger.debug("%sSuccessfully handle PostAd request with opportunityId %s and nextRequestOrdinal%d", logPrefix, opportunityId, requestOrdinal);

                            // The server answer completes the opportunity, and the waterfall does
                            // not move on.
                            serverOpportunityId = opportunityId;
                            pendingRequests.clear();
                            AdUtils.trackAdOpportunityComplete(opportunityId);

                        } else {
                            Logger.debug("%srequestPostAdSuccess ignore response, unmatched cookie", logPrefix);
                        }

                    } catch (JSONException e) {
                        Logger.error("%sError parsing requestPostAdError: %s", logPrefix ,e.toString());
                    }
                }
            }

            @Override
            public final void onClosed() {

            }
        };

        private final ConditionalMonitor postAdMonitor = new ConditionalMonitor() {
            // Returns false, and so keeps waiting, while adsEnabled, scrollEnabled or
            // scrollBatchSize is undecided. Once all three are decided, it sends at most one
            // server request for the first queued entry and finishes.
            @Override
            protected final boolean isSatisfied() throws ObservableException {
                boolean finished = false;

                final JsonSetting adsEnabled = Alaskaki.getSessionModel().getGlobalSetting("adsEnabled");
                final JsonSetting scrollEnabled = Alaskaki.getSessionModel().getGlobalSetting("scrollEnabled");
                final JsonSetting scrollBatchSize = Alaskaki.getSessionModel().getGlobalSetting("scrollBatchSize");

                if (adsEnabled.state == TriState.MAYBE || scrollEnabled.state == TriState.MAYBE || scrollBatchSize.state == TriState.MAYBE) {
                    return false;
                }

                final boolean hasAds = adsEnabled.data.optBoolean("value", false);
                final boolean isScrolling = scrollEnabled.data.optBoolean("value", false);

                if (!hasAds) {
                    // Ads are disabled: drop queued requests and do not make a request
                    pendingRequests.clear();
                    finished = true;
                } else if (pendingRequests.isEmpty()) {
                    Logger.debug("%sNo request on queue", logPrefix);
                    finished = true;
                } else {
                    AdRequestParams request = pendingRequests.get(0);
                    if(request==null) {
                        Logger.error("%sFailed to request PostAds. The AdRequest should not be null.", logPrefix);
                        pendingRequests.clear();
                        finished = true;

                    }else {
                        // Prefetch takes precedence. Next comes batch mode when scrolling is on,
                        // which uses the scrollBatchSize setting (0 if absent) rather than the
                        // caller's batchSize. Otherwise requestAds is called.
                        if (request.prefetch) {
                            AdUtils.requestPrefetchAds(cookie, request.publisherId, request.requestOrdinal, contextRef.get(), hostRef.get());
                        } else if (isScrolling) {
                            AdUtils.requestAdsWithBatch(scrollBatchSize.data.optInt("value", 0), cookie, request.publisherId, request.requestOrdinal, contextRef.get(), hostRef.get(),AdRequestMediator.inMobiInitialized);
                        } else {
                            AdUtils.requestAds(cookie, request.publisherId, request.requestOrdinal, contextRef.get(), hostRef.get(),AdRequestMediator.inMobiInitialized);
                        }
                        // The entry stays queued after sending, so the error handler can read its
                        // batch size and prefetch flag when the answer arrives.
                        finished = true;
                    }
                }

                return finished;
            }
        };

        public PostAdRequester(int orderIndex, JSONObject requestParams, AdRequestListener requestListener) {
            super(AdProviderType.SERVERWATERFALL, orderIndex, requestParams, requestListener);
        }

        /**
         * Queues lastRequestOrdinal + 1 as the server ordinal: a fresh opportunity from the
         * mediator starts at 0 and asks the server for ordinal 1. Calls made without a context or
         * while the monitor runs are only logged, and the waterfall does not advance for them.
         */
        @Override
        public final void requestAd(String adOpportunityId, int lastRequestOrdinal, int batchSize, boolean prefetch) {

            if (contextRef.get() == null) {

                Logger.debug("%sFailed to request PostAd; The context is null",logPrefix);

            } else if (postAdMonitor.running) {
                Logger.debug("%srequestPostAd is in progress", logPrefix);
            } else {
                pendingRequests.add(new AdRequestParams(adOpportunityId, lastRequestOrdinal + 1, batchSize, prefetch));
                postAdMonitor.start();
            }
        }

        /**
         * Acts only while no cookie exists. The first call creates the cookie and registers both
         * answer listeners on the session connection, so repeated starts from order-monitor passes
         * add nothing.
         */
        @Override
        public final void start() {
            if (cookie == null) {
                cookie = UUID.randomUUID().toString();
                Alaskaki.getSessionModel().adRequester.connection.addConsumer(postAdErrorListener);
                Alaskaki.getSessionModel().adRequester.connection.addConsumer(postAdSuccessListener);
            }
        }

        /**
         * Clearing the cookie makes late answers fail the cookie match. The listeners are removed,
         * the monitor stopped and the queue dropped. A later start registers again with a new
         * cookie.
         */
        @Override
        public final void cancel() {
            if (cookie != null) {
                cookie = null;
                Alaskaki.getSessionModel().adRequester.connection.removeConsumer(postAdErrorListener);
                Alaskaki.getSessionModel().adRequester.connection.removeConsumer(postAdSuccessListener);
                postAdMonitor.stop();
                pendingRequests.clear();
            }
        }

        /**
         * Nothing is held that cancel does not already undo, so release does nothing.
         */
        @Override
        public final void release() {
        }

    }

    /**
     * Uses the same cookie-matched server exchange as PostAdRequester, for chat list ads. It is
     * also gated by the enableChatListAds setting.
     */
    private final class ChatListAdRequester extends AdRequester {

        String cookie;

        ConsumerListener chatListAdErrorListener = new ConsumerListener() {
            // Handles requestChatListAdError answers as the post handler does. Without client
            // retrieval the opportunity completes; otherwise it passes on with nextRequestOrdinal
            // - 1.
            @Override
            public final void onMessage(ServiceLayerMessage message) {
                if (message.type.equals("requestChatListAdError")) {
                    Logger.debug("%sHandle requestChatListAdError", logPrefix);
                    try {
                        String cookie = message.payload.optString("cookie");

                        if (cookie != null && cookie.equals(ChatListAdRequester.this.cookie)) {
                            int batchSize=0;
                            boolean prefetch=false;

                            if(pendingRequests.size()>0){

                                AdRequestParams request = pendingRequests.get(0);

                                if (request != null) {
                                    batchSize = request.batchSize;
                                    prefetch = request.prefetch;
                                }
                            }

                            pendingRequests.clear();

                            int requestOrdinal = message.payload.getInt("nextRequestOrdinal");
                            opportunityId = message.payload.getString("opportunityId");

                            if(!message.payload.getBoolean("allowClientRetrieveAd")){
                                Logger.debug("%sallowClientRetrieveAd=false, not going to request ClientAds", logPrefix);
                                AdUtils.trackAdOpportunityComplete(opportunityId);
                            }else {
                                notifyLoadFailed(opportunityId, requestOrdinal - 1, batchSize, prefetch);
                            }
                        } else {
                            Logger.debug("%srequestChatListAdError ignore response, unmatched cookie, not going to request ClientAds", logPrefix);
                        }

                    } catch (JSONException e) {
                        Logger.error("%sError parsing requestChatListAdError: %s", logPrefix, e.toString());
                    }
                }
            }

            @Override
            public final void onClosed() {

            }
        };

        ConsumerListener chatListAdSuccessListener = new ConsumerListener() {
            // Handles requestChatListAdSuccess. Unlike the post handler, nextRequestOrdinal is
            // read with getInt, so a missing key goes to the catch block.
            @Override
            public final void onMessage(ServiceLayerMessage message) {
                if (message.type.equals("requestChatListAdSuccess")) {
                    Logger.debug("%sHandle requestChatListAdSuccess", logPrefix);
                    try {
                        String cookie = message.payload.optString("cookie");

                        if (cookie != null && cookie.equals(ChatListAdRequester.this.cookie)) {
                            int requestOrdinal = message.payload.getInt("nextRequestOrdinal");
                            String opportunityId = message.payload.getString("opportunityId");

                            Logger.debug("%sSuccessfully handle ChatListAd request with opportunityId %s and nextRequestOrdinal%d", logPrefix, opportunityId, requestOrdinal);

                            serverOpportunityId = opportunityId;
                            pendingRequests.clear();
                            AdUtils.trackAdOpportunityComplete(opportunityId);

                        } else {
                            Logger.debug("%srequestChatListAdSuccess ignore response, unmatched cookie", logPrefix);
                        }

                    } catch (JSONException e) {
                        Logger.error("%sError parsing requestChatListAdError: %s", logPrefix ,e.toString());
                    }
                }
            }

            @Override
            public final void onClosed() {

            }
        };

        private final ConditionalMonitor chatListAdMonitor = new ConditionalMonitor() {
            // Waits until adsEnabled, enableChatListAds and scrollBatchSize are all decided.
            // scrollBatchSize is awaited but not read here.
            @Override
            protected final boolean isSatisfied() throws ObservableException {

                boolean finished = false;

                final JsonSetting adsEnabledSetting = Alaskaki.getSessionModel().getGlobalSetting("adsEnabled");
                final JsonSetting enableChatListAdsSetting = Alaskaki.getSessionModel().getGlobalSetting("enableChatListAds");
                final JsonSetting scrollBatchSizeSetting = Alaskaki.getSessionModel().getGlobalSetting("scrollBatchSize");

                if (adsEnabledSetting.state == TriState.MAYBE || enableChatListAdsSetting.state == TriState.MAYBE || scrollBatchSizeSetting.state== TriState.MAYBE) {
                    return false;
                }

                final boolean enableAds = adsEnabledSetting.data.optBoolean("value", false);
                final boolean enableChatListAds = enableChatListAdsSetting.data.optBoolean("value", false);

                // Both switches must be on. Either one off drops the queue and ends the pass
                // without notifying the listener.
                if (!enableAds || !enableChatListAds) {
                    Logger.error("%sAds in ChatList are not enabled. Not going to request ChatListAds",new Object[0]);
                    // Ads are disabled: drop queued requests and do not make a request
                    pendingRequests.clear();
                    finished = true;
                } else if (pendingRequests.isEmpty()) {
                    Logger.debug("%sNo request on queue", logPrefix);
                    finished = true;
                } else {
                    AdRequestParams request = pendingRequests.get(0);
                    if(request==null) {
                        Logger.error("%sFailed to request ChatListAds. The AdRequest should not be null.", logPrefix);
                        pendingRequests.clear();
                        finished = true;

                    }else {
                        // Negative batch sizes are sent as 0, for example -2 becomes 0. The
                        // caller's batch size is used here, not the scrollBatchSize setting.
                        int batchSize = Math.max(0,request.batchSize);
                        AdUtils.sendAdRequest(request.prefetch,batchSize,cookie,request.publisherId,request.requestOrdinal,contextRef.get());
                        finished = true;
                    }
                }

                return finished;
            }
        };

        public ChatListAdRequester(int orderIndex, JSONObject requestParams, AdRequestListener requestListener) {
            super(AdProviderType.SERVERWATERFALL, orderIndex, requestParams, requestListener);
        }

        /**
         * Same queueing rule as the post requester: ordinal lastRequestOrdinal + 1, and only when
         * a context exists and the monitor is idle.
         */
        @Override
        public final void requestAd(String adOpportunityId, int lastRequestOrdinal, int batchSize, boolean prefetch) {

            Logger.debug("%sRequest ClientAd with adProviderType=%s, orderIndex=%d, lastRequestOrdinal=%d, batchSize=%d, prefetch=%b", logPrefix, providerType, orderIndex, lastRequestOrdinal, batchSize, prefetch);

            if (contextRef.get() == null) {
                Logger.debug("%sFailed to request ChatListAd; The context is null",logPrefix);
            } else if (chatListAdMonitor.running) {
                Logger.debug("%srequestChatListAd is in progress", logPrefix);
            } else {
                pendingRequests.add(new AdRequestParams(adOpportunityId,lastRequestOrdinal+1,batchSize,prefetch));
                Logger.debug("%sRequest chatListAd with opportunityId=%s, lastReqestOrdinal=%d, batchSize=%d, prefetch=%b", logPrefix, adOpportunityId, lastRequestOrdinal + 1, batchSize, prefetch);
                chatListAdMonitor.start();
            }
        }

        @Override
        public final void start() {
            if (cookie == null) {
                cookie = UUID.randomUUID().toString();
                Alaskaki.getSessionModel().adRequester.connection.addConsumer(chatListAdErrorListener);
                Alaskaki.getSessionModel().adRequester.connection.addConsumer(chatListAdSuccessListener);
            }
        }

        @Override
        public final void cancel() {
            if (cookie != null) {
                cookie = null;
                Alaskaki.getSessionModel().adRequester.connection.removeConsumer(chatListAdErrorListener);
                Alaskaki.getSessionModel().adRequester.connection.removeConsumer(chatListAdSuccessListener);
                chatListAdMonitor.stop();
                pendingRequests.clear();
            }
        }

        @Override
        public final void release() {
        }
    }

    private static final String TAG = AdRequestMediator.class.getName();
    private static final String REQUEST_TIMEOUT_KEY = "requestTimeoutInSec";
    private static final String CLIENT_WATERFALL_KEY = "clientWaterfall";
    private static final String CLIENT_WATERFALL_CHAT_LIST_KEY = "clientWaterfallChatList";
    private static final String PUBLISHER_ID_KEY = "publisherId";
    private static final String BACKOFF_TIME_KEY = "backoffTime";
    private static final String BACKOFF_INDEX_KEY = "backoffIndex";
    private static final String BACKOFF_TABLE_KEY = "backoffTable";
    private static final String ENABLE_PRELOAD_IMAGE_KEY = "enablePreloadImages";
    /**
     * Session id handed to every ClientAdLoader that this mediator's requesters create.
     */
    private final long sessionId;
    /** The key of the waterfall setting that gives the preference order of the ad providers. */
    public final String stateKey;
    /**
     * Held weakly. A cleared referent is taken as the user having left the screen; it stops
     * requests, failure chaining and the order monitor.
     */
    private final WeakReference<Context> contextRef;
    private final WeakReference<AdImageLoader> listenerRef;
    /**
     * Passed to the server request calls of PostAdRequester.
     */
    private final WeakReference<AdWebViewPool> hostRef;
    /**
     * Derived view of the session's ads for this mode that have a payload and no expiry set. A
     * non-empty list blocks new client requests and makes isAdReady true.
     */
    private final DerivedList<AdRecord> unpositionedClientAds;
    /**
     * Read inside the derived list to choose between postAds and chatListAds.
     */
    private RequestMode mode;
    public final String logPrefix;
    /**
     * True until the order monitor reads enablePreloadImages, which also defaults to true. Loaders
     * get the value when they are built and when they are updated.
     */
    private boolean preloadImagesEnabled = true;
    /**
     * 0 until the order monitor reads requestTimeoutInSec, which defaults to 0. It is then given
     * to each loader's setTimeout.
     */
    private int requestTimeoutSec;
    /**
     * Current waterfall in priority order. On the parsing path each requester's orderIndex equals
     * its list index, so failure chaining follows the list.
     */
    private ArrayList<AdRequester> requesters = new ArrayList<>();
    /**
     * Setup request listeners for AdRequesters.
     */
    private AdRequestListener requestListener = new AdRequestListener() {
        // Moves the opportunity one step down the waterfall. With three requesters, a failure at
        // index 1 asks index 2. A failure at index 2 finds 3 past the end and marks the
        // opportunity complete.
        @Override
        public final void onRequestFailed(int orderIndex, String adOpportunityId, int lastRequestOrdinal, int batchSize, boolean prefetch) {
            //Check for user leaving chat
            if (contextRef.get() == null) {
                Logger.debug("%sUser leaves context; ignore requesting Ads", logPrefix);
            } else {
                Logger.debug("%sFailed to request Ad with orderIndex %d", logPrefix, orderIndex);

                final int nextRequestIndex = orderIndex + 1;

                if (contextRef.get() == null) {
                    Logger.debug("%sIgnore requestAd; user left context", logPrefix);
                } else {
                    if (nextRequestIndex < requesters.size()) {
                        // Reached only when orderIndex is below -1.
                        if (nextRequestIndex < 0) {
                            Logger.debug("%sIgnore requestAd with orderingIndex: %d", logPrefix, nextRequestIndex);
                        } else {
                            Logger.debug("%srequestAd with orderingIndex: %d, batchSize=%d and prefetch=%b", logPrefix, nextRequestIndex, batchSize, prefetch);
                            requesters.get(nextRequestIndex).requestAd(adOpportunityId, lastRequestOrdinal, batchSize, prefetch);
                        }
                    } else {
                        Logger.debug("%sThe end of AdRequester list reached.");
                        // Completion is tracked only when the list is non-empty.
                        if(requesters.size()>0){
                            AdUtils.trackAdOpportunityComplete(adOpportunityId);
                        }
                    }
                }
            }
        }
    };
    /**
     * JSON array of saved backoff entries, in the form saveState writes. It is set from outside
     * together with restoringState, and the next waterfall parse that does not throw applies it
     * and then clears both.
     */
    public JSONArray savedState;
    /** Whether the order monitor has been started. */
    private boolean monitoring;
    public boolean restoringState;
    /**
     * Latest opportunity id, generated by requestAd or replaced by a server error answer.
     */
    public String opportunityId;
    /**
     * Opportunity id of the last success, set by server success handlers and by client success
     * reports.
     */
    public String serverOpportunityId;

    public AdRequestMediator(Context context, AdWebViewPool adWebViewHost, AdImageLoader listener, long sessionId, RequestMode mode) {
        unpositionedClientAds = new DerivedList<AdRecord>() {
            // Keeps records whose expiresAt is 0 and that carry a payload. A record with any other
            // expiry, or without a payload, is not counted.
            @Override
            protected final List<AdRecord> compute() throws ObservableException {
                ArrayList<AdRecord> adRecords = new ArrayList<>();
                for (AdRecord record : (List<AdRecord>) (AdRequestMediator.this.mode == RequestMode.POST
                        ? Alaskaki.getSessionModel().postAds
                        : Alaskaki.getSessionModel().chatListAds).get()) {
                    if (record.expiresAt == 0L && record.payload != null) {
                        adRecords.add(record);
                    }
                }
                Logger.debug("ClientAd unpositioned list is " + adRecords.size());
                return adRecords;
            }
        };
        contextRef = new WeakReference<Context>(context);
        listenerRef = new WeakReference<AdImageLoader>(listener);
        hostRef = new WeakReference<AdWebViewPool>(adWebViewHost);
        restoringState = false;
        this.sessionId = sessionId;
        // stateKey names both the waterfall inside adUISettings and the Bundle key that saveState
        // writes.
        stateKey = mode == RequestMode.CHAT_LIST ? "clientWaterfallChatList" : "clientWaterfall";
        this.mode = mode;
        // For example "com.norvanor.ads.AdRequestMediator[POST]: ".
        logPrefix = String.format("%s[%s]: ", TAG, mode.toString());
    }

    /**
    * Create a new AdRequester applicable to preference order.
    *
    * @param providerType The ad provider type
    * @param orderIndex The ordering index of AdRequester
    * @param requestParams The parameters of AdRequester
    * @return The new AdRequester, or null if none can be created
    */
    private AdRequester createAdRequester(AdProviderType providerType, int orderIndex, JSONObject requestParams) {
        // Builds client types only. SERVERWATERFALL and UNSPECIFIED reach the default branch and
        // yield null, because the order monitor builds server requesters itself.
        AdRequester adRequester = null;
        switch (providerType) {
            case ADMOBNATIVE:
                adRequester = new AdMobNativeRequester(orderIndex, requestParams, requestListener);
                Logger.debug("%sAdded to AdRequester list: %s",logPrefix, requestParams);
                break;
            case ADMOBBANNERSIZE:
                // AdMob banners are not offered in CHAT_LIST. The requester stays null and the
                // order monitor skips the entry.
                if (mode == RequestMode.CHAT_LIST) {
                    Logger.debug("%sThe  adProvider %s is not supported for ad type %s. Skipping %s",
                            logPrefix, providerType.toString(), mode.toString(), requestParams.toString());
                    break;
                }
                AdUtils.AdSizeType bannerSize = parseBannerSize(requestParams);
                // A size string that AdSizeType cannot resolve gives UNSPECIFIED. The entry is
                // then dropped rather than given a requester with no usable size.
                if(bannerSize == AdUtils.AdSizeType.UNSPECIFIED){
                    Logger.error("%s The provider with publisherId=%s and adProviderType=%s has unsupported type; skipping %s",
                            logPrefix,
                            requestParams.optString("publisherId", ""),
                            providerType,
                            requestParams
                    );
                    break;
                }
                adRequester = new AdMobBannerRequester(orderIndex, requestParams, requestListener);
                Logger.debug("%sAdded to AdRequester list: %s",logPrefix,requestParams);
                break;
            case FACEBOOKNATIVE:
                adRequester = new FacebookNativeRequester(orderIndex, requestParams, requestListener);
                Logger.debug("%sAdded to AdRequester list: %s",logPrefix, requestParams);
                break;
            case INMOBIBANNERSIZE:
                adRequester = new InMobiBannerRequester(orderIndex, requestParams, requestListener);
                Logger.info("%sAdded to AdRequester list: %s", logPrefix, requestParams);
                break;
            case INMOBINATIVE:
            // Strand entries share the native requester class.
            case INMOBISTRAND:
                adRequester = new InMobiNativeRequester(orderIndex,requestParams,requestListener);
                Logger.info("%sAdded to AdRequester list: %s", logPrefix, requestParams);
                break;
            default:
                Logger.error("%sUnexpected adProviderType:%s",logPrefix, providerType);
                break;
        }

        return adRequester;
    }

    public final boolean hasClientAdProviders(){
        // True if any requester has one of the six client types. A list holding only the server
        // requester, or an empty list, gives false.
        for(AdRequester adRequester : requesters){
            if(adRequester.providerType == AdProviderType.ADMOBNATIVE
                    || adRequester.providerType == AdProviderType.ADMOBBANNERSIZE
                    || adRequester.providerType == AdProviderType.FACEBOOKNATIVE
                    || adRequester.providerType == AdProviderType.INMOBIBANNERSIZE
                    || adRequester.providerType == AdProviderType.INMOBINATIVE
                    || adRequester.providerType == AdProviderType.INMOBISTRAND){
                return true;
            }
        }
        return false;
    }

    /**
    * Find existing adRequester that match AdProviderType and publisherId.
    *
    * @param adRequesters The list to search.
    * @param providerType The ad provider type.
    * @param publisherId The publisher id.
    * @param requestParams The parameters for AdMob banner request.
    * @return adRequester or null if not found.
    */
    private AdRequester findRequester(ArrayList<AdRequester> adRequesters, AdProviderType providerType, String publisherId, JSONObject requestParams) {
        // Matching rules differ by type. AdMob native and Facebook match by unit id, InMobi types
        // and the server match by type alone, and AdMob banners match by unit id and size.
        // UNSPECIFIED never matches.
        switch (providerType) {
            case ADMOBNATIVE:
            case FACEBOOKNATIVE:
                // An AdMob native or Facebook entry without a unit id never matches.
                if(StringUtils.isNullOrEmpty(publisherId)){
                    Logger.debug("%sThe publisherId is empty, skipping %s",logPrefix, providerType);
                    return null;
                }
                for (AdRequester requester : adRequesters) {
                    if (requester.providerType == providerType && requester instanceof ClientAdRequester &&
                            ((ClientAdRequester) requester).requestParams.optString("publisherId", "").equals(publisherId)) {
                        return requester;
                        }
                }
                return null;
            case INMOBISTRAND:
                // InMobi types match by type alone, so each InMobi type has at most one requester,
                // and a second entry of that type is treated as a duplicate.
                for (AdRequester requester : adRequesters) {
                    if (requester.providerType == AdProviderType.INMOBISTRAND) {
                        return requester;
                    }
                }
                return null;
            case INMOBINATIVE:
                for (AdRequester requester : adRequesters) {
                    if (requester.providerType == AdProviderType.INMOBINATIVE) {
                        return requester;
                    }
                }
                return null;
            case INMOBIBANNERSIZE:
                for(AdRequester requester: adRequesters){
                    if(requester.providerType == AdProviderType.INMOBIBANNERSIZE){
                        return requester;
                    }
                }
                return null;
            case ADMOBBANNERSIZE:
                if (mode == RequestMode.CHAT_LIST) {
                    Logger.debug("%sThe adProvider %s is not supported for ad type %s",logPrefix, providerType.toString(), mode.toString());
                    return null;
                }
                // Banner requesters match on unit id and size together, so the same unit at two
                // sizes gives two requesters. CHAT_LIST never matches.
                AdUtils.AdSizeType adSize = parseBannerSize(requestParams);
                for (AdRequester requester : adRequesters) {
                    if (requester.providerType == AdProviderType.ADMOBBANNERSIZE) {
                        if (((requester instanceof AdMobBannerRequester) &&
                                ((AdMobBannerRequester) requester).requestParams.optString("publisherId", "").equals(publisherId) &&
                                ((AdMobBannerRequester) requester).bannerSize == adSize)
                                ) {
                            return requester;
                        }
                    }
                }

                return null;
            case SERVERWATERFALL:
                for (AdRequester requester : adRequesters) {
                    if (requester.providerType == AdProviderType.SERVERWATERFALL) {
                        return requester;
                    }
                }
                return null;
        }

        return null;
    }

    /**
     * Falls back to MEDIUM_RECTANGLE for a missing or blank size and to UNSPECIFIED for null
     * parameters. Any other text is resolved by AdSizeType.fromString.
     */
    private AdUtils.AdSizeType parseBannerSize(final JSONObject requestParams){
        AdUtils.AdSizeType adSize = AdUtils.AdSizeType.UNSPECIFIED;
        if(requestParams == null) {
            Logger.error("%sad provider settings should not be null", logPrefix);
            return adSize;
        }
        String size = requestParams.optString("size", "");
        if(size == null || size.trim().isEmpty()){
            Logger.debug("%ssize parameter is missing for %s. Using default: %s", logPrefix, requestParams.toString(),
                    AdUtils.AdSizeType.MEDIUM_RECTANGLE.toString());
            return AdUtils.AdSizeType.MEDIUM_RECTANGLE;
        }
        adSize = AdUtils.AdSizeType.fromString(size);
        return adSize;
    }

    /**
     * Writes the backoff state of AdMob native, Facebook and, outside CHAT_LIST, AdMob banner
     * requesters as a JSON array under stateKey. Each entry is a copy of the requester's waterfall
     * entry plus backoffTime and backoffIndex, so its type and publisherId let the order monitor
     * match it on restore.
     */
    public final void saveState(Bundle stateToSave) {
        JSONArray backoffArray = new JSONArray();

        for (AdRequester adRequester : requesters) {
            switch (adRequester.providerType) {
                case ADMOBBANNERSIZE:
                    // Outside CHAT_LIST the banner case falls through into the shared block. The
                    // deep copy keeps the live parameters free of the added keys.
                    if (mode == RequestMode.CHAT_LIST) {
                        break;
                    }
                case ADMOBNATIVE:
                case FACEBOOKNATIVE:
                    try {
                        JSONObject requestParams = JsonUtils.deepCopyObject(adRequester.requestParams);
                        requestParams.put(BACKOFF_TIME_KEY, ((ClientAdRequester) adRequester).clientLoader.nextAllowedTime);
                        requestParams.put(BACKOFF_INDEX_KEY, ((ClientAdRequester) adRequester).clientLoader.backoffIndex);

                        backoffArray.put(requestParams);
                    } catch (JSONException e) {
                        Logger.error("%sFailed to save backoff indexes and times for type %s; reason: %s",
                                logPrefix, adRequester.providerType, e.getMessage());
                    }
                default:
                    break;
            }

        }
        // Nothing is written when no requester qualified.
        if (backoffArray.length() > 0) {
            stateToSave.putString(stateKey, backoffArray.toString());
            Logger.debug("%sSaved AdRequestMediator state  %s",logPrefix, backoffArray.toString());
        }
    }

    /**
     * Starts a new opportunity: a fresh random id and ordinal 0 go to the first requester. Later
     * indexes are reached only through failures.
     */
    public final void requestAd(final int batchSize, final boolean prefetch) {

       if (contextRef.get() == null) {
            Logger.debug("%sIgnore requestAd; user left context",logPrefix);
        } else {
            if(requesters.size()==0){
                Logger.debug("%sIgnore requestAd; adRequesterList size is 0",logPrefix);
            }else {
                opportunityId = UUID.randomUUID().toString();
                Logger.debug("%srequestAd with orderingIndex: 0, opportunityId=%s, batchSize=%d, prefetch=%b", logPrefix, opportunityId, batchSize, prefetch);
                requesters.get(0).requestAd(opportunityId, 0, batchSize, prefetch);
            }
        }
    }

    public final void stopLoadingAll() {
        // Releases every requester without cancelling. Client loaders lose their context, while
        // server requesters, whose release is empty, stay registered.
        for (AdRequester adRequester : requesters) {
            adRequester.release();
        }
    }

    /**
     * True while an ad this mediator loaded waits for a position.
     */
    public final boolean isAdReady() throws ObservableException {
        return unpositionedClientAds.size() > 0;
    }

    public static String generateOpportunityId(){
        // Random UUID string, the same form requestAd uses for opportunity ids.
        return UUID.randomUUID().toString();
    }

    /**
     * Adapts the requests delegation according to the preference order.
     */
    private final ConditionalMonitor orderMonitor = new ConditionalMonitor() {

        // Returns true only to stop: when there is no context or ads are disabled. Otherwise it
        // returns false, so after a parse it stays active and reruns as settings change,
        // rebuilding the list each time.
        @Override
        protected final boolean isSatisfied() throws ObservableException {
            Logger.debug("%sRun setAdRequestOrder monitor", logPrefix);

            //Check for user leaving chat
            if(contextRef.get()==null){
                Logger.debug("%sUser left context",logPrefix);
                return true;
            }

            final JsonSetting adsEnabledSetting = Alaskaki.getSessionModel().getGlobalSetting("adsEnabled");
            final JsonSetting adUISetting = Alaskaki.getSessionModel().getGlobalSetting("adUISettings");

            if (adsEnabledSetting.state == TriState.MAYBE || adUISetting.state == TriState.MAYBE) {
                Logger.debug("%sWaiting for global parameters", logPrefix);
                return false;
            }else if (!adsEnabledSetting.data.optBoolean("value", false)) {
                Logger.debug("%sAds are not enabled", logPrefix);
                return true;   // disable the monitor
            }

            // These fields are set before any requester is created or updated below, so the new
            // values reach their loaders in the same pass.
            preloadImagesEnabled = adUISetting.parseValue().optBoolean(ENABLE_PRELOAD_IMAGE_KEY, true);
            Logger.debug("%senablePreloadImage value: %b",logPrefix, preloadImagesEnabled);

            requestTimeoutSec = adUISetting.parseValue().optInt(REQUEST_TIMEOUT_KEY, 0);

            String rawWaterfall = adUISetting.parseValue().optString(stateKey, "");
            Logger.debug("%sclientWaterfall value: %s",logPrefix, rawWaterfall);

            ArrayList<AdRequester> newAdRequestorList = new ArrayList<>();

            // With no waterfall text, the list is reduced to a single server requester, reused if
            // one exists. Every other requester is cancelled and released.
            if (rawWaterfall.isEmpty()) {
                Logger.error("%sMissing clientWaterfall settings. Using by default serverWaterfall", logPrefix);

                AdRequester requester = findRequester(requesters, AdProviderType.SERVERWATERFALL, "", null);
                if (requester == null) {
                    JSONObject requestParams = new JSONObject();

                    if (mode == RequestMode.POST) {
                        requester = new PostAdRequester(0, requestParams,requestListener);
                    } else {
                        requester = new ChatListAdRequester(0, requestParams,requestListener);
                    }
                }

                // start acts only when no cookie exists, so calling it on a reused server
                // requester does nothing.
                requester.start();
                newAdRequestorList.add(requester);

                // Old requesters with no match in the new list are retired; matched ones stay
                // alive inside it.
                for (AdRequester adRequester : requesters) {

                    String publisherId = (adRequester.requestParams != null) ?
                            adRequester.requestParams.optString(PUBLISHER_ID_KEY, "") : "";

                    if (findRequester(newAdRequestorList, adRequester.providerType, publisherId, adRequester.requestParams) == null) {
                        adRequester.cancel();
                        adRequester.release();
                    }
                }

                requesters = newAdRequestorList;
                Logger.debug("%sParsed %s size is %d", logPrefix, stateKey, requesters.size());
                restoringState = false;
                savedState = null;

                return false;  //keep orderMonitor active to receive additional changes
            }

            try {
                JSONArray requestParamsArray = new JSONArray(rawWaterfall);

                if (requestParamsArray.length() == 0) {
                    Logger.debug("%s%s table is empty;", logPrefix, stateKey);
                } else {
                    parsingLoop:
                    for (int i = 0; i < requestParamsArray.length(); i++) {
                        JSONObject requestParams = requestParamsArray.optJSONObject(i);
                        // Entries that are not objects are logged and skipped. Later entries still
                        // get consecutive indexes, because indexes come from the new list's size.
                        if (requestParams == null) {
                            Logger.error("%sError parsing %s at index: %d", logPrefix, stateKey, i);
                        } else {
                            Logger.debug("Add to order list "+requestParams);

                            AdProviderType providerType = AdProviderType.fromTypeName(
                                    requestParams.optString("type", AdProviderType.UNSPECIFIED.toString()));
                            switch (providerType){
                                case ADMOBNATIVE:
                                case INMOBINATIVE:
                                case FACEBOOKNATIVE:
                                case ADMOBBANNERSIZE:
                                case INMOBISTRAND:
                                case INMOBIBANNERSIZE:
                                case SERVERWATERFALL:
                                    if(providerType == AdProviderType.INMOBINATIVE || providerType == AdProviderType.INMOBISTRAND || providerType == AdProviderType.INMOBIBANNERSIZE){
                                        if(!UiUtils.isInMobiSupportEnabled()){
                                            // With support off, the shared flag is also cleared,
                                            // so the SDK is initialized again once support
                                            // returns.
                                            inMobiInitialized = false;
                                            continue;
                                        }
                                        if(!inMobiInitialized) {
                                            String accountId = requestParams.optString("accountId", "");
                                            // Without an account id or an Activity, the break
                                            // leaves only the switch. The entry continues to be
                                            // processed with the SDK not initialized.
                                            if(accountId.isEmpty() || !(contextRef.get() instanceof Activity)){
                                                Logger.warn(logPrefix + " InMobi not initilized with account id = " + accountId +" and non activity context.");
                                                break;
                                            }
                                            InMobiSdk.init((Activity)contextRef.get(), accountId);
                                            Logger.info(logPrefix + " InMobi SDK initialized with accountId = " + accountId);
                                            inMobiInitialized = true;
                                        }
                                    }
                                    break;
                                default:
                                    Logger.debug("%sThe adProviderType is unknown skipping %s", logPrefix, requestParams.toString());
                                    continue parsingLoop;
                            }

                            AdRequester currentRequester;

                            //Check for unsupported providers for CHAT_LIST type
                            if (mode == RequestMode.CHAT_LIST && (providerType != AdProviderType.SERVERWATERFALL)) {
                                Logger.debug("%sThe adProvider %s is not supported for ad type %s. Skipping %s",
                                        logPrefix,
                                        providerType.toString(),
                                        mode.toString(),
                                        requestParams.toString());
                                continue parsingLoop;
                            }
                            // An existing server requester is reused and started again. Its params
                            // and orderIndex are updated to its new position.
                            if(providerType == AdProviderType.SERVERWATERFALL){
                                currentRequester = findRequester(
                                        requesters,
                                        AdProviderType.SERVERWATERFALL,
                                        "",
                                        requestParams);

                                if (currentRequester == null) {
                                    if (mode == RequestMode.POST) {
                                        currentRequester = new PostAdRequester(newAdRequestorList.size(), requestParams,requestListener);
                                    } else {
                                        currentRequester = new ChatListAdRequester(newAdRequestorList.size(), requestParams,requestListener);
                                    }
                                    Logger.debug("%sAdded to AdRequester list: %s", logPrefix ,requestParams);
                                } else {
                                    currentRequester.updateParams(newAdRequestorList.size(), requestParams);
                                    Logger.debug("%sUpdated in AdRequester list: %s", logPrefix ,requestParams);
                                }
                                // start registers the server requester's listeners if cancel had
                                // removed them.
                                currentRequester.start();
                                newAdRequestorList.add(currentRequester);
                                continue parsingLoop;
                            }

                            String publisherId = requestParams.optString(PUBLISHER_ID_KEY, "");
                            // Client entries without a unit id are skipped, since findRequester
                            // and the loaders key on it.
                            if(publisherId.isEmpty()){
                                Logger.error("%sThe publisherId is empty, skipping %s", logPrefix, requestParams.toString());
                                continue parsingLoop;
                            }

                            currentRequester = findRequester(
                                    newAdRequestorList,
                                    providerType,
                                    publisherId,
                                    requestParams);

                            // Any requester already in the new list was inserted with an
                            // orderIndex below the list's current size, so a match here means a
                            // duplicate entry. An example is a second inmobiNative entry with a
                            // different placement.
                            if (currentRequester != null && currentRequester.orderIndex < newAdRequestorList.size()) {
                                Logger.debug("%s A AdRequester with  publisherId=%s and adProviderType=%s already inserted; skipping %s",
                                        logPrefix ,
                                        publisherId,
                                        providerType,
                                        requestParams);

                                continue parsingLoop;
                            }

                            // Reusing an old requester keeps its loader and backoff, and
                            // updateParams moves its orderIndex to the new position.
                            currentRequester = findRequester(
                                    requesters,
                                    providerType,
                                    publisherId,
                                    requestParams);

                            if (currentRequester != null) {
                                currentRequester.updateParams(newAdRequestorList.size(), requestParams);
                                Logger.info("%sUpdated in AdRequester list: %s", logPrefix , requestParams);
                            } else {
                                currentRequester = createAdRequester(
                                        providerType,
                                        newAdRequestorList.size(),
                                        requestParams);
                            }
                            // A null here means createAdRequester refused the entry, for example
                            // an unsupported banner size.
                            if (currentRequester == null) {
                                continue parsingLoop;
                            }

                            // Saved backoff is applied only while restoringState is set. The first
                            // saved entry with the same type and publisherId decides; its index
                            // and time are copied when the loader's backoff table equals the one
                            // in the requester's parameters.
                            if (restoringState && savedState != null && savedState.length() > 0) {
                                restorationLoop:
                                for (int y = 0; y < savedState.length(); y++) {

                                    JSONObject parameters;
                                    try {
                                        parameters = savedState.getJSONObject(y);
                                    } catch (JSONException exception) {
                                        Logger.debug("%sFailed to restore AdRequester parameters for adProviderType %s and order index %d",
                                                logPrefix,
                                                currentRequester.providerType,
                                                currentRequester.orderIndex);
                                        continue;
                                    }

                                    // providerType is reused for the saved entry's type. Its
                                    // earlier value is not needed past this point.
                                    providerType = AdProviderType.fromTypeName(
                                            parameters.optString
                                                    (
                                                            "type",
                                                            AdProviderType.UNSPECIFIED.toString()
                                                    )
                                    );

                                    if (providerType == currentRequester.providerType) {

                                        // Only the types saveState writes are restored. Any other
                                        // type ends the search for this requester.
                                        switch (providerType){
                                            case ADMOBBANNERSIZE:
                                            case ADMOBNATIVE:
                                                if (mode == RequestMode.CHAT_LIST) {
                                                    Logger.debug("%sThe adProvider %s is not supported for ad type %s. Skipping restoring.",
                                                            logPrefix,
                                                            providerType.toString(),
                                                            mode.toString());
                                                    break restorationLoop;
                                                }
                                                break;
                                            case FACEBOOKNATIVE:
                                                break;
                                            default:
                                                break restorationLoop;
                                        }

                                        publisherId = parameters.optString(PUBLISHER_ID_KEY, "");
                                        if (!publisherId.isEmpty() &&
                                                publisherId.equals(
                                                        ((ClientAdRequester) currentRequester).requestParams.optString(
                                                        PUBLISHER_ID_KEY, ""))) {
                                            ClientAdLoader clientLoader =
                                                    ((ClientAdRequester) currentRequester).clientLoader;

                                            if (clientLoader.backoffTable.equals(
                                                    ((ClientAdRequester) currentRequester).requestParams.optString(BACKOFF_TABLE_KEY, "")
                                                    )) {
                                                clientLoader.backoffIndex = parameters.optInt(BACKOFF_INDEX_KEY, 0);
                                                clientLoader.nextAllowedTime = parameters.optLong(BACKOFF_TIME_KEY, 0L);
                                                Logger.debug("%sRestored backoffIndex=%d and backoffTime=%d for publisherId=%s and adProviderType=%s",
                                                        logPrefix,
                                                        clientLoader.backoffIndex,
                                                        clientLoader.nextAllowedTime,
                                                        publisherId,
                                                        providerType);
                                            }
                                            // The search ends at the first publisherId match,
                                            // whether or not the backoff tables matched.
                                            break restorationLoop;
                                        }
                                    }
                                }
                            }

                            newAdRequestorList.add(currentRequester);
                        }
                    }
                }

                // Old requesters are compared against the new list using their own parameters.
                // Those not found are cancelled and released, so their monitors stop and their
                // loaders let go of the context.
                for (AdRequester adRequester : requesters) {

                    String publisherId = (adRequester.requestParams != null) ?
                            adRequester.requestParams.optString(PUBLISHER_ID_KEY, "") : "";

                    if (findRequester(newAdRequestorList, adRequester.providerType, publisherId, adRequester.requestParams) == null) {
                        adRequester.cancel();
                        adRequester.release();
                    }
                }

                requesters = newAdRequestorList;
                Logger.debug("%sParsed %s size is %d", logPrefix, stateKey, requesters.size());
                restoringState = false;
                savedState = null;

            } catch (JSONException e) {
                Logger.error("%sError parsing: %s", logPrefix, e.getMessage());
                if (requesters.isEmpty()) {
                    Logger.debug("%sUse default serverWaterfall adRequester", logPrefix);

                    AdRequester requester = findRequester(requesters, AdProviderType.SERVERWATERFALL, "", null);
                    if (requester == null) {
                        JSONObject requestParams = new JSONObject();
                        if (mode == RequestMode.POST) {
                            requester = new PostAdRequester(0, requestParams,requestListener);
                        } else {
                            requester = new ChatListAdRequester(0, requestParams, requestListener);
                        }

                    }
                    requester.start();
                    requesters.add(requester);
                } else {
                    Logger.debug("%sUse previous adRequester list", logPrefix);
                }
            }
            return false;
        }
    };

    /**
     * To enable orderMonitor.
     */
    public final void startMonitoring() {
        // The running check keeps a second call from starting the monitor twice.
        if (!orderMonitor.running) {
            orderMonitor.start();
        }
        monitoring = true;
    }

    /**
     * To stop orderMonitor and cancel ClientAdRequesters.
     */
    public final void stopMonitoring() {
        // Cancels but does not release. Server requesters unregister their listeners, client
        // requesters keep their loaders, and a later startMonitoring parse starts server
        // requesters again.
        orderMonitor.stop();
        for (AdRequester adRequester : requesters) {
            adRequester.cancel();
        }

        monitoring = false;
    }

}
