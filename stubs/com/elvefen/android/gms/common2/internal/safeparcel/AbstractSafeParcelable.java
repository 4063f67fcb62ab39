// Stand-in for Play services' AbstractSafeParcelable (no registry serves it).
package com.elvefen.android.gms.common2.internal.safeparcel;

import android.os.Parcelable;

public abstract class AbstractSafeParcelable implements Parcelable {
    @Override
    public final int describeContents() {
        return 0;
    }
}
