// Stand-in for ZXing's Barcode Scanner app (com.google.zxing.client.android, not served by a registry): where the scan request came from.
package com.google.zxing.client.android;

public enum IntentSource {
    NATIVE_APP_INTENT,
    PRODUCT_SEARCH_LINK,
    ZXING_LINK,
    NONE
}
