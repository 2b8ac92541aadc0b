/*
 * Runnable that posts a ShowDialogOnUiThreadRunnable to the fragment's activity, so the held
 * builder's dialog is shown on the UI thread wherever this runs. getActivity() must not be null at
 * that moment.
 */
package com.brimevan.android.fragments;

import android.app.AlertDialog;

class ShowDialogRunnable implements Runnable {
    final MessagesFragment fragment;
    final AlertDialog.Builder dialogBuilder;

    ShowDialogRunnable(MessagesFragment fragment, AlertDialog.Builder dialogBuilder) {
        this.fragment = fragment;
        this.dialogBuilder = dialogBuilder;
    }

    @Override
    public void run() {
        this.fragment.getActivity().runOnUiThread(new ShowDialogOnUiThreadRunnable(this));
    }
}
