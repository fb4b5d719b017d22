/*
 * Broadcast receiver holding an activity field; its onReceive takes no action for any intent it
 * gets.
 */
package com.drabetec.doelsumbangberkah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio133175AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio133175 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
