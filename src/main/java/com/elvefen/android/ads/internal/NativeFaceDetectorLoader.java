/*
 * Supplies the face detector for a DynamiteFeatureLoader. createRemoteInstance instantiates the
 * creator class by name from the loaded module and asks it for a detector built with the options
 * given at construction. release stops that detector.
 */
package com.elvefen.android.ads.internal;

import android.content.Context;
import android.os.RemoteException;

import com.elvefen.android.gms.dynamic.ObjectWrapperHelper;
import com.elvefen.android.gms.dynamite.DynamiteModule;

public class NativeFaceDetectorLoader extends DynamiteFeatureLoader {
    private final FaceDetectorOptions faceDetectorOptions;

    public NativeFaceDetectorLoader( FaceDetectorOptions faceDetectorOptions ) {
        this.faceDetectorOptions = faceDetectorOptions;
    }

    @Override
    protected final Object createRemoteInstance( DynamiteModule module, Context context ) throws RemoteException, DynamiteModule.LoadingException {
        return NativeFaceDetectorCreator.Stub.asInterface( module.instantiate( "com.google.android.gms.vision.face.ChimeraNativeFaceDetectorCreator" ) ).create( ObjectWrapperHelper.wrap( context ), this.faceDetectorOptions );
    }

    /**
     * stop is a call across the binder, so release can throw RemoteException.
     */
    @Override
    protected final void release() throws RemoteException {
        ((NativeFaceDetector)this.getRemoteInstance()).stop();
    }
}
