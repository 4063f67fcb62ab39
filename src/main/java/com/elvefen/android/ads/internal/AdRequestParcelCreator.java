package com.elvefen.android.ads.internal;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelReader;
import com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;

/**
 * Field ids 1 to 18 follow the order of the AdRequestParcel constructor arguments; the reader and
 * the writer must keep the same id for each field.
 */
public class AdRequestParcelCreator implements Parcelable.Creator<AdRequestParcel> {
    @Override
    public AdRequestParcel createFromParcel(Parcel parcel) {
        // The header gives the end offset; fields inside may come in any order.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Fields absent from the parcel keep these defaults. Null bundles for ids 3 and 13 are
        // then turned into empty bundles by the constructor.
        int i = 0;
        long j = 0;
        Bundle bundle = null;
        int i2 = 0;
        ArrayList<String> list = null;
        boolean z2 = false;
        int i3 = 0;
        boolean z3 = false;
        String str = null;
        LocationInfoParcel locationInfoParcel = null;
        Location location = null;
        String str2 = null;
        Bundle bundle2 = null;
        Bundle bundle3 = null;
        ArrayList<String> list2 = null;
        String str3 = null;
        String str4 = null;
        boolean z4 = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    i = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    j = SafeParcelReader.readLong(parcel, header);
                    break;
                case 3:
                    bundle = SafeParcelReader.createBundle(parcel, header);
                    break;
                case 4:
                    i2 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 5:
                    list = SafeParcelReader.createStringList(parcel, header);
                    break;
                case 6:
                    z2 = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 7:
                    i3 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 8:
                    z3 = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 9:
                    str = SafeParcelReader.createString(parcel, header);
                    break;
                case 10:
                    // Nested parcelables are read with their own creators; a field header for a
                    // null value leaves the field null.
                    locationInfoParcel = SafeParcelReader.createParcelable(parcel, header, LocationInfoParcel.CREATOR);
                    break;
                case 11:
                    location = SafeParcelReader.createParcelable(parcel, header, Location.CREATOR);
                    break;
                case 12:
                    str2 = SafeParcelReader.createString(parcel, header);
                    break;
                case 13:
                    bundle2 = SafeParcelReader.createBundle(parcel, header);
                    break;
                case 14:
                    bundle3 = SafeParcelReader.createBundle(parcel, header);
                    break;
                case 15:
                    list2 = SafeParcelReader.createStringList(parcel, header);
                    break;
                case 16:
                    str3 = SafeParcelReader.createString(parcel, header);
                    break;
                case 17:
                    str4 = SafeParcelReader.createString(parcel, header);
                    break;
                case 18:
                    z4 = SafeParcelReader.readBoolean(parcel, header);
                    break;
                // Unknown ids are skipped, so parcels carrying extra fields still read.
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Stopping exactly at end proves every field length matched; overrunning it fails instead
        // of returning partial data.
        if (parcel.dataPosition() == end) {
            return new AdRequestParcel(i, j, bundle, i2, list, z2, i3, z3, str, locationInfoParcel, location, str2, bundle2, bundle3, list2, str3, str4, z4);
        }
        throw new SafeParcelReader.ParseException(new StringBuilder(37).append("Overread allowed size end=").append(end).toString(), parcel);
    }

    @Override
    public AdRequestParcel[] newArray(int i) {
        return new AdRequestParcel[i];
    }

    /**
     * The flags are passed on to nested parcelables for fields 10 and 11.
     */
    static void write(AdRequestParcel adRequestParcel, Parcel parcel, int i) {
        // beginObjectHeader reserves the size slot that finishObjectHeader fills in, so every
        // field write must come between them.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, adRequestParcel.versionCode);
        SafeParcelWriter.writeLong(parcel, 2, adRequestParcel.timestamp);
        // extras and mediationExtras are never null here; the other references may be.
        SafeParcelWriter.writeBundle(parcel, 3, adRequestParcel.extras, false);
        SafeParcelWriter.writeInt(parcel, 4, adRequestParcel.requestType);
        SafeParcelWriter.writeStringList(parcel, 5, adRequestParcel.keywords, false);
        SafeParcelWriter.writeBoolean(parcel, 6, adRequestParcel.testRequest);
        SafeParcelWriter.writeInt(parcel, 7, adRequestParcel.gender);
        SafeParcelWriter.writeBoolean(parcel, 8, adRequestParcel.manualImpressionsEnabled);
        SafeParcelWriter.writeString(parcel, 9, adRequestParcel.contentUrl, false);
        SafeParcelWriter.writeParcelable(parcel, 10, adRequestParcel.locationInfo, i, false);
        SafeParcelWriter.writeParcelable(parcel, 11, adRequestParcel.location, i, false);
        SafeParcelWriter.writeString(parcel, 12, adRequestParcel.publisherId, false);
        SafeParcelWriter.writeBundle(parcel, 13, adRequestParcel.mediationExtras, false);
        SafeParcelWriter.writeBundle(parcel, 14, adRequestParcel.customTargeting, false);
        SafeParcelWriter.writeStringList(parcel, 15, adRequestParcel.neighboringContentUrls, false);
        SafeParcelWriter.writeString(parcel, 16, adRequestParcel.requestAgent, false);
        SafeParcelWriter.writeString(parcel, 17, adRequestParcel.sessionId, false);
        SafeParcelWriter.writeBoolean(parcel, 18, adRequestParcel.designedForFamilies);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
