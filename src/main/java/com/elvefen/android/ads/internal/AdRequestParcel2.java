/*
 * Holds one request's parameters as immutable public fields and carries them across Parcel
 * boundaries. A Builder collects the inputs, three of them as Futures. The public constructor that
 * takes a Builder resolves those futures with time limits, adds deadline, sessionId, language and
 * country, and routes everything through the private constructor, which stamps version code 22.
 * The package-private constructor is the only place that assigns fields, and
 * AdRequestParcelCreator2 calls it when reading, so a parcel's own version code is kept. Writing
 * is delegated to AdRequestParcelCreator2.writeParcel, so all field ids live in that one class.
 */
package com.elvefen.android.ads.internal;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.AbstractSafeParcelable;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Every field is public and final, so an instance's references cannot change after construction.
 * The Bundles and the keywords list are still stored exactly as passed, not copied.
 */
@KeepAnnotation
/**
 * Parcelable set of request parameters, serialized field by field by {@link AdRequestParcelCreator2}.
 */
public final class AdRequestParcel2 extends AbstractSafeParcelable {
  /**
   * Android uses this to rebuild instances from a Parcel; its createFromParcel reads fields by id
   * and calls the package-private constructor.
   */
  public static final Parcelable.Creator<AdRequestParcel2> CREATOR = new AdRequestParcelCreator2();
  /**
   * 22 when built through the private constructor, and so through the Builder; for an object read
   * from a Parcel it is whatever field 1 held, or 0 when that field was absent.
   */
  public final int versionCode;
  public final Bundle extras;

  public final AdRequestParcel adSize;
  public final AdSizeList secondaryAdSize;
  public final String adUnitId;
  public final ApplicationInfo applicationInfo;
  public final PackageInfo packageInfo;
  public final String uuid;
  public final String hostname;
  public final String sessionHost;
  public final AdRequestInfo deviceInfo;
  public final Bundle deviceExtras;
  public final int targetingFlags;
  /**
   * May be null: the Builder sets it to null when no keywords are given, and unlike the URL lists
   * below it is not replaced by an empty list.
   */
  public final List<String> keywords;
  public final Bundle customTargeting;
  public final boolean testMode;
  public final int orientation;
  public final int rotation;
  public final float density;
  public final String deviceIdentifier;
  public final long timestamp;
  public final String requestAgent;
  /**
   * Never null after construction: null becomes an empty list, and any other list is wrapped
   * read-only.
   */
  public final List<String> clickUrls;
  public final String adUrl;
  public final LocationParcel location;
  public final List<String> contentUrls;
  public final long deadline;
  public final MediationResponse response;
  public final String responseKey;
  public final float aspectRatio;
  public final boolean useAdvancedOptions;
  public final int minWidth;
  public final int minHeight;
  public final boolean forceRefresh;
  public final boolean enableAds;
  public final String mediaUrl;
  public final String publisherId;
  public final boolean optOut;
  public final int adType;
  public final Bundle extrasForPublisher;
  public final String category;
  public final VideoOptions videoOptions;
  public final boolean manualRefresh;
  public final Bundle sessionExtras;
  public final String sessionId;
  public final String language;
  public final String country;
  public final boolean cookieConsent;

  // Always written with parcel version code 22.
  private AdRequestParcel2(Bundle extras, AdRequestParcel adSize, AdSizeList secondaryAdSize, String adUnitId, ApplicationInfo applicationInfo, PackageInfo packageInfo, String uuid, String hostname, String sessionHost, AdRequestInfo deviceInfo, Bundle deviceExtras, int targetingFlags, List<String> keywords, List<String> contentUrls, Bundle customTargeting, boolean testMode, int orientation, int rotation, float density, String deviceIdentifier, long timestamp, String requestAgent, List<String> clickUrls, String adUrl, LocationParcel location, long deadline, MediationResponse response, String responseKey, float aspectRatio, boolean useAdvancedOptions, int minWidth, int minHeight, boolean forceRefresh, boolean enableAds, String mediaUrl, String publisherId, boolean optOut, int adType, Bundle extrasForPublisher, String category, VideoOptions videoOptions, boolean manualRefresh, Bundle sessionExtras, String sessionId, String language, String country, boolean cookieConsent) {
    // Forwards to the assigning constructor, which takes contentUrls after location rather than
    // after keywords; both parameter lists must stay in step when a field is added or moved.
    this(22, extras, adSize, secondaryAdSize, adUnitId, applicationInfo, packageInfo, uuid, hostname, sessionHost, deviceInfo, deviceExtras, targetingFlags, keywords, customTargeting, testMode, orientation, rotation, density, deviceIdentifier, timestamp, requestAgent, clickUrls, adUrl, location,contentUrls, deadline, response, responseKey, aspectRatio, useAdvancedOptions, minWidth, minHeight, forceRefresh, enableAds, mediaUrl, publisherId, optOut, adType, extrasForPublisher, category, videoOptions, manualRefresh, sessionExtras, sessionId, language, country, cookieConsent);
  }

  /**
   * AdRequestParcelCreator2 uses this to rebuild an instance, so the parcel's version code is
   * kept rather than replaced by 22.
   */
  AdRequestParcel2(int versionCode, Bundle extras, AdRequestParcel adSize, AdSizeList secondaryAdSize, String adUnitId, ApplicationInfo applicationInfo, PackageInfo packageInfo, String uuid, String hostname, String sessionHost, AdRequestInfo deviceInfo, Bundle deviceExtras, int targetingFlags, List<String> keywords, Bundle customTargeting, boolean testMode, int orientation, int rotation, float density, String deviceIdentifier, long timestamp, String requestAgent, List<String> clickUrls, String adUrl, LocationParcel location, List<String> contentUrls, long deadline, MediationResponse response, String responseKey, float aspectRatio, boolean useAdvancedOptions, int minWidth, int minHeight, boolean forceRefresh, boolean enableAds, String mediaUrl, String publisherId, boolean optOut, int adType, Bundle extrasForPublisher, String category, VideoOptions videoOptions, boolean manualRefresh, Bundle sessionExtras, String sessionId, String language, String country, boolean cookieConsent) {
    this.versionCode = versionCode;
    this.extras = extras;
    this.adSize = adSize;
    this.secondaryAdSize = secondaryAdSize;
    this.adUnitId = adUnitId;
    this.applicationInfo = applicationInfo;
    this.packageInfo = packageInfo;
    this.uuid = uuid;
    this.hostname = hostname;
    this.sessionHost = sessionHost;
    this.deviceInfo = deviceInfo;
    this.deviceExtras = deviceExtras;
    this.targetingFlags = targetingFlags;
    // Stored as given, without the null-to-empty handling used for contentUrls and clickUrls.
    this.keywords = keywords;
    // A null list becomes the shared immutable empty list; otherwise an unmodifiable view is kept,
    // so later changes to the caller's list still show through this field.
    if(contentUrls == null) {
      this.contentUrls = Collections.emptyList();
    } else {
      this.contentUrls = Collections.unmodifiableList(contentUrls);
    }
    this.customTargeting = customTargeting;
    this.testMode = testMode;
    this.orientation = orientation;
    this.rotation = rotation;
    this.density = density;
    this.deviceIdentifier = deviceIdentifier;
    this.timestamp = timestamp;
    this.requestAgent = requestAgent;
    if(clickUrls == null) {
      this.clickUrls = Collections.emptyList();
    } else {
      this.clickUrls = Collections.unmodifiableList(clickUrls);
    }
    this.adUrl = adUrl;
    this.location = location;
    this.deadline = deadline;
    this.response = response;
    this.responseKey = responseKey;
    this.aspectRatio = aspectRatio;
    this.useAdvancedOptions = useAdvancedOptions;
    this.minWidth = minWidth;
    this.minHeight = minHeight;
    this.forceRefresh = forceRefresh;
    this.enableAds = enableAds;
    this.mediaUrl = mediaUrl;
    this.publisherId = publisherId;
    this.optOut = optOut;
    this.adType = adType;
    this.extrasForPublisher = extrasForPublisher;
    this.category = category;
    this.videoOptions = videoOptions;
    this.manualRefresh = manualRefresh;
    this.sessionExtras = sessionExtras;
    this.sessionId = sessionId;
    this.language = language;
    this.country = country;
    this.cookieConsent = cookieConsent;
  }

  /**
   * Java evaluates arguments left to right, so the futures are resolved in this order:
   * publisherIdFuture with a 2-second limit, then responseFuture with 6 seconds if it is non-null,
   * then mediaUrlFuture with 1 second. With all three set, the limits add up to 9 seconds.
   * deadline, sessionId, language and country are not held by the Builder and must be passed here.
   */
  public AdRequestParcel2(AdRequestParcel2.Builder builder, long deadline, String sessionId, String language, String country) {
    // By position, the publisherIdFuture result fills the uuid parameter, the mediaUrlFuture
    // result fills mediaUrl, and builder.mediaUrl fills publisherId. A null responseFuture gives a
    // null response without calling FutureUtils, while the other two futures are passed to it
    // unchecked.
    this(builder.extras, builder.adSize, builder.secondaryAdSize, builder.adUnitId, builder.applicationInfo, builder.packageInfo,
            FutureUtils.getWithTimeout(builder.publisherIdFuture, "", 2, TimeUnit.SECONDS), builder.hostname,
            builder.sessionHost, builder.deviceInfo, builder.deviceExtras, builder.targetingFlags,
            builder.keywords, builder.contentUrls, builder.customTargeting, builder.testMode,
            builder.orientation, builder.rotation, builder.density, builder.deviceIdentifier,
            builder.timestamp, builder.requestAgent, builder.clickUrls, builder.adUrl,
            builder.location, deadline,
            builder.responseFuture != null?FutureUtils.getWithTimeout(builder.responseFuture, null, 6, TimeUnit.SECONDS):null,
            builder.responseKey, builder.aspectRatio, builder.useAdvancedOptions, builder.minWidth, builder.minHeight,
            builder.forceRefresh, builder.enableAds,
            FutureUtils.getWithTimeout(builder.mediaUrlFuture, "", 1, TimeUnit.SECONDS), builder.mediaUrl, builder.optOut,
            builder.adType, builder.extrasForPublisher, builder.category, builder.videoOptions, builder.manualRefresh,
            builder.sessionExtras, sessionId, language, country, builder.cookieConsent);
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    // Field ids and their order are kept in AdRequestParcelCreator2 next to the reader, so writing
    // and reading stay in one class.
    AdRequestParcelCreator2.writeParcel(this, parcel, flags);
  }

  /**
   * Holds the inputs for one request before the slower values are known. responseFuture,
   * mediaUrlFuture and publisherIdFuture stay unresolved here and are only passed to
   * FutureUtils.getWithTimeout by AdRequestParcel2's Builder constructor.
   */
  @KeepAnnotation
  public static final class Builder {
    public final Bundle extras;
    public final AdRequestParcel adSize;
    public final AdSizeList secondaryAdSize;
    public final String adUnitId;
    public final ApplicationInfo applicationInfo;
    public final PackageInfo packageInfo;
    public final String hostname;
    public final String sessionHost;
    public final Bundle deviceExtras;
    public final AdRequestInfo deviceInfo;
    public final boolean testMode;
    public final int orientation;
    public final int rotation;
    public final float density;
    public final int targetingFlags;
    public final List<String> keywords;
    public final List<String> contentUrls;
    public final Bundle customTargeting;
    public final String deviceIdentifier;
    public final long timestamp;
    public final String requestAgent;
    public final List<String> clickUrls;
    public final String adUrl;
    public final LocationParcel location;
    public final Future<MediationResponse> responseFuture;
    public final String responseKey;
    public final float aspectRatio;
    public final boolean useAdvancedOptions;
    public final int minWidth;
    public final int minHeight;
    public final boolean forceRefresh;
    public final boolean enableAds;
    public final Future<String> mediaUrlFuture;
    public final String mediaUrl;
    public final boolean optOut;
    public final int adType;
    public final Bundle extrasForPublisher;
    public final String category;
    public final VideoOptions videoOptions;
    public final boolean manualRefresh;
    public final Bundle sessionExtras;
    public final Future<String> publisherIdFuture;
    public final boolean cookieConsent;

    /**
     * targetingFlags is not a parameter; it is derived from keywords below. The other values are
     * stored as given, so a null Future here reaches the build step unchanged.
     */
    public Builder(Bundle extras, AdRequestParcel adSize, AdSizeList secondaryAdSize, String adUnitId, ApplicationInfo applicationInfo, PackageInfo packageInfo, String hostname, String sessionHost, AdRequestInfo deviceInfo, Bundle deviceExtras, List<String> keywords, List<String> contentUrls, Bundle customTargeting, boolean testMode, int orientation, int rotation, float density, String deviceIdentifier, long timestamp, String requestAgent, List<String> clickUrls, String adUrl, LocationParcel location, Future<MediationResponse> responseFuture, String responseKey, float aspectRatio, boolean useAdvancedOptions, int minWidth, int minHeight, boolean forceRefresh, boolean enableAds, Future<String> mediaUrlFuture, String mediaUrl, boolean optOut, int adType, Bundle extrasForPublisher, String category, VideoOptions videoOptions, boolean manualRefresh, Bundle sessionExtras, boolean cookieConsent, Future<String> publisherIdFuture) {
      this.extras = extras;
      this.adSize = adSize;
      this.secondaryAdSize = secondaryAdSize;
      this.adUnitId = adUnitId;
      this.applicationInfo = applicationInfo;
      this.packageInfo = packageInfo;
      this.hostname = hostname;
      this.sessionHost = sessionHost;
      this.deviceInfo = deviceInfo;
      this.deviceExtras = deviceExtras;
      this.testMode = testMode;
      this.orientation = orientation;
      this.rotation = rotation;
      this.density = density;
      // Keyword targeting (flag 3) only applies when keywords are given.
      if(keywords != null && keywords.size() > 0) {
        this.targetingFlags = 3;
        this.keywords = keywords;
        this.contentUrls = contentUrls;
      } else {
        // With keywords null or empty, contentUrls is dropped too, even if it was non-empty. For
        // example, keywords [] and contentUrls ["u"] give flags 0 and both lists null, and the
        // AdRequestParcel2 constructor later turns that null contentUrls into an empty list.
        this.targetingFlags = 0;
        this.keywords = null;
        this.contentUrls = null;
      }

      this.customTargeting = customTargeting;
      this.deviceIdentifier = deviceIdentifier;
      this.timestamp = timestamp;
      this.requestAgent = requestAgent;
      this.clickUrls = clickUrls;
      this.adUrl = adUrl;
      this.location = location;
      // May be null; the build step then sets response to null instead of resolving anything.
      this.responseFuture = responseFuture;
      this.responseKey = responseKey;
      this.aspectRatio = aspectRatio;
      this.useAdvancedOptions = useAdvancedOptions;
      this.minWidth = minWidth;
      this.minHeight = minHeight;
      this.forceRefresh = forceRefresh;
      this.enableAds = enableAds;
      // Kept unresolved; the build step resolves it with a 1-second limit and without a null
      // check, as it does for publisherIdFuture.
      this.mediaUrlFuture = mediaUrlFuture;
      this.mediaUrl = mediaUrl;
      this.optOut = optOut;
      this.adType = adType;
      this.extrasForPublisher = extrasForPublisher;
      this.category = category;
      this.videoOptions = videoOptions;
      this.manualRefresh = manualRefresh;
      this.sessionExtras = sessionExtras;
      this.cookieConsent = cookieConsent;
      // Resolved at build time with a 2-second limit; its result becomes the request's uuid.
      this.publisherIdFuture = publisherIdFuture;
    }
  }
}
