package com.drabetec.doelsumbangberkah;

/**
 * The preferred kind of stream.
 */
enum StreamType {
	STREAM
}
