/*
 * Asks the user for a first and last name in a non-cancelable dialog fragment and sends them as
 * the org part of a profile change request. onCreateDialog builds the form, prefills it from the
 * current user's org JSON, and reads whether the names are read-only. After that, textWatcher
 * keeps the Done button's enabled state in step with isInputValid. The Done button and the
 * keyboard's Done action on the last-name field both send the same request, notify listener and
 * dismiss. showIn is the entry point that avoids stacking a second copy of the dialog.
 */
package com.norvanor.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ApiClient;
import com.norvanor.log.Logger;
import com.norvanor.ui.MaxLengthTextWatcher;
import com.norvanor.util.Passphrases;

import org.json.JSONObject;

public final class CloudDirectorySetupDialog extends DialogFragment{
    public interface OnSetupCompleteListener{
        void onSetupComplete();
    }

    /**
     * When true, isInputValid accepts any text, including empty names; onCreateDialog overwrites
     * it from the user's org data.
     */
    private boolean namesReadOnly = true;
    private final BbmdsModel connector = Alaskaki.getDataModel();
    private EditText firstNameInput;
    private EditText lastNameInput;
    private AlertDialog alertDialog;

    /**
     * Set this before the user confirms; it is called after the request is sent, even if building
     * or sending the request threw.
     */
    public OnSetupCompleteListener listener;

    public static CloudDirectorySetupDialog newInstance(){
        CloudDirectorySetupDialog dialog = new CloudDirectorySetupDialog();
        dialog.setRetainInstance(false);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View contentView = inflater.inflate(R.layout.dialog_cloud_directory_setup, null);
        firstNameInput = (EditText) contentView.findViewById(R.id.first_name);
        lastNameInput = (EditText) contentView.findViewById(R.id.last_name);
        // The watchers are attached before the fields are prefilled below, so those setText calls
        // also run updateSaveButton.
        firstNameInput.addTextChangedListener(textWatcher);
        lastNameInput.addTextChangedListener(textWatcher);
        // Caps each name field at 64 characters.
        MaxLengthTextWatcher.attach(firstNameInput, 64);
        MaxLengthTextWatcher.attach(lastNameInput, 64);
        lastNameInput.setOnEditorActionListener(editorActionListener);
        alertDialog = new AlertDialog.Builder(getActivity(), R.style.BBMAppTheme_dialog)
                .setTitle(R.string.personalize_profile_dialog_title)
                .setPositiveButton(R.string.done, onDoneClickListener)
                .setView(contentView).create();

        // With cancel disabled, back presses and outside touches do not close the dialog; only a
        // valid Done does.
        setCancelable(false);

        JSONObject self = connector.getSelfUser().org;
        // Read-only names skip the non-empty check, so the prefilled values can be confirmed even
        // if they are blank.
        namesReadOnly = Passphrases.isReadOnly(self);
        firstNameInput.setText(Passphrases.getFirstName(self));
        lastNameInput.setText(Passphrases.getLastName(self));

        // The positive button may not exist before the dialog is shown, which is why
        // updateSaveButton checks for null and onStart calls it again.
        updateSaveButton();

        return alertDialog;
    }

    @Override
    public void onStart(){
        super.onStart();
        // The dialog's button is only available once the dialog is shown.
        updateSaveButton();
    }

    @Override
    public void onDestroyView() {
        // newInstance turns retention off, so this branch runs only if retention is enabled later;
        // it clears the dismiss message so that destroying the view does not deliver it.
        if (getDialog() != null && getRetainInstance()){
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Shows the dialog under the tag CloudDSDialog unless a fragment with that tag is already
     * attached, so repeated calls do not stack dialogs. The transaction is committed empty, and
     * show() uses its own transaction.
     */
    public void showIn(FragmentActivity activity){
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

        final String tag = "CloudDSDialog";
        Fragment oldDialog = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if(oldDialog == null){
            ft.commit();
            setShowsDialog(true);
            show(activity.getSupportFragmentManager(), tag);
        }
    }

    /**
     * Sends the trimmed names, so "  x  " is sent as "x". An exception from building the JSON or
     * from sendRequest is only logged; the listener is still notified and the dialog still
     * dismissed.
     */
    private final DialogInterface.OnClickListener onDoneClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, int which) {
            if(isInputValid()){
                final String firstName = firstNameInput.getText().toString().trim();
                final String lastName = lastNameInput.getText().toString().trim();
                try {
                    JSONObject org = new JSONObject();
                    org.put("firstName", firstName);
                    org.put("lastName", lastName);
                    ApiClient.Requests.ProfileChange request = new ApiClient.Requests.ProfileChange();
                    request.put("org", org);
                    connector.sendRequest(request);
                } catch (Exception e) {
                    Logger.error(e);
                }

                if(listener != null){
                    listener.onSetupComplete();
                }
                CloudDirectorySetupDialog.this.dismiss();
            }
        }
    };

    /**
     * Enables the Done button exactly when isInputValid holds; the null checks cover calls made
     * before the dialog is shown.
     */
    private void updateSaveButton() {
        final boolean isInputValid = isInputValid();

        if (alertDialog != null && alertDialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(isInputValid);
        }
    }

    /**
     * When the names are editable, both must have a trimmed length above zero, so a name made only
     * of spaces fails; read-only names are always valid.
     */
    private boolean isInputValid() {
        boolean inputValid = true;

        if (!namesReadOnly) {
            if (TextUtils.getTrimmedLength(firstNameInput.getText()) <= 0) {
                inputValid = false;
            }

            if (TextUtils.getTrimmedLength(lastNameInput.getText()) <= 0) {
                inputValid = false;
            }

        }

        return inputValid;
    }

    /**
     * Only onTextChanged does any work: every edit to either field re-evaluates the Done button.
     */
    TextWatcher textWatcher = new TextWatcher(){

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after){
            return;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count){
            updateSaveButton();
        }

        @Override
        public void afterTextChanged(Editable s){
            return;
        }
    };

    /**
     * Handles the keyboard's Done action on the last-name field with the same send, notify and
     * dismiss path as the button. Done is consumed even when input is invalid, so the keyboard
     * does nothing further; any other action returns false and gets default handling.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener(){
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
            if(actionId == EditorInfo.IME_ACTION_DONE){
                if(isInputValid()){
                    final String firstName = firstNameInput.getText().toString().trim();
                    final String lastName = lastNameInput.getText().toString().trim();
                    try {
                        JSONObject org = new JSONObject();
                        org.put("firstName", firstName);
                        org.put("lastName", lastName);
                        ApiClient.Requests.ProfileChange request = new ApiClient.Requests.ProfileChange();
                        request.put("org", org);
                        connector.sendRequest(request);
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                    if(listener != null){
                        listener.onSetupComplete();
                    }
                    CloudDirectorySetupDialog.this.dismiss();
                }
                return true;
            }
            return false;
        }
    };

}
