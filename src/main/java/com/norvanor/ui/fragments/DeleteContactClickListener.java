/*
 * Handles the positive button of the delete dialog built in ContactsFragment.handleItemClick. For
 * each record it sends a contact-remove request for users, passing the dialog's checkbox state to
 * ignore, and calls InviteHelper.inviteFromLink for local contacts. Other types are skipped, and
 * the dialog is dismissed afterwards.
 */
package com.norvanor.ui.fragments;

import android.content.DialogInterface;

import com.norvanor.Alaskaki;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.invite.InviteHelper;
import com.norvanor.log.Logger;
import com.norvanor.phone.ContactRecord;
import com.norvanor.phone.ContactRecord.ContactType;
import com.norvanor.ui.dialogs.CheckboxDialog;

import java.util.List;

final class DeleteContactClickListener implements DialogInterface.OnClickListener {
    final ContactsFragment contactsFragment;
    final List records;
    final CheckboxDialog dialog;

    DeleteContactClickListener(ContactsFragment contactsFragment, List list, CheckboxDialog checkboxDialog) {
        this.contactsFragment = contactsFragment;
        this.records = list;
        this.dialog = checkboxDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Logger.info("DeleteContactDialog PositiveButton Clicked", ContactsFragment.class);
        for (ContactRecord contactRecord : (List<ContactRecord>) this.records) {
            if (contactRecord.type == ContactType.USER) {
                // The checkbox is read at click time, so the same choice applies to every selected
                // user.
                Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.contactRemove(contactRecord.user.uri).ignore(this.dialog.isFirstCheckboxChecked()));
                continue;
            }
            if (contactRecord.type == ContactType.LOCAL_CONTACT) {
                InviteHelper.inviteFromLink(contactRecord.localContact);
            }
        }
        this.dialog.dismiss();
    }
}
