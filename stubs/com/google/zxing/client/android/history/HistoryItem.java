// Stand-in for ZXing's Barcode Scanner app (com.google.zxing.client.android, not served by a registry): one remembered scan.
package com.google.zxing.client.android.history;

import com.google.zxing.Result;

public final class HistoryItem {
    private final Result result;

    HistoryItem(Result result) {
        this.result = result;
    }

    public Result getResult() {
        return result;
    }
}
