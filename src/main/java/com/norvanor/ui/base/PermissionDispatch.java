/*
 * Routes permission results to per-request listeners. PermissionResultDispatcher finds the
 * listener stored under the result's request code in listeners and forwards the whole result to
 * it. A code with no stored entry is dropped silently.
 */
package com.norvanor.ui.base;

import android.util.SparseArray;

public interface PermissionDispatch {

    public static final class PermissionResultDispatcher implements PermissionDispatch, PermissionResultListener {
        public SparseArray<PermissionResultListener> listeners = new SparseArray();

        public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PermissionResultListener receiver = (PermissionResultListener) this.listeners.get(requestCode);
            if (receiver != null) {
                receiver.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
