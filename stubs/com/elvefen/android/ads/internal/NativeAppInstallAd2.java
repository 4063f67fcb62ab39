// Stand-in for the Play services ads SDK's binder interface INativeAppInstallAd (no registry serves
// it): the assets of a native app install ad as the ad process hands them out.
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.elvefen.android.gms.dynamic.IObjectWrapper;

import java.util.List;

public interface NativeAppInstallAd2 extends IInterface {
    String getHeadline() throws RemoteException;

    List getImages() throws RemoteException;

    String getBody() throws RemoteException;

    NativeAdImage getIcon() throws RemoteException;

    String getCallToAction() throws RemoteException;

    double getStarRating() throws RemoteException;

    String getStore() throws RemoteException;

    String getPrice() throws RemoteException;

    VideoController2 getVideoController() throws RemoteException;

    IObjectWrapper getMediaView() throws RemoteException;

    Bundle getExtras() throws RemoteException;

    void recordImpression() throws RemoteException;

    abstract class Stub extends Binder implements NativeAppInstallAd2 {
        public Stub() {
            attachInterface(this, "com.elvefen.android.gms.ads2.internal.formats.client.INativeAppInstallAd");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
