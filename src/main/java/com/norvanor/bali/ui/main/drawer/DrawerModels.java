/*
 * Holds small value types for the drawer: a scope filter enum and a value paired with a string
 * resource label.
 */
package com.norvanor.bali.ui.main.drawer;

import com.norvanor.Alaskaki;

public final class DrawerModels {

    public enum ScopeFilter {ALL, CONTACTS, CHANNELS}

    public static final class LabeledValue<T> {
        private final int order;
        public final T value;
        private final int labelRes;

        public LabeledValue(final int order, T value, final int labelRes) {
            this.order = order;
            this.value = value;
            this.labelRes = labelRes;
        }

        /**
         * Looks the label up in the application's resources on each call, so an ArrayAdapter that
         * shows items through toString displays the localized label.
         */
        @Override
        public final String toString() {
            return Alaskaki.getInstance().getApplicationContext().getResources().getString(labelRes);
        }
    }
}
