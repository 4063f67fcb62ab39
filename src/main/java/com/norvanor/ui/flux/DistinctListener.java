package com.norvanor.ui.flux;

/**
 * Passes a state on to its listener only when the differ, given the state passed on before and the
 * new one, answers true; the first state always goes through.
 */
public class DistinctListener<T extends State> implements Listener<T> {
    private final Listener<T> listener;
    private final Differ<T> differ;
    private T last;

    public DistinctListener(Listener<T> listener, Differ<T> differ) {
        this.listener = listener;
        this.differ = differ;
    }

    @Override
    public void onChanged(T state) {
        T previous = last;
        if (previous == null || differ.isSame(previous, state)) {
            last = state;
            listener.onChanged(state);
        }
    }

    /**
     * Answers true when the change from the first state to the second is one to pass on.
     */
    public interface Differ<T> {
        boolean isSame(T previous, T next);
    }
}
