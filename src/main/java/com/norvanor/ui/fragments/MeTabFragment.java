package com.norvanor.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvanor.R;
import com.norvanor.adapters.trackers.TrackerFactory;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.bali.ui.main.base.MonitoredFragment;
import com.norvanor.ui.adapters.MeTabAdapter;
import com.norvanor.ui.presenter.MeTabPresenter;
import com.norvanor.ui.viewholders.metab.MeTabWalletViewHolder;
import com.norvanor.util.image.ImageFetcher;
import com.norvanor.wallet.DanaWalletConfig;
import com.norvanor.wallet.WalletUi;

import java.lang.ref.WeakReference;

/**
 * The Me tab: the local user, the settings rows, wallet and desktop rows and the user's channels.
 * The presenter's monitors feed its store while the tab is shown; each new state is bound on the
 * UI thread by MeTabStateBinder.
 */
public final class MeTabFragment extends MonitoredFragment implements MeTabWalletViewHolder.WalletClickListener {
    MeTabPresenter presenter;
    WalletUi walletAuthLauncher;
    DanaWalletConfig walletConfig;
    TrackerFactory trackerHub;
    MeTabAdapter adapter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((BaliWatchedActivity) getActivity()).getActivityComponent().inject(this);
        View view = inflater.inflate(R.layout.fragment_me_tab, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.me_tab_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        int avatarSize = getResources().getDimensionPixelSize(R.dimen.me_tab_channel_avatar_size);
        this.adapter = new MeTabAdapter(this, new ImageFetcher(getActivity(), avatarSize, avatarSize));
        list.setAdapter(this.adapter);
        this.presenter.fragment = new WeakReference<>(this);
        return view;
    }

    @Override
    public final void enableMonitors() {
        resetToolbar(getString(R.string.new_nav_me));
        this.presenter.splatTask.start();
        this.presenter.chatsTask.start();
        this.presenter.barcodeTask.start();
    }

    /**
     * Monitors start on resume only when the tab is visible to the user, as the other tabs start theirs.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isVisibleToUser()) {
            enableMonitors();
        }
    }

    @Override
    public void onPause() {
        disableMonitors();
        super.onPause();
    }

    @Override
    public final void disableMonitors() {
        this.presenter.splatTask.stop();
        this.presenter.chatsTask.stop();
        this.presenter.barcodeTask.stop();
    }

    @Override
    public final void refreshContent() {
        this.adapter.notifyDataSetChanged();
    }

    /**
     * The wallet row opens the wallet screen.
     */
    @Override
    public final void onWalletSelected() {
        this.walletAuthLauncher.launch(this, 0, null);
    }
}
