// Stand-in for the kit's permission checker, which no registry serves: enforces that the calling
// process holds the permission.
package com.garrobex.permission;

import android.content.Context;

public final class PermissionChecker {
    private final Context context;
    private final String permission;

    public PermissionChecker(Context context, String permission) {
        this.context = context;
        this.permission = permission;
    }

    /** Throws SecurityException unless the caller (or this process) holds the permission. */
    public void enforce() {
        context.enforceCallingOrSelfPermission(permission, "Requires " + permission);
    }
}
