// Stand-in for the Play services vision SDK's face detector options parcel (no registry serves it),
// parcelled by FaceOptionsCreator.
package com.elvefen.android.ads.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.AbstractSafeParcelable;

public final class FaceDetectorOptions extends AbstractSafeParcelable {
    public static final Parcelable.Creator<FaceDetectorOptions> CREATOR = new FaceOptionsCreator();

    public final int mode;
    public final int landmarkMode;
    public final int classificationMode;
    public final int performanceMode;
    public final boolean trackingEnabled;
    public final boolean prominentFaceOnly;
    public final float minFaceSize;

    public FaceDetectorOptions(int mode, int landmarkMode, int classificationMode, int performanceMode,
            boolean trackingEnabled, boolean prominentFaceOnly, float minFaceSize) {
        this.mode = mode;
        this.landmarkMode = landmarkMode;
        this.classificationMode = classificationMode;
        this.performanceMode = performanceMode;
        this.trackingEnabled = trackingEnabled;
        this.prominentFaceOnly = prominentFaceOnly;
        this.minFaceSize = minFaceSize;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        FaceOptionsCreator.write(this, parcel);
    }
}
