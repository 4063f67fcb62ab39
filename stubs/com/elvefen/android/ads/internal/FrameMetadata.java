// Stand-in for the Play services vision SDK's frame metadata parcel (no registry serves it): the size,
// id, time and rotation of the frame handed to a detector.
package com.elvefen.android.ads.internal;

import android.os.Parcel;
import android.os.Parcelable;

public final class FrameMetadata implements Parcelable {
    public static final Parcelable.Creator<FrameMetadata> CREATOR = new Parcelable.Creator<FrameMetadata>() {
        @Override
        public FrameMetadata createFromParcel(Parcel parcel) {
            return new FrameMetadata(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readLong(),
                    parcel.readInt());
        }

        @Override
        public FrameMetadata[] newArray(int size) {
            return new FrameMetadata[size];
        }
    };

    public final int width;
    public final int height;
    public final int id;
    public final long timestampMillis;
    public final int rotation;

    public FrameMetadata(int width, int height, int id, long timestampMillis, int rotation) {
        this.width = width;
        this.height = height;
        this.id = id;
        this.timestampMillis = timestampMillis;
        this.rotation = rotation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(width);
        parcel.writeInt(height);
        parcel.writeInt(id);
        parcel.writeLong(timestampMillis);
        parcel.writeInt(rotation);
    }
}
