package com.norvanor.ui.state;

import android.content.Intent;

import com.norvanor.R;
import com.norvanor.chat.Channel;
import com.norvanor.chat.UserProfile;
import com.norvanor.ui.flux.State;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the Me tab: the local user, the setting rows, the desktop barcode row, the wallet row,
 * the channels shown and the title. Built only through PickerStateBuilder; ChannelChatsReducer
 * sets one field on a copy for each action.
 */
public final class PickerState implements State {
    public final List<PickerOption> options;
    public final BarcodeBadge icon;
    public final UserProfile chat;
    public final List<Channel> participants;
    public final PayBadge banner;
    public final String title;

    PickerState(PickerStateBuilder builder) {
        this.options = builder.options;
        this.icon = builder.icon;
        this.chat = builder.chat;
        this.participants = builder.participants;
        this.banner = builder.banner;
        this.title = builder.title;
    }

    public final PickerStateBuilder toBuilder() {
        PickerStateBuilder builder = new PickerStateBuilder();
        builder.options = this.options;
        builder.icon = this.icon;
        builder.chat = this.chat;
        builder.participants = this.participants;
        builder.banner = this.banner;
        builder.title = this.title;
        return builder;
    }

    /**
     * A new builder holds empty lists and no rows.
     */
    public static final class PickerStateBuilder {
        public List<PickerOption> options = new ArrayList<>();
        public BarcodeBadge icon;
        public UserProfile chat;
        public List<Channel> participants = new ArrayList<>();
        public PayBadge banner;
        public String title;

        public final PickerState build() {
            return new PickerState(this);
        }
    }

    /**
     * The row that opens the desktop barcode scanner.
     */
    public static final class BarcodeBadge {
        public final String label;
        public final int iconRes = R.drawable.ic_barcode_grey;

        public BarcodeBadge(String label) {
            this.label = label;
        }
    }

    /**
     * The wallet row: its label and icon.
     */
    public static final class PayBadge {
        public final String label;
        public final int iconRes;

        public PayBadge(String label, int iconRes) {
            this.label = label;
            this.iconRes = iconRes;
        }
    }

    /**
     * A setting row: its label, its icon (a drawable id), whether it carries the attention mark,
     * and the screen it opens.
     */
    public static final class PickerOption {
        public final String label;
        public final int id;
        public final boolean enabled;
        public final Intent intent;

        public PickerOption(String label, int id, boolean enabled, Intent intent) {
            this.label = label;
            this.id = id;
            this.enabled = enabled;
            this.intent = intent;
        }
    }
}
