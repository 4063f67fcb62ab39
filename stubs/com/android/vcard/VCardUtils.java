// Stand-in for Android's vCard library (com.android.vcard): tells an image's type from its first bytes.
package com.android.vcard;

public final class VCardUtils {
    private VCardUtils() {
    }

    /** "JPEG", "PNG" or "GIF" for those images, null for anything else. */
    public static String guessImageType(byte[] input) {
        if (input == null) {
            return null;
        }
        if (input.length >= 3 && (input[0] & 0xFF) == 0xFF && (input[1] & 0xFF) == 0xD8 && (input[2] & 0xFF) == 0xFF) {
            return "JPEG";
        }
        if (input.length >= 4 && (input[0] & 0xFF) == 0x89 && input[1] == 'P' && input[2] == 'N' && input[3] == 'G') {
            return "PNG";
        }
        if (input.length >= 3 && input[0] == 'G' && input[1] == 'I' && input[2] == 'F') {
            return "GIF";
        }
        return null;
    }
}
