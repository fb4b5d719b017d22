/*
 * Answers whether the device has a connected network and whether that network is wifi. Each call
 * reads the ConnectivityManager's active network info afresh, through the context that init
 * stored.
 */
package com.drabetec.doelsumbangberkah;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state for callers without a Context. init must run first; AudioCacheService.onCreate
 * calls it.
 */
public final class NetworkUtils {

    private static Context sContext;

    private NetworkUtils() {
    }

    public static void init(Context context) {
        // The application context is kept rather than the caller's, so the static field holds no
        // activity.
        sContext = context.getApplicationContext();
    }

    private static NetworkInfo activeNetwork() {
        // Before init runs, sContext is null and this line throws a NullPointerException.
        ConnectivityManager manager =
                (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isOnWifi() {
        NetworkInfo info = activeNetwork();
        // On a connected mobile network this is false, while isOffline is also false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isOffline() {
        return !isNetworkAvailable();
    }
}
