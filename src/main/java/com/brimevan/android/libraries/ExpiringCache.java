/*
 * A map guarded by one lock whose entries expire a set time after they are stored. put records the
 * current time plus a TTL, which defaults to the constructor's value, and get returns the payload
 * only while that moment is still ahead.
 */
package com.brimevan.android.libraries;

import java.util.HashMap;

public class ExpiringCache {
    private final Object lock = new Object();
    private HashMap entries;
    private long ttlMillis;

    public ExpiringCache(long ttlMillis) {
        this.ttlMillis = ttlMillis;
        entries = new HashMap();
    }

    public Object get(Object key) {

        synchronized (lock) {
            TimedEntry entry = (TimedEntry)entries.get(key);

            // The comparison is strict: with a TTL of 5000 stored at time t, reads at t+5000 or
            // later return null, just as for a missing key.
            if (entry != null && entry.timestamp > System.currentTimeMillis()) {
                return entry.payload;
            }
        }

        return null;
    }

    public void put(Object key, Object payload) {
        put(key, payload, ttlMillis);
    }

    public void put(Object key, Object payload, long ttlMillis) {

        synchronized (lock) {
            entries.put(key, new TimedEntry(this, System.currentTimeMillis() + ttlMillis, payload));
        }
    }
}
