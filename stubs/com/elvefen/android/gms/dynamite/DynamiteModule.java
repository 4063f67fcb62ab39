// Stand-in for Play services' DynamiteModule (no registry serves it): a module's code is taken from the
// Play services package on the device; without that package loading fails.
package com.elvefen.android.gms.dynamite;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.IBinder;

public final class DynamiteModule {
    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    public static final class LoadingException extends Exception {
        public LoadingException(String message) {
            super(message);
        }

        public LoadingException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private final Context moduleContext;
    private final String moduleId;

    private DynamiteModule(Context moduleContext, String moduleId) {
        this.moduleContext = moduleContext;
        this.moduleId = moduleId;
    }

    public static DynamiteModule load(Context context, String moduleId) throws LoadingException {
        try {
            Context moduleContext = context.createPackageContext(PLAY_SERVICES_PACKAGE,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            return new DynamiteModule(moduleContext, moduleId);
        } catch (PackageManager.NameNotFoundException e) {
            throw new LoadingException("No acceptable module found. Local version is 0 and remote version is 0.", e);
        }
    }

    public Context getModuleContext() {
        return moduleContext;
    }

    /** Makes an instance of className from the module's code and answers it as a binder. */
    public IBinder instantiate(String className) throws LoadingException {
        try {
            return (IBinder) moduleContext.getClassLoader().loadClass(className).newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | ClassCastException e) {
            throw new LoadingException("Failed to instantiate module class: " + className + " of " + moduleId, e);
        }
    }
}
