/*
 * Runs a background pass over the activity's playlist that brings each cache entry's flag and
 * state in line with the network and the player, then redraws the list if anything changed. The
 * pass works only when both the playlist and the cache service are set. doInBackground returns a
 * Boolean, which onPostExecute unboxes. Without an audio service, only the cached flags are
 * checked. With one, queued, playing and streaming entries are also corrected, and the current
 * track's state is set from the player.
 */
package com.drabetec.doelsumbangberkah;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheUpdateTask extends AsyncTask {
    Audio133171 activity;

    @Override
    protected final void onCancelled() { }

    @Override
    protected final Object doInBackground(Object[] objects) {
        // Set to true whenever any flag or status is written, and used only to decide whether the
        // list is redrawn.
        boolean cacheChanged = false;
        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            boolean onWifi = NetworkUtils.isOnWifi();
            boolean isOffline = NetworkUtils.isOffline();
            if (this.activity.audioService != null) {
                // True when the service holds a playlist with the same tracks, so its current item
                // can be matched against entries here. Otherwise the current item is
                // AudioItem.empty(), and both later uses of isCurrentItem are also gated on this
                // flag.
                boolean playingThisList = this.activity.playlist.hasSameTracks(this.activity.audioService.getPlaylist());
                AudioItem currentItem = playingThisList ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int playlistSize = this.activity.playlist.size();

                // Cancellation stops the loop between items, and changes already written to the
                // cache service stay.
                for(int i = 0; i < playlistSize && !this.isCancelled(); ++i) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isCurrentItem = AudioItem.isSame(item, currentItem);
                        if (this.activity.audioCacheService.contains(url)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(url);
                            // The cached flag is cleared when off wifi, or when isCached
                            // returns false for the url.
                            if (cacheItem.isCached() && (!onWifi || !Audio133171.isCached(this.activity, url))) {
                                this.activity.audioCacheService.setFlag(url, false);
                                cacheChanged = true;
                            }

                            CacheState status = cacheItem.getState();
                            // Offline, a queued item that is downloadable but has no local file
                            // yet is reset to READY. A queued item whose file already exists keeps
                            // its state.
                            if (isOffline && status == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getLocalFile().exists()) {
                                    this.activity.audioCacheService.setStatus(item.getUri(), CacheState.READY);
                                    cacheChanged = true;
                                }
                            } else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!playingThisList || !isCurrentItem)) {
                                this.activity.audioCacheService.setStatus(url, CacheState.STOPPED);
                                cacheChanged = true;
                            }
                        }

                        // Runs for the current track whether or not contains() found it, so
                        // setStatus may be called for a url with no entry. A playing player maps
                        // to STREAMING or PLAYING and a paused one maps to PAUSED. Any other
                        // player state leaves the status as set above.
                        if (playingThisList && isCurrentItem) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(url, CacheState.STREAMING);
                                    cacheChanged = true;
                                } else {
                                    this.activity.audioCacheService.setStatus(url, CacheState.PLAYING);
                                    cacheChanged = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setStatus(url, CacheState.PAUSED);
                                cacheChanged = true;
                            }
                        }
                    }
                }
            } else {
                // Without a player, only the cached flag is reconciled and no status is touched.
                int playlistSize = this.activity.playlist.size();

                for(int i = 0; i < playlistSize && !this.isCancelled(); ++i) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        if (this.activity.audioCacheService.contains(url)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(url);
                            if (cacheItem.isCached() && (!onWifi || !Audio133171.isCached(this.activity, url))) {
                                this.activity.audioCacheService.setFlag(url, false);
                                cacheChanged = true;
                            }
                        }
                    }
                }
            }
        }

        // Autoboxed to Boolean, since the raw AsyncTask passes results as Object.
        return cacheChanged;
    }

    @Override
    protected final void onPostExecute(Object boolCacheChanged) {
        boolean cacheChanged = (boolean) boolCacheChanged;
        // A cancelled task skips the redraw, and the adapter is notified only when some entry
        // actually changed.
        if (!this.isCancelled() && cacheChanged) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
