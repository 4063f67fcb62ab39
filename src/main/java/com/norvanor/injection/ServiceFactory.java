/*
 * Dagger factory for TaskExecutor: each get asks the static AppModule.createDispatcher for one and
 * passes it through Preconditions.checkNotNull, which throws with the quoted message on null.
 */
package com.norvanor.injection;

import com.norvanor.util.TaskExecutor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ServiceFactory implements Factory<TaskExecutor> {
    private final AppModule module;

    @Override
    public final TaskExecutor get() {
        TaskExecutor taskExecutor = AppModule.createDispatcher();
        return Preconditions.checkNotNull(taskExecutor, "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Reached only through create; the assert on module runs only with assertions enabled.
     */
    private ServiceFactory(AppModule module) {
        assert module != null;
        this.module = module;
    }

    public static Factory<TaskExecutor> create(AppModule module) {
        return new ServiceFactory(module);
    }
}
