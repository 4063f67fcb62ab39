// Stand-in for the safe parcels of the ads and Play services kits whose fields no caller names (no registry
// serves them): each is kept as the Bundle of values it was made with, under field 1.
package com.elvefen.android.gms.common2.internal.safeparcel;

import android.os.Bundle;
import android.os.Parcel;

public abstract class BundleParcel extends AbstractSafeParcelable {
    public final Bundle values;

    protected BundleParcel(Bundle values) {
        this.values = values == null ? new Bundle() : values;
    }

    /** Reads the values a parcel of this shape holds; unknown fields are skipped. */
    protected static Bundle readValues(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        Bundle values = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) == 1) {
                values = SafeParcelReader.createBundle(parcel, header);
            } else {
                SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        if (parcel.dataPosition() != end) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
        }
        return values;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeBundle(parcel, 1, values, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
