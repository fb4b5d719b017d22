package com.drabetec.doelsumbangberkah;

/**
 * Each run flips blinkView between shown and hidden; a null view makes it a no-op.
 */
final class Audio133174BlinkRunnable implements Runnable {
   final Audio133174 activity;

   Audio133174BlinkRunnable(Audio133174 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if(this.activity.blinkView != null) {
         if(this.activity.blinkState) {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the hidden view keeps its layout space
            // and nothing shifts.
            this.activity.blinkView.setVisibility(0);
         } else {
            this.activity.blinkView.setVisibility(4);
         }

         this.activity.blinkState = !this.activity.blinkState;
      }

   }
}
