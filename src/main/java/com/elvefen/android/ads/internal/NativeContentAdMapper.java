/*
 * Defines a Binder interface for reading one native content ad across processes, and carries both
 * ends of its wire protocol. A caller holding an IBinder gets a NativeContentAdMapper from
 * asInterface: the object itself when it lives in the same process, otherwise a Proxy that turns
 * every call into a numbered transaction. On the serving side, onTransact maps each number back to
 * the abstract method an implementation supplies and writes the result. Proxy and stub must agree
 * on every code, on the descriptor token and on the order of values inside each parcel.
 */
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.elvefen.android.gms.dynamic.IObjectWrapper;

import java.util.List;

/**
 * Every method may throw RemoteException because a Proxy implementation forwards the call over
 * Binder; getImages returns a raw List whose elements are whatever the serving side wrote with
 * writeList.
 */
public interface NativeContentAdMapper extends IInterface {

    String getHeadline() throws RemoteException;

    List getImages() throws RemoteException;

    String getBody() throws RemoteException;

    NativeAdImage getLogo() throws RemoteException;

    String getCallToAction() throws RemoteException;

    String getAdvertiser() throws  RemoteException;

    void recordImpression() throws RemoteException;

    void trackView(IObjectWrapper view) throws RemoteException;

    boolean hasVideoContent() throws RemoteException;

    void handleClick(IObjectWrapper view) throws RemoteException;

    boolean getOverrideClickHandling() throws RemoteException;

    Bundle getExtras() throws RemoteException;

    IObjectWrapper getAdChoicesContent() throws RemoteException;

    void untrackView(IObjectWrapper view) throws RemoteException;

    VideoController2 getVideoController() throws RemoteException;

    public static abstract class NativeContentAdMapperStub extends Binder implements NativeContentAdMapper {
        public NativeContentAdMapperStub() {
            // Registering this object under the descriptor is what lets queryLocalInterface in
            // asInterface find it and hand back the object directly when caller and implementation
            // share a process.
            this.attachInterface(this, "com.elvefen.android.gms.ads2.internal.mediation.client.INativeContentAdMapper");
        }

        /**
         * Returns null for a null binder, so callers must check the result before use.
         */
        public static NativeContentAdMapper asInterface(IBinder obj) {
            NativeContentAdMapper result;
            if(obj == null) {
                result = null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.elvefen.android.gms.ads2.internal.mediation.client.INativeContentAdMapper");
                // A local hit skips parceling entirely; calls then go straight to the implementing
                // object.
                if(iin != null && iin instanceof NativeContentAdMapper) {
                    result = (NativeContentAdMapper)iin;
                } else {
                    // Any other binder gets a Proxy; whether the far side speaks this interface is
                    // only checked when a transaction reaches its onTransact and the token is
                    // enforced.
                    result = new NativeContentAdMapperStub.Proxy(obj);
                }
            }

            return result;
        }

        /**
         * The stub itself is the Binder object, so it is what travels when this mapper is written
         * into a parcel.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches an incoming transaction by code. Each handled case verifies the interface
         * token, calls the matching method, writes the no-exception header and then the result, in
         * exactly the order the Proxy reads them back. Returns true for the codes listed here and
         * leaves the rest to Binder.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled = true;
            switch(code) {
            case 2:
                // enforceInterface rejects a parcel whose token is not this descriptor, before any
                // ad method runs.
                data.enforceInterface("com.elvefen.android.gms.ads2.internal.mediation.client.INativeContentAdMapper");
                String headline = this.getHeadline();
                // The header must come before the payload because the Proxy calls readException
                // before reading the value; for a headline such as "Buy now" the reply holds the
                // header, then "Buy now".
                reply.writeNoException();
                reply.writeString(headline);
                break;
            case 3:
                data.enforceInterface("com.elvefen.android.gms.ads2.internal.mediation.client.INativeContentAdMapper");
                List images = this.getImages();
                reply.writeNoException();
                // The Proxy reads these elements back with readArrayList, so both sides must keep
                // the list format in step.
                reply.writeList(images);
                break;
            case 4:
                data.enforceInterface("com.elvefen.android.gms.ads2.internal.mediation.client.INativeContentAdMapper");
                String body = this.getBody();
                reply.writeNoException();
                reply.writeString(body);
                break;
            case 5:
                data.enforceInterface("com.elvefen.android.gms.ads2.internal.mediation.client.INativeContentAdMapper");
                NativeAdImage logo = this.getLogo();
                reply.writeNoException();
                // A null logo is sent as a null binder; otherwise the image object's own binder is
                // passed so the caller can talk to it directly.
                reply.writeStrongBinder(logo != null?logo.asBinder():null);
                break;
            case 6:
                data.enforceInterface("com.elvefen.android.gms.ads2.internal.mediation.client.INativeContentAdMapper");
                String callToAction = this.getCallToAction();
                reply.writeNoException();
                reply.writeString(callToAction);
                break;
            case 7:
                data.enforceInterface("com.elvefen.android.gms.ads2.internal.mediation.client.INativeContentAdMapper");
                String advertiser = this.getAdvertiser();
                reply.writeNoException();
                reply.writeString(advertiser);
                break;
            case 8:
                data.enforceInterface("com.elvefen.android.gms.ads2.internal.mediation.client.INativeContentAdMapper");
                this.recordImpression();
                reply.writeNoException();
                break;
            case 9:
                data.enforceInterface("com.elvefen.android.gms.ads2.internal.mediation.client.INativeContentAdMapper");
                // The view arrives as a raw binder and is rewrapped as an IObjectWrapper before
                // the implementation sees it.
                this.trackView(IObjectWrapper.ObjectWrapperStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                break;
            case 10:
                data.enforceInterface("com.elvefen.android.gms.ads2.internal.mediation.client.INativeContentAdMapper");
                this.untrackView(IObjectWrapper.ObjectWrapperStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                break;
            case 11:
                data.enforceInterface("com.elvefen.android.gms.ads2.internal.mediation.client.INativeContentAdMapper");
                boolean hasVideo = this.hasVideoContent();
                reply.writeNoException();
                // Booleans travel as ints: true is written as 1 and false as 0, and the Proxy
                // treats any nonzero value as true.
                reply.writeInt(hasVideo?1:0);
                break;
            case 12:
                data.enforceInterface("com.elvefen.android.gms.ads2.internal.mediation.client.INativeContentAdMapper");
                boolean overrideClickHandling = this.getOverrideClickHandling();
                reply.writeNoException();
                reply.writeInt(overrideClickHandling?1:0);
                break;
            case 13:
                data.enforceInterface("com.elvefen.android.gms.ads2.internal.mediation.client.INativeContentAdMapper");
                Bundle extras = this.getExtras();
                reply.writeNoException();
                // A leading 1 or 0 tells the reader whether a Bundle follows, so a null result
                // survives the round trip.
                if(extras != null) {
                    reply.writeInt(1);
                    // PARCELABLE_WRITE_RETURN_VALUE marks the Bundle as being written as a method
                    // result.
                    extras.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                break;
            case 14:
                data.enforceInterface("com.elvefen.android.gms.ads2.internal.mediation.client.INativeContentAdMapper");
                this.handleClick(IObjectWrapper.ObjectWrapperStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                break;
            case 15:
                data.enforceInterface("com.elvefen.android.gms.ads2.internal.mediation.client.INativeContentAdMapper");
                IObjectWrapper adChoicesContent = this.getAdChoicesContent();
                reply.writeNoException();
                // Same null-or-binder rule as the logo: the Proxy rebuilds an IObjectWrapper from
                // whatever binder is written here.
                reply.writeStrongBinder(adChoicesContent != null?adChoicesContent.asBinder():null);
                break;
            case 16:
                data.enforceInterface("com.elvefen.android.gms.ads2.internal.mediation.client.INativeContentAdMapper");
                VideoController2 videoController = this.getVideoController();
                reply.writeNoException();
                reply.writeStrongBinder(videoController != null?videoController.asBinder():null);
                break;
            // This code is answered without enforcing the token or writing an exception header;
            // the reply holds only the descriptor string.
            case 1598968902:
                reply.writeString("com.elvefen.android.gms.ads2.internal.mediation.client.INativeContentAdMapper");
                break;
            default:
                // Codes outside this switch go to Binder, which handles its own built-in codes and
                // otherwise returns false.
                handled = super.onTransact(code, data, reply, flags);
            }

            return handled;
        }

        /**
         * Client half of the protocol: it holds the remote binder and marshals every call into a
         * transaction whose code and parcel layout match a case in onTransact. Its methods appear
         * in a different order from the interface, so the codes, not the positions, tie each pair
         * together.
         */
        private static final class Proxy implements NativeContentAdMapper {
            /**
             * Binder for the implementing object; set once by the constructor and used by every
             * call.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public final String getHeadline() throws RemoteException {
                // Parcels come from a shared pool and are returned in the finally block even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String _result;
                try {
                    // The token written first is what the stub's enforceInterface checks.
                    _data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.mediation.client.INativeContentAdMapper");
                    // Flags 0 makes the call synchronous: transact blocks until the stub has
                    // filled the reply.
                    this.remote.transact(2, _data, _reply, 0);
                    // readException rethrows any exception the stub reported in the reply header,
                    // so the value below is only read after a successful call.
                    _reply.readException();
                    // The string must be read before the finally block recycles the reply parcel.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public final void trackView(IObjectWrapper trackedView) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.mediation.client.INativeContentAdMapper");
                    // A null view is sent as a null binder; otherwise the wrapper's binder lets
                    // the other process reach the same object.
                    _data.writeStrongBinder(trackedView != null?trackedView.asBinder():null);
                    this.remote.transact(9, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public final IBinder asBinder() {
                // Returns the remote binder, so writing this proxy into another parcel passes the
                // original object rather than the proxy.
                return this.remote;
            }

            public final List getImages() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                List _result;
                try {
                    _data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.mediation.client.INativeContentAdMapper");
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    // The proxy class's loader is used to instantiate any Parcelable elements the
                    // stub wrote into the list.
                    _result = _reply.readArrayList(this.getClass().getClassLoader());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public final void untrackView(IObjectWrapper trackedView) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.mediation.client.INativeContentAdMapper");
                    // Uses code 10, which the stub routes to untrackView; swapping it with 9 would
                    // track instead of untrack.
                    _data.writeStrongBinder(trackedView != null?trackedView.asBinder():null);
                    this.remote.transact(10, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public final String getBody() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String _result;
                try {
                    _data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.mediation.client.INativeContentAdMapper");
                    this.remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public final void handleClick(IObjectWrapper view) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.mediation.client.INativeContentAdMapper");
                    // The clicked view is sent the same way as in trackView, under code 14.
                    _data.writeStrongBinder(view != null?view.asBinder():null);
                    this.remote.transact(14, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public final NativeAdImage getLogo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                NativeAdImage _result;
                try {
                    _data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.mediation.client.INativeContentAdMapper");
                    this.remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    // The logo binder is rewrapped through NativeAdImage.Stub.asInterface so the
                    // caller gets a NativeAdImage rather than a raw binder.
                    _result = NativeAdImage.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public final String getCallToAction() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String _result;
                try {
                    _data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.mediation.client.INativeContentAdMapper");
                    this.remote.transact(6, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public final String getAdvertiser() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String _result;
                try {
                    _data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.mediation.client.INativeContentAdMapper");
                    this.remote.transact(7, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public final void recordImpression() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.mediation.client.INativeContentAdMapper");
                    // No arguments and no result, but the call still waits for the reply so a
                    // remote exception reaches the caller.
                    this.remote.transact(8, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public final boolean hasVideoContent() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.mediation.client.INativeContentAdMapper");
                    this.remote.transact(11, _data, _reply, 0);
                    _reply.readException();
                    // Matches the stub's encoding: a reply int of 1 yields true, 0 yields false.
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public final boolean getOverrideClickHandling() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.mediation.client.INativeContentAdMapper");
                    this.remote.transact(12, _data, _reply, 0);
                    _reply.readException();
                    // Same int encoding as hasVideoContent, under code 12.
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public final Bundle getExtras() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                Bundle _result;
                try {
                    _data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.mediation.client.INativeContentAdMapper");
                    this.remote.transact(13, _data, _reply, 0);
                    _reply.readException();
                    // Reads the presence marker first: 0 means the stub had no Bundle and nothing
                    // more is read, 1 means a Bundle follows and CREATOR rebuilds it.
                    if(_reply.readInt() != 0) {
                        _result = Bundle.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public final IObjectWrapper getAdChoicesContent() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                IObjectWrapper _result;
                try {
                    _data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.mediation.client.INativeContentAdMapper");
                    this.remote.transact(15, _data, _reply, 0);
                    _reply.readException();
                    // The binder is rewrapped as an IObjectWrapper, mirroring how the stub wrote
                    // it under code 15.
                    _result = IObjectWrapper.ObjectWrapperStub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public final VideoController2 getVideoController() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                VideoController2 _result;
                try {
                    _data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.mediation.client.INativeContentAdMapper");
                    this.remote.transact(16, _data, _reply, 0);
                    _reply.readException();
                    // VideoController2 comes back as a binder and is rewrapped through its own
                    // stub, the same way as the logo.
                    _result = VideoController2.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }
    }

}
