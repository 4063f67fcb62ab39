/*
 * A single-child layout holding one centered warning TextView, shown only when the service reports
 * a specific non-connected status. init builds the text view from styled attributes. Attaching to
 * a window schedules a WhitelistCheckTask 2 seconds later, and each run re-checks the service
 * status, toggles the warning and schedules the next run 5 seconds later. visibilityTask holds the
 * single pending check, so detaching can cancel it and re-attaching cannot queue a second one.
 */
package com.norvanor.setup;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ServiceLayer;
import com.norvanor.ui.SingleChildLayout;

public final class WhitelistingView extends SingleChildLayout
{
    /**
     * Cached so getTextColor can report the current color; it stays 0 when the view was built with
     * a null context.
     */
    private int textColor;

    private TextView warningText;

    private Runnable visibilityTask;

    public WhitelistingView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public WhitelistingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }


    public WhitelistingView(Context context)
    {
        super(context);

        init(context, null);
    }

    /**
     * With a null context nothing is built and warningText stays null, a case the setters and the
     * check task all tolerate.
     */
    private void init(Context context, AttributeSet attrs)
    {
        if (context != null)
        {
            TypedArray arr = context.obtainStyledAttributes(attrs,
                                                      R.styleable.WhiteListingView);

            // Attributes are read by index within the WhiteListingView styleable, so indexes 0, 1
            // and 2 follow the order the attributes are declared there.
            textColor = arr.getColor(0,
                                         ContextCompat.getColor(context, R.color.setup2_report_problem_text));

            // Bold by default when the attribute is absent.
            boolean textStyle = arr.getBoolean(1, true);

            // Defaults to 0, a fully transparent color.
            int backgroundColor = arr.getColor(2, 0);

            // Recycled after all three values are read; the array must not be used afterwards.
            arr.recycle();

            warningText = new TextView(context);
            warningText.setClickable(false);
            warningText.setGravity(Gravity.CENTER);
            warningText.setTextColor(textColor);
            warningText.setBackgroundColor(backgroundColor);

            if (textStyle)
            {
                warningText.setTypeface(warningText.getTypeface(), Typeface.BOLD);
            }

            warningText.setText(getResources().getText(R.string.setup_whitlisting_fail));
            // Starts invisible, still taking up layout space, until the first check decides.
            warningText.setVisibility(View.INVISIBLE);

            addView(warningText);
        }
    }

    public final void setTextColor(int color)
    {
        // Without a text view the new color is not cached either, so getTextColor keeps returning
        // the old value.
        if (warningText != null)
        {
            textColor = color;
            warningText.setTextColor(textColor);
        }
    }

    public final void setTextStyleBold(boolean bold)
    {
        if (warningText != null)
        {
            warningText.setTypeface(warningText.getTypeface(), bold ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    public final int getTextColor()
    {
        return textColor;
    }

    @Override
    protected final void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // Prevents a second chain of checks when an attach happens while one is already pending.
        if (visibilityTask == null)
        {
            visibilityTask = new WhitelistCheckTask();
            postDelayed(visibilityTask, 2000);
        }
    }

    @Override
    protected final void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        if (visibilityTask != null)
        {
            // Cancels the pending check so nothing runs while detached; the next attach starts a
            // fresh chain.
            removeCallbacks(visibilityTask);
            visibilityTask = null;
        }
    }

    private final class WhitelistCheckTask implements Runnable
    {

        @Override
        public final void run()
        {
            // Cleared first, so if the text view is gone or detached the chain stops here and a
            // later attach can start a new one.
            visibilityTask = null;

            if (warningText != null &&
                ViewCompat.isAttachedToWindow(warningText))
            {
                ServiceLayer.ConnectionSnapshot serviceStatus = Alaskaki.getServiceStatus();

                // The warning shows only when a status exists, its state is not CONNECTED and its
                // revision is -3; any other status, including null, hides it.
                if (serviceStatus != null &&
                    (serviceStatus.state != ServiceLayer.ConnectionMode.CONNECTED) &&
                    (serviceStatus.revision == -3))
                {
                    //User is not whitelisted.
                    warningText.setVisibility(View.VISIBLE);
                    Logger.info("User is not whitelisted for Beta");
                }
                else
                {
                    warningText.setVisibility(View.INVISIBLE);
                }

                // Reschedules itself, so while attached the check repeats every 5 seconds after
                // the first 2-second delay.
                visibilityTask = new WhitelistCheckTask();
                postDelayed(visibilityTask, 5000);
            }
        }
    }
}
