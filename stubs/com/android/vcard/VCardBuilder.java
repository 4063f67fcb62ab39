// Stand-in for Android's vCard library (com.android.vcard): writes one vCard 2.1 from name rows, lines and a photo.
package com.android.vcard;

import android.content.ContentValues;

import java.util.List;

public class VCardBuilder {
    private final StringBuilder builder = new StringBuilder();

    public VCardBuilder() {
    }

    /** Writes FN and N from the first structured-name row (data1 display, data2 given, data3 family). */
    public VCardBuilder appendNameProperties(List<ContentValues> contentValuesList) {
        if (contentValuesList == null) {
            return this;
        }
        for (ContentValues values : contentValuesList) {
            if (!"vnd.android.cursor.item/name".equals(values.getAsString("mimetype"))) {
                continue;
            }
            String display = nonNull(values.getAsString("data1"));
            String given = nonNull(values.getAsString("data2"));
            String family = nonNull(values.getAsString("data3"));
            if (given.isEmpty() && family.isEmpty()) {
                given = display;
            }
            appendLine("N", escape(family) + ";" + escape(given) + ";;;");
            appendLine("FN", display);
            break;
        }
        return this;
    }

    public void appendLine(String propertyName, String rawValue) {
        builder.append(propertyName).append(':').append(rawValue).append("\r\n");
    }

    /**
     * Unlike the Android library, which folds the Base64 value over indented continuation lines,
     * this stub writes the whole value on one line.
     */
    public void appendPhotoLine(String encodedValue, String photoType) {
        builder.append("PHOTO;ENCODING=BASE64");
        if (photoType != null) {
            builder.append(";TYPE=").append(photoType);
        }
        builder.append(':').append(encodedValue).append("\r\n\r\n");
    }

    @Override
    public String toString() {
        return "BEGIN:VCARD\r\nVERSION:2.1\r\n" + builder + "END:VCARD\r\n";
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace(";", "\\;");
    }
}
