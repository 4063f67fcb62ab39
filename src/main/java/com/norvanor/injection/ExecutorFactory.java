/*
 * Provides an Executor for injection by calling AlaskakiModule.provideSerialExecutor on every
 * get(). Preconditions.checkNotNull turns a null result into a NullPointerException carrying the
 * message shown.
 */
package com.norvanor.injection;

import java.util.concurrent.Executor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ExecutorFactory implements Factory<Executor>
{
    private final AlaskakiModule module;
    
    @Override
    public final Executor get() {
        return Preconditions.checkNotNull(AlaskakiModule.provideSerialExecutor(), "Cannot return null from a non-@Nullable @Provides method");
    }
    
    private ExecutorFactory(final AlaskakiModule module) {
        assert module != null;
        this.module = module;
    }
    
    /**
     * Callers must use create, since the constructor is private.
     */
    public static Factory<Executor> create(final AlaskakiModule module) {
        return new ExecutorFactory(module);
    }
}
