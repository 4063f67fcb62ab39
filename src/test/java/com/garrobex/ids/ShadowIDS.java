package com.garrobex.ids;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Gives IDS's native methods in place of the identity kit's native library, which this machine
 * cannot load: the client of each ecosystem is one made here, for a kit with no server. As a
 * ShadowProvider (META-INF/services) it resets the kit after each test, so that each test starts as a
 * new process does: not initialised, no one signed in, no relying-party tokens, no notifiers.
 */
@Implements(IDS.class)
public class ShadowIDS implements ShadowProvider {

    @Implementation
    protected static String getVersionString(String ecosystem) {
        return "local-" + ecosystem;
    }

    @Implementation
    protected static int getVersion(String ecosystem) {
        return 0;
    }

    @Implementation
    protected static String getDevClientString() {
        return "localclient-dev";
    }

    @Implementation
    protected static String getProdClientString() {
        return "localclient-production";
    }

    @Override
    public void reset(ClassTracker classTracker) {
        ReflectionHelpers.setStaticField(IDS.class, "initialized", false);
        ReflectionHelpers.setStaticField(IDS.class, "storage", null);
        ReflectionHelpers.setStaticField(IDS.class, "context", null);
        ReflectionHelpers.setStaticField(IDS.class, "activityContext", null);
        UserAuthState.setAuthState(UserAuthState.AuthState.NO_USER_ACC);
        ReflectionHelpers.<List<?>>getStaticField(NotificationManager.class, "notifiers").clear();
        ReflectionHelpers.<Map<?, ?>>getStaticField(TokenTempCache.class, "tokens").clear();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
