package com.norvanor.async2;

import io.reactivex.disposables.Disposable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.norvanor.async.Dependency;
import com.norvanor.async.DependencyTracker;
import com.norvanor.async.ObservableException;
import com.norvanor.async.Observer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Runs the callable as a tracked computation and emits its result again whenever one of the
 * dependencies it read changes; completes once the computation no longer has any dependencies.
 */
final class DeferredSource<T> implements ObservableOnSubscribe<T> {
    final Callable<? extends T> callable;
    // Captured at construction so that a null result reports where this source was created.
    final Throwable creationStack;
    final Set<Observer> disposables;

    DeferredSource(Callable<? extends T> callable, Set<Observer> disposables) {
        this.callable = callable;
        this.disposables = disposables;
        this.creationStack = new Throwable();
    }

    @Override
    public final void subscribe(final ObservableEmitter<T> emitter) throws Exception {
        final List<Dependency> currentDependencies = new ArrayList<Dependency>();
        final Observer observer = new Observer() {
            @Override
            public final void onChanged() {
                // Dependencies are tracked again on every run, so the observer always listens to
                // exactly what the latest call read.
                List<Dependency> newDependencies = DependencyTracker.track(new DependencyTracker.Computation() {
                    @Override
                    public final void compute() throws ObservableException {
                        try {
                            T result = DeferredSource.this.callable.call();
                            if (result == null) {
                                // A null result is never passed on as a value; the Throwable
                                // captured at construction goes to emitter.onError in its place.
                                emitter.onError(DeferredSource.this.creationStack);
                            } else {
                                emitter.onNext(result);
                            }
                        } catch (Exception e) {
                            emitter.onError(e);
                        }
                    }
                });
                // Detach from the previous run's dependencies before attaching to the new ones; in
                // the other order, a dependency read by both runs would lose the registration just
                // made.
                if (emitter.isDisposed()) {
                    return;
                }
                for (Dependency dependency : currentDependencies) {
                    dependency.removeObserver(this);
                }
                for (Dependency dependency : newDependencies) {
                    dependency.addObserver(this);
                }
                currentDependencies.clear();
                currentDependencies.addAll(newDependencies);
                // With no dependencies, nothing can trigger another run.
                if (newDependencies.isEmpty()) {
                    emitter.onComplete();
                }
            }
        };
        // Added to the shared set before the first run; only dispose removes it.
        this.disposables.add(observer);
        // The first run happens synchronously, inside this call.
        observer.onChanged();
        emitter.setDisposable(new Disposable() {
            @Override
            public final void dispose() {
                for (Dependency dependency : currentDependencies) {
                    dependency.removeObserver(observer);
                }
                DeferredSource.this.disposables.remove(observer);
            }

            @Override
            public final boolean isDisposed() {
                // True once the latest run read nothing; dispose alone does not clear the list.
                return currentDependencies.isEmpty();
            }
        });
    }
}
