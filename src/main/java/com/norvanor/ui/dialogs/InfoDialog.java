/*
 * Builds an AlertDialog inside a DialogFragment from fields filled through chained setters: title,
 * positive and negative texts with their listeners, and either a message or two info lines. Most
 * setters only store values; onCreateDialog turns them into buttons and content, and
 * createContentView inflates the layout named by getLayoutId, which subclasses replace. After
 * creation some setters also update live views, with the positive button fetched lazily from the
 * stored AlertDialog. Instances from newInstance carry the positive-button argument that
 * onCreateDialog reads. showDialog adds the fragment under one shared tag, and onDismiss removes
 * the fragment holding that tag.
 */
package com.norvanor.ui.dialogs;

import android.app.Dialog;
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
import android.widget.Button;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;

/**
 * Generic dialog that can also act as inputs for a user to enter some information.
 * Allows for customizable content and pre-defined contents.
 *
 * @deprecated This generic dialog is deprecated.
 */
@Deprecated
public class InfoDialog extends DialogFragment {

    /**
     * One tag for every instance; showDialog and onDismiss look up and remove the fragment holding
     * it.
     */
    protected static final String TAG = "BBInfoDialog";
    private static final String SHOWPOSITIVE = "showpositivebutton";
    public String title;
    /**
     * Listener for the "Positive" option which is by default the Ok button.
     */
    public DialogInterface.OnClickListener positiveListener;
    /**
     * Listener for the "Negative" option which is by default the cancel button.
     */
    public DialogInterface.OnClickListener negativeListener;
    public DialogInterface.OnDismissListener dismissListener;
    public TextView firstInfoView;
    /**
     * Maximum lines for the first info line
     */
    public int maxLines;
    /**
     * Follows setPositiveText, then is reconciled in onCreateDialog with the SHOWPOSITIVE
     * argument, which has the final say.
     */
    public boolean showPositive = true;
    /**
     * Pending visibility for the first info line; createContentView applies it only when it is not
     * GONE.
     */
    public int firstInfoVisibility = View.GONE;
    public int secondInfoVisibility = View.GONE;
    private String positiveText;
    /**
     * True by default, so a negative button is added even when setNegativeText was never called.
     */
    private boolean hasNegative = true;
    private String negativeText;
    private TextView secondInfoView;
    private String firstInfoText;
    private String secondInfoText;
    private boolean hasMessage;
    private String message;
    private boolean positiveEnabled = true;
    /**
     * Set in onCreateDialog; getPositiveButton and onActivityCreated depend on it being non-null.
     */
    private AlertDialog alertDialog;
    private Button positiveButton;

    public InfoDialog() {
        super();
    }

    /**
     * Creates a dialog that retains its instance and that shows the positive
     * button only if showPositive is set.
     */
    public static InfoDialog newInstance(final boolean showPositive) {
        final InfoDialog dialog = new InfoDialog();
        dialog.setDefaultNegativeListener();
        // Texts and listeners live only in fields, not in the bundle, so retaining the instance is
        // what keeps them across activity recreation.
        dialog.setRetainInstance(true);

        final Bundle bundle = new Bundle();
        bundle.putBoolean(SHOWPOSITIVE, showPositive);
        dialog.setArguments(bundle);

        return dialog;
    }

    /**
     * Sets the dialog to do nothing other than dismiss on clicking negative
     *
     * @return instance of the dialog for chaining
     */
    public final InfoDialog setDefaultNegativeListener() {
        // Dismissal then runs through onDismiss, which removes the tagged fragment and notifies
        // dismissListener.
        negativeListener = new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
            }
        };
        return this;
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops the dialog's dismissal during view teardown from
        // reaching onDismiss, so a retained dialog is neither removed nor reported as dismissed
        // while its activity is recreated.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }

    public final InfoDialog setTitle(final int title) {
        // Ids of zero or below are ignored and the previous title stays.
        if (title > 0) {
            this.title = Alaskaki.getInstance().getResources().getString(title);
        }
        return this;
    }

    public final InfoDialog setPositiveText(final int pt) {
        return pt > 0 ? setPositiveText(Alaskaki.getInstance().getResources().getString(pt)) : this;
    }

    public final InfoDialog setPositiveText(final String pt) {
        positiveText = pt;
        // Empty or null text turns the positive button off; on a dialog already built, only
        // non-empty text is pushed to the existing button.
        showPositive = !TextUtils.isEmpty(positiveText);
        if (getPositiveButton() != null && showPositive) {
            positiveButton.setText(positiveText);
        }
        return this;
    }

    public final InfoDialog setPositiveEnabled(final boolean enabled) {
        positiveEnabled = enabled;
        if (getPositiveButton() != null) {
            positiveButton.setEnabled(positiveEnabled);
        }
        return this;
    }

    private Button getPositiveButton() {
        // Caches the first non-null button; before the AlertDialog exists, or while getButton
        // still returns null, it returns null and tries again on the next call.
        if (positiveButton == null && alertDialog != null) {
            positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        }

        return positiveButton;
    }

    public final InfoDialog setNegativeText(final int nt) {
        return nt > 0 ? setNegativeText(Alaskaki.getInstance().getResources().getString(nt)) : this;
    }

    public final InfoDialog setNegativeText(final String nt) {
        negativeText = nt;
        // Read only in onCreateDialog, so changes after creation do not alter the buttons.
        hasNegative = !TextUtils.isEmpty(negativeText);
        return this;
    }

    public final InfoDialog setMessage(final int infoStringID) {
        // No guard on the id, unlike the other int setters; a message set here replaces the
        // content view in onCreateDialog.
        final String messageText = Alaskaki.getInstance().getResources().getString(infoStringID);
        hasMessage = !TextUtils.isEmpty(messageText);
        message = messageText;
        return this;
    }

    public final InfoDialog setFirstInfo(final int it) {
        return it > 0 ? setFirstInfo(Alaskaki.getInstance().getResources().getString(it)) : this;
    }

    public final InfoDialog setFirstInfo(final String fit) {
        firstInfoText = fit;

        // Updates the live text but not its visibility; empty input leaves the old text on screen.
        if (firstInfoView != null && !TextUtils.isEmpty(firstInfoText)) {
            firstInfoView.setText(firstInfoText);
        }

        return this;
    }

    public final InfoDialog setSecurityQuestionTip() {
        return setSecondInfo(Alaskaki.getInstance().getResources().getString(R.string.dialog_invite_security_question_tip));
    }

    public final InfoDialog setSecondInfo(final String sit) {
        secondInfoText = sit;

        // Unlike setFirstInfo, this also toggles visibility, hiding the line for empty input.
        if (secondInfoView != null) {
            if (!TextUtils.isEmpty(secondInfoText)) {
                secondInfoView.setVisibility(View.VISIBLE);
                secondInfoView.setText(secondInfoText);
            } else {
                secondInfoView.setVisibility(View.GONE);
            }
        }

        return this;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // In case the dialog is a stub, dismiss it.
        if (alertDialog != null
                && TextUtils.isEmpty(title)
                && TextUtils.isEmpty(negativeText)
                && (!showPositive || (showPositive && (positiveButton == null || TextUtils.isEmpty(positiveText))))) {
            // The positive part reduces to: not shown, no cached button, or empty text. The dialog
            // is kept only if it has a title, negative text, or a positive button already fetched
            // through getPositiveButton that has text.
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder ab;
        // Built before the builder so subclass views and references exist before setView below; it
        // may be null.
        final View v = createContentView(getActivity().getLayoutInflater());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final ContextThemeWrapper contextWrapper = new ContextThemeWrapper(getActivity(), R.style.BBMAppTheme_dialog);
            ab = new AlertDialog.Builder(contextWrapper);
        } else {
            // On older platforms the dialog theme is set on the activity itself rather than on a
            // wrapper context.
            getActivity().setTheme(R.style.BBMAppTheme_dialog);
            ab = new AlertDialog.Builder(getActivity());
        }
        if (!TextUtils.isEmpty(title)) {
            ab.setTitle(title);
        }

        // Requires arguments, as set by newInstance and the subclass factory; a null bundle fails
        // here.
        final boolean mustAddPositive = getArguments().getBoolean(SHOWPOSITIVE);
        // Example: argument true and no positive text means showPositive is false, so an OK button
        // is added. Argument false drops the button even when positive text was set.
        if (mustAddPositive && !showPositive && TextUtils.isEmpty(positiveText)) {
            // Avoid dialogs with no positive button
            showPositive = true;
            positiveText = Alaskaki.getInstance().getResources().getString(R.string.ok);
        } else if (!mustAddPositive && showPositive) {
            showPositive = false;
        }

        if (showPositive) {
            ab.setPositiveButton(positiveText, positiveListener);
        }
        if (hasNegative) {
            ab.setNegativeButton(negativeText, negativeListener);
        }
        // A message takes precedence; the inflated content view is then not attached.
        if (hasMessage) {
            ab.setMessage(message);
        } else if (v != null) {
            ab.setView(v);
        }

        // Back presses and outside touches do not close it; only a button listener or dismiss
        // does.
        setCancelable(false);
        alertDialog = ab.create();

        return alertDialog;
    }


    protected View createContentView(final LayoutInflater inflater) {
        View v = null;
        // A negative layout id yields no content view, so only the title, message and buttons
        // appear.
        if (getLayoutId() >= 0) {
            v = inflater.inflate(getLayoutId(), null);
            firstInfoView = (TextView) v.findViewById(R.id.dialog_info_first_line);
            firstInfoView.setText(firstInfoText);

            // Non-empty text forces the line visible whatever visibility was preset.
            if (firstInfoText != null && !firstInfoText.isEmpty()) {
                firstInfoVisibility = View.VISIBLE;
            }

            if (maxLines > 0) {
                firstInfoView.setMaxLines(maxLines);
            }

            // A preset of GONE is never applied, so the layout's own visibility stands unless the
            // text is non-empty or a non-GONE value was preset.
            if (firstInfoVisibility != View.GONE) {
                firstInfoView.setVisibility(firstInfoVisibility);
            }

            secondInfoView = (TextView) v.findViewById(R.id.dialog_info_second_line);
            secondInfoView.setText(secondInfoText);

            if (secondInfoText != null && !secondInfoText.isEmpty()) {
                secondInfoVisibility = View.VISIBLE;
            }

            if (secondInfoVisibility != View.GONE) {
                secondInfoView.setVisibility(secondInfoVisibility);
            }
        }
        return v;
    }

    protected int getLayoutId() {
        return R.layout.dialog_custom_info_and_input;
    }

    @Override
    public void onDismiss(final DialogInterface dialogInterface) {
        // Skipped once detached; otherwise it removes whichever fragment holds TAG, normally this
        // one.
        if (getActivity() != null) {
            final FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            final Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(TAG);

            if (fragment != null) {
                transaction.remove(fragment);
            }

            transaction.commit();
        }
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss(dialogInterface);
        }

        super.onDismiss(dialogInterface);
    }

    public final void setFirstInfoVisibility(final int visibility) {
        // Applied to the view only when it exists and the text is non-empty; otherwise stored, and
        // a stored GONE is ignored by createContentView.
        if (firstInfoView != null && !TextUtils.isEmpty(firstInfoText)) {
            firstInfoView.setVisibility(visibility);
        } else {
            firstInfoVisibility = visibility;
        }
    }

    public final void setSecondInfoVisibility(final int visibility) {
        // Unlike the first line, this applies to an existing view whatever its text.
        if (secondInfoView != null) {
            secondInfoView.setVisibility(visibility);
        } else {
            secondInfoVisibility = visibility;
        }
    }

    public final void showDialog(final FragmentActivity activity) {
        final FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        final Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(TAG);
        // Removing the previous holder of TAG in the same transaction keeps at most one such
        // dialog attached under that tag.
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.disallowAddToBackStack();

        setShowsDialog(true);
        show(transaction, TAG);
    }
}
