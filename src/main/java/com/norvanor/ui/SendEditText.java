package com.norvanor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.norvanor.Alaskaki;

public class SendEditText extends InlineImageEditText {

    /* Whether overriding the keyboard EnterAsNewLine setting is allowed or not.*/
    private boolean enterAsNewLineAllowed = false;

    public SendEditText(Context context) {
        super(context);
    }

    public SendEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SendEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Makes the enter key send, or insert a new line when the override is allowed
     * and Enter-as-new-line is enabled.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Determine whether to force Enter-as-new-line
        boolean forceNewLine = enterAsNewLineAllowed && Alaskaki.getSetupConfig().isKeyboardEnterAsNewLine();
        if (forceNewLine) {
            // The action bits are ORed into the options the field already holds.
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_NONE;
        } else {
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_SEND;
        }

        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        // Done after super, since the super call may add this flag for multi-line text.
        if (!forceNewLine) {
            // Remove the EditorInfo.IME_FLAG_NO_ENTER_ACTION option so the send action is used.
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        // Keep the keyboard out of full screen mode
        outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_FULLSCREEN;

        return inputConnection;
    }

    /**
     * Read only when an input connection is created, so a change applies from the next connection
     * on.
     */
    public void setKeyboardEnterAsNewLineOverrideAllowed(boolean allowed) {
        this.enterAsNewLineAllowed = allowed;
    }

}
