/*
 * Countdown that ignores ticks. When it finishes, it shows the explore fragment's progress bar and
 * searches with the edit text's content as it is at that moment, not as it was when the timer
 * started.
 */
package com.brimevan.android.fragments;

import android.os.CountDownTimer;
import android.view.View;

class DelayedSearchTimer extends CountDownTimer {
    final ExploreFragment fragment;

    DelayedSearchTimer(ExploreFragment fragment, long maxTime, long ticks) {
        super(maxTime, ticks);
        this.fragment = fragment;
    }

    @Override
    public void onTick(long l) {
    }

    @Override
    public void onFinish() {
        fragment.progressBar.setVisibility(View.VISIBLE);

        String query = fragment.searchEditText.getText().toString();
        fragment.runSearch(query);
    }
}
