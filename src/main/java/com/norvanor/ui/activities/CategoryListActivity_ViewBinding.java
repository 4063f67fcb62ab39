/*
 * Binds CategoryListActivity's empty view and toolbar from the given root view on construction and
 * clears both in unbind, after which the binding holds no reference to the activity.
 */
package com.norvanor.ui.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;

public class CategoryListActivity_ViewBinding<T extends CategoryListActivity> implements Unbinder {
    protected T target;



    public CategoryListActivity_ViewBinding(T target, View view) {
        this.target = target;



        target.mEmptyView = Utils.findRequiredView(view, R.id.category_empty_view, "field 'mEmptyView'");
        target.mToolbar = Utils.findRequiredViewAsType(view, R.id.main_toolbar, "field 'mToolbar'", Toolbar.class);
    }



    @Override


    public final void unbind() {



        T target = this.target;
        // A second unbind call throws, because the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");






        target.mEmptyView = null;
        target.mToolbar = null;

        this.target = null;
    }
}
