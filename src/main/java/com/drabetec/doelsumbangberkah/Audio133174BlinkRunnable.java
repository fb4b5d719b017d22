/*
 * On each run, toggles the activity's blinkView between visible and invisible and flips the shared
 * blinkState flag: a true flag shows the view, a false one hides it. It does nothing while
 * blinkView is null and never reposts itself.
 */
package com.drabetec.doelsumbangberkah;

import android.view.View;

final class Audio133174BlinkRunnable implements Runnable {
   final Audio133174 activity;

   Audio133174BlinkRunnable(Audio133174 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if(this.activity.blinkView != null) {
         if(this.activity.blinkState) {
            // INVISIBLE keeps the hidden view's layout space, so nothing shifts.
            this.activity.blinkView.setVisibility(View.VISIBLE);
         } else {
            this.activity.blinkView.setVisibility(View.INVISIBLE);
         }

         this.activity.blinkState = !this.activity.blinkState;
      }

   }
}
