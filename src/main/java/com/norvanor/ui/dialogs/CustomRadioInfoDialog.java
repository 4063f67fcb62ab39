/*
 * Extends the info dialog with its own content: an optional info line, up to two radio buttons and
 * an optional checkbox, each made visible only when its text is non-empty at the moment
 * createContentView runs. Callers set texts, listeners and initial check states before showing.
 * createContentView reads those fields and stores view references, and selectFirstButton,
 * setInfoText, isSecondChecked and isCheckBoxChecked act on those references afterwards. Of the
 * setters, only setInfoText and selectFirstButton touch a view that already exists, so call order
 * decides what reaches the screen.
 */
package com.norvanor.ui.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;

/**
 * Info dialog with up to two radio buttons for the user to pick from
 * and an optional checkbox.
 */
public final class CustomRadioInfoDialog extends InfoDialog {

    /**
     * Attached to the first radio button when the view is built and cleared in onDismiss, so a
     * reshown instance needs it set again.
     */
    public View.OnClickListener firstClickListener;
    /**
     * Notified when the dialog is dismissed.
     */
    public DialogInterface.OnDismissListener dismissListener;
    public RadioButton firstButton;
    public View.OnClickListener secondClickListener;
    /**
     * Initial checked state of the second button; read only in createContentView, so changing it
     * later has no visible effect.
     */
    public boolean secondChecked;
    /**
     * When true, the info line and both radio labels are parsed with Html.fromHtml; the checkbox
     * label is always plain text. It must be set before the view is built or before setInfoText.
     */
    public boolean useHtml;
    public RadioButton secondButton;
    public View.OnClickListener checkBoxClickListener;
    public String checkBoxText;
    /**
     * Assigned only when infoString was non-empty at view creation; otherwise it stays null and
     * setInfoText just stores the string.
     */
    private TextView infoText;
    private String infoString;
    private String firstText;
    private String secondText;
    private boolean firstChecked;
    private CheckBox checkBox;

    /**
     * Creates a dialog that always shows the positive button.
     *
     * @return the new dialog
     */
    public static CustomRadioInfoDialog getPositiveButton() {
        // The argument key equals InfoDialog's SHOWPOSITIVE, so onCreateDialog always adds a
        // positive button, falling back to an OK label when no positive text was set.
        final CustomRadioInfoDialog dialog = new CustomRadioInfoDialog();
        dialog.setDefaultNegativeListener();
        dialog.setRetainInstance(true);

        final Bundle bundle = new Bundle();
        bundle.putBoolean("showpositivebutton", true);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    protected final int getLayoutId() {
        // Returns the same layout createContentView inflates directly; the override below replaces
        // InfoDialog's inflation, which is what reads this id.
        return R.layout.dialog_custom_info_and_radiobutton_standard;
    }

    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        // This dismissListener hides InfoDialog's field of the same name. It is notified here,
        // then super.onDismiss notifies the inherited field, so listeners set through either type
        // both fire.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialogInterface);
        }
        firstClickListener = null;
        secondClickListener = null;
        super.onDismiss(dialogInterface);
    }

    /**
     * Sets the info text from a string resource; 0 is ignored.
     *
     * @param infoStringID ID of the string resource for the info text
     */
    public final void setInfoText(final int infoStringID) {

        if (infoStringID != 0) {
            setInfoText(Alaskaki.getInstance().getString(infoStringID));
        }
    }

    public final void setInfoText(final String infoString) {
        if (infoText != null) {
            // Once shown, the line stays visible even if a later string is empty, and the previous
            // text then remains.
            if (infoText.getVisibility() == View.GONE) {
                infoText.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(infoString)) {
                infoText.setText(useHtml ? Html.fromHtml(infoString) : infoString);
            }
        }
        // Stored in every case so a view built later picks it up.
        this.infoString = infoString;
    }

    public final void setFirstText(final String firstString) {
        // Empty or null input keeps the previous text; an option cannot be hidden again this way.
        if (!TextUtils.isEmpty(firstString)) {
            this.firstText = firstString;
        }
    }

    public final void setSecondText(final String secondString) {
        if (!TextUtils.isEmpty(secondString)) {
            this.secondText = secondString;
        }
    }

    @Override
    protected final View createContentView(final LayoutInflater inflater) {
        final View view = inflater.inflate(R.layout.dialog_custom_info_and_radiobutton_standard, null);
        if (!TextUtils.isEmpty(infoString)) {
            infoText = (TextView) view.findViewById(R.id.radio_button_dialog_info_first_line);
            infoText.setVisibility(View.VISIBLE);
            infoText.setText(useHtml ? Html.fromHtml(infoString) : infoString);
        }

        // RadioButton.setChecked does not fire an OnClickListener, so applying the initial state
        // below triggers no callback.
        if (!TextUtils.isEmpty(firstText)) {
            firstButton = (RadioButton) view.findViewById(R.id.radio_button_dialog_first_button);
            firstButton.setVisibility(View.VISIBLE);
            if (firstClickListener != null) {
                firstButton.setOnClickListener(firstClickListener);
            }

            firstButton.setText(useHtml ? Html.fromHtml(firstText) : firstText);
            firstButton.setChecked(firstChecked);
        }

        if (!TextUtils.isEmpty(secondText)) {
            secondButton = (RadioButton) view.findViewById(R.id.radio_button_dialog_second_button);
            secondButton.setVisibility(View.VISIBLE);
            if (secondClickListener != null) {
                secondButton.setOnClickListener(secondClickListener);
            }
            secondButton.setText(useHtml ? Html.fromHtml(secondText) : secondText);
            secondButton.setChecked(secondChecked);
        }

        if (!TextUtils.isEmpty(checkBoxText)) {
            // The checkbox and its label are separate views: the label carries the text, the
            // checkbox holds the state read by isCheckBoxChecked.
            checkBox = (CheckBox) view.findViewById(R.id.dialog_checkbox);
            TextView textView = (TextView) view.findViewById(R.id.dialog_checkbox_text);
            textView.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.VISIBLE);
            if (checkBoxClickListener != null) {
                checkBox.setOnClickListener(checkBoxClickListener);
            }
            textView.setText(checkBoxText);
        }
        return view;
    }

    public final void selectFirstButton() {
        if (firstButton != null) {
            firstButton.setChecked(true);
        }
        // Recorded as well so a view created later starts with the first button checked.
        firstChecked = true;
    }

    public final boolean isSecondChecked() {
        // False when the second option was never shown because its text was empty at creation.
        return (secondButton != null && secondButton.isChecked());
    }

    public final boolean isCheckBoxChecked() {
        return (checkBox != null && checkBox.isChecked());
    }
}
