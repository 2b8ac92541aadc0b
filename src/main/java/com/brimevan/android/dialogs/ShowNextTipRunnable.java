/*
 * Runs on the UI thread and shows the next queued tip; a null poll clears the tips instead.
 */
package com.brimevan.android.dialogs;

class ShowNextTipRunnable implements Runnable {
    final ShowTipRunnable owner;

    ShowNextTipRunnable(ShowTipRunnable owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.showTip(owner.owner.pollTip());
    }
}
