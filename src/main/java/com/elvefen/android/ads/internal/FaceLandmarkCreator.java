/*
 * Reads and writes FaceLandmark in the tagged-field parcel layout, with field 1 for type, 2 for x,
 * 3 for y and 4 for index, all inside one object header. createFromParcel accepts the fields in
 * any order, leaves absent ones at zero and skips unknown ids. write must keep the same id
 * pairing.
 */
package com.elvefen.android.ads.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelReader;
import com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelWriter;

public class FaceLandmarkCreator implements Parcelable.Creator {
    @Override
    public Object[] newArray( int size ) {
        return new FaceLandmark[size];
    }

    @Override
    public Object createFromParcel( Parcel parcel ) {
        float y = 0f;
        int index = 0;
        int type = 0;
        // end is the position just after this landmark's fields. Stopping there keeps the reader
        // from consuming data that follows the landmark.
        int end = SafeParcelReader.validateObjectHeader( parcel );
        float x = 0f;
        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader( parcel );
            switch(SafeParcelReader.getFieldId( header )) {
                case 1: {
                    type = SafeParcelReader.readInt( parcel, header );
                    break;
                }
                case 2: {
                    x = SafeParcelReader.readFloat( parcel, header );
                    break;
                }
                case 3: {
                    y = SafeParcelReader.readFloat( parcel, header );
                    break;
                }
                case 4: {
                    index = SafeParcelReader.readInt( parcel, header );
                    break;
                }
                default: {
                    SafeParcelReader.skipUnknownField( parcel, header );
                }
            }
        }

        // A position past end means a field claimed more bytes than the header allowed, so the
        // landmark is rejected.
        if(parcel.dataPosition() != end) {
            throw new SafeParcelReader.ParseException( "Overread allowed size end=" + end, parcel );
        }

        return new FaceLandmark(type, x, y, index);
    }

    /**
     * This method takes no flags because all four fields are plain numbers.
     */
    static void write( FaceLandmark landmark, Parcel parcel ) {
        int start = SafeParcelWriter.beginObjectHeader( parcel );
        SafeParcelWriter.writeInt( parcel, 1, landmark.type );
        SafeParcelWriter.writeFloat( parcel, 2, landmark.x );
        SafeParcelWriter.writeFloat( parcel, 3, landmark.y );
        SafeParcelWriter.writeInt( parcel, 4, landmark.index );
        SafeParcelWriter.finishObjectHeader( parcel, start );
    }
}
