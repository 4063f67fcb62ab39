package com.norvanor.ui.dialogs;

/**
 * Has no members. Its listeners are the numbered helper classes.
 */
public final class SystemMessageDialogs {
}
