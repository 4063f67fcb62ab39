// Stand-in for Play services' IObjectWrapper (no registry serves it): an object handed across a
// binder. In one process the wrapper simply holds the object.
package com.elvefen.android.gms.dynamic;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IObjectWrapper extends IInterface {

    class Stub extends Binder implements IObjectWrapper {
        public static IObjectWrapper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.elvefen.android.gms.dynamic.IObjectWrapper");
            return local instanceof IObjectWrapper ? (IObjectWrapper) local : null;
        }

        public Stub() {
            attachInterface(this, "com.elvefen.android.gms.dynamic.IObjectWrapper");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    class ObjectWrapperStub extends Stub {
        public static IObjectWrapper asInterface(IBinder binder) {
            return Stub.asInterface(binder);
        }
    }
}
