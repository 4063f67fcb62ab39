/*
 * Converts AdRequestParcel to and from the safe-parcel format, in which an object is framed by a
 * header and each field carries a numeric id. write emits ids 1 to 18 in order between
 * beginObjectHeader and finishObjectHeader. createFromParcel reads tagged fields, in whatever
 * order they come, until the object's end position, then passes the collected values to the
 * AdRequestParcel constructor. The id-to-field mapping must match in both methods, and changing an
 * id breaks exchange with any peer that still uses the old one.
 */
package com.elvefen.android.ads.internal;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelReader;
import com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;

public class AdRequestParcelCreator implements Parcelable.Creator<AdRequestParcel> {
    @Override
    public AdRequestParcel createFromParcel(Parcel parcel) {
        // end is the parcel position where this object's fields stop; the loop reads up to it and
        // must not pass it.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Locals keep these defaults when their id is absent. For example, a parcel without id 18
        // yields designedForFamilies false, and a missing id 3 leaves extras null until the
        // constructor replaces it with an empty Bundle.
        int versionCode = 0;
        long timestamp = 0;
        Bundle extras = null;
        int requestType = 0;
        ArrayList<String> keywords = null;
        boolean testRequest = false;
        int gender = 0;
        boolean manualImpressionsEnabled = false;
        String contentUrl = null;
        LocationInfoParcel locationInfo = null;
        Location location = null;
        String publisherId = null;
        Bundle mediationExtras = null;
        Bundle customTargeting = null;
        ArrayList<String> neighboringContentUrls = null;
        String requestAgent = null;
        String sessionId = null;
        boolean designedForFamilies = false;
        while (parcel.dataPosition() < end) {
            // The header carries the field id and is passed to each reader so that it consumes
            // exactly that field's value.
            int header = SafeParcelReader.readHeader(parcel);
            // Ids are matched individually, so order does not matter; a repeated id simply
            // overwrites the earlier value.
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    timestamp = SafeParcelReader.readLong(parcel, header);
                    break;
                case 3:
                    extras = SafeParcelReader.createBundle(parcel, header);
                    break;
                case 4:
                    requestType = SafeParcelReader.readInt(parcel, header);
                    break;
                case 5:
                    keywords = SafeParcelReader.createStringList(parcel, header);
                    break;
                case 6:
                    testRequest = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 7:
                    gender = SafeParcelReader.readInt(parcel, header);
                    break;
                case 8:
                    manualImpressionsEnabled = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 9:
                    contentUrl = SafeParcelReader.createString(parcel, header);
                    break;
                case 10:
                    locationInfo = SafeParcelReader.createParcelable(parcel, header, LocationInfoParcel.CREATOR);
                    break;
                case 11:
                    location = SafeParcelReader.createParcelable(parcel, header, Location.CREATOR);
                    break;
                case 12:
                    publisherId = SafeParcelReader.createString(parcel, header);
                    break;
                case 13:
                    mediationExtras = SafeParcelReader.createBundle(parcel, header);
                    break;
                case 14:
                    customTargeting = SafeParcelReader.createBundle(parcel, header);
                    break;
                case 15:
                    neighboringContentUrls = SafeParcelReader.createStringList(parcel, header);
                    break;
                case 16:
                    requestAgent = SafeParcelReader.createString(parcel, header);
                    break;
                case 17:
                    sessionId = SafeParcelReader.createString(parcel, header);
                    break;
                case 18:
                    designedForFamilies = SafeParcelReader.readBoolean(parcel, header);
                    break;
                default:
                    // Ids not listed above are stepped over instead of failing the read, so extra
                    // fields from another writer do no harm.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Landing exactly on end shows every field stayed inside the object; finishing past it
        // means some field claimed more bytes than the object holds.
        if (parcel.dataPosition() == end) {
            return new AdRequestParcel(versionCode, timestamp, extras, requestType, keywords, testRequest, gender, manualImpressionsEnabled, contentUrl, locationInfo, location, publisherId, mediationExtras, customTargeting, neighboringContentUrls, requestAgent, sessionId, designedForFamilies);
        }
        // Reports the expected end position together with the parcel; no partial object is
        // returned.
        throw new SafeParcelReader.ParseException(new StringBuilder(37).append("Overread allowed size end=").append(end).toString(), parcel);
    }

    @Override
    public AdRequestParcel[] newArray(int size) {
        // Required by Parcelable.Creator so typed arrays of this class can be unmarshalled.
        return new AdRequestParcel[size];
    }

    static void write(AdRequestParcel adRequestParcel, Parcel parcel, int flags) {
        // start marks the header position so that finishObjectHeader can complete the header once
        // all fields are written. Every field write must sit between these two calls.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, adRequestParcel.versionCode);
        SafeParcelWriter.writeLong(parcel, 2, adRequestParcel.timestamp);
        SafeParcelWriter.writeBundle(parcel, 3, adRequestParcel.extras, false);
        SafeParcelWriter.writeInt(parcel, 4, adRequestParcel.requestType);
        SafeParcelWriter.writeStringList(parcel, 5, adRequestParcel.keywords, false);
        SafeParcelWriter.writeBoolean(parcel, 6, adRequestParcel.testRequest);
        SafeParcelWriter.writeInt(parcel, 7, adRequestParcel.gender);
        SafeParcelWriter.writeBoolean(parcel, 8, adRequestParcel.manualImpressionsEnabled);
        SafeParcelWriter.writeString(parcel, 9, adRequestParcel.contentUrl, false);
        // flags are passed down so nested parcelables are written under the same flags as this
        // call.
        SafeParcelWriter.writeParcelable(parcel, 10, adRequestParcel.locationInfo, flags, false);
        SafeParcelWriter.writeParcelable(parcel, 11, adRequestParcel.location, flags, false);
        SafeParcelWriter.writeString(parcel, 12, adRequestParcel.publisherId, false);
        SafeParcelWriter.writeBundle(parcel, 13, adRequestParcel.mediationExtras, false);
        SafeParcelWriter.writeBundle(parcel, 14, adRequestParcel.customTargeting, false);
        SafeParcelWriter.writeStringList(parcel, 15, adRequestParcel.neighboringContentUrls, false);
        SafeParcelWriter.writeString(parcel, 16, adRequestParcel.requestAgent, false);
        SafeParcelWriter.writeString(parcel, 17, adRequestParcel.sessionId, false);
        SafeParcelWriter.writeBoolean(parcel, 18, adRequestParcel.designedForFamilies);
        // Closes the object; leaving it out would leave the header incomplete for the reader's
        // validateObjectHeader.
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
