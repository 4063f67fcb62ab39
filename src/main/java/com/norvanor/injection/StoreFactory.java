/*
 * Dagger factory that yields the PaymentController returned by PaymentController.getInstance,
 * given the module's component as a Context, and null-checks it.
 */
package com.norvanor.injection;

import android.content.Context;

import com.norvanor.store.PaymentController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class StoreFactory implements Factory<PaymentController> {
    private final AppModule module;

    @Override
    public final PaymentController get() {
        // Throws ClassCastException if the component is not a Context; the field is read again on
        // each get.
        Context context = (Context) this.module.component;
        return Preconditions.checkNotNull(PaymentController.getInstance(context), "Cannot return null from a non-@Nullable @Provides method");
    }

    private StoreFactory(AppModule module) {
        assert module != null;
        this.module = module;
    }

    public static Factory<PaymentController> create(AppModule module) {
        return new StoreFactory(module);
    }
}
