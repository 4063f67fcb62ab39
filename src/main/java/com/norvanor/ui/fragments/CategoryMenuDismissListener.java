/*
 * Hides the soft keyboard when the dialog it is attached to closes, using the activity of the
 * fragment it was built with. The options menu attaches it to the add-category dialog.
 */
package com.norvanor.ui.fragments;

import android.content.DialogInterface;

import com.norvanor.util.UiUtils;

final class CategoryMenuDismissListener implements DialogInterface.OnDismissListener {
    final ContactsFragment contactsFragment;

    CategoryMenuDismissListener(ContactsFragment contactsFragment) {
        this.contactsFragment = contactsFragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        UiUtils.hideSoftKeyboard(this.contactsFragment.getActivity());
    }
}
