package com.drabetec.doelsumbangberkah;

/**
 * Why a playlist moves to its next track: the user asked, or the current track ended.
 */
enum AdvanceReason {
	MANUAL, END_OF_TRACK
}
