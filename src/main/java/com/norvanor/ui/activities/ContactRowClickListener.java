/*
 * Gives the whole contact row the same toggle as the checkbox listener, so a tap anywhere on the
 * row adds or removes that record's URI and updates the strip, checkbox and subtitle.
 */
package com.norvanor.ui.activities;

import android.text.TextUtils;
import android.view.View;

import com.norvanor.log.Logger;

final class ContactRowClickListener implements View.OnClickListener {
    final ContactViewHolder holder;
    final String uri;

    ContactRowClickListener(ContactViewHolder holder, String uri) {
        this.holder = holder;
        this.uri = uri;
    }

    @Override
    public final void onClick(View v) {
        if(!TextUtils.isEmpty(this.uri)) {
            if(this.holder.adapter.activity.selectedUris == null) {
                Logger.warn("mSelectedUris is null");
            } else {
                // contains decides the direction. A URI already in the set is removed and
                // unchecked; any other URI is appended after the existing picks and checked.
                if(this.holder.adapter.activity.selectedUris.contains(this.uri)) {
                    this.holder.adapter.activity.selectedUris.remove(this.uri);
                    this.holder.adapter.activity.selectedAdapter.notifyDataSetChanged();
                    this.holder.checkBox.setChecked(false);
                } else {
                    this.holder.adapter.activity.selectedUris.add(this.uri);
                    this.holder.checkBox.setChecked(true);
                    this.holder.adapter.activity.selectedAdapter.notifyDataSetChanged();
                }

                // Runs after either branch, so the subtitle's selected count always reflects the
                // set after this click.
                this.holder.adapter.activity.updateSubtitle();
                this.holder.adapter.activity.mSelectedContactRecyclerVew.scrollToPosition(this.holder.adapter.activity.selectedUris.size() - 1);
            }
        }

    }
}
