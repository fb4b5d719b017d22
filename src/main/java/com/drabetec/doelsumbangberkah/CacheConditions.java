package com.drabetec.doelsumbangberkah;

import android.os.Environment;

/**
 * The conditions the cache sync tasks check: whether cached files can be read, and whether new
 * ones may be downloaded (the same network check AudioCacheService.download applies).
 */
public final class CacheConditions {

    private CacheConditions() {
    }

    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isDownloadAllowed() {
        return NetworkUtils.isNetworkAvailable();
    }
}
