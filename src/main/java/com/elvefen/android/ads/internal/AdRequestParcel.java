/*
 * Holds the values that describe one ad request, so it can cross a binder as a safe parcel.
 * writeToParcel hands the object to AdRequestParcelCreator.write, and that creator's
 * createFromParcel rebuilds it through the constructor. equals and hashCode both cover all
 * eighteen fields, so two requests match only when every value agrees. The fields are final, but
 * the Bundles stay mutable, which is how the static helper changes a request after it is built.
 */
package com.elvefen.android.ads.internal;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.ObjectUtils;
import com.elvefen.android.gms.common2.internal.safeparcel.AbstractSafeParcelable;

import java.util.List;

@KeepAnnotation
public final class AdRequestParcel extends AbstractSafeParcelable {
    /**
     * Android looks up a Parcelable's creator through this public static field named CREATOR, so
     * its name and modifiers must stay as they are.
     */
    public static final Parcelable.Creator<AdRequestParcel> CREATOR = new AdRequestParcelCreator();
    public final int versionCode;
    public final long timestamp;
    public final Bundle extras;
    public final int requestType;
    public final List<String> keywords;
    public final boolean testRequest;
    public final int gender;
    public final boolean manualImpressionsEnabled;
    public final String contentUrl;
    public final LocationInfoParcel locationInfo;
    public final Location location;
    public final String publisherId;
    public final Bundle mediationExtras;
    public final Bundle customTargeting;
    public final List<String> neighboringContentUrls;
    public final String requestAgent;
    public final String sessionId;
    public final boolean designedForFamilies;

    public AdRequestParcel(int versionCode, long timestamp, Bundle extras, int requestType, List<String> keywords, boolean testRequest, int gender, boolean manualImpressionsEnabled, String contentUrl, LocationInfoParcel locationInfo, Location location, String publisherId, Bundle mediationExtras, Bundle customTargeting, List<String> neighboringContentUrls, String requestAgent, String sessionId, boolean designedForFamilies) {
        this.versionCode = versionCode;
        this.timestamp = timestamp;
        // A null extras becomes an empty Bundle, so the static helper and the writer never see
        // null here. customTargeting gets no such default and may stay null.
        this.extras = extras == null ? new Bundle() : extras;
        this.requestType = requestType;
        this.keywords = keywords;
        this.testRequest = testRequest;
        this.gender = gender;
        this.manualImpressionsEnabled = manualImpressionsEnabled;
        this.contentUrl = contentUrl;
        this.locationInfo = locationInfo;
        this.location = location;
        this.publisherId = publisherId;
        // The same defaulting is needed because the static helper calls putBundle on this field
        // directly.
        this.mediationExtras = mediationExtras == null ? new Bundle() : mediationExtras;
        this.customTargeting = customTargeting;
        this.neighboringContentUrls = neighboringContentUrls;
        this.requestAgent = requestAgent;
        this.sessionId = sessionId;
        this.designedForFamilies = designedForFamilies;
    }

    /**
     * Puts the extras into the mediation extras bundle under the AdMob adapter key.
     */
    public static void putAdMobExtras(AdRequestParcel adRequest) {
        // Nests the request's own extras Bundle inside mediationExtras under the fixed key.
        // Calling this again replaces the earlier entry for that key.
        adRequest.mediationExtras.putBundle("com.elvefen.ads.mediation.admob.AdMobAdapter", adRequest.extras);
    }

    @Override
    public final boolean equals(Object obj) {
        boolean isEqual = true;
        // Null and objects of any other type fail this instanceof check and return false at once.
        if (!(obj instanceof AdRequestParcel)) {
            return false;
        }
        AdRequestParcel adRequestParcel = (AdRequestParcel) obj;
        // Primitives compare by value and object fields go through ObjectUtils.equal. This list
        // must cover the same fields as hashCode's argument list, or equal objects could hash
        // differently.
        if (versionCode != adRequestParcel.versionCode || timestamp != adRequestParcel.timestamp || !ObjectUtils.equal(extras, adRequestParcel.extras) || requestType != adRequestParcel.requestType || !ObjectUtils.equal(keywords, adRequestParcel.keywords) || testRequest != adRequestParcel.testRequest || gender != adRequestParcel.gender || manualImpressionsEnabled != adRequestParcel.manualImpressionsEnabled || !ObjectUtils.equal(contentUrl, adRequestParcel.contentUrl) || !ObjectUtils.equal(locationInfo, adRequestParcel.locationInfo) || !ObjectUtils.equal(location, adRequestParcel.location) || !ObjectUtils.equal(publisherId, adRequestParcel.publisherId) || !ObjectUtils.equal(mediationExtras, adRequestParcel.mediationExtras) || !ObjectUtils.equal(customTargeting, adRequestParcel.customTargeting) || !ObjectUtils.equal(neighboringContentUrls, adRequestParcel.neighboringContentUrls) || !ObjectUtils.equal(requestAgent, adRequestParcel.requestAgent) || !ObjectUtils.equal(sessionId, adRequestParcel.sessionId) || designedForFamilies != adRequestParcel.designedForFamilies) {
            isEqual = false;
        }
        return isEqual;
    }

    @Override
    public final int hashCode() {
        // Primitives are boxed so that all eighteen fields can go to the varargs hash helper, in
        // the same order as equals.
        return ObjectUtils.hashCode(Integer.valueOf(versionCode), Long.valueOf(timestamp), extras, Integer.valueOf(requestType), keywords, Boolean.valueOf(testRequest), Integer.valueOf(gender), Boolean.valueOf(manualImpressionsEnabled), contentUrl, locationInfo, location, publisherId, mediationExtras, customTargeting, neighboringContentUrls, requestAgent, sessionId, Boolean.valueOf(designedForFamilies));
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Delegates to the creator's static write, so the field ids used for writing and for
        // reading live in one class.
        AdRequestParcelCreator.write(this, dest, flags);
    }
}
