package com.norvanor.ui.dialogs;

/**
 * Has no members. Its listeners are SystemMessageWebViewClient and SystemMessageDismissClickListener.
 */
public final class SystemMessageDialogs {
}
