/*
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib (com.appsflyer:af-android-sdk, not served): an
 * install/launch tracker that sends nothing; it keeps the dev key of each tracking call in sent.
 */
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppsFlyerLib {
    private static String appsFlyerKey;
    /**
     * The dev key in force at each sendTracking call, oldest first.
     */
    public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

    public static void setAppsFlyerKey(String key) {
        appsFlyerKey = key;
    }

    public static void sendTracking(Context context) {
        sent.add(appsFlyerKey);
    }
}
