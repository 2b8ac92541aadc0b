/*
 * Runnable that clears MMApplication.audioStoppedByDoze when it runs; checkAudioStoppedByDoze
 * posts it 500 ms after it reports a doze stop.
 */
package com.brimevan.android;

class AudioDozeResetTask implements Runnable {
    final MMApplication application;

    AudioDozeResetTask(MMApplication mmApplicationsApplication) {
        this.application = mmApplicationsApplication;
    }

    @Override
    public void run() {
        application.audioStoppedByDoze = false;
    }
}
