// Stand-in for Play services' DataHolder (no registry serves it): a table of rows under named columns,
// with a status code, sent as a parcel.
package com.elvefen.android.gms2.common.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are Bundles parcelled one by one after the columns; Play services keeps them in
 * CursorWindows.
 */
public final class DataHolder implements Parcelable {
    public static final Parcelable.Creator<DataHolder> CREATOR = new Parcelable.Creator<DataHolder>() {
        @Override
        public DataHolder createFromParcel(Parcel parcel) {
            String[] columns = parcel.createStringArray();
            int count = parcel.readInt();
            List<Bundle> rows = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                rows.add(parcel.readBundle(DataHolder.class.getClassLoader()));
            }
            return new DataHolder(columns, rows, parcel.readInt());
        }

        @Override
        public DataHolder[] newArray(int size) {
            return new DataHolder[size];
        }
    };

    private final String[] columns;
    private final List<Bundle> rows;
    private final int statusCode;

    /** Each row holds its values under the column names. */
    public DataHolder(String[] columns, List<Bundle> rows, int statusCode) {
        this.columns = columns;
        this.rows = rows;
        this.statusCode = statusCode;
    }

    public int getCount() {
        return rows.size();
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Takes no window index, unlike Play services, and an unknown column gives null where Play
     * services throws.
     */
    public String getString(String column, int row) {
        return rows.get(row).getString(column);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeStringArray(columns);
        parcel.writeInt(rows.size());
        for (Bundle row : rows) {
            parcel.writeBundle(row);
        }
        parcel.writeInt(statusCode);
    }
}
