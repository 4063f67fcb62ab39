// Stand-in for ZXing's Barcode Scanner app (com.google.zxing.client.android, not served by a registry): the barcode formats a scan request asks for.
package com.google.zxing.client.android;

import android.content.Intent;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

public final class DecodeFormatManager {
    public static final Collection<BarcodeFormat> PRODUCT_FORMATS =
            EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.RSS_14);

    private DecodeFormatManager() {
    }

    /** The "SCAN_FORMATS" extra, a comma-separated list of format names; null when absent. */
    public static Collection<BarcodeFormat> parseDecodeFormats(Intent intent) {
        final String formats = intent.getStringExtra("SCAN_FORMATS");
        return formats == null ? null : parse(Arrays.asList(formats.split(",")));
    }

    /** The "SCAN_FORMATS" query parameters of a scan link; null when absent. */
    public static Collection<BarcodeFormat> parseDecodeFormats(Uri inputUri) {
        final List<String> formats = inputUri.getQueryParameters("SCAN_FORMATS");
        if (formats == null || formats.isEmpty()) {
            return null;
        }
        return parse(Arrays.asList(formats.get(0).split(",")));
    }

    private static Collection<BarcodeFormat> parse(List<String> names) {
        final Collection<BarcodeFormat> result = EnumSet.noneOf(BarcodeFormat.class);
        for (String name : names) {
            result.add(BarcodeFormat.valueOf(name.trim()));
        }
        return result;
    }
}
