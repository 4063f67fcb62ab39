// Stand-in for Google Play services' LocationServices (no registry serves it): without Play services
// the fused provider knows no location and reports none.
package com.elvefen.android.gms.location;

import android.location.Location;
import android.os.RemoteException;

import com.elvefen.android.gms.common.api.Api;
import com.elvefen.android.gms.common.api.GoogleApiClient;
import com.elvefen.android.gms.common.api.PendingResult;
import com.elvefen.android.gms.common.api.Result;
import com.elvefen.android.gms.common.api.Status;

import java.util.concurrent.CountDownLatch;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }

    public static final class FusedLocationProviderApi {
        FusedLocationProviderApi() {
        }

        public Location getLastLocation(GoogleApiClient client) {
            return null;
        }

        /**
         * Keeps nothing and never calls the listener; Play services returns a PendingResult of
         * Status and reports locations to the listener.
         */
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        }

        public LocationAvailability getLocationAvailability(GoogleApiClient client) {
            return client.isConnected() ? new LocationAvailability(false) : null;
        }
    }

    /** A location API call: runs against the connected client and gives its result once. */
    public abstract static class ApiCall<R extends Result> extends PendingResult<R> {
        private final GoogleApiClient client;
        private final CountDownLatch done = new CountDownLatch(1);
        private volatile R result;

        protected ApiCall(GoogleApiClient client) {
            this.client = client;
        }

        public abstract R createFailedResult(Status status);

        protected abstract void doExecute(Api.Client apiClient) throws RemoteException;

        public final GoogleApiClient getClient() {
            return client;
        }

        /** Runs the call; a binder failure fails it with INTERNAL_ERROR. */
        public final void run(Api.Client apiClient) {
            try {
                doExecute(apiClient);
            } catch (RemoteException e) {
                fail(new Status(8, e.getLocalizedMessage()));
            }
        }

        public final void setResult(R value) {
            // A second result is dropped silently here; Play services throws IllegalStateException
            // when a result has already been set.
            if (done.getCount() > 0) {
                result = value;
                done.countDown();
            }
        }

        public final void fail(Status status) {
            setResult(createFailedResult(status));
        }

        @Override
        public R await() {
            // Blocks on any thread; Play services refuses await on the main thread.
            try {
                done.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return createFailedResult(new Status(14, "INTERRUPTED"));
            }
            return result;
        }
    }
}
