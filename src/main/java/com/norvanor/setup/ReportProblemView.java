/*
 * Wraps a single TextView that reads as a report-problem link. The link is styled from XML
 * attributes and starts hidden. It is revealed either by a one-shot delayed callback posted when
 * the view is attached, or at once by showImmediately. A click while attached starts
 * ReportProblemActivity and finishes the host activity's affinity. The delayed callback is removed
 * on detach and by showImmediately; once it has run it clears its own reference, so later attaches
 * post nothing.
 */
package com.norvanor.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ServiceLayer;
import com.norvanor.ui.SingleChildLayout;
import com.norvanor.ui.activities.ReportProblemActivity;
import com.norvanor.util.UiUtils;

/**
 * A Widget to display a "Report Problem" link, which opens the problem report activity.
 */
public class ReportProblemView extends SingleChildLayout {
    /**
     * Delay before the link appears on its own after attachment.
     */
    private final long autoShowDelayMillis = UiUtils.DEFAULT_TIMEOUT_MILLIS;
    TextView backingTextView;
    private int textColor;
    private boolean autoShow = true;

    /**
     * Callback that shows the link after a delay; cancelled by {@link #showImmediately()}.
     */
    private Runnable pendingShowRunnable = new Runnable() {
        @Override
        public void run() {
            // Clearing the reference first makes this a one-shot callback: the attach, detach and
            // showImmediately paths all skip it once it is null.
            pendingShowRunnable = null;
            if (backingTextView != null && ViewCompat.isAttachedToWindow(backingTextView)) {
                ServiceLayer.ConnectionSnapshot snapshot = Alaskaki.getServiceStatus();
                // The link stays hidden only when a snapshot exists that is not CONNECTED and has
                // revision -3; a null snapshot counts as showable. Because the reference was
                // already cleared, that hidden case is not retried by this callback.
                if (snapshot == null || snapshot.state == ServiceLayer.ConnectionMode.CONNECTED || snapshot.revision != -3) {
                    if (backingTextView != null && backingTextView.getVisibility() != View.VISIBLE) {
                        backingTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    public ReportProblemView(final Context context) {
        this(context, (AttributeSet) null);
    }

    public ReportProblemView(final Context context, final AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ReportProblemView(final Context context, final AttributeSet attributeSet, final int defstyle) {
        super(context, attributeSet, defstyle);
        // With no context the constructor stops early and leaves backingTextView null, which is
        // why the other methods check it.
        if (context == null) {
            return;
        }

        // Attributes are read by index: 0 text colour, 1 bold, 2 autoShow, 3 underline; every flag
        // defaults to true.
        final TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.ReportProblemView);
        this.textColor = a.getColor(0,
                ContextCompat.getColor(context, R.color.setup2_report_problem_text));
        this.autoShow = a.getBoolean(2, true);
        final boolean makeBold = a.getBoolean(1, true);
        final boolean makeUnderlined = a.getBoolean(3, true);
        a.recycle();

        this.backingTextView = new TextView(context);
        this.backingTextView.setClickable(true);
        this.backingTextView.setGravity(Gravity.CENTER);
        this.backingTextView.setTextColor(this.textColor);
        if (makeBold) {
            this.backingTextView.setTypeface(this.backingTextView.getTypeface(), Typeface.BOLD);
        }
        final SpannableString fullText = new SpannableString(this.getResources().getText(R.string.setup_report_problem));
        if (makeUnderlined) {
            // The underline covers the whole string, from index 0 to its length.
            fullText.setSpan(new UnderlineSpan(), 0, fullText.length(), 0);
        }
        this.backingTextView.setText(fullText);
        this.backingTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clicks that arrive while the view is detached are ignored.
                if (ViewCompat.isAttachedToWindow(v)) {
                    Logger.logGesture("Report Problem Clicked", ReportProblemView.class);
                    final Context context = ReportProblemView.this.getContext();
                    final Intent intent = new Intent(context, ReportProblemActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity, so the report screen is left on its own.
                    if (context instanceof Activity) {
                        android.support.v4.app.ActivityCompat.finishAffinity((Activity) context);
                    }
                }
            }
        });
        // INVISIBLE rather than GONE keeps the link's space in the layout, so showing it does not
        // shift other views.
        this.backingTextView.setVisibility(View.INVISIBLE);
        ReportProblemView.this.addView(this.backingTextView);
    }

    public TextView getBackingTextView() {
        return this.backingTextView;
    }

    public int getTextColor() {
        return this.textColor;
    }

    /**
     * When attached to the window, post a callback to unhide the link in case it is still hidden even after a timeout.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posts only while autoShow is on and the callback has not run yet; each attach restarts
        // the full delay.
        if (this.autoShow && this.pendingShowRunnable != null) {
            postDelayed(this.pendingShowRunnable, this.autoShowDelayMillis);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.autoShow && this.pendingShowRunnable != null) {
            // Stops the callback firing on a detached view; the next attach posts it again with
            // the full delay.
            removeCallbacks(this.pendingShowRunnable);
        }
    }

    /**
     * Cancels any pending delayed show and makes the link visible immediately (if it isn't already visible).
     */
    public final void showImmediately() {
        // The reference is kept, so a later attach still reposts the callback; that callback only
        // ever sets the link to VISIBLE.
        if (this.autoShow && this.pendingShowRunnable != null) {
            removeCallbacks(this.pendingShowRunnable);
        }
        if (this.backingTextView != null && this.backingTextView.getVisibility() != View.VISIBLE) {
            this.backingTextView.setVisibility(View.VISIBLE);
        }
    }
}
