/*
 * Serializes FaceDetectorOptions as seven tagged fields inside one object header. createFromParcel
 * fills in one local per field id in whatever order the ids arrive, skips ids it does not
 * recognize, then builds the options, so write and the read cases must keep the same ids. Fields
 * missing from the parcel fall back to zero or false, except the minimum face size, which falls
 * back to -1.
 */
package com.elvefen.android.ads.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelReader;
import com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelWriter;

public class FaceOptionsCreator implements Parcelable.Creator {
    @Override
    public Object[] newArray( int size ) {
        return new FaceDetectorOptions[size];
    }

    @Override
    public Object createFromParcel( Parcel parcel ) {
        boolean prominentFaceOnly = false;
        boolean trackingEnabled = false;
        // -1 is kept when field 7 is absent, unlike the other fields, which default to zero or
        // false.
        float minFaceSize = -1f;
        int performanceMode = 0;
        // end marks where the options object stops, and the loop below reads headers only up to
        // it.
        int end = SafeParcelReader.validateObjectHeader( parcel );
        int classificationMode = 0;
        int landmarkMode = 0;
        int mode = 0;
        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader( parcel );
            switch(SafeParcelReader.getFieldId( header )) {
                case 1: {
                    mode = SafeParcelReader.readInt( parcel, header );
                    break;
                }
                case 2: {
                    landmarkMode = SafeParcelReader.readInt( parcel, header );
                    break;
                }
                case 3: {
                    classificationMode = SafeParcelReader.readInt( parcel, header );
                    break;
                }
                case 4: {
                    performanceMode = SafeParcelReader.readInt( parcel, header );
                    break;
                }
                case 5: {
                    trackingEnabled = SafeParcelReader.readBoolean( parcel, header );
                    break;
                }
                case 6: {
                    prominentFaceOnly = SafeParcelReader.readBoolean( parcel, header );
                    break;
                }
                case 7: {
                    minFaceSize = SafeParcelReader.readFloat( parcel, header );
                    break;
                }
                default: {
                    SafeParcelReader.skipUnknownField( parcel, header );
                }
            }
        }

        // Overrunning end means a field length did not fit the header, so the options are rejected
        // rather than built from partial data.
        if(parcel.dataPosition() != end) {
            throw new SafeParcelReader.ParseException( "Overread allowed size end=" + end, parcel );
        }

        // The argument order here must match the FaceDetectorOptions constructor. The four int
        // modes are passed exactly as read, with no range check.
        return new FaceDetectorOptions(mode, landmarkMode, classificationMode, performanceMode, trackingEnabled, prominentFaceOnly, minFaceSize);
    }

    static void write( FaceDetectorOptions options, Parcel parcel ) {
        int start = SafeParcelWriter.beginObjectHeader( parcel );
        SafeParcelWriter.writeInt( parcel, 1, options.mode );
        SafeParcelWriter.writeInt( parcel, 2, options.landmarkMode );
        SafeParcelWriter.writeInt( parcel, 3, options.classificationMode );
        SafeParcelWriter.writeInt( parcel, 4, options.performanceMode );
        SafeParcelWriter.writeBoolean( parcel, 5, options.trackingEnabled );
        SafeParcelWriter.writeBoolean( parcel, 6, options.prominentFaceOnly );
        SafeParcelWriter.writeFloat( parcel, 7, options.minFaceSize );
        SafeParcelWriter.finishObjectHeader( parcel, start );
    }
}
