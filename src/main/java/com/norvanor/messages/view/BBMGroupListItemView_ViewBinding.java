/*
 * Called with the list-item view and the root to search, it looks up seven ids under that root and
 * assigns the results to the target's fields, each cast to the declared widget type. A missing id
 * or a view of another type stops construction with an error naming the field. Unbind nulls all
 * seven fields and then forgets the target, so calling it a second time throws.
 */
package com.norvanor.messages.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.InlineImageTextView;

public class BBMGroupListItemView_ViewBinding<T extends BBMGroupListItemView> implements Unbinder {
    /**
     * Doubles as the bound flag: non-null means unbind has not run yet.
     */
    protected T target;

    public BBMGroupListItemView_ViewBinding(T target, View source) {
        this.target = target;
        target.subTitle = Utils.findRequiredViewAsType(source, R.id.list_item_subtitle, "field 'subTitle'", TextView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.list_item_title, "field 'title'", TextView.class);
        target.viewListItem = Utils.findRequiredViewAsType(source, R.id.view_list_item, "field 'viewListItem'", TextView.class);
        target.messageDate = Utils.findRequiredViewAsType(source, R.id.message_date, "field 'messageDate'", TextView.class);
        target.listDeletedContainer = Utils.findRequiredViewAsType(source, R.id.list_deleted_container, "field 'listDeletedContainer'", LinearLayout.class);
        target.listItemContainer = Utils.findRequiredViewAsType(source, R.id.list_item_container, "field 'listItemContainer'", LinearLayout.class);
        // Checked against InlineImageTextView, so a plain TextView at this id fails the bind.
        target.commentView = Utils.findRequiredViewAsType(source, R.id.chat_update_bubble_comment_textview, "field 'commentView'", InlineImageTextView.class);
    }

    @Override
    public final void unbind() {
        T t = this.target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        t.subTitle = null;
        t.title = null;
        t.viewListItem = null;
        t.messageDate = null;
        t.listDeletedContainer = null;
        t.listItemContainer = null;
        t.commentView = null;
        this.target = null;
    }
}
