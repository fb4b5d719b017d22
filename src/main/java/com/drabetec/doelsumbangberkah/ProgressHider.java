package com.drabetec.doelsumbangberkah;

import android.os.Handler;
import android.os.Looper;

/**
 * Reruns a runnable every half second on the main thread, from start until stop. The screens
 * blink or hide the elapsed time with it while paused.
 */
final class ProgressHider implements Runnable {
	private static final long INTERVAL_MILLIS = 500;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable runnable;

	ProgressHider(Runnable runnable) {
		this.runnable = runnable;
	}

	/**
	 * Runs it now, then at each interval; a second start does not double the rate.
	 */
	void start() {
		handler.removeCallbacks(this);
		handler.post(this);
	}

	void stop() {
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		runnable.run();
		handler.postDelayed(this, INTERVAL_MILLIS);
	}
}
