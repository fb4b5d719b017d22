package com.drabetec.doelsumbangberkah;

import android.app.Activity;

/**
 * Stand-in for the app store (market) SDK that the screens initialise in onCreate. There is no
 * store here: init does nothing, with no network access, and grants or checks nothing.
 */
final class MarketHelper {

	private MarketHelper() {
	}

	static void init(Activity activity) {
	}
}
