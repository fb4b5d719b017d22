package com.drabetec.doelsumbangberkah;

import android.graphics.Color;

/**
 * Parses color strings from resources.
 */
final class ColorParser {

	private ColorParser() {
	}

	/**
	 * "#rrggbb", "#aarrggbb" or a color name; throws IllegalArgumentException for anything else.
	 */
	static int parse(String color) {
		return Color.parseColor(color);
	}
}
