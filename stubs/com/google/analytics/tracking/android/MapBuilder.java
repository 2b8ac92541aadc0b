/*
 * Stand-in for Google Analytics v3's MapBuilder (com.google.analytics.tracking.android, not
 * served): builds a hit's parameters under the measurement protocol's names (&t hit type, &ec,
 * &ea, &el, &ev for an event); null values are left out.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> params = new HashMap<String, String>();

    private MapBuilder(String hitType) {
        params.put("&t", hitType);
    }

    public static MapBuilder createAppView() {
        return new MapBuilder("appview");
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder("event");
        builder.put("&ec", category);
        builder.put("&ea", action);
        builder.put("&el", label);
        builder.put("&ev", value == null ? null : value.toString());
        return builder;
    }

    private void put(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(params);
    }
}
