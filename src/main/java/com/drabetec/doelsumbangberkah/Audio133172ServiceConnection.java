/*
 * On binding, stores the audio service, refreshes the controls and starts the progress blink if
 * playback is paused. It then reconciles playlists. A non-empty service playlist with the same
 * tracks replaces the activity's own and is handed to the adapter. A missing or empty one is
 * replaced by the activity's playlist. A non-empty one with different tracks is left as it is. In
 * the first two cases the service is synced and configured with the default flag. It plays the
 * first track if playOnConnect is set, and always updates the mode icons. Disconnect only clears
 * the bound flag.
 */
package com.drabetec.doelsumbangberkah;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio133172ServiceConnection implements ServiceConnection {
   final Audio133172 activity;

   Audio133172ServiceConnection(Audio133172 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.activity.audioServiceBound = true;
      this.activity.updateControls();
      if(this.activity.audioService.getState() == PlaybackState.Paused) {
         Audio133172.startProgressBlink(this.activity);
      }

      if(this.activity.playlist != null && this.activity.audioService != null) {
         Playlist current = this.activity.audioService.getPlaylist();
         if(current != null && current.size() != 0) {
            // the service already holds a playlist; adopt it if it has the same tracks as ours
            if(this.activity.playlist.hasSameTracks(current)) {
               this.activity.playlist = current;
               this.activity.audioService.syncPlaylist();
               AudioService service = this.activity.audioService;
               service.configure(Audio133172.getDefaultFlag());
               PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(current);
               }
            }
         } else {
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.syncPlaylist();
            AudioService service = this.activity.audioService;
            service.configure(Audio133172.getDefaultFlag());
         }

         if(this.activity.playOnConnect) {
            Audio133172.playFirstTrack(this.activity);
            // Clearing the flag right after playing means a later reconnect does not start
            // playback again.
            Audio133172.clearPlayOnConnect(this.activity);
         }
      }

      Audio133172.updateModeIcons(this.activity);
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.activity.audioServiceBound = false;
   }
}
