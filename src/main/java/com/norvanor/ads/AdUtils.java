/*
 * Builds and sends ad requests and tracking events, picks which cached promotion to show next,
 * sizes creative images, and reads per-action values out of a promotion's actions list. Requests
 * and events are queued through the session model's fetchAds, and many of them call
 * Alaskaki.ensureStarted() first. The selection and sorting helpers copy matching items into a new
 * list or return a single pick, so callers' lists are never reordered. Tapping an ad runs
 * renderAd, then an optional age check, then startAdFlow, which sends a channel subscribe request
 * and registers the shared offerListener. That listener opens the first offer it receives and then
 * unregisters itself.
 */
package com.norvanor.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.support.design.widget.Snackbar;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.ads.Promotion.Placement;
import com.norvanor.ads.Promotion.PromotionType;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.chat.ApiClient.Requests.ChannelSubscribe;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.ui.activities.BrowserActivity;
import com.norvanor.ui.activities.MainActivity;
import com.norvanor.ui.animation.ChannelSubscribeCallback;
import com.norvanor.ui.dialogs.DateOfBirthDialog;
import com.norvanor.util.AdWebView;
import com.norvanor.util.AdWebViewPool;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.JsonSetting;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.elvefen.android.gms.ads2.AdSize;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.norvanor.ads.AdRepository.EventFactory.ClearExpiredAds;
import com.norvanor.ads.AdRepository.EventFactory.RequestChatListAd;
import com.norvanor.ads.AdRepository.EventFactory.RequestChatListAd.ChatConnectionType;
import com.norvanor.ads.AdRepository.EventFactory.RequestPostAd;
import com.norvanor.ads.AdRepository.EventFactory.RequestPostAd.ConnectionType;
import com.norvanor.ads.AdRepository.EventFactory.TrackAd;
import com.norvanor.ads.AdRepository.EventFactory.TrackAd.AdAction;
import com.norvanor.ads.AdRepository.EventFactory.TrackAd.AdContext;
import com.norvanor.ads.AdRepository.EventFactory.TrackAdOpportunityComplete;
import com.norvanor.ads.AdRepository.EventFactory.TrackClientAd;
import com.norvanor.ads.AdRepository.EventFactory.TrackClientAd.TrackClientAction;
import com.norvanor.ads.AdRepository.EventFactory.TrackClientAdRequest;
import com.norvanor.ads.AdRepository.EventFactory.TrackClientAdResponse;
import com.norvanor.ads.AdRepository.EventFactory.TrackClientAdResponse.ErrorType;
import com.norvanor.ads.AdRepository.EventFactory.TrackClientAdResponse.ResponseResult;

/**
 * Every member is static; the only shared state is the fields below, which the static initialiser
 * sets.
 */
public final class AdUtils {
    /**
     * Pixel width chosen by updateCreativeAdImageLayoutParams on its first call. Zero means it has
     * not been computed yet; once set, it is reused for the rest of the process.
     */
    private static int cachedImageWidth;
    /**
     * Session model captured once at class load; offerListener queues its list-remove request
     * through this instance.
     */
    private static final AdsModel requestQueue;
    public static final AdContext bannerContext;
    public static final AdContext interstitialContext;
    /**
     * One listener instance shared by every startAdFlow call; it removes itself from the primary
     * data store once it handles an offer.
     */
    private static final ConsumerListener offerListener;
    /**
     * Despite its name, orders promotions by the natural order of their rank field, lowest first;
     * used only by filterAds.
     */
    private static final Comparator<Promotion> idComparator;
    /**
     * Orders promotions by parsed orderingIndex, lowest first; an index that is missing or
     * unparseable counts as 0.
     */
    private static final Comparator<Promotion> orderingComparator;
    /**
     * Orders ad records by expiresAt, soonest first; used by sortOrderedItems and
     * filterOrderedItems.
     */
    private static final Comparator<AdRecord> timeComparator;

    /**
     * Result set of resolveAdCategory; Unspecified covers a null ad and every type/placement pair
     * without a mapping.
     */
    public enum AdCategory {
        SponsoredInvite,
        DisplayInvite,
        SponsoredPost,
        DisplayPost,
        DisplayNoInterstitialAd,
        Unspecified
    }

    /**
     * Each constant carries the string used on the wire; toString returns it and fromString parses
     * it back.
     */
    public enum AdSizeType {
        BANNER("banner"),
        MEDIUM_RECTANGLE("mediumRectangle"),
        UNSPECIFIED("");
        
        private final String value;

        private AdSizeType(String value) {
            this.value = value;
        }

        @Override
        public final String toString() {
            return this.value;
        }

        /**
         * BANNER maps to one AdSize constant; MEDIUM_RECTANGLE and every other value, UNSPECIFIED
         * included, map to a second. A null argument throws NullPointerException at the switch.
         */
        public static AdSize getAdSize(AdSizeType sizeType) {
            AdSize adSize;
            switch (sizeType) {
                case BANNER:
                    adSize = AdSize.a;
                    break;
                case MEDIUM_RECTANGLE:
                    adSize = AdSize.e;
                    break;
                default:
                    adSize = AdSize.e;
                    break;
            }
            return adSize;
        }

        /**
         * Matching is exact and case-sensitive: "banner" gives BANNER, but "Banner", null or ""
         * give UNSPECIFIED.
         */
        public static AdSizeType fromString(String adSize) {
            if ("banner".equals(adSize)) {
                return BANNER;
            }
            if ("mediumRectangle".equals(adSize)) {
                return MEDIUM_RECTANGLE;
            }
            return UNSPECIFIED;
        }
    }

    static {
        // Fetched once when the class initialises, so later calls through requestQueue reach this
        // same session model.
        requestQueue = Alaskaki.getSessionModel();
        cachedImageWidth = 0;
        bannerContext = AdContext.Banner;
        interstitialContext = AdContext.Interstitial;
        idComparator = new Comparator<Promotion>() {
            @Override
            public final int compare(Promotion p1, Promotion p2) {
                return p1.rank.compareTo(p2.rank);
            }
        };
        orderingComparator = new Comparator<Promotion>() {
            @Override
            public final int compare(Promotion promo1, Promotion promo2) {
                long orderingIndex1 = AdUtils.getOrderingIndex(promo1);
                long orderingIndex2 = AdUtils.getOrderingIndex(promo2);
                // Compares explicitly instead of subtracting, because the difference of two longs
                // could overflow the int result; for indexes 2 and 7 it returns -1.
                return orderingIndex1 > orderingIndex2 ? 1 : orderingIndex1 < orderingIndex2 ? -1 : 0;
            }
        };
        timeComparator = new Comparator<AdRecord>() {
            @Override
            public final int compare(AdRecord ad1, AdRecord ad2) {
                long expiry1 = ad1.expiresAt;
                long expiry2 = ad2.expiresAt;
                return expiry1 > expiry2 ? 1 : expiry1 < expiry2 ? -1 : 0;
            }
        };
        offerListener = new ConsumerListener() {
            @Override
            public final void onMessage(ServiceLayerMessage message) {
                // Only listAdd messages that carry an elements array are handled, and only element
                // 0 is read; other messages leave the listener registered.
                if ("listAdd".equals(message.type)) {
                    JSONObject payload = message.payload;
                    if (payload.has("elements")) {
                        try {
                            JSONObject offer = payload.getJSONArray("elements").getJSONObject(0);
                            if (offer.has("offerUri")) {
                                String offerUri = offer.get("offerUri").toString();
                                // Unregisters only after an offerUri key is found; if element 0
                                // lacks that key, the listener stays registered for the next
                                // message.
                                Alaskaki.getPrimaryDataStore().removeConsumer(this);
                                // An empty offerUri skips the browser, but the remove request
                                // below is still sent for that offer.
                                if (!TextUtils.isEmpty(offerUri)) {
                                    BrowserActivity.startInAppBrowser(offerUri, Alaskaki.getInstance().getApplicationContext(), "Ads Non Web");
                                }
                                // Queues a list-remove request holding exactly the offer element
                                // that was read, under the list type "offer".
                                List<JSONObject> elements = new LinkedList();
                                elements.add(offer);
                                AdUtils.requestQueue.fetchAds(AdsModel.ChatListAdFactory.createRequestListRemove(elements, "offer"));
                            }
                        } catch (JSONException e) {
                            Logger.logJson(e);
                        }
                    }
                }
            }

            @Override
            public final void onClosed() {
            }
        };
    }

    /**
     * Queues a TrackAd event directly, without calling Alaskaki.ensureStarted() first.
     */
    public static void trackAdEvent(AdAction action, AdContext context, String adId) {
        Alaskaki.getSessionModel().fetchAds(AdsModel.ChatListAdFactory.createTrackAd(action, context, adId));
    }

    /**
     * Same event as trackAdEvent plus a cachedAd flag that tells cached ads apart from freshly
     * fetched ones.
     */
    public static void trackCachedAdEvent(AdAction action, AdContext context, String adId, boolean cached) {
        TrackAd event = AdsModel.ChatListAdFactory.createTrackAd(action, context, adId);
        event.put("cachedAd", cached);
        Alaskaki.getSessionModel().fetchAds(event);
    }

    /**
     * Builds a client-ad event from the record's ad unit, key, placement, ad unit id and priority,
     * then adds the cachedAd flag.
     */
    public static void trackQueuedAd(TrackClientAction action, AdRecord ad, boolean cached) {
        TrackClientAd event = new TrackClientAd(action, ad.adUnit, ad.key, ad.getPlacement(), ad.adUnitId, ad.priority);
        event.put("cachedAd", cached);
        Alaskaki.getSessionModel().fetchAds(event);
    }

    /**
     * A null or empty url only logs and returns, so no browser opens and no Browsed action is
     * recorded. Otherwise the browser opens first and the Browsed action is recorded after it.
     */
    public static void openAdUrl(Promotion ad, String url, AdContext context, int actionId, Context applicationContext) {
        if (TextUtils.isEmpty(url)) {
            Logger.info("Failed to open the ad URL because it was empty; adId=" + ad.id + " context=" + context);
            return;
        }
        BrowserActivity.startInAppBrowser(url, applicationContext, "Ads non web");
        Alaskaki.getSessionModel().adsCache.recordNonVideoAction(ad, AdAction.Browsed, context, actionId);
    }

    /**
     * Starts the prefetcher's cool-off and queues ClearExpiredAds even when openAdUrl returned
     * early because the url was empty.
     */
    public static void openAdUrlAndRefresh(Promotion ad, String url, AdContext context, int actionId, Context applicationContext) {
        openAdUrl(ad, url, context, actionId, applicationContext);
        Alaskaki.getSessionModel().prefetcher.startCoolOff();
        Alaskaki.ensureStarted();
        Alaskaki.getSessionModel().fetchAds(new ClearExpiredAds());
    }

    /**
     * Rendered and Viewed are recorded before any age check, so both are counted even if the user
     * never completes the date-of-birth dialog.
     */
    public static void renderAd(final Promotion ad, final AdContext context, final Activity activity, int actionId) {
        Alaskaki.getSessionModel().adsCache.recordNonVideoAction(ad, AdAction.Rendered, context, actionId);
        Alaskaki.getSessionModel().adsCache.recordNonVideoAction(ad, AdAction.Viewed, context, actionId);
        // When age confirmation is needed, the subscribe flow is deferred until the dialog reports
        // completion; the dialog is dismissed only after startAdFlow has been called.
        if (ChannelUtil.needsAgeConfirmation()) {
            final DateOfBirthDialog dialog = new DateOfBirthDialog(activity, false);
            dialog.listener = new DateOfBirthDialog.OnVerificationCompleteListener() {
                @Override
                public final void onComplete() {
                    AdUtils.startAdFlow(ad.channelUri, ad.id, context, activity);
                    dialog.dismiss();
                }
            };
            dialog.show();
            return;
        }
        startAdFlow(ad.channelUri, ad.id, context, activity);
    }

    /**
     * Sends a channel subscribe request tagged with the ad id and context. If building that JSON
     * fails, it returns before registering the callback or the listener and before sending
     * anything.
     */
    private static void startAdFlow(final String channelUri, String adId, final AdContext context, final Activity activity) {
        ChannelSubscribe subscribeRequest = BbmdsModel.DefaultModel.channelSubscribe(channelUri, ChannelSubscribe.Reason.Ad);
        JSONObject ad = new JSONObject();
        try {
            ad.put("adId", adId);
            ad.put("context", context);
        } catch (JSONException e) {
            Logger.logJson(e);
            return;
        }
        subscribeRequest.put("ad", ad);
        // The same random id becomes the request cookie and is passed to the callback's subscribe,
        // which ties the callback to this one request.
        String subscribeRequestId = UUID.randomUUID().toString();
        subscribeRequest.cookie(subscribeRequestId);
        // The callback and offerListener are both registered before sendRequest, so they are in
        // place when a reply arrives.
        new ChannelSubscribeCallback(activity, channelUri, true) {
            @Override
            public final void onSubscribed() {
                ChannelUtil.openPreview(activity, channelUri, com.google.common.base.Optional.of(ChannelSubscribe.Reason.Ad));
                UiUtils.showToastWithDuration(activity, activity.getString(R.string.invite_channel_joined), Toast.LENGTH_SHORT);
                // After the preview opens, any activity other than MainActivity is finished, which
                // returns the user to the main screen underneath.
                if (!(activity instanceof MainActivity)) {
                    activity.finish();
                }
            }

            @Override
            public final void showError(int errorMessageResId) {
                UiUtils.showSnackbarWithDuration(activity, activity.getString(errorMessageResId), Snackbar.LENGTH_SHORT);
            }
        }.subscribe(subscribeRequestId, activity);
        // The static listener is added on every call; it stays registered until a listAdd message
        // with an offerUri arrives.
        Alaskaki.getPrimaryDataStore().addConsumer(offerListener);
        Alaskaki.getDataModel().sendRequest(subscribeRequest);
    }

    /**
     * The width is computed only on the first call and then reused; the height is always half of
     * it. For example, density 2.0 with widthPixels 1080 gives 540 dp available, which selects 513
     * dp, or 1026 px, so the image is 1026 by 513.
     */
    public static void updateCreativeAdImageLayoutParams(Context context, ViewGroup.LayoutParams imageLayoutParams) {
        if (cachedImageWidth == 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            float availableWidthDp = ((float) metrics.widthPixels) / metrics.density;
            // Viewport width in dp, picked by screen density and available width
            float chosenWidthDp = 342.0f;
            if (metrics.density >= 3.0f) {
                chosenWidthDp = 342.0f;
            } else if (metrics.density >= 2.0f) {
                // Worked case: density 2.625 and widthPixels 1080 give about 411.4 dp available.
                // That fails the 540 and 427 thresholds, meets 400 and selects 380 dp. 2.625 × 380
                // = 997.5, which truncates to 997 and is rounded to 998 px below, giving a height
                // of 499.
                chosenWidthDp = 540.0f <= availableWidthDp ? 513.0f : 427.0f <= availableWidthDp ? 405.5f : 400.0f <= availableWidthDp ? 380.0f : 384.0f <= availableWidthDp ? 364.0f : 360.0f <= availableWidthDp ? 342.0f : 304.0f;
            } else if (metrics.density >= 1.5f) {
                // Each threshold is checked from widest to narrowest, and the first one the
                // available width reaches decides the result; below 240 dp the fallback is 202.67
                // dp.
                chosenWidthDp = 720.0f <= availableWidthDp ? 684.0f : 569.32f <= availableWidthDp ? 540.67f : 533.32f <= availableWidthDp ? 506.67f : 512.0f <= availableWidthDp ? 485.33f : 480.0f <= availableWidthDp ? 456.0f : 426.66f <= availableWidthDp ? 405.33f : 400.0f <= availableWidthDp ? 380.0f : 360.0f <= availableWidthDp ? 342.0f : 320.0f <= availableWidthDp ? 304.0f : 240.0f <= availableWidthDp ? 228.0f : 202.67f;
            } else if (metrics.density >= 1.0f) {
                chosenWidthDp = 600.0f <= availableWidthDp ? 570.0f : 540.0f <= availableWidthDp ? 512.0f : 480.0f <= availableWidthDp ? 456.0f : 360.0f <= availableWidthDp ? 342.0f : 304.0f;
            } else if (!(480.0f <= availableWidthDp)) {
                chosenWidthDp = 304.0f;
            }
            // Round up to an even pixel count so the height is exactly half the width
            int widthPx = ((int) (metrics.density * chosenWidthDp)) + (((int) (metrics.density * chosenWidthDp)) % 2);
            // Caps the width at 1026 px. At density 4.0 the 342 dp choice would give 1368 px,
            // which is cut to 1026; 1026 is even, so the half-height stays exact.
            if (widthPx > 1026) {
                widthPx = 1026;
            }
            cachedImageWidth = widthPx;
            Logger.debug("updateCreativeAdImageLayoutParams: display density=%.1f, width px=%d, width dp=%.4f, viewport width dp=%.4f, width px=%d", Float.valueOf(metrics.density), Integer.valueOf(metrics.widthPixels), Float.valueOf(availableWidthDp), Float.valueOf(chosenWidthDp), Integer.valueOf(cachedImageWidth));
        }
        // Applied on every call, including calls after the first that skip the computation.
        imageLayoutParams.width = cachedImageWidth;
        imageLayoutParams.height = cachedImageWidth / 2;
    }

    /**
     * The condition's test returns false while either global setting is still MAYBE or the post ad
     * list is pending. The prefetcher's own prefetchAds is called right after the condition is
     * registered, without waiting for test to succeed.
     */
    public static void prefetchAds(final Context context) {
        final String adSpAttribute = null;
        final boolean clearAdTable = true;
        ConditionalMonitor.startWatching(new Condition() {
            // Stays unsatisfied until both settings and the post ad list are available
            @Override
            public final boolean test() throws ObservableException {
                boolean settled = true;
                // clearAdTable is fixed at true, so clearAds(true) runs on every call to test,
                // including calls that return false because settings are still unsettled.
                if (clearAdTable) {
                    Alaskaki.ensureStarted();
                    Alaskaki.getSessionModel().clearAds(true);
                }
                JsonSetting postAdPrefetchSetting = Alaskaki.getSessionModel().getGlobalSetting("enablePostAdPrefetch");
                JsonSetting adsEnabledSetting = Alaskaki.getSessionModel().getGlobalSetting("adsEnabled");
                ObservableList ads = Alaskaki.getSessionModel().getPostAds();
                // All three inputs must be settled before anything is queued; a MAYBE on either
                // setting or a pending list makes test return false.
                if (postAdPrefetchSetting.state != TriState.MAYBE && !ads.isPending() && adsEnabledSetting.state != TriState.MAYBE) {
                    Alaskaki.ensureStarted();
                    Alaskaki.getSessionModel().fetchAds(new ClearExpiredAds());
                    // A prefetch is sent only when both settings hold a true "value" (a missing
                    // value counts as false) and selectNextAd finds no unrendered, unexpired ad.
                    // The request uses a null cookie, a fresh opportunity id, ordinal 1 and no web
                    // view pool, so no "-Aniview" exclusion is added.
                    if (adsEnabledSetting.data.optBoolean("value", false) && postAdPrefetchSetting.data.optBoolean("value", false) && AdUtils.selectNextAd((List<Promotion>) ads.get()) == null) {
                        AdUtils.sendAdsRequest(true, 0, adSpAttribute, UUID.randomUUID().toString(), 1, context, null, AdUtils.isInMobiPrefetchDisabled());
                        Logger.info("Trying to prefetch an ad");
                    }
                } else {
                    settled = false;
                }
                return settled;
            }
        });
        Alaskaki.getSessionModel().prefetcher.prefetchAds();
    }

    /**
     * Passes batchSize 0, so no batchSize field is sent and the batch size is left to the server.
     */
    public static void requestAds(String adSpAttribute, String opportunityId, int requestOrdinal, Context context, AdWebViewPool pool, boolean isInMobiOptOut) {
        sendAdsRequest(false, 0, adSpAttribute, opportunityId, requestOrdinal, context, pool, isInMobiOptOut);
    }

    public static void requestAdsWithBatch(int batchSize, String adSpAttribute, String opportunityId, int requestOrdinal, Context context, AdWebViewPool pool, boolean isInMobiOptOut) {
        sendAdsRequest(false, batchSize, adSpAttribute, opportunityId, requestOrdinal, context, pool, isInMobiOptOut);
    }

    /**
     * Builds a chat-list ad request rather than a post ad request; opportunityId and
     * requestOrdinal go into the constructor, and no adSp exclusions are added. "connectivity" is
     * the value of Context.CONNECTIVITY_SERVICE.
     */
    public static void sendAdRequest(boolean prefetch, int batchSize, String adSpAttribute, String opportunityId, int requestOrdinal, Context context) {
        RequestChatListAd chatListAd = new RequestChatListAd(opportunityId, prefetch, requestOrdinal);
        if (batchSize > 0) {
            chatListAd.put("batchSize", Long.valueOf((long) batchSize));
        }
        if (!StringUtils.isEmpty(adSpAttribute)) {
            chatListAd.put("cookie", adSpAttribute);
        }
        NetworkInfo activeNetwork = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        // With no active or no connected network, no connection type is set and the request is
        // still queued.
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            Logger.noOp();
        } else {
            int connectionType = activeNetwork.getType();
            Logger.noOp();
            // Every type other than Wi-Fi and mobile is reported as Other.
            if (connectionType == ConnectivityManager.TYPE_WIFI) {
                Logger.noOp();
                chatListAd.setConnectionType(ChatConnectionType.Wifi);
            } else if (connectionType == ConnectivityManager.TYPE_MOBILE) {
                Logger.noOp();
                chatListAd.setConnectionType(ChatConnectionType.Cellular);
            } else {
                Logger.noOp();
                chatListAd.setConnectionType(ChatConnectionType.Other);
            }
        }
        Alaskaki.ensureStarted();
        Alaskaki.getSessionModel().fetchAds(chatListAd);
    }

    /**
     * Prefetch requests take the InMobi opt-out from remote config instead of from the caller.
     */
    public static void requestPrefetchAds(String adSpAttribute, String opportunityId, int requestOrdinal, Context context, AdWebViewPool pool) {
        sendAdsRequest(true, 0, adSpAttribute, opportunityId, requestOrdinal, context, pool, isInMobiPrefetchDisabled());
    }

    /**
     * Optional fields are added only when they are meaningful: batchSize and requestOrdinal only
     * when positive, and cookie and opportunityId only when non-empty. For example, prefetch with
     * batchSize 0 and ordinal 0 sends neither number.
     */
    public static void sendAdsRequest(boolean prefetch, int batchSize, String adSpAttribute, String opportunityId, int requestOrdinal, Context context, AdWebViewPool pool, boolean isInMobiOptOut) {
        RequestPostAd postAd = new RequestPostAd(prefetch);
        if (batchSize > 0) {
            postAd.put("batchSize", Long.valueOf((long) batchSize));
        }
        if (!StringUtils.isEmpty(adSpAttribute)) {
            postAd.put("cookie", adSpAttribute);
        }
        if (!StringUtils.isEmpty(opportunityId)) {
            postAd.put("opportunityId", opportunityId);
        }
        if (requestOrdinal > 0) {
            postAd.put("requestOrdinal", Long.valueOf((long) requestOrdinal));
        }
        // The ordering index is fixed at -1, so this block never runs
        if (-1 >= 0) {
            JSONObject targetingInfo = new JSONObject();
            try {
                targetingInfo.put("orderingIndex", -1L);
            } catch (JSONException e) {
                Logger.error(e, "AdUtils - Can't update requestPostAd orderingIndex", new Object[0]);
            }
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            Logger.noOp();
        } else {
            int connectionType = activeNetwork.getType();
            Logger.noOp();
            // Connection type is mapped the same way as in sendAdRequest: Wi-Fi, mobile, and Other
            // for any remaining type.
            if (connectionType == ConnectivityManager.TYPE_WIFI) {
                Logger.noOp();
                postAd.setConnectionType(ConnectionType.Wifi);
            } else if (connectionType == ConnectivityManager.TYPE_MOBILE) {
                Logger.noOp();
                postAd.setConnectionType(ConnectionType.Cellular);
            } else {
                Logger.noOp();
                postAd.setConnectionType(ConnectionType.Other);
            }
        }
        // adSp collects provider exclusions as a comma list. A loading video web view plus an
        // InMobi opt-out gives "-Aniview,-InMobi", the opt-out alone gives "-InMobi", and with
        // neither no adSp field is sent.
        String adSp = null;
        if (pool != null && pool.hasLoadingWebView()) {
            // A prefetch that meets a loading web view is only logged; the request is still built
            // with the video exclusion and sent.
            if (prefetch) {
                Logger.warn("AdUtils - Unexpected prefetch = true", new Object[0]);
            }
            Logger.info("AdUtils - Found video ad loading so specify no video ads in this ad request");
            adSp = "-Aniview";
        }
        if (isInMobiOptOut) {
            if (adSp == null) {
                adSp = "-InMobi";
            } else {
                adSp = adSp + ",-InMobi";
            }
        }
        if (adSp != null) {
            postAd.put("adSp", adSp);
        }
        Logger.debug("AdUtils - Sending ads request");
        Alaskaki.ensureStarted();
        Alaskaki.getSessionModel().fetchAds(postAd);
    }

    public static void trackClientAdRequest(String opportunityId, String adProviderType, String publisherId, int requestOrdinal, boolean prefetch) {
        // Any empty id string or a non-positive ordinal only logs a warning and sends nothing; the
        // batch size in the log message is always 1.
        if (StringUtils.isEmpty(opportunityId) || StringUtils.isEmpty(adProviderType) || StringUtils.isEmpty(publisherId) || requestOrdinal <= 0) {
            Logger.warn("AdUtils - Invalid trackClientAdRequest parameters: opportunityId=%s, adProviderType= %s, publisherId= %s, requestOrdinal=%d, batchSize=%d", opportunityId, adProviderType, publisherId, Integer.valueOf(requestOrdinal), Integer.valueOf(1));
            return;
        }
        Alaskaki.ensureStarted();
        Alaskaki.getSessionModel().fetchAds(new TrackClientAdRequest(adProviderType, opportunityId, prefetch, publisherId, requestOrdinal));
    }

    /**
     * Accepts only ImageError and SponsorImageError results; any other result is logged and
     * dropped. Error code, description and url are attached only when non-empty, and errorType is
     * set as given.
     */
    public static void trackClientAdResponseError(String requestId, String opportunityId, String adProviderType, String publisherId, int requestOrdinal, ResponseResult result, String errorCode, String errorDescription, String url, ErrorType errorType) {
        if (StringUtils.isEmpty(requestId) || StringUtils.isEmpty(opportunityId) || StringUtils.isEmpty(adProviderType) || StringUtils.isEmpty(publisherId) || requestOrdinal <= 0) {
            Logger.warn("AdUtils - Invalid trackClientAdResponseError parameters impressionId%s=, opportunityId=%s, adProviderType=%s, publisherId=%s, requestOrdinal=%d", requestId, opportunityId, adProviderType, publisherId, Integer.valueOf(requestOrdinal));
        } else if (result == ResponseResult.ImageError || result == ResponseResult.SponsorImageError) {
            TrackClientAdResponse clientAdResponse = new TrackClientAdResponse(adProviderType, opportunityId, publisherId, requestOrdinal, result);
            clientAdResponse.setImpressionId(requestId);
            if (!StringUtils.isEmpty(errorCode)) {
                clientAdResponse.setErrorCode(errorCode);
            }
            if (!StringUtils.isEmpty(errorDescription)) {
                clientAdResponse.setErrorDescription(errorDescription);
            }
            if (!StringUtils.isEmpty(url)) {
                clientAdResponse.put("url", url);
            }
            clientAdResponse.setErrorType(errorType);
            Alaskaki.ensureStarted();
            Alaskaki.getSessionModel().fetchAds(clientAdResponse);
        } else {
            Logger.warn("AdUtils - Invalid trackClientAdResponseError clientAd response result; Expects an image error result", new Object[0]);
        }
    }

    public static void trackAdRequestError(String opportunityId, int requestOrdinal, String adProviderType, String publisherId, String errorCode, String errorDescription, ErrorType errorType) {
        if (StringUtils.isEmpty(opportunityId) || StringUtils.isEmpty(adProviderType) || StringUtils.isEmpty(publisherId) || requestOrdinal <= 0) {
            Logger.warn("AdUtils - Invalid trackClientAdResponseError parameters opportunityId=%s, adProviderType= %s, publisherId= %s, requestOrdinal=%d", opportunityId, adProviderType, publisherId, Integer.valueOf(requestOrdinal));
        } else if (errorType != ErrorType.ServerError || !StringUtils.isEmpty(errorCode)) {
            TrackClientAdResponse clientAdResponse = new TrackClientAdResponse(adProviderType, opportunityId, publisherId, requestOrdinal, ResponseResult.AdRequestError);
            if (!StringUtils.isEmpty(errorCode)) {
                clientAdResponse.setErrorCode(errorCode);
            }
            if (!StringUtils.isEmpty(errorDescription)) {
                clientAdResponse.setErrorDescription(errorDescription);
            }
            clientAdResponse.setErrorType(errorType);
            Alaskaki.ensureStarted();
            Alaskaki.getSessionModel().fetchAds(clientAdResponse);
        } else {
            Logger.warn("AdUtils - Invalid trackClientAdResponseError parameter. Missing error code for the errorType ServerError, opportunityId=%s, adProviderType= %s, publisherId= %s, requestOrdinal=%d", opportunityId, adProviderType, publisherId, Integer.valueOf(requestOrdinal));
        }
    }

    /**
     * Sends only after every id is non-empty and the ordinal is positive; the request id is stored
     * as the impression id.
     */
    public static void trackClientAdResponseSuccess(String requestId, String opportunityId, int requestOrdinal, String adProviderType, String publisherId) {
        if (StringUtils.isEmpty(requestId) || StringUtils.isEmpty(opportunityId) || StringUtils.isEmpty(adProviderType) || StringUtils.isEmpty(publisherId) || requestOrdinal <= 0) {
            Logger.warn("AdUtils - Invalid trackClientAdResponseSuccess parameters impressionId=%s, opportunityId=%s,adProviderType= %s, publisherId= %s, requestOrdinal=%d", requestId, opportunityId, adProviderType, publisherId, Integer.valueOf(requestOrdinal));
            return;
        }
        TrackClientAdResponse clientAdResponse = new TrackClientAdResponse(adProviderType, opportunityId, publisherId, requestOrdinal, ResponseResult.Success);
        clientAdResponse.setImpressionId(requestId);
        Alaskaki.ensureStarted();
        Alaskaki.getSessionModel().fetchAds(clientAdResponse);
    }

    /**
     * An empty or null opportunity id only logs a warning; otherwise the completion event is
     * queued.
     */
    public static void trackAdOpportunityComplete(String opportunityId) {
        if (StringUtils.isEmpty(opportunityId)) {
            Logger.warn("AdUtils - Invalid trackAdOpportunityComplete parameter", new Object[0]);
            return;
        }
        Alaskaki.ensureStarted();
        Alaskaki.getSessionModel().fetchAds(new TrackAdOpportunityComplete(opportunityId));
    }

    /**
     * Skips rendered ads and ads whose expiryTime, in epoch seconds, is at or before now, then
     * keeps the one with the lowest rank. On equal ranks the earlier one in the list wins because
     * a later equal rank fails the comparison. An empty list returns null.
     */
    public static Promotion selectNextAd(List<Promotion> ads) {
        Promotion best = null;
        for (Promotion ad : ads) {
            if (!(ad.rendered || ad.expiryTime <= System.currentTimeMillis() / 1000 || (best != null && best.rank.compareTo(ad.rank) <= 0))) {
                best = ad;
            }
        }
        return best;
    }

    /**
     * Considers only ads whose orderingIndex parses to 0, including ads where it is missing or
     * unparseable, and does not look at the rendered flag. Expiry and rank are handled as in
     * selectNextAd.
     */
    public static Promotion selectNextNonZeroAd(List<Promotion> ads) {
        Promotion best = null;
        for (Promotion ad : ads) {
            if (!(getOrderingIndex(ad) != 0 || ad.expiryTime <= System.currentTimeMillis() / 1000 || (best != null && best.rank.compareTo(ad.rank) <= 0))) {
                best = ad;
            }
        }
        return best;
    }

    /**
     * For each unrendered, unexpired ad that has ready JS and a pool, a web view is acquired
     * before the rank check, so acquisition also happens for ads that end up not chosen. Without a
     * pool this picks the same ad as selectNextAd.
     */
    public static Promotion selectNextReadyAd(List<Promotion> ads, AdWebViewPool adWebViewPool) {
        Promotion result = null;
        for (Promotion ad : ads) {
            if (!(ad.rendered || ad.expiryTime <= System.currentTimeMillis() / 1000)) {
                AdWebView adWebView;
                if (adWebViewPool == null || !hasReadyJs(ad)) {
                    adWebView = null;
                } else {
                    adWebView = adWebViewPool.acquireWebView(ad, true, 0);
                }
                if (result != null && result.rank.compareTo(ad.rank) <= 0) {
                    continue;
                }
                // Ads with ready JS are only taken once their web view reports the video as ready
                if (adWebViewPool != null && hasReadyJs(ad)) {
                    if (adWebView == null) {
                        continue;
                    }
                    // The readiness check runs first so that videoReady reflects the web view's
                    // current state; an ad whose video is not ready is skipped even if its rank is
                    // best.
                    adWebView.checkVideoAdReady();
                    if (!adWebView.videoReady) {
                        continue;
                    }
                }
                result = ad;
            }
        }
        return result;
    }

    /**
     * Keeps unrendered, unexpired ads, but excludes a ready-JS ad while the pool reports it is
     * still loading. The result is sorted by rank, lowest first. Using a single timestamp keeps
     * every ad judged against the same moment.
     */
    public static List<Promotion> filterAds(List<Promotion> ads, AdWebViewPool adWebViewPool) {
        List<Promotion> result = new ArrayList();
        long curTimeInSeconds = System.currentTimeMillis() / 1000;
        for (Promotion ad : ads) {
            if (!(ad.rendered || ad.expiryTime <= curTimeInSeconds)) {
                if (adWebViewPool == null || !hasReadyJs(ad)) {
                    result.add(ad);
                } else if (!adWebViewPool.isLoadingAd(ad.id)) {
                    result.add(ad);
                }
            }
        }
        Collections.sort(result, idComparator);
        return result;
    }

    public static List<Promotion> getSortedCachedAds(List<Promotion> ads, boolean includeExpired) {
        List<Promotion> cachedAds = new ArrayList();
        long curTimeInSeconds = System.currentTimeMillis() / 1000;
        for (Promotion ad : ads) {
            // Keeps ads with a positive orderingIndex that were never browsed. Unless
            // includeExpired is set, an ad expiring in the current second is kept here because the
            // check is >=, whereas selectNextAd treats that ad as expired.
            if (getOrderingIndex(ad) > 0 && !ad.browsed && (includeExpired || ad.expiryTime >= curTimeInSeconds)) {
                cachedAds.add(ad);
            }
        }
        Collections.sort(cachedAds, orderingComparator);
        return cachedAds;
    }

    /**
     * Keeps ads whose orderingIndex lies in 1..orderingIndex and sorts them by index; indexes 3,
     * 1, 5 and 0 with a limit of 3 give [1, 3].
     */
    public static List<Promotion> getSortedAdsBefore(List<Promotion> ads, int orderingIndex) {
        List<Promotion> goodAds = new ArrayList();
        for (Promotion ad : ads) {
            long adOrderingIndex = getOrderingIndex(ad);
            if (adOrderingIndex > 0 && adOrderingIndex <= orderingIndex) {
                goodAds.add(ad);
            }
        }
        Collections.sort(goodAds, orderingComparator);
        return goodAds;
    }

    /**
     * Records not placed in a chat list slot (insertPosition 0) are dropped; the rest are sorted
     * soonest-expiring first.
     */
    public static List<AdRecord> sortOrderedItems(List<AdRecord> ads) {
        List<AdRecord> goodAds = new ArrayList();
        for (AdRecord ad : ads) {
            if (ad.insertPosition > 0) {
                goodAds.add(ad);
            }
        }
        Collections.sort(goodAds, timeComparator);
        return goodAds;
    }

    /**
     * Keeps records whose expiresAt is positive and no later than expirationTime, which is widened
     * to long for the comparison. A limit of 100 with expiresAt values 0, 50, 100 and 150 keeps 50
     * and 100, soonest first.
     */
    public static List<AdRecord> filterOrderedItems(List<AdRecord> ads, int expirationTime) {
        List<AdRecord> goodAds = new ArrayList();
        for (AdRecord ad : ads) {
            if (ad.expiresAt > 0 && ((long) expirationTime) >= ad.expiresAt) {
                goodAds.add(ad);
            }
        }
        Collections.sort(goodAds, timeComparator);
        return goodAds;
    }

    public static boolean hasAdContent(Promotion ad) {
        // True only for a non-null interstitial of positive length; resolveAdCategory uses this to
        // split display posts.
        return ad.interstitial != null && ad.interstitial.length() > 0;
    }

    /**
     * A null ad gives Unspecified instead of throwing; otherwise the category comes from its type,
     * its placement and whether it has interstitial content.
     */
    public static AdCategory getAdCategory(Promotion ad) {
        if (ad == null) {
            return AdCategory.Unspecified;
        }
        return resolveAdCategory(ad.promotionType, ad.placement, hasAdContent(ad));
    }

    /**
     * Invite with Channel gives SponsoredInvite and with Display gives DisplayInvite. Post with
     * Channel gives SponsoredPost, and with Display gives DisplayPost or DisplayNoInterstitialAd
     * depending on hasAdContent. Every other pair is Unspecified.
     */
    public static AdCategory resolveAdCategory(PromotionType promotionType, Placement placement, boolean hasAdContent) {
        if (promotionType == PromotionType.Unspecified || placement == Placement.Unspecified) {
            return AdCategory.Unspecified;
        }
        if (promotionType == PromotionType.Invite) {
            if (placement == Placement.Channel) {
                return AdCategory.SponsoredInvite;
            }
            if (placement == Placement.Display) {
                return AdCategory.DisplayInvite;
            }
        } else if (promotionType == PromotionType.Post) {
            if (placement == Placement.Channel) {
                return AdCategory.SponsoredPost;
            }
            if (placement == Placement.Display) {
                return hasAdContent ? AdCategory.DisplayPost : AdCategory.DisplayNoInterstitialAd;
            }
        }
        return AdCategory.Unspecified;
    }

    /**
     * Queues a list-remove request of type "ad" holding a single {"id": adId} element. It returns
     * true once the request is queued and false only if building that element throws
     * JSONException.
     */
    public static boolean deleteAd(String adId) {
        try {
            Alaskaki.getSessionModel().fetchAds(AdsModel.ChatListAdFactory.createRequestListRemove(Lists.newArrayList(new JSONObject[]{new JSONObject().put("id", adId)}), "ad"));
            return true;
        } catch (JSONException e) {
            Logger.logJson(e);
            return false;
        }
    }

    /**
     * An empty list returns false and sends nothing. Otherwise all ids go into one remove request,
     * and true is returned only after it is queued.
     */
    public static boolean deleteAds(List<String> adIds) {
        boolean sent = false;
        if (adIds.size() != 0) {
            List<JSONObject> elementsToDelete = new ArrayList();
            boolean success = false;
            try {
                for (String adId : adIds) {
                    JSONObject adToDelete = new JSONObject();
                    adToDelete.put("id", adId);
                    elementsToDelete.add(adToDelete);
                }
                Alaskaki.getSessionModel().fetchAds(AdsModel.ChatListAdFactory.createRequestListRemove(elementsToDelete, "ad"));
                success = true;
                sent = success;
            } catch (JSONException e) {
                Logger.error(e, "Error removing ads", new Object[0]);
            }
        }
        return sent;
    }

    /**
     * Maps Viewed, Rendered and Browsed to the "View", "Render" and "Browse" action names; any
     * other action logs a warning and returns null. Only the first entry whose name matches is
     * read, and an empty or missing member value there also returns null.
     */
    private static String getActionValue(Promotion ad, AdAction action, String member) {
        String actionAttr;
        switch (action) {
            case Viewed:
                actionAttr = "View";
                break;
            case Rendered:
                actionAttr = "Render";
                break;
            case Browsed:
                actionAttr = "Browse";
                break;
            default:
                Logger.warn("Unsupported action " + action.toString(), new Object[0]);
                return null;
        }
        if (!(ad == null || ad.actions == null)) {
            Iterator it = ad.actions.iterator();
            while (it.hasNext()) {
                JSONObject actionObj = (JSONObject) it.next();
                if (actionAttr.equals(actionObj.optString("action", ""))) {
                    String result = actionObj.optString(member, "");
                    if (StringUtils.isEmpty(result)) {
                        result = null;
                    }
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * With no action js the result is "", even when ad.js is set. Otherwise ad.js, when non-empty,
     * is prefixed to the wrapped script: ad.js "x" and action js "a()" give
     * "x<script>a()</script>".
     */
    public static String getAdScript(Promotion ad, AdAction action) {
        String js = getActionValue(ad, action, "js");
        if (js == null) {
            return "";
        }
        String script = "<script>" + js + "</script>";
        if (StringUtils.isEmpty(ad.js)) {
            return script;
        }
        return ad.js + script;
    }

    /**
     * Defaults to 100 when the value is absent. Parsed values are clamped to 0..100, so "150"
     * gives 100 and "-5" gives 0, while a non-numeric value such as "abc" logs a warning and keeps
     * 100.
     */
    public static int getPercentageOnScreen(Promotion ad, AdAction action) {
        int percentOnScreen = 100;
        String percentStr = getActionValue(ad, action, "percentageOnScreen");
        if (percentStr != null) {
            try {
                percentOnScreen = Integer.valueOf(Math.max(0, Math.min(100, Integer.valueOf(Integer.parseInt(percentStr)).intValue()))).intValue();
            } catch (NumberFormatException e) {
                Logger.warn("Unable to convert percentString " + percentStr, new Object[0]);
            }
        }
        return percentOnScreen;
    }

    /**
     * Returns defaultValue when the value is absent or not numeric; parsed values are floored at 0
     * but have no upper bound, so "-20" gives 0.
     */
    public static int getTimeOnScreen(Promotion ad, AdAction action, int defaultValue) {
        int msOnScreen = defaultValue;
        String timeStr = getActionValue(ad, action, "timeOnScreen");
        if (timeStr != null) {
            try {
                msOnScreen = Integer.valueOf(Math.max(0, Integer.valueOf(Integer.parseInt(timeStr)).intValue())).intValue();
            } catch (NumberFormatException e) {
                Logger.warn("Unable to convert timeString " + timeStr, new Object[0]);
            }
        }
        return msOnScreen;
    }

    /**
     * Returns null when the value is absent, empty or not valid JSON array text; a caller must
     * check for null before using the array.
     */
    public static JSONArray getReplacements(Promotion ad, AdAction action) {
        JSONArray array = null;
        String replacementsString = getActionValue(ad, action, "replacements");
        if (!StringUtils.isEmpty(replacementsString)) {
            try {
                array = new JSONArray(replacementsString);
            } catch (JSONException e) {
                Logger.warn("Error parsing replacements string " + replacementsString, new Object[0]);
            }
        }
        return array;
    }

    /**
     * Unlike getActionValue, this matches on the raw action string and returns "" in every case
     * where nothing usable is found: no ad, no actions, an empty action name, no match, or empty
     * js.
     */
    public static String getActionJs(Promotion ad, String action) {
        if (ad == null || ad.actions == null) {
            return "";
        }
        if (StringUtils.isEmpty(action)) {
            Logger.warn("Unexpected empty targetAction", new Object[0]);
            return "";
        }
        Iterator it = ad.actions.iterator();
        while (it.hasNext()) {
            JSONObject actionObj = (JSONObject) it.next();
            if (action.equals(actionObj.optString("action", ""))) {
                String result = actionObj.optString("js", "");
                if (StringUtils.isEmpty(result)) {
                    result = "";
                }
                return result;
            }
        }
        return "";
    }

    /**
     * Reads orderingIndex from the position object as a string; a missing key gives "0", and an
     * unparseable value is logged and treated as 0.
     */
    public static long getOrderingIndex(Promotion ad) {
        long orderingIndex = 0;
        try {
            orderingIndex = Long.parseLong(ad.position.optString("orderingIndex", "0"));
        } catch (NumberFormatException e) {
            Logger.error(e, "AdUtils: Failed to get orderingIndex of adId=" + ad.id, new Object[0]);
        }
        return orderingIndex;
    }

    /**
     * True when the non-native content has a non-empty readyJs string; the selection and filtering
     * helpers then require the ad's web view to be ready before using it.
     */
    public static boolean hasReadyJs(Promotion ad) {
        return !StringUtils.isEmpty(ad.nonNativeContent.optString("readyJs", ""));
    }

    public static String getButtonText(Promotion ad, Context context) {
        // Both an empty callToAction and the literal "NO_BUTTON" fall back to the localized "open"
        // string.
        if (TextUtils.equals(ad.callToAction, "NO_BUTTON") || StringUtils.isEmpty(ad.callToAction)) {
            return context.getString(R.string.open);
        }
        return ad.callToAction;
    }

    public static boolean isInMobiPrefetchDisabled() {
        // Prefetch requests exclude InMobi unless the remote flag "enable_inmobi_server_prefetch"
        // is true.
        return !RemoteConfig.getInstance().getBoolean("enable_inmobi_server_prefetch");
    }
}
