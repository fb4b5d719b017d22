/*
 * Keeps the activity's cacheService and cacheServiceBound fields in step with the cache-service
 * binding. On connect it loads Audio133174_cache.dat, and on disconnect it clears the playlist
 * loader. Unlike the Audio133172 connection, it starts no sync task.
 */
package com.drabetec.doelsumbangberkah;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio133174CacheConnection implements ServiceConnection {
   final Audio133174 activity;

   Audio133174CacheConnection(Audio133174 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.activity.cacheServiceBound = true;
      this.activity.cacheService.loadCache("Audio133174_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.activity.cacheServiceBound = false;
      Audio133174.clearPlaylistLoader(this.activity);
   }
}
