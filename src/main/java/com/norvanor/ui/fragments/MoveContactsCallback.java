/*
 * Opens contact selection for moving contacts into a category that was just added from the options
 * menu. The new id and a message naming the category are passed as extras, and phone contacts and
 * the start-by-PIN entry are hidden. The result returns to the fragment's activity under request
 * code 5, the same code the context-menu move uses.
 */
package com.norvanor.ui.fragments;

import android.app.Activity;
import android.content.Intent;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.ui.activities.SelectContactActivity;
import com.norvanor.util.CategoryHelper;

final class MoveContactsCallback implements CategoryHelper.CategoryAddedListener {
    final ContactsFragment contactsFragment;

    MoveContactsCallback(ContactsFragment contactsFragment) {
        this.contactsFragment = contactsFragment;
    }

    @Override
    public final void onCategoryAdded(String categoryName, long categoryId) {
        // The fragment's context is cast to an Activity below, so it has to be the activity set in
        // onCreateView.
        Intent intent = new Intent(this.contactsFragment.context, SelectContactActivity.class);
        intent.putExtra("com.norvanor.selectedcategoryid", categoryId);
        intent.putExtra("com.norvanor.additionalmessage", Alaskaki.getInstance().getResources().getString(R.string.select_contacts_to_move, new Object[]{categoryName}));
        intent.putExtra("com.norvanor.showphonecontacts", false);
        intent.putExtra("com.norvanor.showStartChatFromPin", false);
        ((Activity) this.contactsFragment.context).startActivityForResult(intent, 5);
    }
}
