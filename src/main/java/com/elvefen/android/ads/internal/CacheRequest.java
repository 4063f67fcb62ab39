/*
 * Holds the fields of one ad cache request and parcels them through CacheRequestCreator, whose
 * CREATOR instance also rebuilds requests on the receiving side.
 */
package com.elvefen.android.ads.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.AbstractSafeParcelable;

/**
 * A request to the ad cache service, parcelled through CacheRequestCreator.
 */
public final class CacheRequest extends AbstractSafeParcelable {
    /**
     * Android looks up this static field by name to unparcel the class, so it must keep the name
     * CREATOR.
     */
    public static final Parcelable.Creator<CacheRequest> CREATOR = new CacheRequestCreator();
    public final String key;
    public final long timestamp;
    public final String etag;
    public final String lastModified;
    public final String md5;
    public final Bundle extras;
    public final boolean compressed;

    public CacheRequest(String key, long timestamp, String etag, String lastModified, String md5, Bundle extras, boolean compressed) {
        this.key = key;
        this.timestamp = timestamp;
        this.etag = etag;
        this.lastModified = lastModified;
        this.md5 = md5;
        this.extras = extras;
        this.compressed = compressed;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Writing is handed wholly to the creator, so the flags argument is not passed on.
        CacheRequestCreator.write(this, parcel);
    }
}
