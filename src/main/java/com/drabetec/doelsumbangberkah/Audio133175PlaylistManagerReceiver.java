/*
 * Receives the playlist manager's broadcasts for the list activity. After a load or expand it
 * installs the manager's static playlist with the stored modes, syncs it with the service and
 * redraws the list. A not-loaded result triggers an expand, and an ERROR_EXPANDING status hides
 * the spinner.
 */
package com.drabetec.doelsumbangberkah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio133175PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio133175 activity;

	public Audio133175PlaylistManagerReceiver(Audio133175 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		boolean updateService = true;
		String action = intent.getAction();
		if ("com.drabetec.doelsumbangberkah.Audio133175.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// The && binds first: the service is not updated when it is missing, or when it holds
			// a playlist with other tracks. A service with no playlist is updated.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().hasSameTracks(activity.playlist))
			{
				updateService = false;
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlayOrder();
			Playlist playlist = Audio133175_PlaylistManager.getPlaylist();
			if (playlist != null)
			{
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncPlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				activity.applyPlaylistModes();
				// Only the load path saves again here; the expand request already asks the manager
				// to save after expanding.
				activity.savePlaylist();
				if (updateService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				activity.refreshSeekBar();
				if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused)
				{
					activity.stopProgressUpdates();
				}
			}
		}
		else if ("com.drabetec.doelsumbangberkah.Audio133175.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			activity.expandPlaylist();
		}
		else if ("com.drabetec.doelsumbangberkah.Audio133175.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().hasSameTracks(activity.playlist))
			{
				updateService = false;
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlayOrder();
			Playlist playlist = Audio133175_PlaylistManager.getPlaylist();
			if (playlist != null)
			{
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncPlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				activity.applyPlaylistModes();
				if (updateService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
			}
			// Hidden even when no playlist came back, so the spinner never stays after an expand
			// broadcast.
			activity.hideProgress();
		}
		else if (!"com.drabetec.doelsumbangberkah.Audio133175.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.drabetec.doelsumbangberkah.Audio133175.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusString = intent.getStringExtra("com.drabetec.doelsumbangberkah.PlaylistManager.extra.STATUS");
			if (statusString != null)
			{
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status)
				{
				case ERROR_EXPANDING:
					activity.hideProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
