/*
 * Connection for the playback service. On bind it stores the service on the activity, refreshes
 * the seek bar and, if playback is paused, starts the blinking time display. It then reconciles
 * playlists. If the service holds a non-empty list with the same tracks, the activity and adapter
 * adopt that instance. If the service holds no list or an empty one, it receives the activity's
 * list. A pending play-on-connect then runs, and the mode icons are updated.
 */
package com.drabetec.doelsumbangberkah;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerConnection implements ServiceConnection {
    final Audio133171 activity;

    PlayerConnection(Audio133171 audio133171) {
        this.activity = audio133171;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        this.activity.audioService = (AudioService) binder.getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            Audio133171.startProgressBlink(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                // A non-empty service list with different tracks is left alone, and the activity
                // keeps its own list.
                if (this.activity.playlist.hasSameTracks(playlist)) {
                    this.activity.playlist = playlist;
                    this.activity.audioService.syncPlaylist();
                    this.activity.audioService.configure(Audio133171.getDefaultFlag());
                    PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.syncPlaylist();
                this.activity.audioService.configure(Audio133171.getDefaultFlag());
            }
            if (this.activity.playOnConnect) {
                // playOnConnect is cleared right after the first track starts, so a later
                // reconnect does not start playback again.
                Audio133171.playFirstTrack(this.activity);
                Audio133171.clearPlayOnConnect(this.activity);
            }
        }
        Audio133171.updateModeIcons(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceBound = false;
    }
}
