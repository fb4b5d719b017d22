package com.drabetec.doelsumbangberkah;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

/**
 * Logs the screens' lifecycle. The content layout passed to onCreate is where an app generator
 * puts its ad banner; there are no ads here, so it is left as it is.
 */
final class ActivityLifecycleLogger {
	private static final String TAG = "Lifecycle";

	private ActivityLifecycleLogger() {
	}

	static void onCreate(Activity activity, LinearLayout contentLayout) {
		log(activity, "onCreate");
	}

	static void onStart(Activity activity) {
		log(activity, "onStart");
	}

	static void onRestart() {
		Log.d(TAG, "onRestart");
	}

	static void onResume(Activity activity) {
		log(activity, "onResume");
	}

	static void onPause(Activity activity) {
		log(activity, "onPause");
	}

	static void onStop(Activity activity) {
		log(activity, "onStop");
	}

	static void onDestroy(Activity activity) {
		log(activity, "onDestroy");
	}

	static void onBackPressed(Activity activity) {
		log(activity, "onBackPressed");
	}

	private static void log(Activity activity, String event) {
		Log.d(TAG, activity.getClass().getSimpleName() + " " + event);
	}
}
