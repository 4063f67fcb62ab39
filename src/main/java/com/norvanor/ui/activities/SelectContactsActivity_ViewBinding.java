/*
 * Assigns the four view fields of SelectContactsActivity from the views with matching ids inside
 * source, and clears them on unbind. The constructor must run before the activity uses those
 * fields. unbind works only once, because a second call finds the target already cleared and
 * throws.
 */
package com.norvanor.ui.activities;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.SearchEditText;

public class SelectContactsActivity_ViewBinding<T extends SelectContactsActivity> implements Unbinder {
    protected T target;

    public SelectContactsActivity_ViewBinding(T target, View source) {
        this.target = target;
        // findRequiredViewAsType throws if the id is absent or the view has another type, and
        // names the field in the message.
        target.mSelectedContactRecyclerVew = (RecyclerView)Utils.findRequiredViewAsType(source, R.id.selected_contact_recyclerview, "field \'mSelectedContactRecyclerVew\'", RecyclerView.class);
        target.mContactRecyclerView = (RecyclerView)Utils.findRequiredViewAsType(source, R.id.contact_recyclerview, "field \'mContactRecyclerView\'", RecyclerView.class);
        target.mToolbar = (Toolbar)Utils.findRequiredViewAsType(source, R.id.main_toolbar, "field \'mToolbar\'", Toolbar.class);
        target.mSearchEditText = (SearchEditText)Utils.findRequiredViewAsType(source, R.id.et_search_contacts, "field \'mSearchEditText\'", SearchEditText.class);
    }

    @Override
    public final void unbind() {
        T target = this.target;
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target.mSelectedContactRecyclerVew = null;
            target.mContactRecyclerView = null;
            target.mToolbar = null;
            target.mSearchEditText = null;
            // Clearing the target makes any later unbind fail the null check above.
            this.target = null;
        }
    }
}
