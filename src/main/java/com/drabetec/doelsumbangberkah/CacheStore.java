package com.drabetec.doelsumbangberkah;

/**
 * The audio cache index: one entry per audio URI (the key "from"), holding the path of its cached
 * file, a saved flag, a playback progress and a status. Setters create an absent entry.
 */
public interface CacheStore {

    /** The entry of from, or an empty item when there is none; never null. */
    CacheItem getItem(String from);

    /** The directory the cached files are written to. */
    String getCacheDirPath();

    /** Sets the listener told about status changes. */
    void setListener(CacheListener listener);

    /** Sets where playback of from starts next time, in ms. */
    void setProgress(String from, int progress);

    void setProgressStatus(String from, int progress, CacheState status);

    void setStatus(String from, CacheState status);

    /** Sets the path of the cached file of from. */
    void setPath(String from, String to);

    /** Sets whether the file of from is saved in the cache. */
    void setFlag(String from, boolean saved);

    boolean contains(String from);

    /** The entry's saved flag; false when there is no entry. */
    boolean isCached(String from);

    CacheState getStatus(String from);

    /** Computes a path under the cache directory for from, without storing it. */
    String createPath(String from);

    /** The stored path of from, "" when there is none; never null. */
    String getFilePath(String from);

    /** The name of the file at the stored path, "" when there is none. */
    String getFileName(String from);
}
