/*
 * Sends install tracking, then starts one next screen chosen from stored preferences and finishes
 * itself in every branch. With an access token, token secret and phone number all present, it
 * opens the library if authenticated and the join splash otherwise. If any of the three is blank,
 * signup progress decides. A passed validation goes to name entry. A passed join goes to code
 * activation while the code is still valid, and to the join splash after clearing credentials once
 * it is not. Anything else clears credentials and goes to the join splash.
 */
package com.brimevan.android.activities;

import android.content.Intent;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.brimevan.android.libraries.AppPreferences;
import com.shellanoo.mm.R;

import org.apache.commons.lang3.StringUtils;

/**
 * Routes to the first screen to show, based on the stored credentials and signup state.
 */
public class ConfigurationActivity extends BaseActivity {

    /**
     * Leaving this empty keeps the default transition when this screen is replaced.
     */
    @Override
    protected void overrideActivityAnimation(boolean isReplacing) {
        // don't override animation
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppsFlyerLib.setAppsFlyerKey(getString(R.string.appsflyer_dev_key));
        AppsFlyerLib.sendTracking(getApplicationContext());

        // The no-animations flag is written into this activity's own intent, so later code that
        // reads it sees animations turned off.
        setIntent(getIntent().putExtra("com.shellanoo.mm.EXTRA_WITH_ANIMATIONS", false));

        String oauthToken = AppPreferences.getAccessToken();
        String oauthSecretKey = AppPreferences.getTokenSecret();
        String phoneNumber = AppPreferences.getPhoneNumber();
        // Check if tokens are empty or not
        if (StringUtils.isBlank(oauthToken) || StringUtils.isBlank(oauthSecretKey) ||
                StringUtils.isBlank(phoneNumber)) {
            boolean passedValidation = Boolean.valueOf(AppPreferences.getPassedValidation());
            if (passedValidation) {
                startActivity(new Intent(this, YourNameActivity.class));
            } else {
                boolean passedJoin = Boolean.valueOf(AppPreferences.getPassedJoin());
                if (passedJoin) {
                    long lastActivateCodeTime = AppPreferences.getLongPref("ACTIVATE_CODE_TIME",
                            0);
                    // The duration is stored in seconds. The default of 2 * 24 * 60 * 60 = 172800
                    // s becomes 172,800,000 ms. A stored value that is not numeric makes
                    // Long.valueOf throw.
                    long validDuration = Long.valueOf(
                            AppPreferences.getStringPref("val.sess.dur",
                                    String.valueOf(2 * 24 * 60 * 60)))
                            * 1000;
                    long now = System.currentTimeMillis();
                    // A code requested an hour ago gives 3,600,000 < 172,800,000, so activation
                    // opens. If no time was stored, the default of 0 makes the difference huge, so
                    // the credentials are cleared and the join splash opens.
                    if (now - lastActivateCodeTime < validDuration) {
                        // The user id the server returned for the sent number, as a fresh join
                        // passes it.
                        String phonePrefix = AppPreferences.getStringPref(
                                "com.shellanoo.mm.EXTRA_ID", "");

                        // This is true only when the stored text is "true", ignoring case.
                        boolean callMeEnable = Boolean.valueOf(AppPreferences.getStringPref(
                                "CALL_ME_ENABLED", "false"));
                        startActivity(new Intent(this, ActivateNumberActivity.class)
                                .putExtra("com.shellanoo.mm.EXTRA_USER_ID", phonePrefix)
                                .putExtra("com.shellanoo.mm.CALL_ME_ENABLED", callMeEnable));
                    } else {
                        // Clearing the credentials before restarting the join removes the partial
                        // signup state.
                        AppPreferences.clearCredentials();
                        startActivity(new Intent(this, SplashJoinActivity.class));
                    }
                } else {
                    AppPreferences.clearCredentials();
                    startActivity(new Intent(this, SplashJoinActivity.class));
                }
            }
        } else {
            boolean authenticated = AppPreferences.isAuthenticated();
            if (authenticated) {
                startActivity(new Intent(this, LibraryActivity.class));
            } else {
                startActivity(new Intent(this, SplashJoinActivity.class));
            }
        }

        finish();
    }
}
