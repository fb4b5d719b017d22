/*
 * Scrolls the given ScrollView to x 0 and the activity's saved infoScrollY, restoring the info
 * view's vertical position.
 */
package com.drabetec.doelsumbangberkah;

import android.widget.ScrollView;

final class Audio133172ScrollRunnable implements Runnable {
   final Audio133172 activity;
   final ScrollView scrollView;

   Audio133172ScrollRunnable(Audio133172 activity, ScrollView scrollView) {
      this.activity = activity;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      this.scrollView.scrollTo(0, this.activity.infoScrollY);
   }
}
