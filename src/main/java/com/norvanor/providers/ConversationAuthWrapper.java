/*
 * Enforces the read and write conversation permissions for the provider, each through its own
 * PermissionChecker built from the given Context.
 */
package com.norvanor.providers;

import android.content.Context;

import com.garrobex.permission.PermissionChecker;
import com.norvanor.log.Logger;

public final class ConversationAuthWrapper implements ConnectionGuard {
    private PermissionChecker readChecker;
    private PermissionChecker writeChecker;

    public ConversationAuthWrapper(Context context) {
        this.readChecker = new PermissionChecker(context, "com.norvanor.permission.conversations.READ");
        this.writeChecker = new PermissionChecker(context, "com.norvanor.permission.conversations.WRITE");
    }

    /**
     * The debug log runs only when enforce returns without throwing.
     */
    @Override
    public final void authorizeRead() throws SecurityException {
        this.readChecker.enforce();
        Logger.debug("authorizeRead: done");
    }

    @Override
    public final void authorizeWrite() throws SecurityException {
        this.writeChecker.enforce();
        Logger.debug("authorizeWrite: done");
    }
}
