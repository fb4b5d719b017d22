package com.drabetec.doelsumbangberkah;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Audio133175's cache pass, by CacheUpdateTask's rules: reconciles each item's cache entry with
 * the network and with playback in the background. The list refreshes only when an entry changed.
 */
final class LoadTask extends AsyncTask<Void, Void, Boolean> {
    final Audio133175 activity;

    LoadTask(Audio133175 audio133175) {
        this.activity = audio133175;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        boolean changed = false;
        Playlist playlist = this.activity.playlist;
        AudioCacheService cache = this.activity.audioCacheService;
        AudioService service = this.activity.audioService;
        if (playlist == null || cache == null) {
            return changed;
        }
        boolean onWifi = NetworkUtils.isOnWifi();
        boolean isOffline = NetworkUtils.isOffline();
        // Without the player service only the cached flags are reconciled.
        boolean playingThisList = service != null && playlist.hasSameTracks(service.getPlaylist());
        AudioItem currentItem = playingThisList ? service.getCurrentItem() : AudioItem.empty();
        for (int i = 0; i < playlist.size() && !this.isCancelled(); ++i) {
            AudioItem item = playlist.getItem(i);
            if (item == null) {
                continue;
            }
            String url = item.getUri();
            boolean isCurrentItem = AudioItem.isSame(item, currentItem);
            if (cache.contains(url)) {
                CacheItem cacheItem = cache.getItem(url);
                // The cached flag is cleared when off wifi, or when the cache file is missing.
                if (cacheItem.isCached() && (!onWifi || !this.activity.isCached(url))) {
                    cache.setFlag(url, false);
                    changed = true;
                }
                CacheState status = cacheItem.getState();
                if (service != null && isOffline && status == CacheState.QUEUED) {
                    // When offline, a queued downloadable item with no local file leaves the queue.
                    if (item.isDownloadable() && !item.getLocalFile().exists()) {
                        cache.setStatus(url, CacheState.READY);
                        changed = true;
                    }
                } else if (service != null && (status == CacheState.PLAYING || status == CacheState.STREAMING)
                        && (!playingThisList || !isCurrentItem)) {
                    cache.setStatus(url, CacheState.STOPPED);
                    changed = true;
                }
            }
            // Written after the reset above, so the playing item never ends a pass marked stopped.
            if (playingThisList && isCurrentItem && (service.isPlaying() || service.isPaused())) {
                cache.setStatus(url, !service.isPlaying() ? CacheState.PAUSED
                        : service.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
                changed = true;
            }
        }
        return changed;
    }

    @Override
    protected final void onPostExecute(Boolean changed) {
        // A cancelled task never refreshes the list, even if entries changed.
        if (!this.isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
