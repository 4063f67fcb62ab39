// Stand-in for Android's vCard library (com.android.vcard): the vCard type flags.
package com.android.vcard;

public final class VCardConfig {
    public static final int VCARD_TYPE_DEFAULT = -1073741824;

    private VCardConfig() {
    }
}
