/*
 * Connects a BBMTextWithContextView to the children of a root view. It binds six single views plus
 * two four-element lists, one of buttons and one of separators, and unbind undoes all of it. The
 * list order set here is the order that the view's index-based getters rely on.
 */
package com.norvanor.messages.view;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.LinkifyTextView;
import com.norvanor.ui.RoundEdgeAvatarView;
import com.norvanor.ui.RoundedImageView;

public class BBMTextWithContextView_ViewBinding<T extends BBMTextWithContextView> implements Unbinder {
    protected T target;

    public BBMTextWithContextView_ViewBinding(T t, View view) {
        this.target = t;
        // findRequiredView returns a plain View with no type check, which fits fields declared as
        // View. It still throws if the id is missing.
        t.chatBubbleMainLayout = Utils.findRequiredView(view, R.id.chat_bubble_main_layout, "field 'chatBubbleMainLayout'");
        t.messageBlockMarker = Utils.findRequiredView(view, R.id.message_block_marker, "field 'messageBlockMarker'");
        t.messageContextPhoto = Utils.findRequiredViewAsType(view, R.id.message_context_photo, "field 'messageContextPhoto'", RoundEdgeAvatarView.class);
        t.messageContextLabel = Utils.findRequiredViewAsType(view, R.id.message_context_label, "field 'messageContextLabel'", LinkifyTextView.class);
        t.userName = Utils.findRequiredViewAsType(view, R.id.username, "field 'userName'", LinkifyTextView.class);
        t.messageCoverView = Utils.findRequiredViewAsType(view, R.id.message_context_cover, "field 'messageCoverView'", RoundedImageView.class);
        // Array order fixes the list indexes, so id_action_btn1 ends up at index 0 and
        // id_action_btn4 at index 3. Every button is required, so one missing id fails the whole
        // binding.
        t.actionButtons = Utils.listOf(new Button[]{
                Utils.findRequiredViewAsType(view, R.id.id_action_btn1, "field 'actionButtons'", Button.class),
                Utils.findRequiredViewAsType(view, R.id.id_action_btn2, "field 'actionButtons'", Button.class),
                Utils.findRequiredViewAsType(view, R.id.id_action_btn3, "field 'actionButtons'", Button.class),
                Utils.findRequiredViewAsType(view, R.id.id_action_btn4, "field 'actionButtons'", Button.class)});
        // Separators are typed as View, so each one uses the untyped lookup. seperator_1 becomes
        // index 0.
        t.separators = Utils.listOf(new View[]{
                Utils.findRequiredView(view, R.id.seperator_1, "field 'separators'"),
                Utils.findRequiredView(view, R.id.seperator_2, "field 'separators'"),
                Utils.findRequiredView(view, R.id.seperator_3, "field 'separators'"),
                Utils.findRequiredView(view, R.id.seperator_4, "field 'separators'")});
    }

    @Override
    public final void unbind() {
        // A null target means the bindings were already cleared, so the repeated call throws
        // IllegalStateException.
        T t = this.target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        t.chatBubbleMainLayout = null;
        t.messageBlockMarker = null;
        t.messageContextPhoto = null;
        t.messageContextLabel = null;
        t.userName = null;
        t.messageCoverView = null;
        // Once the lists are null, getActionButton, getActionButtons and getSeparator no longer
        // reach any views.
        t.actionButtons = null;
        t.separators = null;
        this.target = null;
    }
}
