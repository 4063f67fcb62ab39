/*
 * Shows a cancelable list dialog of purchase options, with an optional title. Each row has HTML
 * text, an optional icon and an action that runs when the row is tapped. newInstance creates a
 * retained fragment, and loadOptions fills title and options before the dialog is built from them.
 * Tapping a row runs its action, which reports a payment method code to optionListener, and then
 * dismisses the dialog. onDismiss removes the fragment stored under the "PaymentDialog" tag, the
 * same tag show uses, and then notifies dismissListener.
 */
package com.norvanor.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.ui.views.HtmlTextView;

import java.util.ArrayList;
import java.util.List;

public final class PaymentDialog extends DialogFragment {
    private AlertDialog dialog;
    /**
     * Receives the code of the tapped option; while null, a tap only dismisses the dialog.
     */
    public OptionSelectedListener optionListener;
    public DismissListener dismissListener;
    /**
     * If null or empty, the dialog is built without a title.
     */
    public String title;
    /**
     * Rows in display order; the index the dialog reports on a tap is an index into this list.
     */
    public List<PaymentOption> options = new ArrayList();

    public interface OptionSelectedListener {
        void onOptionSelected(int i);
    }

    /**
     * One row: text rendered as HTML, a drawable resource id (0 for none), the tap action and a
     * PaymentOptionLayout value.
     */
    public static final class PaymentOption {
        String text;
        int icon;
        public OptionAction action;
        public int layout;

        public interface OptionAction {
            void perform();
        }

        /**
         * Int values for PaymentOption.layout. SINGLE_LINE keeps the row title to one line; any
         * other value lets it wrap.
         */
        public static final class PaymentOptionLayout {
            public static final int SINGLE_LINE = 1;
            public static final int MULTI_LINE = 2;
            private static final int[] VALUES = {SINGLE_LINE, MULTI_LINE};

            protected PaymentOptionLayout() {
            }
        }

        public PaymentOption(String text, int icon, OptionAction action, int layout) {
            this.text = text;
            this.icon = icon;
            this.action = action;
            this.layout = layout;
        }

        /**
         * Defaults the layout to SINGLE_LINE.
         */
        public PaymentOption(String text, int icon, OptionAction action) {
            this(text, icon, action, PaymentOptionLayout.SINGLE_LINE);
        }
    }

    /**
     * Renders PaymentOption rows. The superclass only sees a String array of nulls of the same
     * length, so its count matches options, and getView reads the real data from options by
     * position.
     */
    private static final class PaymentOptionAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final List<PaymentOption> options;
        private ViewHolder holder;

        final class ViewHolder {
            ImageView icon;
            HtmlTextView title;

            ViewHolder() {
            }
        }

        public PaymentOptionAdapter(Context context, List<PaymentOption> options) {
            super(context, R.layout.view_payment_menu_list_item, new String[options.size()]);
            this.context = context;
            this.options = options;
        }

        public final View getView(int position, View convertView, ViewGroup parent) {
            View rowView;
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
            // A new row is inflated and its child views cached in a ViewHolder stored as its tag.
            // A recycled row gets its holder back from the tag, so the findViewById lookups run
            // once per row view.
            if (convertView == null) {
                rowView = inflater.inflate(R.layout.view_payment_menu_list_item, null);
                this.holder = new ViewHolder();
                this.holder.icon = (ImageView) rowView.findViewById(R.id.icon);
                this.holder.title = (HtmlTextView) rowView.findViewById(R.id.title);
                rowView.setTag(this.holder);
            } else {
                rowView = convertView;
                this.holder = (ViewHolder) rowView.getTag();
            }
            PaymentOption option = (PaymentOption) this.options.get(position);
            this.holder.title.setHtmlText(option.text);
            // An icon id of 0 means no icon, so the image view is hidden.
            if (option.icon == 0) {
                this.holder.icon.setVisibility(View.GONE);
            } else {
                this.holder.icon.setImageResource(option.icon);
            }
            this.holder.title.setSingleLine(option.layout == PaymentOption.PaymentOptionLayout.SINGLE_LINE);
            return rowView;
        }
    }

    /**
     * Payment method codes. values returns a clone, so callers can't alter VALUES.
     */
    public static final class PaymentMethod {
        public static final int GOOGLE_PLAY = 1;
        public static final int BLACKBERRY = 2;
        private static final int[] VALUES = {GOOGLE_PLAY, BLACKBERRY};

        public static int[] values() {
            return (int[]) VALUES.clone();
        }

        protected PaymentMethod() {
        }
    }

    public interface DismissListener {
        void onDismissed();
    }

    /**
     * Retaining the instance keeps the listeners, title and options set on it when the activity is
     * recreated.
     */
    public static PaymentDialog newInstance() {
        PaymentDialog fragment = new PaymentDialog();
        fragment.setRetainInstance(true);
        return fragment;
    }

    public final void onDestroyView() {
        // DialogFragment dismisses its dialog when the view is destroyed. Clearing the dismiss
        // message on a retained instance keeps that teardown from reaching onDismiss, which would
        // remove the fragment and call dismissListener.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Replaces title and options with two rows built from string and drawable resources. This must
     * run before onCreateDialog, because the adapter keeps the list it was given.
     */
    public final void loadOptions() {
        List<PaymentOption> options = new ArrayList();
        // This row reports 2 and the next reports 1, the two PaymentMethod values.
        options.add(new PaymentOption(Alaskaki.getInstance().getResources().getString(R.string.pay_with_blackberry), R.drawable.ic_carrier_billing, new PaymentOption.OptionAction() {
            public final void perform() {
                // The listener is read at tap time, not when the row is built, so it may be set
                // after loadOptions.
                if (PaymentDialog.this.optionListener != null) {
                    PaymentDialog.this.optionListener.onOptionSelected(2);
                }
            }
        }));
        options.add(new PaymentOption(Alaskaki.getInstance().getResources().getString(R.string.pay_with_google_play), R.drawable.ic_google_play, new PaymentOption.OptionAction() {
            public final void perform() {
                if (PaymentDialog.this.optionListener != null) {
                    PaymentDialog.this.optionListener.onOptionSelected(1);
                }
            }
        }));
        this.title = Alaskaki.getInstance().getResources().getString(R.string.purchase_options);
        this.options = options;
    }

    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.BBMAppTheme_dialog);
            builder = new AlertDialog.Builder((Context) contextThemeWrapper);
        } else {
            ContextThemeWrapper contextThemeWrapper2 = new ContextThemeWrapper(getActivity(), R.style.BBMAppTheme_dialog);
            builder = new AlertDialog.Builder((Context) contextThemeWrapper2);
        }
        // An empty or null title leaves the dialog without a title bar.
        if (!TextUtils.isEmpty(this.title)) {
            builder.setTitle(this.title);
        }
        builder.setAdapter(new PaymentOptionAdapter(getActivity(), this.options), new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialogInterface, int which) {
                PaymentOption option = null;
                // An index outside options yields no option, so nothing runs but the dialog still
                // closes. For example, with two options, which = 2 only dismisses.
                if (which >= 0 && which < PaymentDialog.this.options.size()) {
                    option = (PaymentOption) PaymentDialog.this.options.get(which);
                }
                if (!(option == null || option.action == null)) {
                    option.action.perform();
                }
                // Dismissal comes after the action, so optionListener hears the choice before
                // onDismiss and dismissListener run.
                dialogInterface.dismiss();
            }
        });
        // Back closes the dialog without running any option's action; onDismiss still runs.
        setCancelable(true);
        this.dialog = builder.create();
        return this.dialog;
    }

    /**
     * Removes the fragment tagged "PaymentDialog", lets DialogFragment finish its own dismiss
     * handling, and calls dismissListener last. getActivity must still be attached here.
     */
    public final void onDismiss(DialogInterface dialog) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev2 = getActivity().getSupportFragmentManager().findFragmentByTag("PaymentDialog");
        if (prev2 != null) {
            transaction.remove(prev2);
        }
        transaction.commit();
        super.onDismiss(dialog);
        if (this.dismissListener != null) {
            this.dismissListener.onDismissed();
        }
    }

    /**
     * Removes any fragment already present under the "PaymentDialog" tag before showing this one
     * under the same tag, which onDismiss later looks up.
     */
    public final void show(FragmentActivity activity) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("PaymentDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.commit();
        setShowsDialog(true);
        show(ft, "PaymentDialog");
    }
}
