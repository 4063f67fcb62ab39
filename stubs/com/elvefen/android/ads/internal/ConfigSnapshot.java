// Stand-in for Play services' config snapshot parcel (no registry serves it): a versioned, timed set
// of config rows, parcelled by ConfigSnapshotCreator.
package com.elvefen.android.ads.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.AbstractSafeParcelable;
import com.elvefen.android.gms2.common.data.DataHolder;

public final class ConfigSnapshot extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ConfigSnapshot> CREATOR = new ConfigSnapshotCreator();

    public final int version;
    public final DataHolder data;
    public final long timestamp;
    public final DataHolder extra;

    public ConfigSnapshot(int version, DataHolder data, long timestamp, DataHolder extra) {
        this.version = version;
        this.data = data;
        this.timestamp = timestamp;
        this.extra = extra;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ConfigSnapshotCreator.writeSnapshot(this, parcel, flags);
    }
}
