/*
 * Converts byte arrays to and from Base64 text with the Android codec. The urlSafe flag selects
 * the same flag set in both directions, so text must be decoded with the urlSafe value used to
 * encode it.
 */
package com.elvefen.android.ads.internal;

import android.util.Base64;

public final class Base64Utils
{

    public static String encode(byte[] bytes, boolean urlSafe)
    {
        int flags;
        // URL-safe output uses '-' and '_' and drops '=' padding, so 2 bytes become 3 characters
        // instead of 4.
        if (urlSafe)
            flags = Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE;
        else
            flags = Base64.NO_WRAP;
        return Base64.encodeToString(bytes, flags);
    }

    public static byte[] decode(String encoded, boolean urlSafe)
            throws IllegalArgumentException
    {
        byte[] bytes;
        if (urlSafe)
            bytes = Base64.decode(encoded, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
        else
            bytes = Base64.decode(encoded, Base64.NO_WRAP);
        // An empty result from non-empty input is treated as a failure, and the message includes
        // the input.
        if (bytes.length == 0 && encoded.length() > 0)
        {
            String text = String.valueOf(encoded);
            throw new IllegalArgumentException(text.length() == 0 ? new String("Unable to decode ") : "Unable to decode ".concat(text));
        } else
        {
            return bytes;
        }
    }
}
