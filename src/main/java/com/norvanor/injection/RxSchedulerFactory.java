package com.norvanor.injection;

/**
 * Returns whatever io.reactivex.schedulers.Schedulers.io() yields on each call. checkNotNull throws a NullPointerException
 * carrying the message if that value is null.
 */
public final class RxSchedulerFactory implements dagger.internal.Factory<io.reactivex.Scheduler> {
    private final NetworkModule module;

    @Override
    public final io.reactivex.Scheduler get() {
        return (io.reactivex.Scheduler) dagger.internal.Preconditions.checkNotNull(io.reactivex.schedulers.Schedulers.io(), "Cannot return null from a non-@Nullable @Provides method");
    }

    private RxSchedulerFactory(NetworkModule networkModule) {
        assert networkModule != null;
        this.module = networkModule;
    }

    public static dagger.internal.Factory<io.reactivex.Scheduler> create(NetworkModule networkModule) {
        return new RxSchedulerFactory(networkModule);
    }
}
