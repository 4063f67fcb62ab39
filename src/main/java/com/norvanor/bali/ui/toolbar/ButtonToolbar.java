/*
 * Manages a toolbar whose child views come from its inflated layout: a negative button, a positive
 * button, a title and a count, arranged by one of four display options. Most setters save their
 * value in a field and also push it to the view when the view exists. onFinishInflate looks up the
 * views and replays the saved title, count, enabled flags and negative click listener, so calls
 * made before inflation still take effect. setDisplayOption picks which buttons and dividers show
 * and which labels they carry, then sends the labels through the label setters.
 */
package com.norvanor.bali.ui.toolbar;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.util.UiUtils;

/**
 * A custom Android UI toolbar with a negative button, a positive button, a title and a count.
 */
public class ButtonToolbar extends Toolbar {

    /**
     * Chooses the arrangement applied by setDisplayOption; DISPLAY_OPTION_DEFAULT is the starting
     * value and also shares its case with the switch's default branch.
     */
    public enum DisplayOption { DISPLAY_OPTION_DEFAULT, DISPLAY_OPTION_CANCEL_DONE,
                                DISPLAY_OPTION_BACK_ONLY, DISPLAY_OPTION_BACK_DONE }

    private TextView negativeButton;
    private TextView positiveButton;
    private TextView titleView;
    private LinearLayout cancelButtonLayout;
    private LinearLayout rootLayout;

    /**
     * Last label applied to each button; the label setters keep these as "" rather than null.
     */
    private String negativeButtonLabel;
    private String positiveButtonLabel;

    //for handling where setTitle is called before titleView creation
    private String title;
    /**
     * Kept for the same reason as title and replayed by onFinishInflate.
     */
    private String count;

    //for handling where setPositiveButtonEnabled is called before the button is created
    private boolean positiveButtonEnabled;

    private TextView countView;
    /**
     * Starts at the default option so onFinishInflate always has an option to apply, even if
     * setDisplayOption was never called.
     */
    private DisplayOption displayOption = DisplayOption.DISPLAY_OPTION_DEFAULT;
    /**
     * Kept so a listener set before inflation can be attached in onFinishInflate.
     */
    private OnClickListener negativeButtonOnClickListener;

    /**
     * Starts true, while positiveButtonEnabled starts false, so after inflation the negative
     * button is enabled and the positive button stays disabled until
     * setPositiveButtonEnabled(true) is called.
     */
    private boolean negativeButtonEnabled = true;

    public ButtonToolbar(final Context context) {
        super(context);
    }

    public ButtonToolbar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonToolbar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These ids must exist in the inflated layout, because setDisplayOption and the setEnabled
        // calls below use the views without null checks.
        negativeButton = (TextView) findViewById(R.id.toolbar_cancel_button);
        positiveButton = (TextView) findViewById(R.id.toolbar_done_button);
        titleView = (TextView) findViewById(R.id.toolbar_title_button);
        countView = (TextView) findViewById(R.id.toolbar_title_count);
        rootLayout = (LinearLayout) findViewById(R.id.button_toolbar_root);

        cancelButtonLayout = (LinearLayout) findViewById(R.id.cancel_button_layout);

        // Replays values stored before inflation; it must run after the lookups above because
        // setDisplayOption uses the views directly.
        setTitle(title);
        setCount(count);
        setDisplayOption(displayOption);

        positiveButton.setEnabled(positiveButtonEnabled);
        negativeButton.setEnabled(negativeButtonEnabled);
        if (negativeButtonOnClickListener != null) {
            negativeButton.setOnClickListener(negativeButtonOnClickListener);
        }

        // Set correct drawables on the buttons.
        if (!UiUtils.isRtlConfiguration(getResources().getConfiguration())) {
            positiveButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toolbar_done_button_icon, 0, 0, 0);
            negativeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toolbar_cancel_button_icon, 0, 0, 0);
        } else {
            positiveButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.toolbar_done_button_icon, 0);
            negativeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.toolbar_cancel_button_icon, 0);
        }
    }

    public DisplayOption getDisplayOption() {
        return displayOption;
    }

    /**
     * Must only be called once the views exist, since every branch touches them without null
     * checks.
     */
    public void setDisplayOption(final DisplayOption displayOption) {
        this.displayOption = displayOption;

        // Configure buttons, labels and dividers for the selected option.
        switch (this.displayOption) {
            // Shows both buttons and the cancel layout, labels them with the cancel and done
            // strings, and puts small-padded dividers between children.
            case DISPLAY_OPTION_CANCEL_DONE:
                positiveButton.setVisibility(View.VISIBLE);
                negativeButton.setVisibility(View.VISIBLE);
                cancelButtonLayout.setVisibility(View.VISIBLE);
                negativeButtonLabel = getContext().getString(R.string.cancel_narrowbutton);
                positiveButtonLabel = getContext().getString(R.string.done);
                rootLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                rootLayout.setDividerPadding((int) Alaskaki.getInstance().getResources().getDimension(R.dimen.toolbar_divider_padding_small));
                break;
            // Hides the positive button and the cancel layout, clears the negative label and
            // removes dividers; positiveButtonLabel and the negative button's own visibility keep
            // their previous values.
            case DISPLAY_OPTION_BACK_ONLY:
                positiveButton.setVisibility(View.GONE);
                cancelButtonLayout.setVisibility(View.GONE);
                negativeButtonLabel = "";
                rootLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
                rootLayout.setDividerPadding(0);
                break;
            // Same as back-only except that the positive button stays visible, with whatever label
            // it last had.
            case DISPLAY_OPTION_BACK_DONE:
                positiveButton.setVisibility(View.VISIBLE);
                cancelButtonLayout.setVisibility(View.GONE);
                negativeButtonLabel = "";
                rootLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
                rootLayout.setDividerPadding(0);
                break;
            // Shows both buttons and the cancel layout with an empty negative label and the done
            // string on the positive button.
            case DISPLAY_OPTION_DEFAULT:
            default:
                positiveButton.setVisibility(View.VISIBLE);
                negativeButton.setVisibility(View.VISIBLE);
                cancelButtonLayout.setVisibility(View.VISIBLE);
                negativeButtonLabel = "";
                positiveButtonLabel = getContext().getString(R.string.done);
                rootLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                rootLayout.setDividerPadding((int) getResources().getDimension(R.dimen.toolbar_divider_padding_small));
                break;
        }

        // Passing the fields through the setters turns empty labels into "" and writes the text
        // onto the buttons.
        setNegativeButtonLabel(negativeButtonLabel);
        setPositiveButtonLabel(positiveButtonLabel);
    }

    /**
     * Before inflation the value is only stored; onFinishInflate applies it later.
     */
    public void setTitle(final String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setCount(final String count) {
        this.count = count;
        if (countView != null) {
            countView.setText(count);
        }
    }

    /**
     * Not stored, so a call made before inflation has no effect.
     */
    public void setVisibilityOfCount(final int visibility) {
        if (countView != null) {
            countView.setVisibility(visibility);
        }
    }

    /**
     * Overrides the Toolbar resource-id variant so the text reaches this class's own title view.
     */
    @Override
    public void setTitle(final int resId) {
        setTitle(getContext().getString(resId));
    }

    /**
     * Like setVisibilityOfCount, this and the other title style setters below do nothing until the
     * views exist.
     */
    public void setTitleFontSize(final float size) {
        if (titleView != null) {
            titleView.setTextSize(size);
        }
    }

    /**
     * Null or empty input is stored as "". A label set before inflation is replaced when
     * onFinishInflate calls setDisplayOption, which assigns its own labels.
     */
    public void setNegativeButtonLabel(final String label) {
        if (TextUtils.isEmpty(label)) {
            negativeButtonLabel = "";
        } else {
            negativeButtonLabel = label;
        }
        if (negativeButton != null) {
            negativeButton.setText(negativeButtonLabel);
        }
    }

    public void setPositiveButtonLabel(final String label) {
        if (TextUtils.isEmpty(label)) {
            positiveButtonLabel = "";
        } else {
            positiveButtonLabel = label;
        }
        if (positiveButton != null) {
            positiveButton.setText(positiveButtonLabel);
        }
    }

    /**
     * Stored so that onFinishInflate can apply it to the button once it is found.
     */
    public void setPositiveButtonEnabled(final boolean enabled) {
        positiveButtonEnabled = enabled;
        if (positiveButton != null) {
            positiveButton.setEnabled(enabled);
        }
    }

    public void setNegativeButtonEnabled(final boolean enabled) {
        negativeButtonEnabled = enabled;
        if (negativeButton != null) {
            negativeButton.setEnabled(enabled);
        }
    }

    public void setNegativeButtonOnClickListener(final OnClickListener onClickListener) {
        negativeButtonOnClickListener = onClickListener;
        if (negativeButton != null) {
            negativeButton.setOnClickListener(onClickListener);
        }
    }

    public OnClickListener getNegativeButtonOnClickListener() {
        return negativeButtonOnClickListener;
    }

    /**
     * The listener is not kept in a field, so it only takes effect once the positive button
     * exists.
     */
    public void setPositiveButtonOnClickListener(final OnClickListener onClickListener) {
        if (positiveButton != null) {
            positiveButton.setOnClickListener(onClickListener);
        }
    }

    public void setTitleTextStyle(final int style) {
        if (titleView != null) {
            titleView.setTypeface(titleView.getTypeface(), style);
        }
    }

    /**
     * These getters return null before inflation.
     */
    public TextView getTitleView() {
        return titleView;
    }

    public TextView getNegativeButton() {
        return negativeButton;
    }

    public TextView getPositiveButton() {
        return positiveButton;
    }

    public void setTitleGravity(final int gravity) {
        if (titleView != null) {
            titleView.setGravity(gravity);
        }
    }
}
