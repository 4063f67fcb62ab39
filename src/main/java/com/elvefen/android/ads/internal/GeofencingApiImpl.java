/*
 * Implements the geofencing calls by queuing operations on a GoogleApiClient. Each public method
 * builds an anonymous GeofenceOperation whose doExecute casts the given client to
 * GeofencingService and forwards the request. It passes the operation itself as the callback
 * target. execute hands back a PendingResult for that operation. Both removal overloads share
 * enqueueGeofenceOp and differ only in how the GeofenceRemovalRequest is built.
 */
package com.elvefen.android.ads.internal;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.elvefen.android.gms.common.api.Api;
import com.elvefen.android.gms.common.api.GoogleApiClient;
import com.elvefen.android.gms.common.api.PendingResult;
import com.elvefen.android.gms.common.api.Result;
import com.elvefen.android.gms.common.api.Status;
import com.elvefen.android.gms.location.Geofence;
import com.elvefen.android.gms.location.GeofenceRemovalRequest;
import com.elvefen.android.gms.location.GeofencingApi;
import com.elvefen.android.gms.location.GeofencingRequest;
import com.elvefen.android.gms.location.LocationServices;

import java.util.List;

public class GeofencingApiImpl implements GeofencingApi {
	abstract static class GeofenceOperation extends LocationServices.ApiCall {
		public GeofenceOperation(final GoogleApiClient googleApiClient) {
			super(googleApiClient);
		}

		@Override
		public Result createFailedResult(final Status status) {
			// A Status is itself a Result, so the failure status is returned as it is.
			return status;
		}
	}

	private static PendingResult<Status> enqueueGeofenceOp(final GoogleApiClient googleApiClient, final GeofenceRemovalRequest request) {
		return googleApiClient.execute(new GeofenceOperation(googleApiClient) {
			// The cast assumes the client handed to the operation is a GeofencingService; the
			// operation passes itself so the service can report back to it.
			@Override
			protected final void doExecute(final Api.Client apiClient) throws RemoteException {
				((GeofencingService) apiClient).applyGeofenceOperation(request, this);
			}
		});
	}

	@Override
	public PendingResult<Status> addGeofences(final GoogleApiClient googleApiClient, final GeofencingRequest geofencingRequest, final PendingIntent pendingIntent) {
		return googleApiClient.execute(new GeofenceOperation(googleApiClient) {
			// Same cast and forwarding as the removal path, with the full request and the
			// PendingIntent to fire on transitions.
			@Override
			protected final void doExecute(final Api.Client apiClient) throws RemoteException {
				((GeofencingService) apiClient).addGeofences(geofencingRequest, pendingIntent, this);
			}
		});
	}

	@Deprecated
	@Override
	public PendingResult<Status> addGeofences(final GoogleApiClient googleApiClient, final List<Geofence> geofences, final PendingIntent pendingIntent) {
		// Builds a request from the bare list with an explicit initial trigger value of 5, then
		// goes through the request-based overload, so both add paths end in the same operation.
		final GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
		builder.addGeofences(geofences);
		builder.setInitialTrigger(5);
		return this.addGeofences(googleApiClient, builder.build(), pendingIntent);
	}

	@Override
	public PendingResult<Status> removeGeofences(final GoogleApiClient googleApiClient, final PendingIntent pendingIntent) {
		return enqueueGeofenceOp(googleApiClient, GeofenceRemovalRequest.forPendingIntent(pendingIntent));
	}

	@Override
	public PendingResult<Status> removeGeofences(final GoogleApiClient googleApiClient, final List<String> list) {
		return enqueueGeofenceOp(googleApiClient, GeofenceRemovalRequest.forRequestIds(list));
	}
}
