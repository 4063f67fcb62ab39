// Stand-in for Play services' ListenerHolder (no registry serves it): holds a listener under its key
// and hands it notifications on the holder's looper; a cleared listener gets none.
package com.elvefen.android.ads.internal;

import android.os.Handler;
import android.os.Looper;

public final class ListenerHolder<L> {

    public interface ListenerNotifier {
        void notifyListener(Object listener);
    }

    /** Identifies a listener by the object and its kind. */
    public static final class ListenerKey<L> {
        private final L listener;
        private final String kind;

        public ListenerKey(L listener, String kind) {
            this.listener = listener;
            this.kind = kind;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ListenerKey)) {
                return false;
            }
            ListenerKey<?> other = (ListenerKey<?>) obj;
            return listener == other.listener && kind.equals(other.kind);
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(listener) * 31 + kind.hashCode();
        }
    }

    private final Handler handler;
    public volatile L listener;
    public final ListenerKey<L> key;

    public ListenerHolder(Looper looper, L listener, String kind) {
        this.handler = new Handler(looper);
        this.listener = listener;
        this.key = new ListenerKey<>(listener, kind);
    }

    public void notifyListeners(final ListenerNotifier notifier) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                L current = listener;
                if (current != null) {
                    notifier.notifyListener(current);
                }
            }
        });
    }
}
