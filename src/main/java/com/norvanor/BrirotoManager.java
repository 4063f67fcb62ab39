package com.norvanor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.briroto.android.a.j;
import com.briroto.android.a.n;
import com.briroto.android.c.v;
import com.elvefen.android.gms.common2.ConnectionResult;
import com.elvefen.android.gms.common2.GoogleApiAvailability;
import com.norvanor.util.HandlerExecutor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.briroto.BrirotoTicketStore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the app's location-sharing session (started once, fed by the pushed updates), the store
 * of the tickets it sent, and the screens listening to it. The screens that show shared locations
 * turn location sharing on while they are in front; only then do their listeners get the
 * session's events.
 */
public final class BrirotoManager {
    private static BrirotoManager instance;

    public n briroto;
    public n session;
    public final BrirotoTicketStore locationHelper = new BrirotoTicketStore();
    private final List<j> listeners = new CopyOnWriteArrayList<>();
    private final ObservableValue<Boolean> locationSharing = new ObservableValue<>(false);

    /**
     * While location sharing is on, the listening screens are registered with the session;
     * when it goes off, they are taken off it.
     */
    public final ObservableMonitor locationObserver = new ObservableMonitor("BrirotoLocation", new HandlerExecutor(new Handler(Looper.getMainLooper())), 0L) {
        @Override
        public void evaluate() throws ObservableException {
            n running = briroto;
            boolean sharing = locationSharing.get();
            if (running == null) {
                return;
            }
            for (j listener : listeners) {
                running.b(listener);
                if (sharing) {
                    running.a(listener);
                }
            }
        }
    };

    /**
     * Points the ticket store at the running session each time it runs (on start).
     */
    public final ObservableMonitor statusObserver = new ObservableMonitor("BrirotoStatus", new HandlerExecutor(new Handler(Looper.getMainLooper())), 0L) {
        @Override
        public void evaluate() throws ObservableException {
            locationHelper.session = briroto;
        }
    };

    public static synchronized BrirotoManager getInstance() {
        if (instance == null) {
            instance = new BrirotoManager();
        }
        return instance;
    }

    /**
     * The session needs Google Play services on the device.
     */
    public static boolean isBrirotoAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * Starts the session unless one is running.
     */
    public void start(Context context) {
        if (briroto != null) {
            return;
        }
        v started = new v();
        briroto = started;
        session = started;
        statusObserver.start();
        locationObserver.start();
    }

    public void setLocationSharing(boolean sharing) {
        locationSharing.setValue(sharing);
        locationObserver.start();
    }

    public void addListener(j listener) {
        listeners.add(listener);
        locationObserver.start();
    }

    public void removeListener(j listener) {
        listeners.remove(listener);
        if (briroto != null) {
            briroto.b(listener);
        }
    }
}
