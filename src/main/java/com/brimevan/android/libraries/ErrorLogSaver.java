/*
 * Volley error listener that, when a request fails, merges the log entries it was given into the
 * string set stored under one shared preference key, so those entries persist.
 */
package com.brimevan.android.libraries;

import android.content.SharedPreferences;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

import java.util.HashSet;

class ErrorLogSaver implements ErrorListener {
    final HashSet pendingLogs;
    final Analytics owner;

    ErrorLogSaver(Analytics owner, HashSet pendingLog) {
        this.owner = owner;
        this.pendingLogs = pendingLog;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The shared lock stops the read, merge and commit from interleaving with other code that
        // takes the same lock, which could otherwise drop entries.
        synchronized (Analytics.storeLock) {
            SharedPreferences prefs = AppPreferences.getPrefs();
            // Copy the stored set; editing the instance returned by the preferences would not be persisted
            HashSet<String> logs = new HashSet<String>(prefs.getStringSet("mm:c:log", new HashSet<String>()));
            logs.addAll(this.pendingLogs);
            prefs.edit().putStringSet("mm:c:log", logs).commit();
        }
    }
}
