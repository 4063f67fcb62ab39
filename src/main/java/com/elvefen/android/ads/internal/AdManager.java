/*
 * Declares a binder interface for driving an ad object, with a Stub that receives calls and a
 * Proxy that sends them. A caller passes an IBinder to Stub.asInterface and gets back either the
 * in-process implementation itself or a Proxy that turns each method call into a Parcel: the
 * interface token, then the arguments, sent under a fixed numeric transaction code. On the
 * receiving side Stub.onTransact checks the token, reads the arguments back in the same order,
 * calls the abstract method a subclass implements, and writes a no-exception header followed by
 * any result. Both sides must agree on every code and on the exact write and read order. Nullable
 * parcelables travel behind a 1 or 0 presence flag, and listeners travel as binders.
 */
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.elvefen.android.gms.dynamic.IObjectWrapper;

/**
 * Every method throws RemoteException because a Proxy forwards it through IBinder.transact, which
 * can fail when the remote process dies. A Stub subclass running in the same process is called
 * directly, without any marshalling.
 */
public interface AdManager extends IInterface {

    /**
     * Travels as transaction code 18, and the reply carries a single string written by
     * writeString, which may be null.
     */
    String getAdUnitId() throws RemoteException;

    /**
     * Travels as code 13. A null size is sent as a lone 0 flag and reaches the implementation as
     * null.
     */
    void setAdSize(AdSizeList adSize) throws RemoteException;

    void setAdClickListener(AdClickListener adClickListener) throws RemoteException;

    /**
     * Travels as code 7. The listener crosses as a binder and is rewrapped by
     * IAdListener.Stub.asInterface on the receiving side, so the implementation gets whatever that
     * method returns for the caller's binder.
     */
    void setAdListener(IAdListener adListener) throws RemoteException;

    void setAdLoadListener(AdLoadListener adLoadListener) throws RemoteException;

    void setAdConfig(AdConfigParcel adConfig) throws RemoteException;

    void setRewardedVideoListener(IOnCustomRenderedAdLoadedListener rewardedVideoListener) throws RemoteException;

    void setInAppPurchaseListener(IInAppPurchaseListener inAppPurchaseListener) throws RemoteException;

    /**
     * Travels as code 15. The listener binder is written before the key string, and onTransact
     * reads them back in that same order.
     */
    void setPlayStorePurchaseListener(IPlayStorePurchaseListener playStorePurchaseListener, String base64PublicKey) throws RemoteException;

    void setOnAdMetadataListener(RewardedVideoAdListener onAdMetadataListener) throws RemoteException;

    void setUserId(String userId) throws RemoteException;

    /**
     * Travels as code 22. The flag crosses as int 1 or 0, and the receiver treats any non-zero
     * value as true.
     */
    void setManualImpressionsEnabled(boolean manualImpressionsEnabled) throws RemoteException;

    /**
     * Travels as code 4. The boolean result is encoded as 1 or 0 in the reply, and a null request
     * is sent as a 0 presence flag.
     */
    boolean loadAd(AdRequestParcel adRequest) throws RemoteException;

    void destroy() throws RemoteException;

    /**
     * Travels as code 1. Only the wrapper's binder crosses, or null if the implementation returned
     * null.
     */
    IObjectWrapper getAdFrame() throws RemoteException;

    /**
     * Travels as code 12. The reply holds a presence flag followed, when it is 1, by the parcelled
     * size list.
     */
    AdSizeList getAdSize() throws RemoteException;

    boolean isReady() throws RemoteException;

    void showAd() throws RemoteException;

    void pause() throws RemoteException;

    void resume() throws RemoteException;

    void stopLoading() throws RemoteException;

    void refresh() throws RemoteException;

    boolean isLoading() throws RemoteException;

    void setAdCloseListener(AdCloseListener adCloseListener) throws RemoteException;

    void setVideoOptions(VideoOptions videoOptions) throws RemoteException;

    /**
     * Travels as code 26. The controller crosses as a binder and is rewrapped with
     * VideoController2.Stub.asInterface on the calling side.
     */
    VideoController2 getVideoController() throws RemoteException;

    /**
     * Subclasses implement the interface methods and are registered as binders, so the object
     * itself can be handed to another process. onTransact maps each incoming code to one of those
     * methods.
     */
    abstract class Stub extends Binder implements AdManager {

        public Stub() {
            // attachInterface records this object under the descriptor, so queryLocalInterface
            // with the same string returns it. That lookup is what lets asInterface skip the Proxy
            // for callers in the same process. The descriptor must match both the token each Proxy
            // writes and the one each case checks with enforceInterface.
            this.attachInterface(this, "com.elvefen.android.gms.ads2.internal.client.IAdManager");
        }

        /**
         * Returns null for a null binder, so callers must handle a null result.
         */
        public static AdManager asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }

            IInterface iInterface = iBinder.queryLocalInterface("com.elvefen.android.gms.ads2.internal.client.IAdManager");
            // A local interface is used only if it is really an AdManager. Anything else,
            // including a binder from another process where queryLocalInterface returns null, is
            // wrapped in a new Proxy that forwards each call via transact.
            return iInterface != null && iInterface instanceof AdManager ? (AdManager) iInterface : new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder, so it returns this, and writing it into a Parcel
            // sends this object.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    IObjectWrapper objectWrapper = getAdFrame();
                    // writeNoException must come before any result value, because the Proxy's
                    // readException consumes this header before it reads the value.
                    reply.writeNoException();
                    // A null wrapper is written as a null binder, so the Proxy reads null back out
                    // of the reply.
                    reply.writeStrongBinder(objectWrapper != null ? objectWrapper.asBinder() : null);
                    return true;

                case 2:
                    data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    destroy();
                    reply.writeNoException();
                    return true;

                case 3:
                    data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    boolean isReady = isReady();
                    reply.writeNoException();
                    // Booleans cross as int 1 or 0, matching the Proxy's readInt() != 0 check.
                    reply.writeInt(isReady ? 1 : 0);
                    return true;

                case 4:
                    data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdManager");

                    AdRequestParcel adRequestParcel;
                    // Reads the presence flag written by Proxy.loadAd. For a call of loadAd(null),
                    // the Proxy wrote only 0, so nothing more is read and the implementation
                    // receives null. A 1 means createFromParcel consumes the parcelled request
                    // that follows.
                    if (0 != data.readInt()) {
                        adRequestParcel = AdRequestParcel.CREATOR.createFromParcel(data);
                    } else {
                        adRequestParcel = null;
                    }

                    boolean loadAd = loadAd(adRequestParcel);
                    reply.writeNoException();
                    reply.writeInt(loadAd ? 1 : 0);
                    return true;

                case 5:
                    data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    pause();
                    reply.writeNoException();
                    return true;

                case 6:
                    data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    resume();
                    reply.writeNoException();
                    return true;

                case 7:
                    data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    // readStrongBinder yields the caller's listener binder, and asInterface turns
                    // it into a usable IAdListener before it is stored by the implementation.
                    setAdListener(IAdListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;


                case 8:
                    data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    // Same binder-to-interface conversion as case 7, using the AdLoadListener
                    // stub.
                    setAdLoadListener(AdLoadListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;

                case 9:
                    data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    stopLoading();
                    reply.writeNoException();
                    return true;

                case 10:
                    data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    refresh();
                    reply.writeNoException();
                    return true;

                case 11:
                    data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    showAd();
                    reply.writeNoException();
                    return true;

                case 12:
                    data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    AdSizeList adSize = getAdSize();
                    reply.writeNoException();

                    // A null size is written as a single 0, with no parcel data after it, which
                    // the Proxy's getAdSize reads back as null.
                    if (null == adSize) {
                        reply.writeInt(0);
                    } else {
                        reply.writeInt(1);
                        // The Proxy's getAdSize reads the 1/0 presence
                        // flag written just above before deciding whether to call
                        // createFromParcel.
                        adSize.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }

                    return true;

                case 13:
                    data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    AdSizeList adSizeList;
                    if (0 != data.readInt()) {
                        // Same presence-flag pattern as case 4, matching the flag written by
                        // Proxy.setAdSize.
                        adSizeList = AdSizeList.CREATOR.createFromParcel(data);
                    } else {
                        adSizeList = null;
                    }

                    setAdSize(adSizeList);
                    reply.writeNoException();
                    return true;

                case 14:
                    data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    setInAppPurchaseListener(IInAppPurchaseListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;

                case 15:
                    data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    // The binder is read before the string because
                    // Proxy.setPlayStorePurchaseListener writes them in that order. Swapping the
                    // reads would misinterpret the parcel.
                    setPlayStorePurchaseListener(IPlayStorePurchaseListener.Stub.asInterface(data.readStrongBinder()),
                            data.readString());
                    reply.writeNoException();
                    return true;

                // Codes 16 and 17 have no case and fall through to the default branch.
                case 18:
                    data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    String adUnitId = getAdUnitId();
                    reply.writeNoException();
                    // The unit id string is written after the header and may be null.
                    reply.writeString(adUnitId);
                    return true;

                case 19:
                    data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    setRewardedVideoListener(IOnCustomRenderedAdLoadedListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;

                case 20:
                    data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    setAdClickListener(AdClickListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;

                case 21:
                    data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    setAdCloseListener(AdCloseListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;

                case 22:
                    data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    // Any non-zero int counts as true, while the Proxy only ever writes 1 or 0.
                    setManualImpressionsEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    return true;

                case 23:
                    data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    boolean isLoading = isLoading();
                    reply.writeNoException();
                    reply.writeInt(isLoading ? 1 : 0);
                    return true;

                case 24:
                    data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    setOnAdMetadataListener(RewardedVideoAdListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;

                case 25:
                    data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    // readString returns null when the Proxy wrote a null id, so the
                    // implementation may receive null.
                    setUserId(data.readString());
                    reply.writeNoException();
                    return true;

                case 26:
                    data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    VideoController2 videoController = getVideoController();
                    reply.writeNoException();
                    // Same null handling as case 1: a null controller is written as a null binder.
                    reply.writeStrongBinder(videoController != null ? videoController.asBinder() : null);
                    return true;

                // Codes 27 and 28 have no case, so those transactions go to the default branch.
                case 29:
                    data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdManager");

                    AdConfigParcel adConfigParcel;
                    // Reads the presence flag written by Proxy.setAdConfig. A 0 passes null to
                    // setAdConfig without reading further.
                    if (0 != data.readInt()) {
                        adConfigParcel = AdConfigParcel.CREATOR.createFromParcel(data);
                    } else {
                        adConfigParcel = null;
                    }

                    setAdConfig(adConfigParcel);
                    reply.writeNoException();
                    return true;

                case 30:
                    data.enforceInterface("com.elvefen.android.gms.ads2.internal.client.IAdManager");

                    VideoOptions videoOptions;
                    // Reads the presence flag written by Proxy.setVideoOptions.
                    if (0 != data.readInt()) {
                        videoOptions = VideoOptions.CREATOR.createFromParcel(data);
                    } else {
                        videoOptions = null;
                    }
                    setVideoOptions(videoOptions);
                    reply.writeNoException();
                    return true;

                // IBinder.INTERFACE_TRANSACTION: reply with the interface descriptor
                case 1598968902:
                    // Unlike the other cases, this one neither checks a token nor writes a
                    // no-exception header. The reply holds only the descriptor string.
                    reply.writeString("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    return true;

                default:
                    // Binder.onTransact handles the framework's own transaction codes and returns
                    // false for codes it does not know, which includes the gaps in this numbering.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sends each call to a binder in another process. Each method obtains two parcels, writes
         * the interface token and arguments, calls transact with the method's code, lets
         * readException rethrow any failure reported by the remote side, reads the result, and
         * recycles both parcels in finally.
         */
        private static final class Proxy implements AdManager {

            /**
             * Set once in the constructor and used for every transaction, as well as being
             * returned by asBinder.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final String getAdUnitId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String unitId;
                try {
                    data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    // Flags 0 make this a blocking call that waits for the remote onTransact to
                    // fill the reply, rather than a one-way call.
                    remote.transact(18, data, reply, 0);
                    // readException consumes the header written by writeNoException and rethrows
                    // an exception if the remote side wrote one instead. It must run before the
                    // string is read.
                    reply.readException();
                    unitId = reply.readString();
                } finally {
                    // The finally block recycles both parcels even when transact or readException
                    // throws. The result is read into a local before that, since the reply cannot
                    // be read after it is recycled.
                    reply.recycle();
                    data.recycle();
                }
                return unitId;
            }

            @Override
            public final void stopLoading() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    // Code 9 must match case 9 in onTransact. There is no payload beyond the token
                    // and no result beyond the exception header.
                    remote.transact(9, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setAdSize(AdSizeList adSize) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdManager");

                    // The 1 or 0 presence flag lets the receiving side tell a null size apart from
                    // parcelled data.
                    if (adSize != null) {
                        data.writeInt(1);
                        // Flags 0 are used for arguments, whereas the Stub writes return values
                        // with PARCELABLE_WRITE_RETURN_VALUE.
                        adSize.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    remote.transact(13, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setAdClickListener(AdClickListener adClickListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdManager");

                    // A null listener is sent as a null binder rather than being rejected here.
                    IBinder binder = adClickListener != null ? adClickListener.asBinder() : null;
                    data.writeStrongBinder(binder);
                    remote.transact(20, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setAdListener(IAdListener adListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdManager");

                    // Passes the listener's binder, so a Stub-based listener can receive callbacks
                    // from the remote side.
                    IBinder binder = adListener != null ? adListener.asBinder() : null;
                    data.writeStrongBinder(binder);
                    remote.transact(7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setAdLoadListener(AdLoadListener adLoadListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdManager");

                    // Same null-to-null-binder handling as the other listener setters, sent under
                    // code 8.
                    IBinder binder = adLoadListener != null ? adLoadListener.asBinder() : null;
                    data.writeStrongBinder(binder);
                    remote.transact(8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setAdCloseListener(AdCloseListener adCloseListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdManager");

                    // Sent under code 21, which case 21 in onTransact unpacks with
                    // AdCloseListener.Stub.asInterface.
                    IBinder binder = adCloseListener != null ? adCloseListener.asBinder() : null;
                    data.writeStrongBinder(binder);
                    remote.transact(21, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setVideoOptions(VideoOptions videoOptions) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdManager");

                    // Same presence-flag layout that case 30 in onTransact reads.
                    if (videoOptions != null) {
                        data.writeInt(1);
                        videoOptions.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    remote.transact(30, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setAdConfig(AdConfigParcel adConfig) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdManager");

                    // Same presence-flag layout that case 29 in onTransact reads.
                    if (adConfig != null) {
                        data.writeInt(1);
                        adConfig.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    remote.transact(29, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setRewardedVideoListener(IOnCustomRenderedAdLoadedListener rewardedVideoListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdManager");

                    // Sent under code 19 and unpacked with the IOnCustomRenderedAdLoadedListener
                    // stub on the receiving side.
                    IBinder listener = rewardedVideoListener != null ? rewardedVideoListener.asBinder() : null;
                    data.writeStrongBinder(listener);
                    remote.transact(19, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setInAppPurchaseListener(IInAppPurchaseListener inAppPurchaseListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdManager");

                    // Sent under code 14 and unpacked with the IInAppPurchaseListener stub on the
                    // receiving side.
                    IBinder listener = inAppPurchaseListener != null ? inAppPurchaseListener.asBinder() : null;
                    data.writeStrongBinder(listener);
                    remote.transact(14, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setPlayStorePurchaseListener(IPlayStorePurchaseListener playStorePurchaseListener, String base64PublicKey) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdManager");

                    IBinder listener = playStorePurchaseListener != null ? playStorePurchaseListener.asBinder() : null;
                    data.writeStrongBinder(listener);
                    // The key is written after the binder, and case 15 reads them in this same
                    // order.
                    data.writeString(base64PublicKey);
                    remote.transact(15, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setOnAdMetadataListener(RewardedVideoAdListener onAdMetadataListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdManager");

                    // Sent under code 24 and unpacked with the RewardedVideoAdListener stub on the
                    // receiving side.
                    IBinder listener = onAdMetadataListener != null ? onAdMetadataListener.asBinder() : null;
                    data.writeStrongBinder(listener);
                    remote.transact(24, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setUserId(String userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    // writeString accepts null, and case 25 reads it back with readString.
                    data.writeString(userId);
                    remote.transact(25, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setManualImpressionsEnabled(boolean manualImpressionsEnabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    // true is written as 1 and false as 0.
                    data.writeInt(manualImpressionsEnabled ? 1 : 0);
                    remote.transact(22, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean loadAd(AdRequestParcel adRequest) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean loaded;
                try {
                    data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdManager");

                    // A null request writes only 0, so the receiver passes null to loadAd.
                    if (adRequest != null) {
                        data.writeInt(1);
                        adRequest.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    remote.transact(4, data, reply, 0);
                    reply.readException();
                    // Only a value of 0 gives false, mirroring the Stub's 1 or 0 encoding.
                    loaded = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return loaded;
            }


            @Override
            public final IBinder asBinder() {
                // Returns the remote binder, not a new one. Passing this Proxy into another binder
                // call therefore sends the original remote object.
                return remote;
            }

            @Override
            public final void destroy() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    // Code 2 asks the remote implementation to destroy itself. The call blocks
                    // until the remote side has handled it and written its reply.
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public final IObjectWrapper getAdFrame() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                IObjectWrapper wrapper;
                try {
                    data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    // The binder read from the reply is converted back into an IObjectWrapper.
                    wrapper = IObjectWrapper.ObjectWrapperStub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return wrapper;
            }

            @Override
            public final AdSizeList getAdSize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                AdSizeList adSizeList;
                try {
                    data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    remote.transact(12, data, reply, 0);
                    reply.readException();
                    // Reads the presence flag written by case 12. A 0 returns null; a 1 means
                    // createFromParcel consumes the size list written with
                    // PARCELABLE_WRITE_RETURN_VALUE.
                    if (0 != reply.readInt()) {
                        adSizeList = AdSizeList.CREATOR.createFromParcel(reply);
                    } else {
                        adSizeList = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return adSizeList;
            }

            @Override
            public final boolean isReady() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean ready;
                try {
                    data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                    // Any non-zero int means ready.
                    ready = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return ready;
            }

            @Override
            public final void showAd() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    // Code 11 carries no arguments and returns nothing beyond the exception
                    // header.
                    remote.transact(11, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void pause() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    // Codes 5 and 6, used by pause and resume, are plain commands with no payload.
                    remote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void resume() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    remote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void refresh() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    // Code 10 is a plain command like stopLoading and pause.
                    remote.transact(10, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public final boolean isLoading() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean loading;
                try {
                    data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    remote.transact(23, data, reply, 0);
                    reply.readException();
                    // Decodes the 1 or 0 that case 23 writes from isLoading.
                    loading = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return loading;
            }

            @Override
            public final VideoController2 getVideoController() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                VideoController2 videoController;
                try {
                    data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.client.IAdManager");
                    remote.transact(26, data, reply, 0);
                    reply.readException();
                    // The controller binder is rewrapped so the caller can invoke it as a
                    // VideoController2.
                    videoController = VideoController2.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return videoController;
            }
        }
    }
}
