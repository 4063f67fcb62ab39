/*
 * Connection front that forwards to a replaceable delegate connection. Messages sent while no
 * delegate is set are queued and flushed in order once one is installed. One internal listener is
 * registered on whichever delegate is current and relays its messages and close notices to this
 * object's own consumer registry, so consumers register here once instead of with each delegate.
 * The reported state comes from the delegate and falls back to DISCONNECTED.
 */
package com.norvanor.nativeservice;

import com.norvanor.async.ComputedValue;
import com.norvanor.async.ObservableException;
import com.norvanor.log.Logger;
import com.norvanor.util.ObjectUtil;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;

public final class DelegatingConnection implements ServiceLayerConnection {
    Optional<ServiceLayerConnection> delegate;
    final ConsumerRegistry consumers;
    private final ConsumerListener listener;
    /**
     * Sends made with no delegate; the list is replaced, not cleared, when flushed.
     */
    private List<ServiceLayerMessage> pendingMessages;
    private final ComputedValue<ConnectionState> state;

    public DelegatingConnection() {
        this.pendingMessages = new ArrayList<>();
        this.delegate = Optional.absent();
        this.consumers = new ConsumerRegistry();
        this.state = new ComputedValue<ConnectionState>() {
            @Override
            protected final ConnectionState compute() throws ObservableException {
                if (DelegatingConnection.this.delegate.isPresent()) {
                    return DelegatingConnection.this.delegate.get().getState();
                }
                return ConnectionState.DISCONNECTED;
            }
        };
        this.listener = new ConsumerListener() {
            @Override
            public final void onMessage(ServiceLayerMessage message) {
                DelegatingConnection.this.consumers.dispatchMessage(message);
            }

            @Override
            public final void onClosed() {
                DelegatingConnection.this.consumers.closeConsumers();
            }
        };
    }

    @Override
    public final void addConsumer(ConsumerListener consumer) {
        this.consumers.addConsumer(consumer);
    }

    @Override
    public final ConnectionState getState() throws ObservableException {
        return this.state.get();
    }

    @Override
    public final void removeConsumer(ConsumerListener consumer) {
        this.consumers.removeConsumer(consumer);
    }

    @Override
    public final void sendMessage(ServiceLayerMessage message) {
        if (this.delegate.isPresent()) {
            this.delegate.get().sendMessage(message);
        } else {
            this.pendingMessages.add(message);
        }
    }

    public final void setDelegate(Optional<ServiceLayerConnection> newDelegate) {
        Logger.warn("start delegate to:");
        // Setting a delegate equal to the current one returns early, so no listener is moved and
        // no consumers are closed.
        if (ObjectUtil.equal(newDelegate, this.delegate)) {
            Logger.debug("skip delegateTo, target is the same");
            return;
        }
        Optional<ServiceLayerConnection> oldDelegate = this.delegate;
        if (this.delegate.isPresent()) {
            // The relay listener is detached from the old delegate before the swap so that
            // delegate's later messages no longer reach this connection's consumers.
            this.delegate.get().removeConsumer(this.listener);
        } else {
            Logger.debug("skip remove message consumer, target is not present");
        }
        this.delegate = newDelegate;
        if (this.delegate.isPresent()) {
            this.delegate.get().addConsumer(this.listener);
            // The backlog list is swapped out before flushing, so afterwards pendingMessages is
            // empty and queued messages go out in the order they were sent.
            List<ServiceLayerMessage> backLog = this.pendingMessages;
            this.pendingMessages = new ArrayList<>();
            for (ServiceLayerMessage message : backLog) {
                newDelegate.get().sendMessage(message);
            }
        } else {
            Logger.debug("skip add message consumer, target is not present");
        }
        this.state.refresh();
        if (oldDelegate.isPresent()) {
            // Replacing or removing an existing delegate closes all consumers and empties the
            // registry, so they must add themselves again; installing the first delegate keeps
            // them.
            this.consumers.closeConsumers();
        }
    }
}
