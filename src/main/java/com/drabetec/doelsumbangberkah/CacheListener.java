package com.drabetec.doelsumbangberkah;

/**
 * Hears the status changes of a CacheStore's entries.
 */
public interface CacheListener {

    /** Called when the entry of from has changed to status. */
    void onStatusChanged(String from, CacheState status);
}
