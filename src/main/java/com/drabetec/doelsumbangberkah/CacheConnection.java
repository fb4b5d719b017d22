/*
 * Connection for the audio cache service. When the service binds, it stores the service on the
 * Audio133171 activity, marks it bound, asks it to load a named cache file and starts a
 * CacheUpdateTask to match cache entries against the playlist. When the service disconnects, it
 * clears the bound flag and the playlist loader.
 */
package com.drabetec.doelsumbangberkah;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection {
    final Audio133171 activity;

    CacheConnection(Audio133171 audio133171) {
        this.activity = audio133171;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        this.activity.audioCacheService = (AudioCacheService) binder.getService();
        this.activity.cacheServiceBound = true;
        this.activity.audioCacheService.queueLoad("Audio133171_cache.dat");
        CacheUpdateTask task = new CacheUpdateTask();
        // The activity must be set before execute, because doInBackground reads every field
        // through it.
        task.activity = this.activity;
        this.activity.cacheUpdateTask = task;
        task.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.cacheServiceBound = false;
        Audio133171.clearPlaylistLoader(this.activity);
    }
}
