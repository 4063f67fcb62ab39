/*
 * Dagger factory that returns the RxAndroid main-thread Scheduler from
 * AppModule.createMainThreadScheduler on each get(), turning a null result into
 * NullPointerException with the shown message.
 */
package com.norvanor.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MainThreadSchedulerFactory implements Factory<io.reactivex.Scheduler> {
    private final AppModule module;

    @Override
    public final io.reactivex.Scheduler get() {
        return Preconditions.checkNotNull(AppModule.createMainThreadScheduler(), "Cannot return null from a non-@Nullable @Provides method");
    }

    private MainThreadSchedulerFactory(AppModule module) {
        assert module != null;
        this.module = module;
    }

    /**
     * The only way to create the factory, since its constructor is private.
     */
    public static Factory<io.reactivex.Scheduler> create(AppModule module) {
        return new MainThreadSchedulerFactory(module);
    }
}
