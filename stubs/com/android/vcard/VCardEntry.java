// Stand-in for Android's vCard library (com.android.vcard): one contact read from a vCard, with its name, photos and nested entries.
package com.android.vcard;

import android.accounts.Account;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VCardEntry {
    public static class PhotoData {
        private final String format;
        private final byte[] bytes;

        public PhotoData(String format, byte[] bytes) {
            this.format = format;
            this.bytes = bytes;
        }

        public byte[] getBytes() {
            return bytes;
        }
    }

    private final int vcardType;
    private final Account account;
    private String formattedName;
    private List<String> structuredName;
    private String displayName;
    private List<PhotoData> photoList;
    private List<VCardEntry> children;

    public VCardEntry() {
        this(VCardConfig.VCARD_TYPE_DEFAULT, null);
    }

    public VCardEntry(int vcardType, Account account) {
        this.vcardType = vcardType;
        this.account = account;
    }

    /**
     * Only FN, N, PHOTO and LOGO are kept here; the Android library's entry also keeps phones,
     * emails, addresses and the other properties.
     */
    public void addProperty(VCardProperty property) {
        String name = property.getName();
        if ("FN".equalsIgnoreCase(name)) {
            formattedName = property.getRawValue();
        } else if ("N".equalsIgnoreCase(name)) {
            structuredName = property.getValueList();
        } else if ("PHOTO".equalsIgnoreCase(name) || "LOGO".equalsIgnoreCase(name)) {
            Collection<String> encoding = property.getParameters("ENCODING");
            if (encoding != null && (encoding.contains("B") || encoding.contains("b")
                    || encoding.contains("BASE64") || encoding.contains("base64"))) {
                Collection<String> type = property.getParameters("TYPE");
                byte[] bytes = Base64.decode(property.getRawValue(), Base64.DEFAULT);
                if (photoList == null) {
                    photoList = new ArrayList<>();
                }
                photoList.add(new PhotoData(type == null || type.isEmpty() ? null : type.iterator().next(), bytes));
            }
        }
    }

    /** Settles the display name: the formatted name, else the parts of the structured name. */
    public void consolidateFields() {
        if (formattedName != null && !formattedName.isEmpty()) {
            displayName = formattedName;
        } else if (structuredName != null) {
            StringBuilder builder = new StringBuilder();
            // N holds family;given;middle;prefix;suffix and reads given middle family.
            int[] order = {1, 2, 0};
            for (int index : order) {
                if (index < structuredName.size() && !structuredName.get(index).isEmpty()) {
                    if (builder.length() > 0) {
                        builder.append(' ');
                    }
                    builder.append(structuredName.get(index));
                }
            }
            displayName = builder.toString();
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<PhotoData> getPhotoList() {
        return photoList;
    }

    public void addChild(VCardEntry child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }
}
