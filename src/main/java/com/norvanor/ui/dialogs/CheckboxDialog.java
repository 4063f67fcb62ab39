package com.norvanor.ui.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.norvanor.Alaskaki;
import com.norvanor.R;

/**
 * Info dialog with one checkbox under its info lines, for example "also block" when deleting a
 * contact. Without a checkbox text the checkbox is not shown and reads as unchecked.
 */
public final class CheckboxDialog extends InfoDialog {
    /**
     * Notified when the dialog is dismissed.
     */
    public DialogInterface.OnDismissListener dismissListener;
    private String firstText;
    private CheckBox firstCheckbox;

    /**
     * Creates a retained dialog that always shows the positive button.
     */
    public static CheckboxDialog getPositiveButton() {
        final CheckboxDialog dialog = new CheckboxDialog();
        dialog.setDefaultNegativeListener();
        dialog.setRetainInstance(true);
        final Bundle bundle = new Bundle();
        // The key is InfoDialog's SHOWPOSITIVE argument.
        bundle.putBoolean("showpositivebutton", true);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static CheckboxDialog create() {
        return getPositiveButton();
    }

    public static CheckboxDialog newInstance() {
        return getPositiveButton();
    }

    public final void show(final android.support.v4.app.FragmentActivity activity) {
        showDialog(activity);
    }

    /**
     * The checkbox label; null or empty hides the checkbox.
     */
    public final void setFirstText(final String text) {
        this.firstText = text;
    }

    public final void setFirstTextRes(final int textRes) {
        setFirstText(Alaskaki.getInstance().getResources().getString(textRes));
    }

    public final boolean isFirstCheckboxChecked() {
        return this.firstCheckbox != null && this.firstCheckbox.isChecked();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.dialog_custom_info_and_checkbox;
    }

    @Override
    protected final View createContentView(final LayoutInflater inflater) {
        final View view = super.createContentView(inflater);
        if (view != null && !TextUtils.isEmpty(this.firstText)) {
            this.firstCheckbox = (CheckBox) view.findViewById(R.id.dialog_first_checkbox);
            this.firstCheckbox.setText(this.firstText);
            this.firstCheckbox.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss(dialogInterface);
        }
        super.onDismiss(dialogInterface);
    }
}
