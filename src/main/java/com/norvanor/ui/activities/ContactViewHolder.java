/*
 * Creates and fills one row of the contact list. createView inflates the layout and caches the
 * avatar, name and checkbox views, bind fills them from a ContactRecord and attaches click
 * listeners for that record's URI, and recycle clears them. createView has to run before bind or
 * recycle, because both use the cached views.
 */
package com.norvanor.ui.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.norvanor.phone.ContactRecord;
import com.norvanor.R;
import com.norvanor.chat.UserProfile;
import com.norvanor.async.ObservableException;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.adapters.ItemBinder;

final class ContactViewHolder implements ItemBinder<ContactRecord> {
    private View rootView;
    private AvatarView avatarView;
    private InlineImageTextView nameText;
    /**
     * Package-visible so the row and checkbox listeners can set its checked state directly.
     */
    CheckBox checkBox;
    final SelectContactsActivity.ContactsAdapter adapter;

    ContactViewHolder(SelectContactsActivity.ContactsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void bind(ContactRecord item, int position) throws ObservableException {
        UserProfile user = ((ContactRecord)item).user;
        this.avatarView.setContent(user);
        this.nameText.setText(((ContactRecord)item).getName());
        String uri = ((ContactRecord)item).user.uri;
        // New listeners are created on every bind because a holder is reused for other records.
        // Each listener captures the URI that was current at bind time.
        this.rootView.setOnClickListener(new ContactRowClickListener(this, uri));
        // The checked state is read from the activity's selection set rather than kept in the
        // view, so a reused row shows the correct state for its new record.
        this.checkBox.setChecked(this.adapter.activity.selectedUris.contains(uri));
        this.checkBox.setOnClickListener(new ContactCheckClickListener(this, uri));
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        this.rootView = inflater.inflate(R.layout.item_contacts, parent, false);
        this.avatarView = (AvatarView)this.rootView.findViewById(R.id.contact_avatar);
        this.nameText = (InlineImageTextView)this.rootView.findViewById(R.id.contact_name);
        this.checkBox = (CheckBox)this.rootView.findViewById(R.id.contact_checkbox);
        return this.rootView;
    }

    @Override
    public final void recycle() {
        this.avatarView.recycle();
        this.nameText.setText(null);
        this.checkBox.setChecked(false);
    }
}
