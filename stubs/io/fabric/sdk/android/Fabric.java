// Stand-in for the Fabric crash-reporting SDK entry point: remembers the kits it was started with; sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {
    private static Fabric singleton;

    private final Context context;
    private final List<Kit> kits;

    Fabric(Context context, Kit[] kits) {
        this.context = context;
        this.kits = Collections.unmodifiableList(Arrays.asList(kits));
    }

    /**
     * Only the first instance given is kept, and none of its kits is started here, unlike the real
     * Fabric.with, which initializes each kit.
     */
    public static Fabric with(Fabric fabric) {
        synchronized (Fabric.class) {
            if (singleton == null) {
                singleton = fabric;
            }
        }
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }

    public static <T extends Kit> T getKit(Class<T> type) {
        if (singleton == null) {
            return null;
        }
        for (Kit kit : singleton.kits) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        return null;
    }

    public static class Builder {
        private final Context context;
        private Kit[] kits;
        private boolean debuggable;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context.getApplicationContext();
        }

        public Builder kits(Kit... kits) {
            if (this.kits != null) {
                throw new IllegalStateException("Kits already set.");
            }
            this.kits = kits;
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        /**
         * The debuggable flag is dropped here, whereas the real builder passes it on to the Fabric
         * instance.
         */
        public Fabric build() {
            return new Fabric(context, kits == null ? new Kit[0] : kits);
        }
    }
}
