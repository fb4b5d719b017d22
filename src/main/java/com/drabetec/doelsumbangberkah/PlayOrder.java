package com.drabetec.doelsumbangberkah;

/**
 * The order in which a playlist plays its tracks. Stored by name in the preferences, so the
 * constant names must not change.
 */
enum PlayOrder {
	SEQUENTIAL, SHUFFLE
}
