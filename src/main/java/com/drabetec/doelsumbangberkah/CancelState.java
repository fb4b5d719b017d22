package com.drabetec.doelsumbangberkah;

/**
 * Set on a {@link PlaylistFile} from another thread to stop its load or save.
 */
enum CancelState {
	NONE, CANCELLED
}
