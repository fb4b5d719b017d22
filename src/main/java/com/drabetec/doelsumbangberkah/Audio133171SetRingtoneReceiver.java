/*
 * Registered by Audio133171 for the ringtone-set and error broadcasts while it is started, but
 * ignores both, so the activity shows nothing for either result.
 */
package com.drabetec.doelsumbangberkah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio133171SetRingtoneReceiver extends BroadcastReceiver {
	final Audio133171 activity;

	public Audio133171SetRingtoneReceiver(Audio133171 activity) {
		super();

		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Both results are currently ignored.
	} // onReceive

} // SetRingtoneReceiver
