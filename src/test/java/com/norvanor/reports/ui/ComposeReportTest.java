package com.norvanor.reports.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Spinner;

import com.norvanor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Compose a problem report: the screen opens and offers the report categories to choose from. */
@RunWith(RobolectricTestRunner.class)
public class ComposeReportTest {

    @Test
    public void theComposeScreenOffersTheReportCategories() {
        // Opened the way ReportProblemActivity opens it.
        ComposeReportActivity activity = Robolectric.buildActivity(ComposeReportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ComposeReportActivity.class)).setup().get();
        Spinner categories = activity.findViewById(R.id.sp_report_problem_category);
        String[] expected = activity.getResources().getStringArray(R.array.report_problem_items);
        assertEquals(expected.length, categories.getAdapter().getCount());
        assertEquals(expected[0], categories.getSelectedItem());
    }
}
