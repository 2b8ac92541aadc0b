/*
 * Runnable that calls show() on the dialog builder held by its parent ShowDialogRunnable, which
 * posts it to the UI thread.
 */
package com.brimevan.android.fragments;

class ShowDialogOnUiThreadRunnable implements Runnable {
    final ShowDialogRunnable parent;

    ShowDialogOnUiThreadRunnable(ShowDialogRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.dialogBuilder.show();
    }
}
