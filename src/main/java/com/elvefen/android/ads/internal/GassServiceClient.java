/*
 * Binds to the gass service through BaseServiceClient, supplying the start action, the service
 * descriptor and the binder-to-interface conversion. getService casts the base class's remote
 * service to IGassService.
 */
package com.elvefen.android.ads.internal;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.elvefen.android.gms.common2.internal.BaseServiceClient;

public class GassServiceClient extends BaseServiceClient {
	public GassServiceClient(Context context, Looper looper, BaseServiceClient.ConnectionCallbacks connectionCallbacks, BaseServiceClient.OnConnectionFailedListener failedListener) {
		super(context, looper, 116, connectionCallbacks, failedListener, null);
	}

	@Override
	protected IInterface createServiceInterface(IBinder iBinder) {
		return IGassService.Stub.asInterface(iBinder);
	}

	@Override
	protected String getStartServiceAction() {
		return "com.elvefen.android.gms.gass.START";
	}

	@Override
	protected String getServiceDescriptor() {
		// Must equal the descriptor IGassService writes as its interface token.
		return "com.elvefen.android.gms.gass.internal.IGassService";
	}

	/**
	 * BlockingGassClient treats the DeadObjectException declared here the same as an unavailable
	 * service.
	 */
	public final IGassService getService() throws DeadObjectException {
		return (IGassService) super.getRemoteService();
	}
}
