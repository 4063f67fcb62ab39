/*
 * Butter Knife binding for ReportProblemActivity: the constructor looks up five views by id under
 * the given root and assigns them to the activity's fields, and unbind clears them again. Each
 * lookup is required, and its quoted description names the field in the error raised when the view
 * is absent or of the wrong type.
 */
package com.norvanor.ui.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;

public final class ReportProblemActivity_ViewBinding implements Unbinder {
    private ReportProblemActivity target;

    public ReportProblemActivity_ViewBinding(ReportProblemActivity ReportProblemActivity, View view) {
        this.target = ReportProblemActivity;
        ReportProblemActivity.mToolbar = Utils.findRequiredViewAsType(view, R.id.main_toolbar, "field 'mToolbar'", Toolbar.class);
        ReportProblemActivity.mStepMainView = Utils.findRequiredView(view, R.id.activity_report_problem_step_main_view, "field 'mStepMainView'");
        ReportProblemActivity.mChooseToReport = Utils.findRequiredViewAsType(view, R.id.choose_to_report_title, "field 'mChooseToReport'", ListView.class);
        ReportProblemActivity.mStepProgressView = Utils.findRequiredView(view, R.id.activity_report_problem_step_progress_bar_view, "field 'mStepProgressView'");
        ReportProblemActivity.mReportStatusTextView = Utils.findRequiredViewAsType(view, R.id.report_status, "field 'mReportStatusTextView'", TextView.class);
    }

    @Override
    public final void unbind() {
        ReportProblemActivity reportProblemActivity = this.target;
        if (reportProblemActivity == null) {
            // A second unbind is rejected, since the first call cleared the target.
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is dropped before the fields are cleared, so this binding keeps no reference
        // to the activity.
        this.target = null;
        reportProblemActivity.mToolbar = null;
        reportProblemActivity.mStepMainView = null;
        reportProblemActivity.mChooseToReport = null;
        reportProblemActivity.mStepProgressView = null;
        reportProblemActivity.mReportStatusTextView = null;
    }
}
