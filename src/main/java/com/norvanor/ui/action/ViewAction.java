/*
 * View actions that hold picker input. Each nested subclass carries one input: typed text, a
 * selected contact or chat, a participant list, contacts or a user. Fields are public and mutable
 * and hold what was passed, without copying.
 */
package com.norvanor.ui.action;

import com.norvanor.chat.Channel;
import com.norvanor.chat.UserProfile;
import com.norvanor.ui.flux.Action;
import com.norvanor.ui.state.PickerState;

import java.util.List;

public class ViewAction implements Action {

    /**
     * Private, so only the nested classes can extend ViewAction.
     */
    private ViewAction() {
    }

    public static final class TextInputAction extends ViewAction {
        public String text;

        /**
         * Takes no text, so the public text field has to be set after construction. The protected
         * constructor limits creation to this package.
         */
        protected TextInputAction() {
            super();
        }
    }

    public static final class ContactSelectAction extends ViewAction {
        public PickerState.BarcodeBadge contact;

        public ContactSelectAction(PickerState.BarcodeBadge contact) {
            super();
            this.contact = contact;
        }
    }

    public static final class ChatSelectAction extends ViewAction {
        public PickerState.PayBadge chat;
        public ChatSelectAction(PickerState.PayBadge chat) {
            super();
            this.chat = chat;
        }
    }

    public static final class ParticipantsAction extends ViewAction {
        public List<PickerState.PickerOption> participants;
        public ParticipantsAction(List<PickerState.PickerOption> participants) {
            super();
            this.participants = participants;
        }
    }

    public static final class ContactsAction extends ViewAction {
        public List<Channel> contacts;

        public ContactsAction(List<Channel> contacts) {
            super();
            this.contacts = contacts;
        }
    }

    public static final class UserAction extends ViewAction {
        public UserProfile user;

        public UserAction(UserProfile user) {
            super();
            this.user = user;
        }
    }
}
