package com.drabetec.doelsumbangberkah;

/**
 * How a playlist is kept up to date.
 */
enum PlaylistType {
	AUTOMATIC
}
