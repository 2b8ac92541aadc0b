/*
 * Connection for the music-service binding made in MMApplication.onCreate. On connect it casts the
 * binder to ServiceBinder and publishes the service in application.musicService, which the doze
 * methods check before use; disconnect leaves the field as it is.
 */
package com.brimevan.android;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brimevan.android.services.ServiceBinder;

class PlayerServiceConnection implements ServiceConnection {
    final MMApplication application;

    PlayerServiceConnection(MMApplication mmApplicationsApplication) {
        this.application = mmApplicationsApplication;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        application.musicService = ((ServiceBinder) service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {

    }
}
