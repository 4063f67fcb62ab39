package com.norvanor.ui.flux;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Holds one screen's state. Each dispatched action is reduced on the executor, and every
 * subscribed listener is then told the new state on that executor.
 */
public class Store<S extends State, A extends Action> {
    public volatile S state;
    public final List<Listener<? super S>> listeners = new CopyOnWriteArrayList<>();
    private final Reducer<S, A> reducer;
    private final Executor executor;

    public Store(S state, Reducer<S, A> reducer, Executor executor) {
        this.state = state;
        this.reducer = reducer;
        this.executor = executor;
    }

    public void subscribe(Listener<? super S> listener) {
        listeners.add(listener);
    }

    public void addListener(Listener<? super S> listener) {
        subscribe(listener);
    }

    public void dispatch(final A action) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                S next = reducer.reduce(state, action);
                state = next;
                for (Listener<? super S> listener : listeners) {
                    listener.onChanged(next);
                }
            }
        });
    }
}
