/*
 * Caps an EditText at maxLength characters. beforeTextChanged works out how far an edit would
 * overshoot, and afterTextChanged cuts that excess out of the inserted text, shows a toast and
 * restores the cursor. attach and detach add and remove the watcher.
 */
package com.norvanor.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.norvanor.R;
import com.norvanor.util.UiUtils;
import com.google.common.base.Preconditions;

import java.lang.ref.WeakReference;

public final class MaxLengthTextWatcher implements TextWatcher {
    private int changeStart = 0;
    /**
     * Held weakly so the watcher does not keep the field alive; afterTextChanged does nothing once
     * the field is gone.
     */
    private final WeakReference<EditText> editText;
    public int maxLength;
    private int overflow = 0;

    private MaxLengthTextWatcher(EditText editText, int maxLength) {
        Preconditions.checkArgument(maxLength >= 0, "maxLength " + maxLength + " < 0");
        this.editText = new WeakReference(editText);
        this.maxLength = maxLength;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // Example: 8 chars, max 10, inserting 5 at index 3 over nothing gives overflow 8 + 5 - 0 -
        // 10 = 3 and changeStart 3 + 0 + 10 - 8 = 5, so only two inserted chars fit.
        this.overflow = (charSequence.length() + after) - count - this.maxLength;
        if (this.overflow > 0) {
            this.changeStart = (start + count) + this.maxLength - charSequence.length();
        }
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable e) {
        EditText editText = (EditText) this.editText.get();
        if (editText != null) {
            Context context = editText.getContext();
            if (context != null && this.overflow > 0) {
                String message;
                // Exactly one character too many gets a field-full message, with 65999 selecting a
                // separate string; larger overflows get a truncation message.
                if (this.overflow == 1) {
                    if (this.maxLength == 65999) {
                        message = context.getString(R.string.message_full_field);
                    } else {
                        message = context.getString(R.string.this_field_is_full, new Object[]{Integer.valueOf(this.maxLength)});
                    }
                } else {
                    message = context.getString(R.string.message_truncated);
                }
                UiUtils.showToast(context, message);
                // Continuing the example, the 13-char text keeps [0,5) and [8,13), giving 10
                // chars. This setText calls the watcher again, but then overflow is 13 + 10 - 13 -
                // 10 = 0, so it stops.
                editText.setText(new StringBuilder(e.subSequence(0, this.changeStart)).append(e.subSequence(this.changeStart + this.overflow, this.maxLength + this.overflow)));
                editText.setSelection(this.changeStart);
            }
        }
    }

    public final void detach() {
        if (this.editText.get() != null) {
            ((EditText) this.editText.get()).removeTextChangedListener(this);
            this.editText.clear();
        }
    }

    public static MaxLengthTextWatcher attach(EditText editText, int maxLength) {
        MaxLengthTextWatcher mltw = new MaxLengthTextWatcher(editText, maxLength);
        editText.addTextChangedListener(mltw);
        return mltw;
    }
}
