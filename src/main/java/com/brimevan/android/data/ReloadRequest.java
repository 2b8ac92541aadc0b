/*
 * Carries a key, value and priority; building one also sets the SHOULD_RELOAD_MESSAGES preference
 * to true with a blocking commit.
 */
package com.brimevan.android.data;

import com.brimevan.android.libraries.AppPreferences;

public class ReloadRequest {
    public String key;
    public String value;
    public Integer priority;

    public ReloadRequest(String key, String value, int priority) {
        this.key = key;
        this.value = value;
        this.priority = priority;

        AppPreferences.getPrefs().edit().putBoolean("SHOULD_RELOAD_MESSAGES", true).commit();
    }
}
