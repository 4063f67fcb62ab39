/*
 * Binder contract for a purchase manager with three calls: initialize, dispose, and
 * onActivityResult, which forwards a request code, a result code and an optional Intent. Stub
 * dispatches codes 1 to 3 after a token check. Proxy writes the token and arguments in the order
 * Stub reads them. The wire codes do not follow declaration order: initialize is 1, dispose is 2
 * and onActivityResult is 3. asInterface returns the local object when the binder holds one and a
 * Proxy otherwise.
 */
package com.elvefen.android.ads.internal;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface InAppPurchaseManager extends IInterface {
  void initialize() throws RemoteException;

  void onActivityResult(int requestCode, int resultCode, Intent data)
      throws RemoteException;

  void dispose() throws RemoteException;

  public static abstract class Stub extends Binder implements
      InAppPurchaseManager {
    public Stub() {
      attachInterface(this,
          "com.elvefen.android.gms.ads2.internal.purchase.client.IInAppPurchaseManager");
    }

    public static InAppPurchaseManager asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      }
      IInterface localIInterface = binder
          .queryLocalInterface("com.elvefen.android.gms.ads2.internal.purchase.client.IInAppPurchaseManager");
      if ((localIInterface != null)
          && ((localIInterface instanceof InAppPurchaseManager)))
        return (InAppPurchaseManager) localIInterface;
      return new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      // Every handled code returns true; only the default branch takes its result from Binder's
      // own handling.
      boolean bool = true;
      switch (code) {
      default:
        bool = super.onTransact(code, data, reply, flags);
        break;
      // Descriptor query: writes the descriptor and skips the token check.
      case 1598968902:
        reply.writeString("com.elvefen.android.gms.ads2.internal.purchase.client.IInAppPurchaseManager");
        break;
      case 1:
        data.enforceInterface("com.elvefen.android.gms.ads2.internal.purchase.client.IInAppPurchaseManager");
        initialize();
        reply.writeNoException();
        break;
      case 2:
        data.enforceInterface("com.elvefen.android.gms.ads2.internal.purchase.client.IInAppPurchaseManager");
        dispose();
        reply.writeNoException();
        break;
      case 3:
        data.enforceInterface("com.elvefen.android.gms.ads2.internal.purchase.client.IInAppPurchaseManager");
        // Java evaluates arguments left to right, so the reads run request code, result code, then
        // the presence flag, matching the order Proxy writes them.
        onActivityResult(data.readInt(), data.readInt(),
            data.readInt() != 0 ? Intent.CREATOR
                .createFromParcel(data) : null);
        // The last case has no break and simply falls out of the switch to the return.
        reply.writeNoException();
      }
      return bool;
    }

    private static final class Proxy implements InAppPurchaseManager {
      private IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public final IBinder asBinder() {
        return remote;
      }

      @Override
      public final void initialize() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.purchase.client.IInAppPurchaseManager");
          this.remote.transact(1, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void onActivityResult(int requestCode, int resultCode,
          Intent data) throws RemoteException {
        Parcel parcel1 = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
          parcel1.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.purchase.client.IInAppPurchaseManager");
          parcel1.writeInt(requestCode);
          parcel1.writeInt(resultCode);
          // 1 followed by the Intent marks a present Intent, and 0 marks null; Stub reads this
          // flag before deciding whether to unparcel.
          if (data != null) {
            parcel1.writeInt(1);
            data.writeToParcel(parcel1, 0);
          } else {
            parcel1.writeInt(0);
          }
          this.remote.transact(3, parcel1, parcel2, 0);
          parcel2.readException();
        } finally {
          // Both parcels are recycled even if transact or readException throws.
          parcel2.recycle();
          parcel1.recycle();
        }
      }

      @Override
      public final void dispose() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.purchase.client.IInAppPurchaseManager");
          this.remote.transact(2, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
