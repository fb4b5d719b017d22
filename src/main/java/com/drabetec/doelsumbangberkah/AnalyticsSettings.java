package com.drabetec.doelsumbangberkah;

/**
 * Stand-in for the analytics settings: there is no analytics here, so it is always off.
 */
final class AnalyticsSettings {

	private AnalyticsSettings() {
	}

	static boolean isEnabled() {
		return false;
	}
}
