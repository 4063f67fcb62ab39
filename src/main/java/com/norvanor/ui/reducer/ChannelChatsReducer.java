package com.norvanor.ui.reducer;

import com.norvanor.ui.action.ViewAction;
import com.norvanor.ui.flux.Action;
import com.norvanor.ui.flux.Reducer;
import com.norvanor.ui.flux.State;
import com.norvanor.ui.state.PickerState;

public final class ChannelChatsReducer implements Reducer {
    /**
     * Apply the selected <code>action</code> to the underlying <code>state</code> building
     * a new {@link State}.
     * There are six possible Actions which can be applied to a PickerState
     * 1) update the options
     * 2) update the icon
     * 3) update the chat
     * 4) update the participants
     * 5) update the banner
     * 6) update the title
     * Any other action leaves the state unchanged.
     *
     * @param s the current state
     * @param a the action to apply
     * @return {@link State}
     */
    @Override
    public final State reduce(State s, Action a) {
        PickerState state = (PickerState) s;
        // Both casts throw ClassCastException if given a state or action of any other type.
        ViewAction action = (ViewAction) a;
        // Each branch sets exactly one field on a builder copied from the state.
        if (action instanceof ViewAction.ParticipantsAction) {
            ViewAction.ParticipantsAction participants = (ViewAction.ParticipantsAction) action;
            PickerState.PickerStateBuilder builder = state.toBuilder();
            // ParticipantsAction fills options. The participants field is filled by ContactsAction
            // below.
            builder.options = participants.participants;
            return builder.build();
        } else if (action instanceof ViewAction.ContactSelectAction) {
            ViewAction.ContactSelectAction icon = (ViewAction.ContactSelectAction) action;
            PickerState.PickerStateBuilder builder = state.toBuilder();
            builder.icon = icon.contact;
            return builder.build();
        } else if (action instanceof ViewAction.UserAction) {
            ViewAction.UserAction chat = (ViewAction.UserAction) action;
            PickerState.PickerStateBuilder builder = state.toBuilder();
            builder.chat = chat.user;
            return builder.build();
        } else if (action instanceof ViewAction.ContactsAction) {
            ViewAction.ContactsAction contacts = (ViewAction.ContactsAction) action;
            PickerState.PickerStateBuilder builder = state.toBuilder();
            builder.participants = contacts.contacts;
            return builder.build();
        } else if (action instanceof ViewAction.ChatSelectAction) {
            ViewAction.ChatSelectAction update = (ViewAction.ChatSelectAction) action;
            PickerState.PickerStateBuilder builder = state.toBuilder();
            builder.banner = update.chat;
            return builder.build();
        } else if (action instanceof ViewAction.TextInputAction) {
            ViewAction.TextInputAction title = (ViewAction.TextInputAction) action;
            PickerState.PickerStateBuilder builder = state.toBuilder();
            builder.title = title.text;
            return builder.build();
        }
        // An unmatched action returns the same state instance.
        return state;
    }
}
