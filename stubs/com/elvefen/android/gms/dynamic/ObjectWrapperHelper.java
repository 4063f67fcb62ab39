// Stand-in for Play services' ObjectWrapper (no registry serves it): wraps an object for a binder
// call and unwraps it again.
package com.elvefen.android.gms.dynamic;

public final class ObjectWrapperHelper<T> extends IObjectWrapper.Stub {
    private final T wrapped;

    private ObjectWrapperHelper(T wrapped) {
        this.wrapped = wrapped;
    }

    public static <T> IObjectWrapper wrap(T object) {
        return new ObjectWrapperHelper<>(object);
    }

    @SuppressWarnings("unchecked")
    public static <T> T unwrap(IObjectWrapper wrapper) {
        if (wrapper instanceof ObjectWrapperHelper) {
            return ((ObjectWrapperHelper<T>) wrapper).wrapped;
        }
        throw new IllegalArgumentException("Not an object wrapped in this process: " + wrapper);
    }
}
