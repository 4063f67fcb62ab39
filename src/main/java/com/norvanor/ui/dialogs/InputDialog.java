package com.norvanor.ui.dialogs;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.R;

/**
 * Info dialog with a text field under its info lines. The text typed is read with getInputText,
 * usually from the positive listener. A maxLength above 0 caps the text.
 */
public final class InputDialog extends InfoDialog {
    public int maxLength;
    /**
     * With showCheckBox set before the dialog is shown, a checkbox stands beside the field; an
     * iconRes other than 0 shows that icon and a non-empty description shows that text with it.
     * The views are null until the dialog is created.
     */
    public boolean showCheckBox;
    public CheckBox checkBox;
    public int iconRes;
    public ImageView icon;
    public String description;
    public TextView descriptionView;
    private int hintRes;
    private String inputText;
    private EditText inputField;

    /**
     * Creates a retained dialog that always shows the positive button.
     */
    public static InputDialog getPositiveButton() {
        final InputDialog dialog = new InputDialog();
        dialog.setDefaultNegativeListener();
        dialog.setRetainInstance(true);
        final Bundle bundle = new Bundle();
        // The key is InfoDialog's SHOWPOSITIVE argument.
        bundle.putBoolean("showpositivebutton", true);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static InputDialog create() {
        return getPositiveButton();
    }

    public static InputDialog newInstance() {
        return getPositiveButton();
    }

    public final void show(final android.support.v4.app.FragmentActivity activity) {
        showDialog(activity);
    }

    public final InputDialog setHintRes(final int hintRes) {
        this.hintRes = hintRes;
        if (this.inputField != null && hintRes != 0) {
            this.inputField.setHint(hintRes);
        }
        return this;
    }

    /**
     * The text the field starts with.
     */
    public final InputDialog setInputText(final String text) {
        this.inputText = text;
        if (this.inputField != null) {
            this.inputField.setText(text);
        }
        return this;
    }

    /**
     * The text in the field; before the field exists, the text it will start with.
     */
    public final String getInputText() {
        return this.inputField != null ? this.inputField.getText().toString() : (this.inputText != null ? this.inputText : "");
    }

    /**
     * Shows the error on the text field; without a field, nothing is shown.
     */
    public final void setError(final String error) {
        if (this.inputField != null) {
            this.inputField.setError(error);
        }
    }

    @Override
    protected final View createContentView(final LayoutInflater inflater) {
        final View view = super.createContentView(inflater);
        if (view != null) {
            this.inputField = (EditText) view.findViewById(R.id.dialog_input_text);
            this.checkBox = (CheckBox) view.findViewById(R.id.dialog_input_checkbox);
            this.checkBox.setVisibility(this.showCheckBox ? View.VISIBLE : View.GONE);
            this.icon = (ImageView) view.findViewById(R.id.dialog_input_icon);
            if (this.iconRes != 0) {
                this.icon.setImageResource(this.iconRes);
                this.icon.setVisibility(View.VISIBLE);
            }
            this.descriptionView = (TextView) view.findViewById(R.id.dialog_input_description);
            if (this.description != null && !this.description.isEmpty()) {
                this.descriptionView.setText(this.description);
                this.descriptionView.setVisibility(View.VISIBLE);
            }
            if (this.maxLength > 0) {
                this.inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.maxLength)});
            }
            if (this.hintRes != 0) {
                this.inputField.setHint(this.hintRes);
            }
            if (this.inputText != null) {
                this.inputField.setText(this.inputText);
            }
        }
        return view;
    }
}
