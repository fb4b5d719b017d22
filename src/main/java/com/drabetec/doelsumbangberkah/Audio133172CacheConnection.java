/*
 * Keeps the activity's cacheService and cacheServiceBound fields in step with the binding. On
 * disconnect it also clears the playlist loader through Audio133172.
 */
package com.drabetec.doelsumbangberkah;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and loads this activity's cache file as soon as it connects, then runs
 * Audio133172CacheSyncTask.
 */
final class Audio133172CacheConnection implements ServiceConnection {
   final Audio133172 activity;

   Audio133172CacheConnection(Audio133172 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.activity.cacheServiceBound = true;
      // The cache file is loaded before the sync task starts, so the task's contains and getItem
      // lookups see the stored entries.
      this.activity.cacheService.loadCache("Audio133172_cache.dat");
      Audio133172CacheSyncTask task = new Audio133172CacheSyncTask();
      // The activity must be set before execute, because doInBackground reads it with no null
      // check.
      task.activity = this.activity;
      this.activity.cacheSyncTask = task;
      task.execute();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.activity.cacheServiceBound = false;
      Audio133172.clearPlaylistLoader(this.activity);
   }
}
