/*
 * Holds one facial landmark as an immutable type, x, y and index, and serializes itself through
 * FaceLandmarkCreator, whose instance in CREATOR also rebuilds it. FaceCreator reads landmark
 * arrays through this CREATOR. The flags given to writeToParcel are not used.
 */
package com.elvefen.android.ads.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.AbstractSafeParcelable;

public final class FaceLandmark extends AbstractSafeParcelable {
    public static final Parcelable.Creator<FaceLandmark> CREATOR = new FaceLandmarkCreator();
    public final int type;
    public final float x;
    public final float y;
    public final int index;

    public FaceLandmark( int type, float x, float y, int index ) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.index = index;
    }

    @Override
    public final void writeToParcel( Parcel parcel, int flags ) {
        FaceLandmarkCreator.write( this, parcel );
    }
}
