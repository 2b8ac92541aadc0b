/*
 * Pairs a cached payload with its timestamp and keeps a reference to the owning ExpiringCache.
 */
package com.brimevan.android.libraries;

class TimedEntry {

    final ExpiringCache owner;
    public long timestamp;
    public Object payload;

    TimedEntry(ExpiringCache owner, long ts, Object pay) {
        this.owner = owner;
        timestamp = ts;
        payload = pay;
    }

}
