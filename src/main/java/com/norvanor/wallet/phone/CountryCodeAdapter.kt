/*
 * Shows countries as rows of name and plus-prefixed calling code, and passes a tapped row's
 * Country to the CountryClickListener. Assigning a new countries list refreshes all rows.
 */
package com.norvanor.wallet.phone

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norvanor.wallet.WalletResourceIds.LayoutResourceIds
import com.norvanor.wallet.WalletResourceIds.ViewResourceIds

open class CountryCodeAdapter(private val countryClickListener: CountryClickListener) : RecyclerView.Adapter<CountryCodeAdapter.CountryViewHolder>() {

    /**
     * Rows and clicks both index into this list by position, so it must hold the data that is
     * currently displayed.
     */
    var countries: List<Country> = emptyList()
        set(value) {
            notifyDataSetChanged()

            field = value
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(LayoutResourceIds.item_country_code, parent, false)

        return CountryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
        if (holder != null) {
            val country = countries[position]
            holder.countryName.text = country.name
            // A calling code of 1 displays as +1.
            holder.countryCode.text = "+${country.callingCode}"
        }
    }

    override fun getItemCount() = countries.size

    /**
     * Each row view is looked up on first access and then kept, so a reused holder does not search
     * the view again.
     */
    inner class CountryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val countryName: TextView by lazy {
            itemView.findViewById<View>(ViewResourceIds.countryName) as TextView
        }
        val countryCode: TextView by lazy {
            itemView.findViewById<View>(ViewResourceIds.countryCode) as TextView
        }

        init {
            // The country is looked up when the click happens, using the holder's current
            // position, so the row reports what it shows at that moment.
            itemView.setOnClickListener { countryClickListener.onCountrySelected(countries[adapterPosition]) }
        }
    }
}
