/*
 * On click, sends the foreground music service an intent with the terminate action and then
 * finishes this activity.
 */
package com.brimevan.android.activities;

import android.content.Intent;
import android.view.View;

import com.brimevan.android.services.MusicAudioServiceForground;

class TerminateClickListener implements View.OnClickListener {
    final SelectMusicActivity activity;

    TerminateClickListener(SelectMusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // startService delivers the action and also starts the service if it is not already
        // running.
        Intent startService = new Intent(activity, MusicAudioServiceForground.class);
        startService.setAction("com.shellanoo.mm.ACTION_TERMINATE");
        activity.startService(startService);
        activity.finish();
    }
}
