// Stand-in for Google Play services' LocationRequest (no registry serves it): what a client asks updates for.
package com.elvefen.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

public final class LocationRequest implements Parcelable {
    public static final Parcelable.Creator<LocationRequest> CREATOR = new Parcelable.Creator<LocationRequest>() {
        @Override
        public LocationRequest createFromParcel(Parcel parcel) {
            LocationRequest request = new LocationRequest();
            request.priority = parcel.readInt();
            request.interval = parcel.readLong();
            request.fastestInterval = parcel.readLong();
            request.smallestDisplacement = parcel.readFloat();
            return request;
        }

        @Override
        public LocationRequest[] newArray(int size) {
            return new LocationRequest[size];
        }
    };

    public int priority = 102;
    public long interval = 3600000L;
    public long fastestInterval = 600000L;
    public float smallestDisplacement;

    /**
     * No range check here; Play services rejects an unknown priority with
     * IllegalArgumentException.
     */
    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /**
     * Leaves fastestInterval as it is; Play services, unless a fastest interval was set, moves it
     * to a sixth of the new interval.
     */
    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        this.smallestDisplacement = meters;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(priority);
        parcel.writeLong(interval);
        parcel.writeLong(fastestInterval);
        parcel.writeFloat(smallestDisplacement);
    }
}
