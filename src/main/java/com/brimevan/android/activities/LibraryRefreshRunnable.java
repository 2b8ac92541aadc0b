/*
 * Runnable that calls checkForUpdate() on the library activity each time it runs.
 */
package com.brimevan.android.activities;

class LibraryRefreshRunnable implements Runnable {
    final LibraryActivity activity;

    LibraryRefreshRunnable(LibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.checkForUpdate();
    }
}
