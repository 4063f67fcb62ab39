// Stand-in for ZXing's Barcode Scanner app (com.google.zxing.client.android, not served by a registry): the scans remembered while the app runs, newest first, at most 2000.
package com.google.zxing.client.android.history;

import android.app.Activity;

import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

public final class HistoryManager {
    private static final int MAX_ITEMS = 2000;
    private static final List<Result> RESULTS = new ArrayList<>();

    public HistoryManager(Activity activity) {
    }

    public void addHistoryItem(Result result) {
        synchronized (RESULTS) {
            RESULTS.add(0, result);
        }
    }

    /** Drops the oldest scans past the limit. */
    public void trimHistory() {
        synchronized (RESULTS) {
            while (RESULTS.size() > MAX_ITEMS) {
                RESULTS.remove(RESULTS.size() - 1);
            }
        }
    }

    public HistoryItem buildHistoryItem(int number) {
        synchronized (RESULTS) {
            return new HistoryItem(RESULTS.get(number));
        }
    }
}
