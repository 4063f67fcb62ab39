/*
 * Country-code list adapter that passes its click listener straight to CountryCodeAdapter and
 * builds each row from list_item_country, inflated against the parent without attaching it.
 */
package com.norvanor.ui.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.norvanor.R;
import com.norvanor.wallet.phone.CountryClickListener;
import com.norvanor.wallet.phone.CountryCodeAdapter;

public final class CountryListAdapter extends CountryCodeAdapter {
    public CountryListAdapter(CountryClickListener listener) {
        super(listener);
    }

    public final CountryViewHolder createViewHolder(ViewGroup parent) {
        return new CountryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_country, parent, false));
    }

    @Override
    public final CountryViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int n) {
        return this.createViewHolder(viewGroup);
    }
}
