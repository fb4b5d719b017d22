package com.drabetec.doelsumbangberkah;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast saying track info could not be
 * fetched.
 */
final class Audio133172UnableToGetInfoRunnable implements Runnable {
   final Audio133172 activity;

   Audio133172UnableToGetInfoRunnable(Audio133172 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
