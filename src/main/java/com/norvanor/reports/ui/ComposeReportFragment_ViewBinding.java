/*
 * A ButterKnife binding for ComposeReportFragment. The constructor looks up the toolbar, category
 * spinner, text field and image view by id under the given root and assigns them to the fragment's
 * fields. findRequiredViewAsType fails when a view is missing or has another type. unbind sets
 * those fields to null and drops the target, and a second unbind throws IllegalStateException.
 */
package com.norvanor.reports.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;

public class ComposeReportFragment_ViewBinding<T extends ComposeReportFragment> implements Unbinder {
    protected T target;

    public ComposeReportFragment_ViewBinding(T t, View view) {
        this.target = t;
        t.toolbar = Utils.findRequiredViewAsType(view, R.id.button_toolbar, "field 'toolbar'", ButtonToolbar.class);
        t.mReportProblemItems = Utils.findRequiredViewAsType(view, R.id.sp_report_problem_category, "field 'mReportProblemItems'", Spinner.class);
        t.mReportProblemText = Utils.findRequiredViewAsType(view, R.id.et_report_problem_text, "field 'mReportProblemText'", EditText.class);
        t.mScreenshot = Utils.findRequiredViewAsType(view, R.id.report_problem_screenshot, "field 'mScreenshot'", ImageView.class);
    }

    @Override
    public final void unbind() {
        T t = this.target;
        if (t != null) {
            t.toolbar = null;
            t.mReportProblemItems = null;
            t.mReportProblemText = null;
            t.mScreenshot = null;
            // Dropping the target is what makes a repeated unbind fail instead of clearing the
            // fields again.
            this.target = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
