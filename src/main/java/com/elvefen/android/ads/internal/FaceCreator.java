/*
 * Converts Face objects to and from the tagged-field parcel layout handled by SafeParcelReader and
 * SafeParcelWriter. write emits twelve numbered fields inside one object header. createFromParcel
 * reads fields in whatever order they arrive until the header's end, so the ids in both methods
 * must stay paired. Fields that are absent keep their zero or null defaults, and ids the reader
 * does not know are skipped rather than failing the parse.
 */
package com.elvefen.android.ads.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelReader;
import com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelWriter;

public class FaceCreator implements Parcelable.Creator {
    @Override
    public Object[] newArray( int size ) {
        return new Face[size];
    }

    @Override
    public Object createFromParcel( Parcel parcel ) {
        // validateObjectHeader returns the parcel position where this object's fields end, and
        // that position bounds the loop below.
        int end = SafeParcelReader.validateObjectHeader( parcel );
        // These are the values used when the sender omits a field; landmarks stays null when field
        // 9 is absent.
        int id = 0;
        int trackingId = 0;
        float x = 0f;
        float y = 0f;
        float width = 0f;
        float height = 0f;
        float eulerY = 0f;
        float eulerZ = 0f;
        FaceLandmark[] landmarks = null;
        float smilingProbability = 0f;
        float leftEyeOpenProbability = 0f;
        float rightEyeOpenProbability = 0f;
        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader( parcel );
            switch(SafeParcelReader.getFieldId( header )) {
                case 1: {
                    id = SafeParcelReader.readInt( parcel, header );
                    break;
                }
                case 2: {
                    trackingId = SafeParcelReader.readInt( parcel, header );
                    break;
                }
                case 3: {
                    x = SafeParcelReader.readFloat( parcel, header );
                    break;
                }
                case 4: {
                    y = SafeParcelReader.readFloat( parcel, header );
                    break;
                }
                case 5: {
                    width = SafeParcelReader.readFloat( parcel, header );
                    break;
                }
                case 6: {
                    height = SafeParcelReader.readFloat( parcel, header );
                    break;
                }
                case 7: {
                    eulerY = SafeParcelReader.readFloat( parcel, header );
                    break;
                }
                case 8: {
                    eulerZ = SafeParcelReader.readFloat( parcel, header );
                    break;
                }
                case 9: {
                    // Landmark entries are rebuilt through FaceLandmark.CREATOR, so their inner
                    // layout comes from FaceLandmarkCreator.
                    landmarks = SafeParcelReader.createTypedArray( parcel, header, FaceLandmark.CREATOR );
                    break;
                }
                case 10: {
                    smilingProbability = SafeParcelReader.readFloat( parcel, header );
                    break;
                }
                case 11: {
                    leftEyeOpenProbability = SafeParcelReader.readFloat( parcel, header );
                    break;
                }
                case 12: {
                    rightEyeOpenProbability = SafeParcelReader.readFloat( parcel, header );
                    break;
                }
                default: {
                    // Skipping unknown ids lets a parcel from a sender that writes extra fields
                    // still be read.
                    SafeParcelReader.skipUnknownField( parcel, header );
                }
            }
        }

        // A position past end means the last field's stated size ran beyond the object. The parse
        // is rejected instead of returning a Face built from misaligned data.
        if(parcel.dataPosition() != end) {
            throw new SafeParcelReader.ParseException( "Overread allowed size end=" + end, parcel );
        }

        return new Face(id, trackingId, x, y, width, height, eulerY, eulerZ, landmarks, smilingProbability, leftEyeOpenProbability, rightEyeOpenProbability);
    }

    /**
     * flags is passed on only to the landmark array. Each id here must match a case in
     * createFromParcel; for example, field 3 is read back into x.
     */
    static void write( Face face, Parcel parcel, int flags ) {
        int start = SafeParcelWriter.beginObjectHeader( parcel );
        SafeParcelWriter.writeInt( parcel, 1, face.id );
        SafeParcelWriter.writeInt( parcel, 2, face.trackingId );
        SafeParcelWriter.writeFloat( parcel, 3, face.x );
        SafeParcelWriter.writeFloat( parcel, 4, face.y );
        SafeParcelWriter.writeFloat( parcel, 5, face.width );
        SafeParcelWriter.writeFloat( parcel, 6, face.height );
        SafeParcelWriter.writeFloat( parcel, 7, face.eulerY );
        SafeParcelWriter.writeFloat( parcel, 8, face.eulerZ );
        SafeParcelWriter.writeTypedArray( parcel, 9, face.landmarks, flags, false );
        SafeParcelWriter.writeFloat( parcel, 10, face.smilingProbability );
        SafeParcelWriter.writeFloat( parcel, 11, face.leftEyeOpenProbability );
        SafeParcelWriter.writeFloat( parcel, 12, face.rightEyeOpenProbability );
        // Closes the header opened at start, so the reader can find where this object ends.
        SafeParcelWriter.finishObjectHeader( parcel, start );
    }
}
