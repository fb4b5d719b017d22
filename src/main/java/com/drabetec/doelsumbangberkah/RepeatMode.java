package com.drabetec.doelsumbangberkah;

/**
 * What happens when a track ends. Stored by name in the preferences.
 */
enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
