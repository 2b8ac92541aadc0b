/*
 * Runs 250 ms after a tip closes and switches to the owning queue's activity's UI thread to show
 * the next tip.
 */
package com.brimevan.android.dialogs;

class ShowTipRunnable implements Runnable {
    final TipDialogQueue owner;

    ShowTipRunnable(TipDialogQueue owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.activity != null) {
            owner.activity.runOnUiThread(new ShowNextTipRunnable(this));
        }
    }
}
