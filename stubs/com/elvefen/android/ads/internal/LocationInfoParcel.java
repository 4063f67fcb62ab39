// Stand-in for the ads SDK's location info parcel of an ad request (no registry serves it): the search
// query the request carries, if any.
package com.elvefen.android.ads.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.AbstractSafeParcelable;
import com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelReader;
import com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelWriter;

public final class LocationInfoParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<LocationInfoParcel> CREATOR = new Parcelable.Creator<LocationInfoParcel>() {
        @Override
        public LocationInfoParcel createFromParcel(Parcel parcel) {
            int end = SafeParcelReader.validateObjectHeader(parcel);
            String query = null;
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                if (SafeParcelReader.getFieldId(header) == 1) {
                    query = SafeParcelReader.createString(parcel, header);
                } else {
                    SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
            if (parcel.dataPosition() != end) {
                throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
            }
            return new LocationInfoParcel(query);
        }

        @Override
        public LocationInfoParcel[] newArray(int size) {
            return new LocationInfoParcel[size];
        }
    };

    public final String query;

    public LocationInfoParcel(String query) {
        this.query = query;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof LocationInfoParcel && java.util.Objects.equals(query, ((LocationInfoParcel) obj).query);
    }

    @Override
    public int hashCode() {
        return query == null ? 0 : query.hashCode();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, query, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
