package com.drabetec.doelsumbangberkah;

/**
 * The state of one cache entry. It travels by name (STATUS_CHANGE broadcasts, CacheState.valueOf).
 * READY means idle and available, not "not downloaded": whether a file is cached lives in the
 * entry's saved flag.
 */
public enum CacheState {
    NONE,
    READY,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    PLAYING,
    STREAMING,
    PAUSED,
    STOPPED
}
