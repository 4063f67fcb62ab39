// Stand-in for Play services' location status result parcel (no registry serves it): a Status sent
// back over a binder, parcelled by StatusResultCreator.
package com.elvefen.android.ads.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common.api.Result;
import com.elvefen.android.gms.common.api.Status;
import com.elvefen.android.gms.common2.internal.safeparcel.AbstractSafeParcelable;

public final class StatusResult extends AbstractSafeParcelable implements Result {
    public static final Parcelable.Creator<StatusResult> CREATOR = new StatusResultCreator();

    private final Status status;

    public StatusResult(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        StatusResultCreator.writeStatus(this, parcel, flags);
    }
}
