// Stand-in for ZXing's Barcode Scanner app (com.google.zxing.client.android, not served by a registry): what a scanned code says, as the result screen shows it.
package com.google.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

public class ResultHandler {
    private final Activity activity;
    private final ParsedResult result;

    public ResultHandler(Activity activity, Result rawResult) {
        this.activity = activity;
        this.result = ResultParser.parseResult(rawResult);
    }

    /** The parsed code's contents, one field a line, with carriage returns dropped. */
    public CharSequence getDisplayContents() {
        return result.getDisplayResult().replace("\r", "");
    }
}
