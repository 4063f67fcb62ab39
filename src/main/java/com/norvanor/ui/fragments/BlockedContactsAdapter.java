/*
 * Concrete BaseBlockedAdapter for BlockedListFragment. The qualified fragment.super call binds the
 * inner adapter to that fragment, and row keys come from the fragment's getItemKey.
 */
package com.norvanor.ui.fragments;

import android.content.Context;

import com.norvanor.async.Value;

final class BlockedContactsAdapter extends BlockedListFragment.BaseBlockedAdapter {
    final BlockedListFragment fragment;

    BlockedContactsAdapter(BlockedListFragment fragment, Context context, Value value) {
        fragment.super(context, value);
        this.fragment = fragment;
    }

    @Override
    protected final Object getKey(Object contact) {
        return this.fragment.getItemKey(contact);
    }
}
