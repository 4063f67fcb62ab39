/*
 * Removes one URI from the activity's selection when the clear icon on a picked contact is tapped.
 * It then redraws both lists and refreshes the subtitle.
 */
package com.norvanor.ui.activities;

import android.view.View;

import com.norvanor.log.Logger;

final class SelectedContactRemoveListener implements View.OnClickListener {
    final SelectedContactViewHolder holder;
    final String uri;

    SelectedContactRemoveListener(SelectedContactViewHolder holder, String uri) {
        this.holder = holder;
        this.uri = uri;
    }

    @Override
    public final void onClick(View v) {
        if(v != null) {
            // If the set is null or the URI is no longer selected, the click ends without any
            // change.
            if(this.holder.adapter.activity.selectedUris == null || !this.holder.adapter.activity.selectedUris.contains(this.uri)) {
                Logger.warn("mSelectedUris is null");
                return;
            }

            this.holder.adapter.activity.selectedUris.remove(this.uri);
            // Both adapters are notified: the contact list so the row's checkbox is re-read from
            // the set, and the strip so the removed item drops out.
            this.holder.adapter.activity.contactsAdapter.notifyDataSetChanged();
            this.holder.adapter.activity.selectedAdapter.notifyDataSetChanged();
            this.holder.adapter.activity.updateSubtitle();
        }

    }
}
