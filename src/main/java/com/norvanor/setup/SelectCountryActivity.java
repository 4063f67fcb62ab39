/*
 * Lets the user pick a country from a searchable list and returns it to the caller as a result.
 * onCreate fills a RecyclerView with every country loaded from CountryRepository. Tapping a
 * country puts it in the result Intent under "intent_extra_country" and finishes. The options menu
 * styles the action-bar SearchView and subscribes to its query text, reloading and filtering the
 * countries for each query and replacing the adapter contents with the matches. That subscription
 * lives in a CompositeDisposable that is disposed in onDestroy.
 */
package com.norvanor.setup;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.R;
import com.norvanor.ui.adapters.CountryListAdapter;
import com.norvanor.wallet.phone.Country;
import com.norvanor.wallet.phone.CountryClickListener;
import com.norvanor.wallet.phone.CountryRepository;

import io.reactivex.SingleSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.List;

public class SelectCountryActivity extends SetupBaseActivity {

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    CountryRepository countryProvider;
    CountryListAdapter countryAdapter;
    SearchView searchView;
    /**
     * Holds the search subscription so it can be ended together with the activity.
     */
    final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding looks up recyclerView in the current content view, so the layout set in
        // initContent must already be in place here.
        ButterKnife.bind(this);

        countryAdapter = new CountryListAdapter(new CountryClickListener() {
            @Override
            public void onCountrySelected(final Country country) {
                Intent data = new Intent();
                data.putExtra("intent_extra_country", country);
                // RESULT_OK plus the chosen Country is the only result this screen sets before
                // finishing.
                setResult(RESULT_OK, data);
                finish();
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(countryAdapter);

        countryProvider = new CountryRepository(this);
        // blockingGet waits on the calling thread until every country has been collected into one
        // list; only then is the adapter filled.
        List<Country> countries = countryProvider.loadCountries().toList().blockingGet();
        countryAdapter.setCountries(countries);
    }

    @Override
    protected final String getToolbarTitle() {
        return getString(R.string.title_activity_select_country);
    }

    @Override
    protected final void initContent() {
        setContentView(R.layout.activity_select_country);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_country, menu);

        // This local holds the menu item, not the view; the field of the same name receives the
        // item's action view.
        final MenuItem searchView = menu.findItem(R.id.action_search_country);
        if (searchView != null) {
            this.searchView = (SearchView) MenuItemCompat.getActionView(searchView);
            final ImageView searchButton = (ImageView) this.searchView.findViewById(R.id.search_button);
            final ImageView cancelButton = (ImageView) this.searchView.findViewById(R.id.search_close_btn);
            // Swaps the default search and close icons for light variants.
            searchButton.setImageResource(R.drawable.ic_light_search);
            cancelButton.setImageResource(R.drawable.ic_light_close);
            final EditText searchEditText = (EditText) this.searchView.findViewById(R.id.search_src_text);
            searchEditText.setHint(getString(R.string.search));
            searchEditText.setHintTextColor(ContextCompat.getColor(this, R.color.EditNoBox_hint_color));
            searchEditText.setTextColor(Color.BLACK);
            // A transparent plate removes the underline background behind the query text.
            this.searchView.findViewById(R.id.search_plate).setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
            final LinearLayout frameLayout = (LinearLayout) this.searchView.findViewById(R.id.search_edit_frame);
            final LinearLayout.LayoutParams frameLayoutParams = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
            // Sets the left margin of the search edit frame to zero, changing its existing layout
            // params in place.
            frameLayoutParams.leftMargin = 0;
            com.jakewharton.rxbinding2.internal.Preconditions.checkNotNull(this.searchView, "view == null");
            // queryTextChanges emits the current text on subscription and then each change, so the
            // list is filtered at once, including for an empty query.
            disposables.add(com.jakewharton.rxbinding2.support.v7.widget.RxSearchView.queryTextChanges(this.searchView)
                    .switchMapSingle(new Function<CharSequence, SingleSource<List<Country>>>() {
                        @Override
                        public SingleSource<List<Country>> apply(final CharSequence query) throws Exception {
                            return countryProvider.loadCountries().filter(new Predicate<Country>() {
                                @Override
                                public boolean test(final Country country) throws Exception {
                                    // Name and country code match by substring, ignoring case; the
                                    // calling code is matched against the raw query. An empty
                                    // query is contained in every string, so it keeps all
                                    // countries. Typing "an" keeps any country whose name or
                                    // country code contains "an" in any case.
                                    return
                                            country.getName().toLowerCase().contains(query.toString().toLowerCase())
                                                    ||
                                                    country.getCallingCode().contains(query)
                                                    ||
                                                    country.getCountryCode().toLowerCase().contains(query.toString().toLowerCase());
                                }
                            }).toList();
                        }
                    })
                    .subscribe(new Consumer<List<Country>>() {
                        @Override
                        public void accept(List<Country> result) throws Exception {
                            // Replaces the whole list with the matches, in the order loadCountries
                            // produced them.
                            countryAdapter.setCountries(result);
                        }
                    }));

            SearchManager searchManager =
                    (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            // Links the search view to this activity's searchable configuration.
            this.searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }

        // Returning true lets the menu be displayed.
        return true;
    }

    @Override
    protected void onDestroy() {
        // Ends the search subscription, so no further query results reach the adapter.
        disposables.dispose();
        super.onDestroy();
    }
}
