/*
 * Stand-in for Google Analytics v3's Tracker (com.google.analytics.tracking.android, not served):
 * sends nothing; each hit (the fields set so far plus the hit's own) is kept in sent.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final Map<String, String> fields = new HashMap<String, String>();
    /**
     * Every hit sent, oldest first.
     */
    public final List<Map<String, String>> sent = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    Tracker() {
    }

    /**
     * The field goes with every later hit.
     */
    public synchronized void set(String key, String value) {
        fields.put(key, value);
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(fields);
        hit.putAll(params);
        sent.add(hit);
    }
}
