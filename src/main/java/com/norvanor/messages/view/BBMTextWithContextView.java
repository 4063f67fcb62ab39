/*
 * Renders a chat bubble that carries context: an avatar photo, a context label, a user name, a
 * cover image, a block marker, and four action buttons, each with a separator. Construction
 * inflates the layout, binds every child by id, and then sets the user-name typeface. Callers fill
 * the views through getters and pick buttons and separators by index. They call setMargin to space
 * the bubble equally on both sides according to message direction.
 */
package com.norvanor.messages.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.norvanor.R;
import com.norvanor.ui.LinkifyTextView;
import com.norvanor.ui.RoundEdgeAvatarView;
import com.norvanor.ui.RoundedImageView;

import java.util.List;

public class BBMTextWithContextView extends FrameLayout {

    @BindView(R.id.chat_bubble_main_layout)
    View chatBubbleMainLayout;
    @BindView(R.id.message_block_marker)
    View messageBlockMarker;
    @BindView(R.id.message_context_photo)
    RoundEdgeAvatarView messageContextPhoto;
    @BindView(R.id.message_context_label)
    LinkifyTextView messageContextLabel;
    @BindView(R.id.username)
    LinkifyTextView userName;
    @BindView(R.id.message_context_cover)
    RoundedImageView messageCoverView;
    /**
     * The list order matches the ids: index 0 is id_action_btn1 and index 3 is id_action_btn4.
     * getActionButton indexes into this list.
     */
    @BindViews({R.id.id_action_btn1, R.id.id_action_btn2, R.id.id_action_btn3, R.id.id_action_btn4})
    public List<Button> actionButtons;
    /**
     * Runs parallel to actionButtons, so index i holds the view bound from seperator_(i+1).
     */
    @BindViews({R.id.seperator_1, R.id.seperator_2, R.id.seperator_3, R.id.seperator_4})
    public List<View> separators;

    public BBMTextWithContextView(Context context) {
        this(context, null);
    }

    private BBMTextWithContextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private BBMTextWithContextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.new_chat_bubble_message_with_context, this);
        ButterKnife.bind(this);
        // Must follow bind, because userName is null until the binding assigns it.
        userName.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }

    /**
     * Gives the main bubble the same pixel value for its left and right margins. Its LayoutParams
     * must be LinearLayout.LayoutParams, or the cast throws ClassCastException. When outGoing is
     * false it reads new_margin_tail_outgoing_right_left, and when true it reads
     * new_margin_tail_incoming_right_left. getDimension returns float pixels and the int cast
     * truncates, so 12.75 becomes 12. The existing params object is changed in place.
     */
    public void setMargin(boolean outGoing) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) chatBubbleMainLayout.getLayoutParams();
        int margin = (int) (!outGoing ? getContext().getResources().getDimension(R.dimen.new_margin_tail_outgoing_right_left) : getContext().getResources().getDimension(R.dimen.new_margin_tail_incoming_right_left));
        params.rightMargin = margin;
        params.leftMargin = margin;
    }

    public RoundEdgeAvatarView getMessageContextPhoto() {
        return messageContextPhoto;
    }

    public LinkifyTextView getMessageContextLabel() {
        return messageContextLabel;
    }

    public LinkifyTextView getUserName() {
        return userName;
    }

    public View getChatBubbleMainLayout() {
        return chatBubbleMainLayout;
    }

    public View getMessageBlockMarker() {
        return messageBlockMarker;
    }

    /**
     * Valid indexes are 0 to 3. Any other index makes List.get throw IndexOutOfBoundsException.
     */
    public final Button getActionButton(int index) {
        return actionButtons.get(index);
    }

    public List<Button> getActionButtons() {
        return actionButtons;
    }

    /**
     * Uses the same 0 to 3 range as getActionButton, where index 0 is the seperator_1 view.
     */
    public final View getSeparator(int index) {
        return separators.get(index);
    }

    public RoundedImageView getMessageCoverView() {
        return messageCoverView;
    }
}
