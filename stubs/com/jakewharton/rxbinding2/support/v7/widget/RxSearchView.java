// Stand-in for RxBinding's appcompat-v7 module (rxbinding-appcompat-v7), which no registry here serves:
// a support SearchView's query text as an Observable.
package com.jakewharton.rxbinding2.support.v7.widget;

import android.support.v7.widget.SearchView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

public final class RxSearchView {
    private RxSearchView() {
    }

    /** Emits the current query at once, then each change of it, until disposed. */
    public static Observable<CharSequence> queryTextChanges(final SearchView view) {
        return Observable.create(new ObservableOnSubscribe<CharSequence>() {
            @Override
            public void subscribe(final ObservableEmitter<CharSequence> emitter) {
                view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        if (!emitter.isDisposed()) {
                            emitter.onNext(newText);
                        }
                        return true;
                    }
                });
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        view.setOnQueryTextListener(null);
                    }
                });
                emitter.onNext(view.getQuery());
            }
        });
    }
}
