/*
 * Lets the user search a country list and returns the chosen country to the screen that started
 * it. The view model's countries LiveData feeds the adapter, and every edit of the query
 * re-filters that list. The adapter calls back into onCountrySelected, which returns the country
 * as the "SELECTED_COUNTRY" extra with RESULT_OK. The close button returns RESULT_CANCELED, which
 * the phone screen ignores.
 */
package com.norvanor.wallet.phone

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.norvanor.wallet.R

class SearchCountryActivity : AppCompatActivity(), CountryClickListener {

    /**
     * The country is Serializable, so it fits in the result Intent. The extra key must match the
     * one onActivityResult reads on the phone screen.
     */
    override fun onCountrySelected(country: Country) {
        setResult(RESULT_OK, Intent().putExtra("SELECTED_COUNTRY", country))
        finish()
    }

    companion object;

    /**
     * Built when the activity object is constructed, with this activity as its click listener.
     */
    private val adapter = CountryCodeAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_country)
        val viewModel: SearchCountryViewModel = ViewModelProviders
            .of(this, object : ViewModelProvider.Factory {

                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // Always builds this view model over a CountryRepository for the application,
                    // whatever class is requested.
                    return SearchCountryViewModel(CountryRepository(application)) as T
                }

            })
            .get(SearchCountryViewModel::class.java)
        viewModel.countries.observe(this, object : Observer<List<Country>> {
            override fun onChanged(t: List<Country>?) {
                // A null list is ignored, so the adapter keeps its current rows.
                t?.let { adapter.countries = it }
            }
        })
        findViewById<EditText>(R.id.editQuery).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Re-filters after every edit using the field's full current text, including when
                // it becomes empty.
                viewModel.filterCountries(findViewById<EditText>(R.id.editQuery).text.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        findViewById<RecyclerView>(R.id.countiesList).layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL,
            false
        )
        findViewById<RecyclerView>(R.id.countiesList).adapter = adapter
        findViewById<TextView>(R.id.closeButton).setOnClickListener(object : View.OnClickListener {
            /*
             * Called when a view has been clicked.
             * Params:
             * v - The view that was clicked.
             */
            override fun onClick(v: View?) {
                // Closes the screen without a selection.
                setResult(RESULT_CANCELED)
                finish()
            }
        })
    }
}
