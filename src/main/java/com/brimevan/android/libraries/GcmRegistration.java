/*
 * Starts GCM registration on the thread pool through GcmRegisterTask, which calls back here to
 * send the new token to the server and then to store it. sendRegistrationId queues a
 * PushTokenRequest whose listeners ignore the reply. saveRegistrationId stores the token together
 * with the current version code.
 */
package com.brimevan.android.libraries;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.brimevan.android.MMApplication;
import com.brimevan.android.request.PushTokenRequest;

/**
 * Handles GCM registration.
 * Once registered, the GCM token is sent to the server and saved with the app version
 */
public class GcmRegistration {

    public static void registerGcm() {
        registerGcmAsync();
    }

    public static void registerGcmAsync() {
        (new GcmRegisterTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static int getAppVersionCode() {
        try {
            Context context = MMApplication.getAppContext();
            // A lookup failure for the app's own package becomes an unchecked exception, which
            // would propagate out of saveRegistrationId.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    static void sendRegistrationId(String id) {
        MMApplication.getRequestQueue().add(
                PushTokenRequest.create(id, new RegistrationSuccessListener(), new RegistrationErrorListener()));
    }

    /**
     * commit writes synchronously; here it runs on the registration task's background thread.
     */
    static void saveRegistrationId(String id) {
        AppPreferences.getPrefs().edit()
                .putString("GCM_REG_ID", id)
                .putInt("APP_VERSION", getAppVersionCode())
                .commit();
    }
}
