package com.drabetec.doelsumbangberkah;

/**
 * The status of a Shoutcast stream, as its /7.html page gives it:
 * CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE.
 */
final class PlayResult {
	// Compared by identity, so there is only this one.
	private static final PlayResult EMPTY = new PlayResult(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	private PlayResult(int currentListeners, int status, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String songTitle) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	/**
	 * No result. The same object every time.
	 */
	static PlayResult empty() {
		return EMPTY;
	}

	/**
	 * Reads the comma separated line of /7.html (without the html around it). The song title is
	 * the rest of the line, so it may hold commas. Throws IllegalArgumentException (a
	 * NumberFormatException for a bad number) when the line has fewer than seven fields.
	 */
	static PlayResult parse(String line) {
		String[] fields = line.split(",", 7);
		if (fields.length < 7) {
			throw new IllegalArgumentException("Not a 7.html status line: " + line);
		}
		return new PlayResult(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
				Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
				Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
	}

	int getCurrentListeners() {
		return currentListeners;
	}

	/**
	 * 1 when the stream is up, 0 when it is down.
	 */
	int getStatus() {
		return status;
	}

	int getPeakListeners() {
		return peakListeners;
	}

	int getMaxListeners() {
		return maxListeners;
	}

	int getUniqueListeners() {
		return uniqueListeners;
	}

	int getBitrate() {
		return bitrate;
	}

	/**
	 * Never null; empty when the server sends no title.
	 */
	String getSongTitle() {
		return songTitle;
	}
}
