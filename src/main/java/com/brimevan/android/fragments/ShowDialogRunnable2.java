package com.brimevan.android.fragments;

class ShowDialogRunnable2 implements Runnable {
    final ShowDialogRunnable parent;

    ShowDialogRunnable2(ShowDialogRunnable paramShowDialogRunnable) {
        this.parent = paramShowDialogRunnable;
    }

    @Override
    public void run() {
        // This runs on the UI thread, posted by ShowDialogRunnable.
        this.parent.dialogBuilder.show();
    }
}
