/*
 * Receives audio cache broadcasts but takes no action; Audio133171 never creates or registers it.
 */
package com.drabetec.doelsumbangberkah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio133171AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio133171 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts are ignored.
	} // onReceive
} // AudioCacheServiceReceiver
