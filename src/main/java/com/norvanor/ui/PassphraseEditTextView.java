/*
 * An EditText for entering a word passphrase that marks the text as valid or invalid while it is
 * typed. The constructor wires a text watcher, an input type asking for capitals, a touch listener
 * and an alphanumeric filter. After every change the watcher checks the whole text with
 * Passphrases.isWordPassphrase and shows the matching indicator drawable, on the left for
 * right-to-left locales and on the right otherwise. It then notifies the optional change listener.
 * Tapping the indicator area while the invalid icon is shown pops a centred toast.
 */
package com.norvanor.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norvanor.R;
import com.norvanor.util.Passphrases;
import com.norvanor.util.UiUtils;

public class PassphraseEditTextView extends EditText {
    /**
     * The indicator currently shown. It stays null until the first text change, and so does the
     * compound drawable slot, which the touch listener checks before it reads this field.
     */
    private Drawable indicator;
    // Compound drawable index: left (0) when the check is true, right (2) otherwise
    private final int indicatorSide = UiUtils.isDefaultLocaleRtl() ? 0 : 2;
    private PassphraseChangeListener changeListener;
    private final int startIndex = 0;
    private final int endIndex = 2;
    private final android.view.View.OnTouchListener touchListener = new android.view.View.OnTouchListener() {
        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            // getCompoundDrawables returns left, top, right and bottom in that order, so
            // indicatorSide indexes the slot that setPassphraseIndicator filled.
            if (PassphraseEditTextView.this.getCompoundDrawables()[PassphraseEditTextView.this.indicatorSide] != null) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap counts when it falls within the icon's width of the inner right edge.
                    // For example, with width 400, right padding 16 and a 48-pixel icon, x must
                    // exceed 336.
                    if (event.getX() > ((PassphraseEditTextView.this.getWidth() - PassphraseEditTextView.this.getPaddingRight()) - PassphraseEditTextView.this.indicator.getIntrinsicWidth())) {
                        // For a plain drawable getCurrent returns the drawable itself, so this
                        // identity test is true only while the invalid icon is set.
                        if (PassphraseEditTextView.this.indicator.getCurrent() == PassphraseEditTextView.this.invalidIndicator) {
                            UiUtils.showToastAtPosition(PassphraseEditTextView.this.getContext(), PassphraseEditTextView.this.getContext().getString(R.string.invalid_passphrase_toast), Gravity.CENTER, 0, 0, Toast.LENGTH_SHORT);
                        }
                    }
                }
            }
            // Returns false so that the EditText still handles the touch, for example to place the
            // cursor.
            return false;
        }
    };
    /**
     * Field initialisers run after super(...), so getResources is already usable here.
     */
    private Drawable validIndicator = getResources().getDrawable(R.drawable.ic_protected_passphrase_valid);
    private Drawable invalidIndicator = getResources().getDrawable(R.drawable.ic_protected_passphrase_invalid);
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            // The whole current text is checked, not just the changed range.
            if (Passphrases.isWordPassphrase(PassphraseEditTextView.this.getPassphrase())) {
                PassphraseEditTextView.this.setPassphraseIndicator(PassphraseEditTextView.this.validIndicator);
            } else {
                PassphraseEditTextView.this.setPassphraseIndicator(PassphraseEditTextView.this.invalidIndicator);
            }
            // The listener is optional and runs only after the indicator has been updated.
            if (PassphraseEditTextView.this.changeListener != null) {
                PassphraseEditTextView.this.changeListener.onPassphraseChanged();
            }
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
        }
    };

    public interface PassphraseChangeListener {
        void onPassphraseChanged();
    }

    public PassphraseEditTextView(Context context) {
        this(context, null);
    }

    public PassphraseEditTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PassphraseEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        addTextChangedListener(this.textWatcher);
        // The capital-letters flag only asks the keyboard for capitals; pasted or hardware-typed
        // lowercase text can still arrive.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        setOnTouchListener(this.touchListener);
        // This replaces the whole filter array, so any filter set earlier, such as one from a
        // maxLength attribute, no longer applies.
        setFilters(new InputFilter[]{Passphrases.ALPHANUMERIC_FILTER});
    }

    public void setPassphraseChangeListener(PassphraseChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public String getPassphrase() {
        return getText().toString();
    }

    /**
     * setCompoundDrawablesWithIntrinsicBounds sets all four slots at once, so any other compound
     * drawable is cleared each time.
     */
    private void setPassphraseIndicator(Drawable drawable) {
        this.indicator = drawable;
        if (this.indicatorSide == 0) {
            setCompoundDrawablesWithIntrinsicBounds(this.indicator, null, null, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, this.indicator, null);
        }
    }
}
