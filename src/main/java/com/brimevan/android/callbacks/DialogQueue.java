package com.brimevan.android.callbacks;

/**
 * A queue of dialogs that is told when one of its dialogs closes.
 */
public interface DialogQueue {
    void onDialogDismissed();
}
