package com.brimevan.android.activities;

/**
 * Starts the splash animation once the splash delay has passed.
 */
class SplashDelayRunnable implements Runnable {
    final SplashJoinActivity activity;

    SplashDelayRunnable(SplashJoinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startSplashAnimation();
    }
}
