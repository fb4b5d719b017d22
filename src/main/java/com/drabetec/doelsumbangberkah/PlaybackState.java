package com.drabetec.doelsumbangberkah;

/**
 * State of the audio player. The names travel as strings in broadcasts and preferences, hence
 * their case.
 */
enum PlaybackState {
	Preparing, Stopped, Playing, Paused
}
