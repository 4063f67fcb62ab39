/*
 * Adapts a location service client for one app context. The get and set methods first call
 * ensureConnected, then call the service, passing the app's package name where the call takes one.
 * The two wrapper classes turn binder callbacks into calls on listeners held by a ListenerHolder.
 * getListenerWrapper and getCallbackWrapper keep one wrapper per listener key, so registering the
 * same listener twice reaches the same binder object. Remote failures in the getters become
 * IllegalStateException, while setMockMode lets RemoteException through.
 */
package com.elvefen.android.ads.internal;

import android.content.ContentProviderClient;
import android.content.Context;
import android.location.Location;
import android.os.RemoteException;

import com.elvefen.android.gms.location.LocationAvailability;
import com.elvefen.android.gms.location.LocationCallback;
import com.elvefen.android.gms.location.LocationCallbackBinder;
import com.elvefen.android.gms.location.LocationListener;
import com.elvefen.android.gms.location.LocationListenerBinder;
import com.elvefen.android.gms.location.LocationResult;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationClientImpl {
    /**
     * Wrappers keyed by listener key, guarded by synchronizing on this map itself as
     * getListenerWrapper does; it is a plain HashMap, so any access from more than one thread must
     * hold that lock.
     */
    final Map<ListenerHolder.ListenerKey<LocationListener>, LocationListenerWrapper> listenerMap;
    final Map<ListenerHolder.ListenerKey<LocationCallback>, LocationCallbackWrapper> callbackMap;
    private final Context context;
    final ClientHolder<GoogleLocationManagerService> client;
    private ContentProviderClient providerClient;
    /**
     * Holds the last value passed to setMockMode, and is only written after the service call
     * returns, so a RemoteException leaves the old value in place.
     */
    boolean mockMode;

    final LocationListenerWrapper getListenerWrapper(final ListenerHolder<LocationListener> listenerHolder) {
        synchronized (this.listenerMap) {
            // Returns the existing wrapper when the key is known, so repeated calls hand the
            // service the same binder; the put below then rewrites the same entry, or adds the new
            // wrapper when none was found.
            LocationListenerWrapper locationListenerWrapper = this.listenerMap.get(listenerHolder.key);
            if (locationListenerWrapper == null) {
                locationListenerWrapper = new LocationListenerWrapper(listenerHolder);
            }
            this.listenerMap.put(listenerHolder.key, locationListenerWrapper);
            return locationListenerWrapper;
        }
    }

    /**
     * Same lookup-or-create as getListenerWrapper, under the callbackMap lock instead of the
     * listenerMap lock.
     */
    final LocationCallbackWrapper getCallbackWrapper(final ListenerHolder<LocationCallback> listenerHolder) {
        synchronized (this.callbackMap) {
            LocationCallbackWrapper locationCallbackWrapper = this.callbackMap.get(listenerHolder.key);
            if (locationCallbackWrapper == null) {
                locationCallbackWrapper = new LocationCallbackWrapper(listenerHolder);
            }
            this.callbackMap.put(listenerHolder.key, locationCallbackWrapper);
            return locationCallbackWrapper;
        }
    }

    public FusedLocationClientImpl(final Context context, final ClientHolder<GoogleLocationManagerService> client) {
        this.providerClient = null;
        this.mockMode = false;
        this.listenerMap = new HashMap<ListenerHolder.ListenerKey<LocationListener>, LocationListenerWrapper>();
        this.callbackMap = new HashMap<ListenerHolder.ListenerKey<LocationCallback>, LocationCallbackWrapper>();
        this.context = context;
        this.client = client;
    }

    public final Location getLastLocation() {
        // Every service call in this class runs only after this check.
        this.client.ensureConnected();
        try {
            return this.client.getService().getLastLocationForProvider(this.context.getPackageName());
        } catch (RemoteException ex) {
            // The RemoteException is wrapped in an unchecked exception that keeps it as the cause,
            // so callers need not declare it.
            throw new IllegalStateException(ex);
        }
    }

    public final void setMockMode(final boolean mockMode) throws RemoteException {
        this.client.ensureConnected();
        this.client.getService().setMockMode(mockMode);
        this.mockMode = mockMode;
    }

    public final LocationAvailability getLocationAvailability() {
        this.client.ensureConnected();
        try {
            return this.client.getService().getLocationAvailability(this.context.getPackageName());
        } catch (RemoteException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Binder-side receiver for location updates: each onLocationChanged hands the location to the
     * holder, which reaches the listener through the notifier below. Both methods are synchronized
     * on the wrapper, so clear and onLocationChanged never overlap on one wrapper.
     */
    static final class LocationListenerWrapper extends LocationListenerBinder.Stub {
        private final ListenerHolder<LocationListener> holder;

        @Override
        public final synchronized void onLocationChanged(final Location location) {
            this.holder.notifyListeners(new ListenerHolder.ListenerNotifier() {
                @Override
                public final void notifyListener(final Object listener) {
                    ((LocationListener) listener).onLocationChanged(location);
                }
            });
        }

        public final synchronized void clear() {
            // Drops the holder's reference to the listener, so this wrapper no longer keeps it
            // reachable.
            this.holder.listener = null;
        }

        LocationListenerWrapper(final ListenerHolder<LocationListener> holder) {
            this.holder = holder;
        }
    }

    /**
     * Same pattern for LocationCallback, with two events, availability and result; only clear is
     * synchronized here, and the two event methods take no lock.
     */
    static final class LocationCallbackWrapper extends LocationCallbackBinder.Stub {
        private final ListenerHolder<LocationCallback> holder;

        @Override
        public final void onLocationAvailability(final LocationAvailability locationAvailability) {
            this.holder.notifyListeners(new ListenerHolder.ListenerNotifier() {
                @Override
                public final void notifyListener(final Object listener) {
                    ((LocationCallback) listener).onLocationAvailability(locationAvailability);
                }
            });
        }

        @Override
        public final void onLocationResult(final LocationResult locationResult) {
            this.holder.notifyListeners(new ListenerHolder.ListenerNotifier() {
                @Override
                public final void notifyListener(final Object listener) {
                    ((LocationCallback) listener).onLocationResult(locationResult);
                }
            });
        }

        public final synchronized void clear() {
            this.holder.listener = null;
        }

        LocationCallbackWrapper(final ListenerHolder<LocationCallback> holder) {
            this.holder = holder;
        }
    }
}
