/*
 * Updates the list activity's controls from playback broadcasts, registered in the activity's
 * onStart. State changes switch the play and pause buttons and the time display, then redraw the
 * list. Position broadcasts move the seek bar, while now-playing text and error broadcasts set the
 * title.
 */
package com.drabetec.doelsumbangberkah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio133175AudioServiceReceiver extends BroadcastReceiver
{
	final Audio133175 activity;

	public Audio133175AudioServiceReceiver(Audio133175 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Every broadcast is ignored unless the service is playing the activity's own tracks.
		if (activity.isPlayingPlaylist())
		{
			if ("com.drabetec.doelsumbangberkah.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.drabetec.doelsumbangberkah.extra.STATE");
				// valueOf throws when the STATE extra is null or not a PlaybackState name.
				switch (PlaybackState.valueOf(state))
				{
				case Preparing:
					if (activity.audioService != null)
					{
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.startProgressUpdates();
					if (activity.seekBar != null)
					{
						activity.seekBar.setProgress(0);
					}
					activity.setTimeCurrent("0:00");
					break;
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.startProgressUpdates();
					// On stop the title is blanked unless it already shows the no_track text.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
					{
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.refreshSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.startProgressUpdates();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.stopProgressUpdates();
					break;
				default:
					break;
				}
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.drabetec.doelsumbangberkah.broadcast.POSITION_CHANGED".equals(action))
			{
				if (activity.seekBar != null)
				{
					int position = intent.getIntExtra("com.drabetec.doelsumbangberkah.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeCurrent(TimeFormatter.format(position));
				}
			}
			else if ("com.drabetec.doelsumbangberkah.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlaying = intent.getStringExtra("com.drabetec.doelsumbangberkah.extra.NOW_PLAYING_TEXT");
				if (nowPlaying != null && nowPlaying.length() != 0)
				{
					// While stopped, incoming text blanks the title unless it shows no_track;
					// empty text becomes no_track.
					if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track)))
					{
						nowPlaying = "";
					}
				}
				else
				{
					nowPlaying = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(nowPlaying);
			}
			else if (!"com.drabetec.doelsumbangberkah.broadcast.TRACK_CHANGED".equals(action)
					&& "com.drabetec.doelsumbangberkah.broadcast.ERROR".equals(action))
			{
				String errorMessage = intent.getStringExtra("com.drabetec.doelsumbangberkah.extra.ERROR_MESSAGE");
				if (errorMessage != null)
				{
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
