package com.brimevan.android.activities;

import android.os.CountDownTimer;

import com.brimevan.android.libraries.AppPreferences;

/**
 * Counts down to the call-me option. The remaining time is saved on every tick, so a recreated
 * screen resumes the countdown where it stopped.
 */
class CallMeCountDownTimer extends CountDownTimer {
    final ActivateNumberActivity activity;

    CallMeCountDownTimer(ActivateNumberActivity activity, long millisInFuture,
            long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        AppPreferences.setLongPref("mm:callme:timer", millisUntilFinished);
    }

    @Override
    public void onFinish() {
        activity.enableCallMe();
    }
}
