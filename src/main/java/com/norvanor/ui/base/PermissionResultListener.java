/*
 * Receives one permission request's code, its requested permissions and their grant results.
 */
package com.norvanor.ui.base;

public interface PermissionResultListener {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
