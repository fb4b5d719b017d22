/*
 * Created by the list activity, which registers it for ringtone-set and error broadcasts in
 * onStart and unregisters it in onStop.
 */
package com.drabetec.doelsumbangberkah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio133175SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio133175 activity;

	public Audio133175SetRingtoneReceiver(Audio133175 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Both results are ignored.
	}
}
