/*
 * Shows a failed date-of-birth check inside a DateOfBirthDialog by replacing the picker or
 * progress view with an error message and an error button. It reads and changes the dialog's
 * package-visible views and flags directly.
 */
package com.norvanor.ui.dialogs;

import android.view.View;

import com.norvanor.R;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.ui.animation.ResponseListener;

final class DateOfBirthErrorCallback implements ResponseListener
{

    final DateOfBirthDialog dialog;

    DateOfBirthErrorCallback(DateOfBirthDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onResponse(ServiceLayerMessage response)
    {
        int resId;
        // Only the value AgeVerificationFailure picks an age-limit text, which varies by
        // channelMode; any other or absent error gets the general failure text.
        String error = response.payload.optString("error");
        if (error.equals("AgeVerificationFailure"))
        {
            if (dialog.channelMode)
            {
                resId = R.string.channel_date_of_birth_fail_age_limit;
            } else
            {
                resId = R.string.main_date_of_birth_fail_age_limit;
            }
        } else
        {
            resId = R.string.date_of_birth_fail_general_error;
        }

        final String message = dialog.getContext().getString(resId);

        // Set verification message
        if (dialog.channelMode)
        {
            dialog.submitButton.setVisibility(View.GONE);
        } else
        {
            dialog.buttonsLayout.setVisibility(View.GONE);
        }
        dialog.progressBar.setVisibility(View.GONE);
        dialog.verifyMessage.setVisibility(View.GONE);
        dialog.datePicker.setVisibility(View.GONE);
        dialog.messageView.setVisibility(View.VISIBLE);
        dialog.messageView.setText(message);
        dialog.legalMessage.setVisibility(View.GONE);
        if (dialog.exitOnUnderage)
        {
            dialog.errorButton.setText(R.string.close);
        }
        dialog.errorButton.setVisibility(View.VISIBLE);
        // Submit is made clickable again so it is ready when the form is restored.
        dialog.setSubmitEnabled(true);
    }
}
