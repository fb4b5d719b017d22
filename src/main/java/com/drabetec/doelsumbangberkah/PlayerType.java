package com.drabetec.doelsumbangberkah;

/**
 * How a track is played. The names are the values of the track_types arrays.
 */
enum PlayerType {
	/** A file bundled under assets/, in the playlist's folder. */
	ASSET,
	/** An audio file on a web server, which may be downloaded. */
	REMOTE_FILE,
	/** A Shoutcast stream. */
	LIVE_STREAM;

	boolean isLiveStream() {
		return this == LIVE_STREAM;
	}
}
