// Stand-in for Play services' SafeParcelReader (no registry serves it): reads the safe-parcel
// format, where each field starts with a header int holding the field id in its low 16 bits and
// the size in its high 16 bits (0xFFFF there means the size follows as an int).
package com.elvefen.android.gms.common2.internal.safeparcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Each read method takes a header that readHeader has already read and gets the field's size from
 * it. For variable-length fields it then moves the position to just past the field, whatever the
 * body read consumed, so a caller can loop header by header up to the end that
 * validateObjectHeader returns.
 */
public final class SafeParcelReader {
    private static final int OBJECT_HEADER = 0x4F45;

    private SafeParcelReader() {
    }

    public static class ParseException extends RuntimeException {
        public ParseException(String message, Parcel parcel) {
            super(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
        }
    }

    public static int readHeader(Parcel parcel) {
        return parcel.readInt();
    }

    public static int getFieldId(int header) {
        return header & 0xFFFF;
    }

    public static int readSize(Parcel parcel, int header) {
        // For example, header 0x00040002 gives field 2 with size 4, while 0xFFFF0002 takes the
        // size from the next int.
        return (header & 0xFFFF0000) != 0xFFFF0000 ? (header >> 16) & 0xFFFF : parcel.readInt();
    }

    public static void skipUnknownField(Parcel parcel, int header) {
        parcel.setDataPosition(parcel.dataPosition() + readSize(parcel, header));
    }

    /** Reads the object header; returns the position where the object ends. */
    public static int validateObjectHeader(Parcel parcel) {
        int header = readHeader(parcel);
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (getFieldId(header) != OBJECT_HEADER) {
            throw new ParseException("Expected object header. Got 0x" + Integer.toHexString(header), parcel);
        }
        int end = start + size;
        if (end < start || end > parcel.dataSize()) {
            throw new ParseException("Size read is invalid start=" + start + " end=" + end, parcel);
        }
        return end;
    }

    private static void checkSize(Parcel parcel, int header, int expected) {
        int size = readSize(parcel, header);
        if (size != expected) {
            throw new ParseException("Expected size " + expected + " got " + size, parcel);
        }
    }

    public static boolean readBoolean(Parcel parcel, int header) {
        checkSize(parcel, header, 4);
        return parcel.readInt() != 0;
    }

    public static int readInt(Parcel parcel, int header) {
        checkSize(parcel, header, 4);
        return parcel.readInt();
    }

    public static long readLong(Parcel parcel, int header) {
        checkSize(parcel, header, 8);
        return parcel.readLong();
    }

    public static float readFloat(Parcel parcel, int header) {
        checkSize(parcel, header, 4);
        return parcel.readFloat();
    }

    private interface Body<T> {
        T read(Parcel parcel);
    }

    private static <T> T readBody(Parcel parcel, int header, Body<T> body) {
        int size = readSize(parcel, header);
        int pos = parcel.dataPosition();
        // A size of 0 is how SafeParcelWriter marks a null field, so null comes back without
        // reading a body.
        if (size == 0) {
            return null;
        }
        T value = body.read(parcel);
        parcel.setDataPosition(pos + size);
        return value;
    }

    public static String createString(Parcel parcel, int header) {
        return readBody(parcel, header, Parcel::readString);
    }

    public static byte[] createByteArray(Parcel parcel, int header) {
        return readBody(parcel, header, Parcel::createByteArray);
    }

    public static int[] createIntArray(Parcel parcel, int header) {
        return readBody(parcel, header, Parcel::createIntArray);
    }

    public static String[] createStringArray(Parcel parcel, int header) {
        return readBody(parcel, header, Parcel::createStringArray);
    }

    public static ArrayList<String> createStringList(Parcel parcel, int header) {
        return readBody(parcel, header, Parcel::createStringArrayList);
    }

    public static Bundle createBundle(Parcel parcel, int header) {
        return readBody(parcel, header, Parcel::readBundle);
    }

    public static byte[][] createByteArrayArray(Parcel parcel, int header) {
        return readBody(parcel, header, p -> {
            byte[][] out = new byte[p.readInt()][];
            for (int i = 0; i < out.length; i++) {
                out[i] = p.createByteArray();
            }
            return out;
        });
    }

    public static <T extends Parcelable> T createParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        return readBody(parcel, header, creator::createFromParcel);
    }

    public static <T> T[] createTypedArray(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        return readBody(parcel, header, p -> p.createTypedArray(creator));
    }
}
