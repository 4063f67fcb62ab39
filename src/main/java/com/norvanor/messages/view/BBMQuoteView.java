/*
 * Builds a quoted-message bubble in a FrameLayout. The constructor inflates the quote layout and
 * binds four child views, two of which are exposed through getters. setMargin sets the main
 * layout's side margins according to message direction and sets the block marker's horizontal
 * padding. It reads the bound fields, so it works only after construction and before unbind.
 */
package com.norvanor.messages.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.R;
import com.norvanor.ui.LinkifyTextView;

public class BBMQuoteView extends FrameLayout {
    @BindView(R.id.chat_bubble_main_layout)
    View mainLayout;
    @BindView(R.id.message_context_label)
    LinkifyTextView messageContextLabel;

    @BindView(R.id.username)
    LinkifyTextView userName;
    @BindView(R.id.message_block_marker)
    View messageBlockMarker;

    public BBMQuoteView(Context context) {
        this(context, (byte) 0);
    }

    // Chained overloads; the last one inflates and binds the layout.
    private BBMQuoteView(Context context, byte overload) {
        this(context, '\0');
    }

    private BBMQuoteView(Context context, char overload) {
        super(context, null, 0);

        // getContext() returns the context just handed to super, so this is the same as inflating
        // with context directly.
        LayoutInflater.from(getContext()).inflate(R.layout.new_chat_bubble_quote, this);
        ButterKnife.bind(this);
    }

    public LinkifyTextView getMessageContextLabel() {
        return messageContextLabel;
    }

    public LinkifyTextView getUserName() {
        return userName;
    }

    /**
     * Edits the existing LayoutParams object in place. The cast assumes mainLayout sits directly
     * in a FrameLayout; otherwise it throws ClassCastException.
     */
    public void setMargin(boolean incoming) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mainLayout.getLayoutParams();
        // getDimension returns pixels as a float, and the cast truncates it, so 12.75 becomes 12.
        // Left and right always get the same value; only the dimension chosen depends on incoming.
        int margin = (int) (incoming ? getContext().getResources().getDimension(R.dimen.new_margin_tail_incoming_right_left) : getContext().getResources().getDimension(R.dimen.new_margin_tail_outgoing_right_left));
        layoutParams.rightMargin = margin;
        layoutParams.leftMargin = margin;
        final float padding_left = getContext().getResources().getDimension(R.dimen.new_text_with_context_message_block_marker_padding_left);
        final float padding_right = getContext().getResources().getDimension(R.dimen.new_text_with_context_message_block_marker_padding_right);
        // Top and bottom padding are forced to 0, replacing any value from the layout, and this
        // padding is the same for both directions.
        messageBlockMarker.setPadding((int) padding_left, 0, (int) padding_right, 0);
    }
}
