/*
 * Assigns chat bubble styles to string keys so that each key keeps the style it first got, while
 * successive new keys walk through the ten numbered styles in a ring. styleFor looks the key up in
 * styleCache; on a miss it hands out fallbackStyle and then advances it with BubbleStyle.next. The
 * hash of the first uncached key picks where the ring starts. BubbleStyle bundles the drawable and
 * color resource ids for one bubble look, and its next defines the order MPC_0 to MPC_9 and back
 * to MPC_0.
 */
package com.norvanor.ui.activities;

import com.norvanor.R;

import java.util.HashMap;
import java.util.Map;

public final class ChatBubbleStyleProvider {
    /**
     * Maps each key to the style first handed out for it. Entries are only ever added, so the map
     * grows with the number of distinct keys.
     */
    private final Map<String, BubbleStyle> styleCache = new HashMap<String, BubbleStyle>();
    /**
     * The style the next uncached key receives. It is null only until the first miss seeds it from
     * a hash.
     */
    private BubbleStyle fallbackStyle;

    // Gives each new key the next style of the palette, starting at a hash-based index.
    public final BubbleStyle styleFor(String key) {
        BubbleStyle style;
        if (this.styleCache.containsKey(key)) {
            style = this.styleCache.get(key);
        } else {
            if (this.fallbackStyle == null) {
                // INCOMING.ordinal() is 10, the count of numbered styles before it, so the
                // remainder lies in -9..9 and Math.abs maps it to 0..9. For example, a key with
                // hashCode 97 gives 97 % 10 = 7, so the ring starts at MPC_7.
                int index = Math.abs(key.hashCode() % BubbleStyle.INCOMING.ordinal());
                if (index < BubbleStyle.values().length) {
                    this.fallbackStyle = BubbleStyle.values()[index];
                } else {
                    this.fallbackStyle = BubbleStyle.MPC_0;
                }
            }
            // Hand out the current style, then move the pointer on. After MPC_7, the next new keys
            // get MPC_8, then MPC_9, then MPC_0.
            style = this.fallbackStyle;
            this.fallbackStyle = style.next();
            // Caching keeps repeat calls stable: asking again for the same key returns the stored
            // style and does not advance the ring.
            this.styleCache.put(key, style);
        }
        return style;
    }

    /**
     * Each constant carries nine Android resource ids, in the constructor's parameter order:
     * background and marker drawables, then bubble, header, text, highlight, status, error and
     * alert-text colors.
     */
    public static enum BubbleStyle {
        MPC_0(R.drawable.incoming_message_background_0, R.drawable.briroto_marker_incoming_0, R.color.chat_bubble_incoming_0, R.color.chat_bubble_header_incoming_0, R.color.chat_bubble_text_incoming, R.color.chat_bubble_highlight_incoming, R.color.chat_bubble_status_incoming, R.color.chat_bubble_error_incoming, R.color.chat_bubble_alert_text_incoming),
        MPC_1(R.drawable.incoming_message_background_1, R.drawable.briroto_marker_incoming_1, R.color.chat_bubble_incoming_1, R.color.chat_bubble_header_incoming_1, R.color.chat_bubble_text_incoming, R.color.chat_bubble_highlight_incoming, R.color.chat_bubble_status_incoming, R.color.chat_bubble_error_incoming, R.color.chat_bubble_alert_text_incoming),
        MPC_2(R.drawable.incoming_message_background_2, R.drawable.briroto_marker_incoming_2, R.color.chat_bubble_incoming_2, R.color.chat_bubble_header_incoming_2, R.color.chat_bubble_text_incoming, R.color.chat_bubble_highlight_incoming, R.color.chat_bubble_status_incoming, R.color.chat_bubble_error_incoming, R.color.chat_bubble_alert_text_incoming),
        MPC_3(R.drawable.incoming_message_background_3, R.drawable.briroto_marker_incoming_3, R.color.chat_bubble_incoming_3, R.color.chat_bubble_header_incoming_3, R.color.chat_bubble_text_incoming, R.color.chat_bubble_highlight_incoming, R.color.chat_bubble_status_incoming, R.color.chat_bubble_error_incoming, R.color.chat_bubble_alert_text_incoming),
        MPC_4(R.drawable.incoming_message_background_4, R.drawable.briroto_marker_incoming_4, R.color.chat_bubble_incoming_4, R.color.chat_bubble_header_incoming_4, R.color.chat_bubble_text_incoming, R.color.chat_bubble_highlight_incoming, R.color.chat_bubble_status_incoming, R.color.chat_bubble_error_incoming, R.color.chat_bubble_alert_text_incoming),
        MPC_5(R.drawable.incoming_message_background_5, R.drawable.briroto_marker_incoming_5, R.color.chat_bubble_incoming_5, R.color.chat_bubble_header_incoming_5, R.color.chat_bubble_text_incoming, R.color.chat_bubble_highlight_incoming, R.color.chat_bubble_status_incoming, R.color.chat_bubble_error_incoming, R.color.chat_bubble_alert_text_incoming),
        MPC_6(R.drawable.incoming_message_background_6, R.drawable.briroto_marker_incoming_6, R.color.chat_bubble_incoming_6, R.color.chat_bubble_header_incoming_6, R.color.chat_bubble_text_incoming, R.color.chat_bubble_highlight_incoming, R.color.chat_bubble_status_incoming, R.color.chat_bubble_error_incoming, R.color.chat_bubble_alert_text_incoming),
        MPC_7(R.drawable.incoming_message_background_7, R.drawable.briroto_marker_incoming_7, R.color.chat_bubble_incoming_7, R.color.chat_bubble_header_incoming_7, R.color.chat_bubble_text_incoming, R.color.chat_bubble_highlight_incoming, R.color.chat_bubble_status_incoming, R.color.chat_bubble_error_incoming, R.color.chat_bubble_alert_text_incoming),
        MPC_8(R.drawable.incoming_message_background_8, R.drawable.briroto_marker_incoming_8, R.color.chat_bubble_incoming_8, R.color.chat_bubble_header_incoming_8, R.color.chat_bubble_text_incoming, R.color.chat_bubble_highlight_incoming, R.color.chat_bubble_status_incoming, R.color.chat_bubble_error_incoming, R.color.chat_bubble_alert_text_incoming),
        /**
         * The last numbered style. Its next wraps to values()[0], which is MPC_0, closing the ring
         * so the ordinal-plus-one default is never applied here.
         */
        MPC_9(R.drawable.incoming_message_background_9, R.drawable.briroto_marker_incoming_9, R.color.chat_bubble_incoming_9, R.color.chat_bubble_header_incoming_9, R.color.chat_bubble_text_incoming, R.color.chat_bubble_highlight_incoming, R.color.chat_bubble_status_incoming, R.color.chat_bubble_error_incoming, R.color.chat_bubble_alert_text_incoming){

            @Override
            public final BubbleStyle next() {
                BubbleStyle[] styles = BubbleStyle.values();
                return styles[0];
            }
        }
        ,
        /**
         * INCOMING and OUTGOING come after the numbered styles and return themselves from next.
         * styleFor never reaches them, since it starts within 0..9 and MPC_9 wraps back to MPC_0.
         */
        INCOMING(R.drawable.incoming_message_background, R.drawable.briroto_marker_incoming, R.color.chat_bubble_incoming, R.color.chat_bubble_text_incoming, R.color.chat_bubble_text_incoming, R.color.chat_bubble_highlight_incoming, R.color.chat_bubble_status_incoming, R.color.chat_bubble_error_incoming, R.color.chat_bubble_alert_text_incoming){

            @Override
            public final BubbleStyle next() {
                return INCOMING;
            }
        }
        ,
        OUTGOING(R.drawable.outgoing_message_background, R.drawable.briroto_marker_outgoing, R.color.chat_bubble_outgoing, R.color.chat_bubble_text_incoming, R.color.chat_bubble_text_outgoing, R.color.chat_bubble_highlight_outgoing, R.color.chat_bubble_status_outgoing, R.color.chat_bubble_error_outgoing, R.color.chat_bubble_alert_text_outgoing){

            @Override
            public final BubbleStyle next() {
                return OUTGOING;
            }
        };

        /**
         * Android resource ids from the R class, fixed at construction.
         */
        public final int alertTextColor;
        public final int backgroundRes;
        public final int bubbleColor;
        public final int errorColor;
        public final int headerColor;
        public final int highlightColor;
        public final int markerRes;
        public final int statusColor;
        public final int textColor;

        private BubbleStyle(int backgroundRes, int markerRes, int bubbleColor, int headerColor, int textColor, int highlightColor, int statusColor, int errorColor, int alertTextColor) {
            this.backgroundRes = backgroundRes;
            this.markerRes = markerRes;
            this.bubbleColor = bubbleColor;
            this.headerColor = headerColor;
            this.textColor = textColor;
            this.highlightColor = highlightColor;
            this.statusColor = statusColor;
            this.errorColor = errorColor;
            this.alertTextColor = alertTextColor;
        }

        /**
         * The default successor is the constant at the next ordinal, for example MPC_3 to MPC_4.
         * MPC_9, INCOMING and OUTGOING override it, so this form runs only for MPC_0 through
         * MPC_8.
         */
        public BubbleStyle next() {
            BubbleStyle[] styles = BubbleStyle.values();
            return styles[this.ordinal() + 1];
        }

    }

}
