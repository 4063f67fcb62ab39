/*
 * Connects CategoryDetailsActivity's view fields to the views inside a given root view using
 * ButterKnife, and later clears them. The constructor fills each field by id and type, and unbind
 * sets all of them back to null.
 */
package com.norvanor.ui.activities;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;

public class CategoryDetailsActivity_ViewBinding<T extends CategoryDetailsActivity> implements Unbinder {
  protected T target;

  public CategoryDetailsActivity_ViewBinding(T target, View source) {
    this.target = target;
    // findRequiredViewAsType throws if the id is missing or the view has another type; the field
    // text is used in that error message.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.main_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mMembersTitle = Utils.findRequiredViewAsType(source, R.id.category_member_title, "field 'mMembersTitle'", TextView.class);
    target.mCategoryName = Utils.findRequiredViewAsType(source, R.id.category_name, "field 'mCategoryName'", EditText.class);
    target.mTextInputLayout = Utils.findRequiredViewAsType(source, R.id.text_input_layout, "field 'mTextInputLayout'", TextInputLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.category_member_list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public final void unbind() {
    T t = this.target;
    // A second call to unbind throws, because the target is set to null at the end of the first
    // call.
    if (t == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    t.mToolbar = null;
    t.mMembersTitle = null;
    t.mCategoryName = null;
    t.mTextInputLayout = null;
    t.mRecyclerView = null;
    this.target = null;
  }
}
