/*
 * Opens SearchCountryActivity and waits with CoreConnection.await until its RecyclerView shows
 * more than a hundred rows. It then types a name into the query field and waits until exactly one
 * row is left. rows() forces a measure and layout on each poll, so the child count reflects the
 * adapter's current items.
 */
package com.norvanor.wallet.phone;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvanor.CoreConnection;
import com.norvanor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The wallet's country search lists the countries with their calling codes, and a typed name filters them. */
@RunWith(RobolectricTestRunner.class)
public class SearchCountryActivityTest {

    @Test
    public void listsCountriesAndATypedNameFiltersThem() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SearchCountryActivity.class);
        SearchCountryActivity search = Robolectric.buildActivity(SearchCountryActivity.class, open).setup().get();
        RecyclerView list = (RecyclerView) search.findViewById(R.id.countiesList);
        // More than 100 rows means the country list has loaded; it fills in after setup returns.
        CoreConnection.await(() -> rows(list) > 100);

        ((EditText) search.findViewById(R.id.editQuery)).setText("Norw");
        // Norw matches only Norway, so the filter leaves one row.
        CoreConnection.await(() -> rows(list) == 1);
        View row = list.getChildAt(0);
        assertEquals("Norway", ((TextView) row.findViewById(R.id.countryName)).getText().toString());
        assertEquals("+47", ((TextView) row.findViewById(R.id.countryCode)).getText().toString());
    }

    /** Lays the list out on a tall screen and counts the rows it shows. */
    private static int rows(RecyclerView list) {
        // A height of 100000 px lets getChildCount count the matching rows instead of only those
        // that would fit a phone screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        return list.getChildCount();
    }
}
