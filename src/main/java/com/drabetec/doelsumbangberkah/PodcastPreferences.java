package com.drabetec.doelsumbangberkah;

import android.content.Context;

/**
 * The user's podcast preferences. No setting chooses the stream type, so it is always STREAM.
 */
final class PodcastPreferences {

	private PodcastPreferences() {
	}

	static StreamType getStreamType(Context context) {
		return StreamType.STREAM;
	}
}
