package com.elvefen.android.ads.internal;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Registry of flags available to the application.
 *
 * It is not thread-safe and needs external synchronization.
 */
public class FlagRegistry {
    // Repository for all flags.
    private final Collection<FlagType> allTypes = new ArrayList();

    //Repository for all String flags.
    private final Collection<FlagType.StringFlag> stringFlags = new ArrayList();

    /**
     * Holds string flags in a list of their own, apart from stringFlags.
     */
    private final Collection<FlagType.StringFlag> overrideFlags = new ArrayList();
}
