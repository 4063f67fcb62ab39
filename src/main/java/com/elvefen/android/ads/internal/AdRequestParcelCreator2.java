/*
 * Converts AdRequestParcel2 to and from the SafeParcel layout, where each value is stored under a
 * numeric field id. createFromParcel validates the object header to learn where the object ends
 * and starts every field at a default. It then reads headers in a loop, fills the field named by
 * each id, and sends ids it does not store to skipUnknownField. Finally it builds the object with
 * the package-private constructor, so the stored version code is kept. writeParcel, called from
 * AdRequestParcel2.writeToParcel, writes the same ids between beginObjectHeader and
 * finishObjectHeader, so the ids in the two methods must match one for one.
 */
package com.elvefen.android.ads.internal;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelReader;
import com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;

/**
 * Implemented as a raw Parcelable.Creator, so both methods return Object; newArray still allocates
 * a typed AdRequestParcel2 array, which callers can cast back.
 */
public class AdRequestParcelCreator2 implements Parcelable.Creator {
    @Override
    public Object[] newArray(int size) {
        return new AdRequestParcel2[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        // The returned position marks where this object's data stops; the loop reads only up to
        // it, and the check after the loop compares against it.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // These are the defaults for fields missing from the parcel: 0, 0.0F, 0L, false or null. A
        // parcel without field 1 therefore yields versionCode 0, and missing clickUrls or
        // contentUrls end up as empty lists once the constructor runs.
        int versionCode = 0;
        Bundle extras = null;
        AdRequestParcel adSize = null;
        AdSizeList secondaryAdSize = null;
        String adUnitId = null;
        ApplicationInfo applicationInfo = null;
        PackageInfo packageInfo = null;
        String uuid = null;
        String hostname = null;
        String sessionHost = null;
        AdRequestInfo deviceInfo = null;
        Bundle deviceExtras = null;
        int targetingFlags = 0;
        ArrayList<String> keywords = null;
        Bundle customTargeting = null;
        boolean testMode = false;
        int orientation = 0;
        int rotation = 0;
        float density = 0.0F;
        String deviceIdentifier = null;
        long timestamp = 0L;
        String requestAgent = null;
        ArrayList<String> clickUrls = null;
        String adUrl = null;
        LocationParcel location = null;
        ArrayList<String> contentUrls=null;
        long deadline = 0L;
        // response holds the MediationResponse of field 32, and responseKey holds the string of
        // field 33. They fill the constructor's response and responseKey parameters in that order.
        MediationResponse response = null;
        String responseKey = null;
        float aspectRatio = 0.0F;
        boolean useAdvancedOptions = false;
        int minWidth = 0;
        int minHeight = 0;
        boolean forceRefresh = false;
        boolean enableAds = false;
        String mediaUrl = null;
        String publisherId = null;
        boolean optOut = false;
        int adType = 0;
        Bundle extrasForPublisher = null;
        String category = null;
        VideoOptions videoOptions = null;
        boolean manualRefresh = false;
        Bundle sessionExtras = null;
        String sessionId = null;
        String language = null;
        String country = null;
        boolean cookieConsent = false;

        // Fields may arrive in any order, since each one is dispatched by its own id; a repeated
        // id simply overwrites the earlier value.
        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // The field id comes from the header, and the same header is passed to each read call
            // so it can read that field.
            switch(SafeParcelReader.getFieldId(header)) {
            case 1:
                versionCode = SafeParcelReader.readInt(parcel, header);
                break;
            case 2:
                extras = SafeParcelReader.createBundle(parcel, header);
                break;
            case 3:
                adSize = SafeParcelReader.createParcelable(parcel, header, AdRequestParcel.CREATOR);
                break;
            case 4:
                secondaryAdSize = SafeParcelReader.createParcelable(parcel, header, AdSizeList.CREATOR);
                break;
            case 5:
                adUnitId = SafeParcelReader.createString(parcel, header);
                break;
            case 6:
                applicationInfo = SafeParcelReader.createParcelable(parcel, header, ApplicationInfo.CREATOR);
                break;
            case 7:
                packageInfo = SafeParcelReader.createParcelable(parcel, header, PackageInfo.CREATOR);
                break;
            case 8:
                uuid = SafeParcelReader.createString(parcel, header);
                break;
            case 9:
                hostname = SafeParcelReader.createString(parcel, header);
                break;
            case 10:
                sessionHost = SafeParcelReader.createString(parcel, header);
                break;
            case 11:
                deviceInfo = SafeParcelReader.createParcelable(parcel, header, AdRequestInfo.CREATOR);
                break;
            case 12:
                deviceExtras = SafeParcelReader.createBundle(parcel, header);
                break;
            case 13:
                targetingFlags = SafeParcelReader.readInt(parcel, header);
                break;
            case 14:
                keywords = SafeParcelReader.createStringList(parcel, header);
                break;
            case 15:
                customTargeting= SafeParcelReader.createBundle(parcel, header);
                break;
            case 16:
                testMode = SafeParcelReader.readBoolean(parcel, header);
                break;
            // Id 17 is handled like an unknown id and passed to skipUnknownField rather than
            // stored. Ids 22, 23 and 24 have no case either and land here too, and writeParcel
            // writes none of these four.
            case 17:
            default:
                SafeParcelReader.skipUnknownField(parcel, header);
                break;
            // This case sits after default but still matches id 18, because a switch picks cases
            // by value and every branch above ends in break.
            case 18:
                orientation = SafeParcelReader.readInt(parcel, header);
                break;
            case 19:
                rotation = SafeParcelReader.readInt(parcel, header);
                break;
            case 20:
                density = SafeParcelReader.readFloat(parcel, header);
                break;
            case 21:
                deviceIdentifier = SafeParcelReader.createString(parcel, header);
                break;
            case 25:
                timestamp = SafeParcelReader.readLong(parcel, header);
                break;
            case 26:
                requestAgent = SafeParcelReader.createString(parcel, header);
                break;
            case 27:
                clickUrls = SafeParcelReader.createStringList(parcel, header);
                break;
            case 28:
                adUrl = SafeParcelReader.createString(parcel, header);
                break;
            case 29:
                location = SafeParcelReader.createParcelable(parcel, header, LocationParcel.CREATOR);
                break;
            case 30:
                contentUrls=SafeParcelReader.createStringList(parcel, header);
                break;
            case 31:
                deadline = SafeParcelReader.readLong(parcel, header);
                break;
            case 32:
                response = SafeParcelReader.createParcelable(parcel, header, MediationResponse.CREATOR);
                break;
            case 33:
                responseKey = SafeParcelReader.createString(parcel, header);
                break;
            case 34:
                aspectRatio = SafeParcelReader.readFloat(parcel, header);
                break;
            // minWidth is id 35 and minHeight 36, while useAdvancedOptions, which comes before
            // them in the constructor, has id 40; the ids, not the constructor order, decide where
            // each value goes.
            case 35:
                minWidth = SafeParcelReader.readInt(parcel, header);
                break;
            case 36:
                minHeight = SafeParcelReader.readInt(parcel, header);
                break;
            case 37:
                forceRefresh = SafeParcelReader.readBoolean(parcel, header);
                break;
            case 38:
                enableAds = SafeParcelReader.readBoolean(parcel, header);
                break;
            case 39:
                mediaUrl = SafeParcelReader.createString(parcel, header);
                break;
            case 40:
                useAdvancedOptions = SafeParcelReader.readBoolean(parcel, header);
                break;
            case 41:
                publisherId = SafeParcelReader.createString(parcel, header);
                break;
            case 42:
                optOut = SafeParcelReader.readBoolean(parcel, header);
                break;
            case 43:
                adType = SafeParcelReader.readInt(parcel, header);
                break;
            case 44:
                extrasForPublisher = SafeParcelReader.createBundle(parcel, header);
                break;
            case 45:
                category = SafeParcelReader.createString(parcel, header);
                break;
            case 46:
                videoOptions = SafeParcelReader.createParcelable(parcel, header, VideoOptions.CREATOR);
                break;
            case 47:
                manualRefresh = SafeParcelReader.readBoolean(parcel, header);
                break;
            case 48:
                sessionExtras = SafeParcelReader.createBundle(parcel, header);
                break;
            case 49:
                sessionId = SafeParcelReader.createString(parcel, header);
                break;
            case 50:
                language = SafeParcelReader.createString(parcel, header);
                break;
            case 51:
                country = SafeParcelReader.createString(parcel, header);
                break;
            // This is the last case and has no break, so it ends by leaving the switch. Any case
            // added below it needs a break added here first, or id 52 would fall through into it.
            case 52:
                cookieConsent = SafeParcelReader.readBoolean(parcel, header);
            }
        }

        // The loop only stops once the position reaches or passes end, so inequality here means
        // the last field read ran past the object's bounds; in that case no object is built and
        // ParseException is thrown.
        if(parcel.dataPosition() != end) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
        } else {
            // Argument order follows the package-private constructor, with contentUrls after
            // location, and the version code read from field 1 is passed through rather than
            // replaced by 22.
            return new AdRequestParcel2(versionCode, extras, adSize, secondaryAdSize, adUnitId, applicationInfo, packageInfo, uuid, hostname, sessionHost, deviceInfo, deviceExtras, targetingFlags, keywords, customTargeting, testMode, orientation, rotation, density, deviceIdentifier, timestamp, requestAgent, clickUrls, adUrl, location,contentUrls,deadline, response, responseKey, aspectRatio, useAdvancedOptions, minWidth, minHeight, forceRefresh, enableAds, mediaUrl, publisherId, optOut, adType, extrasForPublisher, category, videoOptions, manualRefresh, sessionExtras, sessionId, language, country, cookieConsent);
        }
    }

    /**
     * Writes ids 1 to 52 in ascending order except 17, 22, 23 and 24, matching the cases
     * createFromParcel stores. versionCode is written as held, so an object read with some version
     * and written again keeps that version.
     */
    static void writeParcel(AdRequestParcel2 adRequestParcel2, Parcel parcel, int flags) {
        // The returned start position is handed to finishObjectHeader at the end; every field
        // write must happen between these two calls.
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, adRequestParcel2.versionCode);
        SafeParcelWriter.writeBundle(parcel, 2, adRequestParcel2.extras, false);
        SafeParcelWriter.writeParcelable(parcel, 3, adRequestParcel2.adSize, flags, false);
        SafeParcelWriter.writeParcelable(parcel, 4, adRequestParcel2.secondaryAdSize, flags, false);
        SafeParcelWriter.writeString(parcel, 5, adRequestParcel2.adUnitId, false);
        SafeParcelWriter.writeParcelable(parcel, 6, adRequestParcel2.applicationInfo, flags, false);
        SafeParcelWriter.writeParcelable(parcel, 7, adRequestParcel2.packageInfo, flags, false);
        SafeParcelWriter.writeString(parcel, 8, adRequestParcel2.uuid, false);
        SafeParcelWriter.writeString(parcel, 9, adRequestParcel2.hostname, false);
        SafeParcelWriter.writeString(parcel, 10, adRequestParcel2.sessionHost, false);
        SafeParcelWriter.writeParcelable(parcel, 11, adRequestParcel2.deviceInfo, flags, false);
        SafeParcelWriter.writeBundle(parcel, 12, adRequestParcel2.deviceExtras, false);
        // This is 3 or 0 for objects made through the Builder, but a value read from a parcel is
        // written back unchanged.
        SafeParcelWriter.writeInt(parcel, 13, adRequestParcel2.targetingFlags);
        // keywords may be null here on the Builder path, while clickUrls and contentUrls at ids 27
        // and 30 never are, since the constructor replaces a null with an empty list.
        SafeParcelWriter.writeStringList(parcel, 14, adRequestParcel2.keywords, false);
        SafeParcelWriter.writeBundle(parcel, 15, adRequestParcel2.customTargeting, false);
        SafeParcelWriter.writeBoolean(parcel, 16, adRequestParcel2.testMode);
        SafeParcelWriter.writeInt(parcel, 18, adRequestParcel2.orientation);
        SafeParcelWriter.writeInt(parcel, 19, adRequestParcel2.rotation);
        SafeParcelWriter.writeFloat(parcel, 20, adRequestParcel2.density);
        SafeParcelWriter.writeString(parcel, 21, adRequestParcel2.deviceIdentifier, false);
        SafeParcelWriter.writeLong(parcel, 25, adRequestParcel2.timestamp);
        SafeParcelWriter.writeString(parcel, 26, adRequestParcel2.requestAgent, false);
        SafeParcelWriter.writeStringList(parcel, 27, adRequestParcel2.clickUrls, false);
        SafeParcelWriter.writeString(parcel, 28, adRequestParcel2.adUrl, false);
        SafeParcelWriter.writeParcelable(parcel, 29, adRequestParcel2.location, flags, false);
        SafeParcelWriter.writeStringList(parcel, 30, adRequestParcel2.contentUrls, false);
        SafeParcelWriter.writeLong(parcel, 31, adRequestParcel2.deadline);
        // This is null when the Builder had no responseFuture.
        SafeParcelWriter.writeParcelable(parcel, 32, adRequestParcel2.response, flags, false);
        SafeParcelWriter.writeString(parcel, 33, adRequestParcel2.responseKey, false);
        SafeParcelWriter.writeFloat(parcel, 34, adRequestParcel2.aspectRatio);
        SafeParcelWriter.writeInt(parcel, 35, adRequestParcel2.minWidth);
        SafeParcelWriter.writeInt(parcel, 36, adRequestParcel2.minHeight);
        SafeParcelWriter.writeBoolean(parcel, 37, adRequestParcel2.forceRefresh);
        SafeParcelWriter.writeBoolean(parcel, 38, adRequestParcel2.enableAds);
        SafeParcelWriter.writeString(parcel, 39, adRequestParcel2.mediaUrl, false);
        // useAdvancedOptions is written under id 40, between mediaUrl and publisherId, to match
        // case 40 in the reader rather than its place in the constructor.
        SafeParcelWriter.writeBoolean(parcel, 40, adRequestParcel2.useAdvancedOptions);
        SafeParcelWriter.writeString(parcel, 41, adRequestParcel2.publisherId, false);
        SafeParcelWriter.writeBoolean(parcel, 42, adRequestParcel2.optOut);
        SafeParcelWriter.writeInt(parcel, 43, adRequestParcel2.adType);
        SafeParcelWriter.writeBundle(parcel, 44, adRequestParcel2.extrasForPublisher, false);
        SafeParcelWriter.writeString(parcel, 45, adRequestParcel2.category, false);
        SafeParcelWriter.writeParcelable(parcel, 46, adRequestParcel2.videoOptions, flags, false);
        SafeParcelWriter.writeBoolean(parcel, 47, adRequestParcel2.manualRefresh);
        SafeParcelWriter.writeBundle(parcel, 48, adRequestParcel2.sessionExtras, false);
        SafeParcelWriter.writeString(parcel, 49, adRequestParcel2.sessionId, false);
        SafeParcelWriter.writeString(parcel, 50, adRequestParcel2.language, false);
        SafeParcelWriter.writeString(parcel, 51, adRequestParcel2.country, false);
        // Id 52 is the highest id the reader knows; a new field needs a new id here and a matching
        // case in createFromParcel, both before finishObjectHeader.
        SafeParcelWriter.writeBoolean(parcel, 52, adRequestParcel2.cookieConsent);
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}
