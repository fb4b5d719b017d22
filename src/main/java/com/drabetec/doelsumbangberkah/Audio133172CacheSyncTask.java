/*
 * Runs a background pass that reconciles the cache service's per-URL entries with the activity's
 * playlist and the audio service's playback state. doInBackground reads activity fields set
 * elsewhere and returns a Boolean, which onPostExecute acts on unless the task was cancelled.
 * Without an audio service, the pass only clears stale cached flags. With one, it also starts
 * queued downloads and sets playing, streaming, paused or stopped states.
 */
package com.drabetec.doelsumbangberkah;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio133172CacheSyncTask extends AsyncTask {
   Audio133172 activity;

   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      boolean changed;
      // With no playlist or no cache service there is nothing to reconcile, so the result is false
      // and the adapter is left untouched.
      if(this.activity.playlist != null && this.activity.cacheService != null) {
         boolean storageAvailable = CacheConditions.isStorageAvailable();
         boolean downloadAllowed = CacheConditions.isDownloadAllowed();
         if(this.activity.audioService != null) {
            // A current item only counts when the service plays this same track list. Otherwise
            // the empty item is used, so isSame matches no track.
            boolean samePlaylist = this.activity.playlist.hasSameTracks(this.activity.audioService.getPlaylist());
            AudioItem currentItem;
            if(samePlaylist) {
               currentItem = this.activity.audioService.getCurrentItem();
            } else {
               currentItem = AudioItem.empty();
            }

            int count = this.activity.playlist.size();
            changed = false;

            // isCancelled is checked before each item, so a cancel stops the pass between entries.
            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.activity.playlist.getItem(i);
               if(item != null) {
                  String url = item.getUri();
                  boolean isCurrent = AudioItem.isSame(item, currentItem);
                  if(this.activity.cacheService.contains(url)) {
                     CacheItem cacheItem = this.activity.cacheService.getItem(url);
                     // drop the cached flag when the cached file can no longer be used
                     if(cacheItem.isCached() && !(storageAvailable && Audio133172.isCached(this.activity, url))) {
                        this.activity.cacheService.setFlag(url, false);
                        changed = true;
                     }

                     CacheState state = cacheItem.getState();
                     // A queued entry is downloaded only when downloads are allowed and the item
                     // is downloadable and not local. A playing or streaming entry that is not the
                     // service's current track is reset to STOPPED.
                     if(downloadAllowed && state == CacheState.QUEUED) {
                        if(item.isDownloadable() && !item.getLocation().isLocal()) {
                           this.activity.cacheService.download(item.getUri(), false, false);
                        }
                     } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                        this.activity.cacheService.setStatus(url, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // This runs after the reset above, so the current track ends in its live state.
                  // Streaming is checked before playing, then paused. Each pass that finds a
                  // current playing or paused track counts as a change, so the adapter refreshes
                  // even when the state was already set.
                  if(samePlaylist && isCurrent) {
                     if(this.activity.audioService.isPlaying()) {
                        if(this.activity.audioService.isStreaming()) {
                           this.activity.cacheService.setStatus(url, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.activity.cacheService.setStatus(url, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if(this.activity.audioService.isPaused()) {
                        this.activity.cacheService.setStatus(url, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            int count = this.activity.playlist.size();
            changed = false;

            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.activity.playlist.getItem(i);
               if(item != null) {
                  String url = item.getUri();
                  if(this.activity.cacheService.contains(url) && this.activity.cacheService.getItem(url).isCached() && !(storageAvailable && Audio133172.isCached(this.activity, url))) {
                     this.activity.cacheService.setFlag(url, false);
                     changed = true;
                  }
               }
            }
         }
      } else {
         changed = false;
      }

      return changed;
   }

   @Override
   protected final void onPostExecute(Object result) {
      // Unboxing is sound because every path of doInBackground returns a boolean.
      Boolean changed = (Boolean)result;
      if(!this.isCancelled()) {
         if(changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if(adapter != null) {
               adapter.notifyDataSetChanged();
            }
         }

      }
   }
}
