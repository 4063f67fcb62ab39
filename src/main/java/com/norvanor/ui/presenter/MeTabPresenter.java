/*
 * Feeds the Me tab's PickerState store from the data model and pushes every new state to the tab
 * fragment. Three monitors each compute one piece and dispatch one ViewAction: the self user, up
 * to five subscribed channels newest first, and a desktop scan badge. The presenter subscribes
 * itself on construction, and onStateChanged binds each state to the fragment on its activity's UI
 * thread. The fragment reference is weak and starts empty, so states arriving with no attached
 * fragment are dropped rather than queued.
 */
package com.norvanor.ui.presenter;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.chat.Channel;
import com.norvanor.chat.UriRecord;
import com.norvanor.chat.UserProfile;
import com.norvanor.desktop.DesktopState;
import com.norvanor.ui.action.ViewAction;
import com.norvanor.ui.flux.Listener;
import com.norvanor.ui.flux.State;
import com.norvanor.ui.flux.Store;
import com.norvanor.ui.fragments.MeTabFragment;
import com.norvanor.ui.fragments.MeTabStateBinder;
import com.norvanor.ui.state.PickerState;
import com.norvanor.util.TriState;
import com.norvanor.wallet.DanaWalletConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class MeTabPresenter implements Listener {
    /**
     * A weak reference means the presenter does not keep the fragment from being collected; it is
     * empty until assigned.
     */
    public WeakReference<MeTabFragment> fragment = new WeakReference<>(null);
    public final DanaWalletConfig wallet;
    public final Store<PickerState, ViewAction> store;

    public MeTabPresenter(Store<PickerState, ViewAction> store, DanaWalletConfig wallet) {
        this.store = store;
        this.wallet = wallet;
        // Subscribing here means states can arrive before a fragment is set; the null checks in
        // onStateChanged cover that.
        store.subscribe(this);
    }

    @Override
    public final void onStateChanged(State state) {
        final PickerState pickerState = (PickerState) state;
        final MeTabFragment fragment = this.fragment.get();
        // A detached fragment has no activity, so that state is skipped and not replayed later.
        if (fragment != null && fragment.getActivity() != null) {
            // Binding is posted to the UI thread because the store may call this from any thread.
            fragment.getActivity().runOnUiThread(new MeTabStateBinder(fragment, pickerState));
        }
    }

    public ObservableMonitor splatTask = new ObservableMonitor((byte) 0) {
        @Override
        protected final void evaluate() throws ObservableException {
            UserProfile user = Alaskaki.getDataModel().getSelfUser();
            // The user is dispatched only when its share state is YES; otherwise the chat field
            // keeps its earlier value.
            if (user.shareState == TriState.YES) {
                store.dispatch(new ViewAction.UserAction(user));
            }
        }
    };

    public ObservableMonitor chatsTask = new ObservableMonitor((byte) 0) {
        @Override
        protected final void evaluate() throws ObservableException {
            ObservableList<UriRecord> contacts = Alaskaki.getDataModel().observeLocalChannel();
            // Nothing is dispatched while the list is pending, so the participants shown stay as
            // they were.
            if (!contacts.isPending()) {
                List<UriRecord> c = contacts.get();
                List<Channel> chats = new ArrayList<>();
                for (UriRecord contact: c) {
                    Channel channel = Alaskaki.getDataModel().getChannel(contact.uri);
                    if (channel.subscribed) {
                        chats.add(channel);
                    }
                }
                // Newest first; unparsable values count as 0
                java.util.Collections.sort(chats, new Comparator<Channel>() {
                    @Override
                    public final int compare(Channel first, Channel second) {
                        long firstCreatedAt;
                        // Both values fall back to 0, the second through its initializer and the
                        // first through its catch; Long.parseLong also throws
                        // NumberFormatException on null.
                        long secondCreatedAt = 0;
                        try {
                            firstCreatedAt = Long.parseLong(first.createdAt);
                        } catch (NumberFormatException e) {
                            firstCreatedAt = 0;
                        }
                        try {
                            secondCreatedAt = Long.parseLong(second.createdAt);
                        } catch (NumberFormatException e) {
                        }
                        // Arguments are swapped for descending order: createdAt "200" sorts before
                        // "150". Collections.sort is stable, so ties keep subscription-list order.
                        return Long.compare(secondCreatedAt, firstCreatedAt);
                    }
                });
                List<Channel> items = new ArrayList<>();
                // Takes the first five at most; with no subscribed channels an empty list is
                // dispatched and clears the participants.
                for (int i = 0; i < chats.size() && i < 5; i++) {
                    items.add(chats.get(i));
                }
                store.dispatch(new ViewAction.ContactsAction(items));
            }
        }
    };

    public ObservableMonitor barcodeTask = new ObservableMonitor((byte) 0) {
        @Override
        protected final void evaluate() throws ObservableException {
            if (DesktopState.isDesktopEnabled()) {
                // The fragment must be set when this runs, since its context supplies the badge
                // text.
                store.dispatch(new ViewAction.ContactSelectAction(new PickerState.BarcodeBadge(fragment.get().getContext().getString(R.string.desktop_scan_barcode))));
            }
        }
    };
}
