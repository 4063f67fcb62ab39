/*
 * Creates and fills one item of the picked-contacts strip from a URI. createView inflates the
 * layout and caches the name and avatar views, bind looks the user up in the data model to show
 * the avatar, the raw name and a clear button, and recycle clears the views. Each createView also
 * stores the inflated root in the adapter's shared rootView field.
 */
package com.norvanor.ui.activities;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.async.ObservableException;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.util.TriState;

final class SelectedContactViewHolder implements ItemBinder<String> {
    private InlineImageTextView nameText;
    private AvatarView avatarView;
    final SelectContactsActivity.SelectedContactsAdapter adapter;

    SelectedContactViewHolder(SelectContactsActivity.SelectedContactsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void bind(String item, int position) throws ObservableException {
        String uri = (String)item;
        // Empty URIs, and users whose getExists is not YES or who have no uri, leave the item as
        // it was.
        if(!TextUtils.isEmpty(uri)) {
            UserProfile userProfile = Alaskaki.getDataModel().getUser(uri);
            if(userProfile.getExists() == TriState.YES && !TextUtils.isEmpty(userProfile.uri)) {
                View.OnClickListener clickListener = new SelectedContactRemoveListener(this, uri);
                AvatarView avatar = this.avatarView;
                avatar.setContent(userProfile);
                // the remove button is added over the avatar only once
                if(!TextUtils.isEmpty(userProfile.uri) && avatar.overlay == null) {
                    // The overlay is a centre-cropped clear icon tagged "tag_cancel", and it
                    // carries the remove listener built in this bind.
                    avatar.overlay = new ImageView(avatar.getContext());
                    avatar.overlay.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    avatar.overlay.setImageResource(R.drawable.ic_clear);
                    avatar.overlay.setOnClickListener(clickListener);
                    avatar.overlay.setTag("tag_cancel");
                    avatar.addView(avatar.overlay);
                }
                this.nameText.setText(ConversationText.rawName(userProfile));
            }
        }

    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        // The root is written to the adapter's field rather than kept here, so each new holder
        // overwrites the previous value.
        this.adapter.rootView = inflater.inflate(R.layout.item_selected_contact, parent, false);
        this.nameText = (InlineImageTextView)this.adapter.rootView.findViewById(R.id.selected_contact_name);
        this.avatarView = (AvatarView)this.adapter.rootView.findViewById(R.id.selected_contact_avatar);
        return this.adapter.rootView;
    }

    @Override
    public final void recycle() {
        // Clears the avatar and name so a reused item shows nothing from its previous URI before
        // the next bind.
        this.avatarView.recycle();
        this.nameText.setText((CharSequence)null);
    }
}
