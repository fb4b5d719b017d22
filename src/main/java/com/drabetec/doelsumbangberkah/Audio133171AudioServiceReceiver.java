/*
 * Mirrors AudioService broadcasts onto the activity's player controls, but only while the service
 * plays the activity's own tracks. State changes switch the play and pause buttons, reset or
 * refresh the seek bar and start or stop the paused-time blink, then redraw the list rows.
 * Position and now-playing broadcasts update the time label and the title, and an error message
 * replaces the title. It is created and registered in onStart and unregistered in onStop.
 */
package com.drabetec.doelsumbangberkah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the activity's player controls from the audio service broadcasts.
 */
public class Audio133171AudioServiceReceiver extends BroadcastReceiver {
	final Audio133171 activity;

	public Audio133171AudioServiceReceiver(Audio133171 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Broadcasts about other audio are dropped, and this check also guarantees audioService
		// was non-null when it ran.
		if (this.activity.isPlayingPlaylist()) {
			if ("com.drabetec.doelsumbangberkah.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.drabetec.doelsumbangberkah.extra.STATE");

				// Enum.valueOf throws for a missing or unknown state name.
				PlaybackState currentState = PlaybackState.valueOf(state);

				switch (currentState) {
				case Preparing:
					if (this.activity.audioService != null) {
						this.activity
								.setTrackTitle(this.activity.audioService
										.getNowPlayingText());
					}

					Audio133171.updatePlayButtons(this.activity, true);
					Audio133171.stopProgressBlink(this.activity);

					if (this.activity.seekBar != null) {
						this.activity.seekBar.setProgress(0);
					}

					this.activity.setCurrentTime("0:00");

					break;

				// The seek bar resets and the title is blanked, unless it already shows the
				// no_track placeholder.
				case Stopped:
					Audio133171.resetSeekBar(this.activity);
					Audio133171.updatePlayButtons(this.activity, false);
					Audio133171.stopProgressBlink(this.activity);

					if (this.activity.statusText != null
							&& !this.activity.statusText
									.equals(this.activity
											.getString(R.string.no_track))) {
						this.activity.setTrackTitle("");
					}
					break;

				case Playing:
					this.activity.updateSeekBar();
					Audio133171.updatePlayButtons(this.activity, true);
					Audio133171.stopProgressBlink(this.activity);
					break;

				// The time label starts blinking and the play button returns.
				case Paused:
					Audio133171.updatePlayButtons(this.activity, false);
					Audio133171.startProgressBlink(this.activity);
					break;

				default:
					break;
				}

				// Rows are redrawn after every state change so they reflect the new playback
				// state.
				BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if ("com.drabetec.doelsumbangberkah.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (this.activity.seekBar != null) {
					// The seek bar's progress and the time label both take the same millisecond
					// position, defaulting to 0.
					int seekPosition = intent.getIntExtra("com.drabetec.doelsumbangberkah.extra.SEEK_POSITION", 0);

					this.activity.seekBar.setProgress(seekPosition);

					this.activity.setCurrentTime(Audio133171.formatTime(seekPosition));
				}

			} else if ("com.drabetec.doelsumbangberkah.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String text = intent.getStringExtra("com.drabetec.doelsumbangberkah.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no_track placeholder; while the service is stopped, real
				// text is blanked when the title already holds something other than no_track.
				if (text == null || text.length() == 0) {
					text = this.activity.getString(R.string.no_track);
				} else {
					if (this.activity.audioService != null
							&& this.activity.audioService.getState() == PlaybackState.Stopped) {
						if (this.activity.statusText != null
								&& !this.activity.statusText
										.equals(this.activity
												.getString(R.string.no_track))) {
							text = "";
						}
					}
				}

				this.activity.setTrackTitle(text);

			} else if ("com.drabetec.doelsumbangberkah.broadcast.TRACK_CHANGED".equals(action)) {
				// No special action needed for this broadcast

			} else if ("com.drabetec.doelsumbangberkah.broadcast.ERROR".equals(action)) {
				String errorMessage = intent
						.getStringExtra("com.drabetec.doelsumbangberkah.extra.ERROR_MESSAGE");

				if (errorMessage != null) {
					this.activity.setTrackTitle(errorMessage);
				}
			}
		}

	} // onReceive

} // AudioServiceReceiver
