package com.norvanor.ui.fragments;

import com.norvanor.chat.Channel;
import com.norvanor.ui.c.UiEvent;
import com.norvanor.ui.state.PickerState;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds one Me tab state: the user row, a divider, the setting rows, the wallet and desktop rows
 * when the state has them, then the user's channels with the row that creates one, and the
 * version row.
 */
public final class MeTabStateBinder implements Runnable {
    private final MeTabFragment fragment;
    private final PickerState state;

    public MeTabStateBinder(MeTabFragment fragment, PickerState state) {
        this.fragment = fragment;
        this.state = state;
    }

    @Override
    public final void run() {
        if (this.fragment.adapter == null) {
            return;
        }
        List<UiEvent> rows = new ArrayList<>();
        if (this.state.chat != null) {
            rows.add(new UiEvent.OpenEvent(this.state.chat));
            rows.add(new UiEvent.ProfileEvent(this.state.chat));
        }
        rows.add(new UiEvent.ReloadEvent());
        for (PickerState.PickerOption option : this.state.options) {
            rows.add(new UiEvent.SortEvent(option));
        }
        if (this.state.banner != null) {
            rows.add(new UiEvent.SelectionEvent(this.state.banner));
        }
        if (this.state.icon != null) {
            rows.add(new UiEvent.ModeEvent(this.state.icon));
        }
        for (Channel channel : this.state.participants) {
            rows.add(new UiEvent.ResultEvent(channel));
        }
        rows.add(new UiEvent.BackEvent());
        rows.add(new UiEvent.ExitEvent());
        this.fragment.adapter.items = rows;
        this.fragment.adapter.notifyDataSetChanged();
    }
}
