// Stand-in for a Play services vision parcel (no registry serves it): the options of a barcode detector, kept as the Bundle of
// values it was made with and parcelled as a safe parcel.
package com.elvefen.android.ads.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.BundleParcel;

public final class BarcodeDetectorOptions extends BundleParcel {
    public static final Parcelable.Creator<BarcodeDetectorOptions> CREATOR = new Parcelable.Creator<BarcodeDetectorOptions>() {
        @Override
        public BarcodeDetectorOptions createFromParcel(Parcel parcel) {
            return new BarcodeDetectorOptions(readValues(parcel));
        }

        @Override
        public BarcodeDetectorOptions[] newArray(int size) {
            return new BarcodeDetectorOptions[size];
        }
    };

    public BarcodeDetectorOptions(Bundle values) {
        super(values);
    }
}
