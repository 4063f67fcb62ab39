package com.norvanor.injection;

/**
 * Returns whatever b.b.k.a_2.b() yields on each call. checkNotNull throws a NullPointerException
 * carrying the message if that value is null.
 */
public final class RxSchedulerFactory implements dagger.internal.Factory<b.b.z> {
    private final NetworkModule module;

    @Override
    public final b.b.z get() {
        return (b.b.z) dagger.internal.Preconditions.checkNotNull(b.b.k.a_2.b(), "Cannot return null from a non-@Nullable @Provides method");
    }

    private RxSchedulerFactory(NetworkModule networkModule) {
        assert networkModule != null;
        this.module = networkModule;
    }

    public static dagger.internal.Factory<b.b.z> create(NetworkModule networkModule) {
        return new RxSchedulerFactory(networkModule);
    }
}
