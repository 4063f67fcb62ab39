/*
 * Search box built from an inflated layout that holds a text field and a cancel button. Every text
 * change is reported to the SearchListener as the full current text, and the keyboard's search
 * action reports it again and hides the keyboard. The cancel button is visible only while the
 * field has text, and tapping it empties the field, which reports an empty query. A back key
 * release seen before the keyboard handles it clears focus.
 */
package com.norvanor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.log.Logger;
import com.norvanor.util.UiUtils;

public class SearchEditText extends FocusAwareLayout {
    private CharSequence hint = null;
    private SearchListener listener = null;
    private Context context;
    private EditText searchField;
    private ImageButton cancelButton;

    public interface SearchListener {
        void onQueryChanged(String query);
    }

    public SearchEditText(Context context) {
        super(context);
        init(context, null);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Every constructor calls this, so all three build the same children; attrs is null when the
     * view is created from code.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        // get values defined in XML
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.SearchEditText);
        // Index 0 of the SearchEditText styleable; when it is null or empty, the layout's own hint
        // is kept.
        hint = styledAttrs.getText(0);
        styledAttrs.recycle();

        // Inflate layout for this custom component
        View searchWidget = LayoutInflater.from(context).inflate(R.layout.view_search_edit_text, this, true);
        searchField = (EditText) searchWidget.findViewById(R.id.search_contacts);
        cancelButton = (ImageButton) searchWidget.findViewById(R.id.search_contacts_cancel_mark);

        // Set search hint
        if (!TextUtils.isEmpty(hint)) {
            searchField.setHint(hint);
        }

        // Listen to search-text changes
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    // Sends the whole text, not just the change: typing "c" after "ab" sends
                    // "abc".
                    listener.onQueryChanged(String.valueOf(s));
                }
                cancelButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchField.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // On gaining focus the button appears only if the field has text; losing focus
                    // hides it even when text remains.
                    cancelButton.setVisibility(hasFocus && searchField.getText().length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        // Listen to when the search key is pressed
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (listener != null) {
                        // Reports the current text again on search, even though onTextChanged has
                        // already sent it.
                        listener.onQueryChanged(v.getText() + "");
                    }
                    if (context instanceof Activity) {
                        // Hiding the keyboard needs an Activity, so it is skipped for other
                        // contexts; the action still counts as handled.
                        UiUtils.hideSoftKeyboardAndClearFocus((Activity) context, true);
                    }
                    handled = true;
                }
                // Returning false for other actions leaves them to the field's normal handling.
                return handled;
            }
        });

        // Clear the search text when the cancel mark is clicked
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logGesture("Cancel Mark clicked", SearchEditText.class);
                // Setting empty text triggers onTextChanged, which sends an empty query and hides
                // this button.
                searchField.setText("");
            }
        });
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent keyEvent) {
        // Acts only on the key release; the event is still passed to super, so normal back
        // handling continues.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            clearFocus();
        }
        return super.dispatchKeyEventPreIme(keyEvent);
    }

    public SearchListener getListener() {
        return listener;
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    public Editable getText() {
        // Returns the field's live Editable, so edits made through it also reach the text watcher
        // and the listener.
        return searchField.getText();
    }
}
