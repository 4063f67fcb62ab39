/*
 * Custom toolbar whose layout supplies a negative (cancel or back) button, a positive (done)
 * button, a title, a count and a subtitle, which are looked up by ID once inflation finishes.
 * Setters store title, count, labels and enabled flags in fields and push them to the views only
 * if the views already exist, so values set before inflation are applied by onFinishInflate. A
 * display option chooses which buttons and the cancel layout are shown and which labels they
 * carry. setDisplayOption uses the views without null checks, so it must only run after
 * onFinishInflate.
 */
package com.norvanor.gallery.ui.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.util.UiUtils;

public class GalleryToolbar extends Toolbar {

    private TextView negativeButton;
    private TextView positiveButton;
    private TextView titleView;
    private TextView countView;
    private TextView subTitleView;
    private String negativeButtonLabel;
    private String positiveButtonLabel;
    private String title;
    private String count;
    private LinearLayout buttonToolbarRoot;
    private LinearLayout cancelButtonLayout;
    /**
     * positiveEnabled starts false, and every constructor sets negativeEnabled true;
     * onFinishInflate applies both to the buttons.
     */
    private boolean positiveEnabled;
    private boolean negativeEnabled;
    /**
     * Kept so getNegativeButtonOnClickListener can return it; no such field is kept for the
     * positive button.
     */
    private OnClickListener negativeButtonListener;

    public enum ToolbarDisplayOption {
        DISPLAY_OPTION_DEFAULT,
        DISPLAY_OPTION_CANCEL_DONE,
        DISPLAY_OPTION_BACK_ONLY,
        DISPLAY_OPTION_BACK_DONE
    }

    /**
     * Initial option applied in onFinishInflate; it is handled by the switch's default branch.
     */
    private ToolbarDisplayOption displayOption = ToolbarDisplayOption.DISPLAY_OPTION_DEFAULT;

    public GalleryToolbar(Context context) {
        super(context);
        this.negativeEnabled = true;
    }

    public GalleryToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.negativeEnabled = true;
    }

    public GalleryToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.negativeEnabled = true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        negativeButton = (TextView) findViewById(R.id.toolbar_cancel_button);
        positiveButton = (TextView) findViewById(R.id.toolbar_done_button);
        titleView = (TextView) findViewById(R.id.toolbar_title_button);
        countView = (TextView) findViewById(R.id.toolbar_title_count);
        subTitleView = (TextView) findViewById(R.id.toolbar_subtitle);
        buttonToolbarRoot = (LinearLayout) findViewById(R.id.button_toolbar_root);
        cancelButtonLayout = (LinearLayout) findViewById(R.id.cancel_button_layout);
        // Applies state stored by setters called before inflation; setDisplayOption runs after
        // these and overwrites both labels, so labels set before inflation are replaced.
        setTitle(title);
        setCount(count);
        setDisplayOption(displayOption);
        positiveButton.setEnabled(positiveEnabled);
        negativeButton.setEnabled(negativeEnabled);

        // The cancel icon goes on the left in left-to-right layouts and on the right in
        // right-to-left ones, so it always sits before the text.
        if (!UiUtils.isRtlConfiguration(getResources().getConfiguration())) {
            negativeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toolbar_cancel_button_icon, 0, 0, 0);
        } else {
            negativeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.toolbar_cancel_button_icon, 0);
        }
    }

    public GalleryToolbar.ToolbarDisplayOption getDisplayOption() {
        return this.displayOption;
    }

    public void setDisplayOption(GalleryToolbar.ToolbarDisplayOption option) {
        this.displayOption = option;
        // Each case sets visibility and labels. Example: BACK_DONE shows done, hides the cancel
        // layout and clears the negative label, but leaves positiveButtonLabel and the negative
        // button's own visibility as they were.
        switch(displayOption) {
            case DISPLAY_OPTION_CANCEL_DONE:
                positiveButton.setVisibility(View.VISIBLE);
                negativeButton.setVisibility(View.VISIBLE);
                cancelButtonLayout.setVisibility(View.VISIBLE);
                negativeButtonLabel = getContext().getString(R.string.cancel_narrowbutton);
                positiveButtonLabel = getContext().getString(R.string.done);
                break;
            // Hides done and the cancel layout and blanks the negative label; the positive label
            // keeps its previous value.
            case DISPLAY_OPTION_BACK_ONLY:
                positiveButton.setVisibility(View.GONE);
                cancelButtonLayout.setVisibility(View.GONE);
                negativeButtonLabel = "";
                break;
            case DISPLAY_OPTION_BACK_DONE:
                positiveButton.setVisibility(View.VISIBLE);
                cancelButtonLayout.setVisibility(View.GONE);
                negativeButtonLabel = "";
                break;
            // Same visibility as CANCEL_DONE, but with an empty negative label.
            default:
                positiveButton.setVisibility(View.VISIBLE);
                negativeButton.setVisibility(View.VISIBLE);
                cancelButtonLayout.setVisibility(View.VISIBLE);
                negativeButtonLabel = "";
                positiveButtonLabel = getContext().getString(R.string.done);
                break;
        }
        // Goes through the setters so null labels become empty and the text reaches the views.
        setNegativeButtonLabel(negativeButtonLabel);
        setPositiveButtonLabel(positiveButtonLabel);
    }

    public void setTitle(String title) {
        this.title = title;
        if(titleView != null) {
            titleView.setText(title);
        }
    }

    public void setCount(String count) {
        this.count = count;
        if(countView != null) {
            countView.setText(count);
        }
    }

    public void setVisibilityOfCount(int visibility) {
        if(countView != null) {
            countView.setVisibility(visibility);
        }
    }

    @Override
    public void setTitle(int titleResourceId) {
        // getString returns a String, so this calls the String overload above and the text lands
        // in titleView.
        setTitle(getContext().getString(titleResourceId));
    }

    public void setTitleFontSize(float fontSize) {
        if(titleView != null) {
            titleView.setTextSize(fontSize);
        }
    }

    public void setNegativeButtonLabel(String label) {
        // Null and empty labels both become "", so the field never holds null after this call.
        if(TextUtils.isEmpty(label)) {
            negativeButtonLabel = "";
        } else {
            this.negativeButtonLabel = label;
        }
        if(negativeButton != null) {
            negativeButton.setText(negativeButtonLabel);
        }
    }

    public void setPositiveButtonLabel(String label) {
        if(TextUtils.isEmpty(label)) {
            positiveButtonLabel = "";
        } else {
            this.positiveButtonLabel = label;
        }
        if(positiveButton != null) {
            positiveButton.setText(positiveButtonLabel);
        }
    }

    public void setPositiveButtonEnabled(boolean enabled) {
        // The flag is stored even before inflation; the text colour changes only when the view
        // exists, switching between the enabled and disabled colour resources.
        positiveEnabled = enabled;
        if(positiveButton != null) {
            positiveButton.setEnabled(enabled);
            setPositiveBtnTextColor(enabled);
        }
    }

    private void setPositiveBtnTextColor(boolean enabled) {
        if(enabled) {
            positiveButton.setTextColor(ContextCompat.getColor(getContext(), R.color.medium_blue));
        } else {
            positiveButton.setTextColor(ContextCompat.getColor(getContext(), R.color.disabledText));
        }
    }

    public void setNegativeButtonEnabled(boolean enabled) {
        negativeEnabled = enabled;
        if(negativeButton != null) {
            negativeButton.setEnabled(enabled);
        }
    }

    public void setNegativeButtonOnClickListener(OnClickListener listener) {
        // Stored even when the button does not exist yet, so the getter still returns it.
        negativeButtonListener = listener;
        if(negativeButton != null) {
            negativeButton.setOnClickListener(listener);
        }
    }

    public OnClickListener getNegativeButtonOnClickListener(){
        return negativeButtonListener;
    }

    public void setPositiveButtonOnClickListener(OnClickListener listener) {
        if(positiveButton != null) {
            positiveButton.setOnClickListener(listener);
        }

    }

    public void setTitleTextStyle(int style) {
        if(titleView != null) {
            // Keeps the current typeface and changes only its style, for example Typeface.BOLD.
            titleView.setTypeface(titleView.getTypeface(), style);
        }
    }

    /**
     * This and the other view getters return null until onFinishInflate has run.
     */
    public TextView getTitleView() {
        return titleView;
    }

    public TextView getPositiveButton() {
        return positiveButton;
    }

    public TextView getSubTitle() {
        return subTitleView;
    }

    public TextView getNegativeButton() {
        return negativeButton;
    }

    public void setTitleGravity(int gravity) {
        if(titleView != null) {
            titleView.setGravity(gravity);
        }
    }
}
