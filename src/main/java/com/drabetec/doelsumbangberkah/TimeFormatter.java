package com.drabetec.doelsumbangberkah;

/**
 * Formats player positions and durations.
 */
final class TimeFormatter {

	private TimeFormatter() {
	}

	/**
	 * Milliseconds as minutes and two-digit seconds: 65000 gives "1:05".
	 */
	static String format(int millis) {
		int seconds = millis / 1000;
		return (seconds / 60) + ":" + (seconds % 60 < 10 ? "0" : "") + (seconds % 60);
	}
}
