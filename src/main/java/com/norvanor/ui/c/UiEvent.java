/*
 * Events for the UI, each with an int code fixed by its subclass constructor and, for some, a
 * payload field. Every subclass shown uses a different code, so receivers can switch on code
 * instead of checking the type.
 */
package com.norvanor.ui.c;

import android.content.Intent;

import com.norvanor.chat.Channel;
import com.norvanor.chat.UserProfile;
import com.norvanor.ui.state.PickerState;

public class UiEvent {
    /**
     * Public and not final, so it can be changed after construction.
     */
    public int code;

    public static final class ProfileEvent extends UiEvent {
        public UserProfile payload;

        public ProfileEvent(UserProfile data) {
            super(12);
            this.payload = data;
        }
    }

    public static final class RefreshEvent extends UiEvent {
        public RefreshEvent() {
            super(10);
        }
    }

    public static final class ModeEvent extends UiEvent {
        public PickerState.BarcodeBadge payload;

        public ModeEvent(PickerState.BarcodeBadge data) {
            super(13);
            this.payload = data;
        }
    }

    public static final class SelectionEvent extends UiEvent {
        public PickerState.PayBadge payload;

        public SelectionEvent(PickerState.PayBadge data) {
            super(9);
            this.payload = data;
        }
    }

    public static final class LinkEvent extends UiEvent {
        public String link;

        /**
         * The link is left null here and must be set after construction.
         */
        protected LinkEvent() {
            super(0);
        }
    }

    public static final class ResultEvent extends UiEvent {
        public final Channel payload;

        public ResultEvent(Channel data) {
            super(6);
            this.payload = data;
        }
    }

    public static final class BackEvent extends UiEvent {
        public BackEvent() {
            super(7);
        }
    }

    public static final class ExitEvent extends UiEvent {
        public ExitEvent() {
            super(5);
        }
    }

    public static final class IntentEvent extends UiEvent {
        private Intent intent;
        /**
         * Both texts are public and can be changed later; only the intent is private.
         */
        public String subtitle;
        public String title;

        public IntentEvent(String title, String subtitle, Intent data) {
            super(3);
            this.title = title;
            this.subtitle = subtitle;
            this.intent = data;
        }

        public IntentEvent(String title) {
            // A title-only event has no subtitle and no intent.
            this(title, null, null);
        }

        public final Intent getIntent() {
            // Returns the stored intent, which is null when none was given.
            return this.intent == null ? null : this.intent;
        }
    }

    public static final class OpenEvent extends UiEvent {
        public UserProfile payload;

        public OpenEvent(UserProfile data) {
            super(1);
            this.payload = data;
        }
    }

    public static final class ReloadEvent extends UiEvent {
        public ReloadEvent() {
            super(2);
        }
    }

    public static final class SortEvent extends UiEvent {
        public PickerState.PickerOption payload;

        public SortEvent(PickerState.PickerOption data) {
            super(4);
            this.payload = data;
        }
    }

    /**
     * Package-private, so codes are only assigned by subclasses in this package.
     */
    UiEvent(int type) {
        this.code = type;
    }
}
