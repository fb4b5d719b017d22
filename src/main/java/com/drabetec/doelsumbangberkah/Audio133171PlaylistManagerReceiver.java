/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist is taken
 * from the manager's static slot, given the persisted repeat and shuffle modes, synced with the
 * service and shown; a loaded one is also saved back. A missing saved playlist triggers an
 * expansion, and finished or failed expansions hide the refresh spinner.
 */
package com.drabetec.doelsumbangberkah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio133171PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio133171 activity;

	public Audio133171PlaylistManagerReceiver(Audio133171 activity) {
		super();

		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.drabetec.doelsumbangberkah.Audio133171.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Worked out before the playlist is replaced: true when the service has no playlist or
			// the same tracks, false when there is no service.
			boolean wasPlayingSameAudio = (this.activity.audioService != null ? (this.activity.audioService
					.getPlaylist() != null ? this.activity.audioService.getPlaylist()
					.hasSameTracks(this.activity.playlist) : true) : false);

			// Modes are read from preferences first so the loaded playlist takes the user's saved
			// choices rather than those stored in the file.
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder shuffleMode = this.activity.getShuffleMode();

			Playlist playlist = Audio133171_PlaylistManager.getPlaylist();
			if (playlist != null) {
				this.activity.playlist = playlist;

				// Apply the return-saved modes.
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(shuffleMode);

				Audio133171.syncServicePlaylist(this.activity, this.activity.playlist);

				Audio133171.updateListView(this.activity, this.activity.getListView());
				Audio133171.updateModeIcons(this.activity);

				// Saved right after loading, so the file reflects the modes just applied.
				this.activity.savePlaylist();

				if (wasPlayingSameAudio) {
					this.activity.audioService
							.setPlaylist(this.activity.playlist);
					this.activity.audioService.syncPlaylist();
				}

				this.activity.updateSeekBar();

				// A paused track gets its time blink back, since the list and seek bar were just
				// rebuilt.
				if (this.activity.audioService != null && this.activity.isPlayingPlaylist()
						&& this.activity.audioService.getState() == PlaybackState.Paused) {
					// Was previously paused, so blink the progress again
					Audio133171.startProgressBlink(this.activity);
				}
			}

		} else if ("com.drabetec.doelsumbangberkah.Audio133171.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// No usable saved playlist, so one is built from the resources instead.
			this.activity.expandPlaylist();

		} else if ("com.drabetec.doelsumbangberkah.Audio133171.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean wasPlayingSameAudio = (this.activity.audioService != null ? (this.activity.audioService
					.getPlaylist() != null ? this.activity.audioService.getPlaylist()
					.hasSameTracks(this.activity.playlist) : true) : false);

			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder shuffleMode = this.activity.getShuffleMode();

			Playlist playlist = Audio133171_PlaylistManager.getPlaylist();
			if (playlist != null) {
				this.activity.playlist = playlist;

				// Apply the return-saved modes.
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(shuffleMode);

				Audio133171.syncServicePlaylist(this.activity, this.activity.playlist);

				Audio133171.updateListView(this.activity, this.activity.getListView());
				Audio133171.updateModeIcons(this.activity);

				if (wasPlayingSameAudio) {
					this.activity.audioService
							.setPlaylist(this.activity.playlist);
					this.activity.audioService.syncPlaylist();
				}
			}

			// Runs even when the manager slot held no playlist, so the spinner never stays up
			// after the expanded broadcast.
			this.activity.hideRefreshProgress();

		} else if ("com.drabetec.doelsumbangberkah.Audio133171.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// Do nothing

		} else if ("com.drabetec.doelsumbangberkah.Audio133171.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String status = intent
					.getStringExtra("com.drabetec.doelsumbangberkah.PlaylistManager.extra.STATUS");
			if (status != null) {
				// Only ERROR_EXPANDING hides the spinner; Enum.valueOf throws for an unknown
				// status name.
				PlaylistStatus errorStatus = PlaylistStatus
						.valueOf(status);

				switch (errorStatus) {
				case ERROR_EXPANDING:
					this.activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}

	} // onReceive

} // PlaylistManagerReceiver
