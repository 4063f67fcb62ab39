// Stand-in for the Play services vision SDK's face parcel (no registry serves it): one detected face,
// parcelled by FaceCreator.
package com.elvefen.android.ads.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.AbstractSafeParcelable;

public final class Face extends AbstractSafeParcelable {
    public static final Parcelable.Creator<Face> CREATOR = new FaceCreator();

    public final int id;
    public final int trackingId;
    public final float x;
    public final float y;
    public final float width;
    public final float height;
    public final float eulerY;
    public final float eulerZ;
    public final FaceLandmark[] landmarks;
    public final float smilingProbability;
    public final float leftEyeOpenProbability;
    public final float rightEyeOpenProbability;

    public Face(int id, int trackingId, float x, float y, float width, float height, float eulerY, float eulerZ,
            FaceLandmark[] landmarks, float smilingProbability, float leftEyeOpenProbability,
            float rightEyeOpenProbability) {
        this.id = id;
        this.trackingId = trackingId;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.eulerY = eulerY;
        this.eulerZ = eulerZ;
        this.landmarks = landmarks;
        this.smilingProbability = smilingProbability;
        this.leftEyeOpenProbability = leftEyeOpenProbability;
        this.rightEyeOpenProbability = rightEyeOpenProbability;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        FaceCreator.write(this, parcel, flags);
    }
}
