package com.brimevan.android.libraries;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.brimevan.android.MMApplication;
import com.shellanoo.mm.R;

import java.io.IOException;

/**
 * A background task that registers with Google's GCM servers and then sends the resultant token
 * to the server and saves it
 *
 * Executed from GcmRegistration
 */
final class GcmRegisterTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Runs off the main thread. Only IOException is caught, so other exceptions escape the task.
     */
    protected Boolean registerInBackground(Void... v) {
        boolean result = false;
        try {
            Context appContext = MMApplication.getAppContext();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(appContext);
            String sender = appContext.getResources().getString(R.string.gcm_sender_id);
            String id = gcm.register(sender);

            // The upload is only queued, so the id is saved without waiting for the server.
            GcmRegistration.sendRegistrationId(id);
            GcmRegistration.saveRegistrationId(id);
            result = true;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Handles the registration result; does nothing
     * @param success true upon successfully registering with GCM
     */
    protected void onRegistrationResult(Boolean success) {
        if (!success) {

        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return registerInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        onRegistrationResult(success);
    }
}
