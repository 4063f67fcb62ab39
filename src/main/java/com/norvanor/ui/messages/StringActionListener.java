/*
 * Callback interface with three string-argument methods, plus a nested implementation whose
 * methods do nothing, for callers that must supply a listener but want no action.
 */
package com.norvanor.ui.messages;

public interface StringActionListener {

    final class NoOpActionListener implements StringActionListener {
        @Override
        public final void onFlagChanged(String fileTransferId, boolean flagged) {
        }

        @Override
        public final void onLinkClicked(String link, String linkClickedSrc) {
        }

        @Override
        public final void onLinkLongPressed(String link, String linkClickedSrc) {
        }
    }

    void onFlagChanged(String fileTransferId, boolean flagged);

    void onLinkClicked(String link, String linkClickedSrc);

    void onLinkLongPressed(String link, String linkClickedSrc);
}
