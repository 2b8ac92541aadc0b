package com.brimevan.android.services;

import android.os.Binder;

/**
 * Binder returned by MusicAudioServiceForground.onBind; bound clients take the service from it.
 */
public class ServiceBinder extends Binder {

    final MusicAudioServiceForground service;

    ServiceBinder(MusicAudioServiceForground service) {
        this.service = service;
    }

    public MusicAudioServiceForground getService() {
        return service;
    }
}
