/*
 * Sets the seek bar and elapsed-time text from the audio service's position. Because the runnable
 * reposts progressUpdater while playing, repeated runs form a loop that ends when playback stops.
 * Without both an audio service and a seek bar it does nothing and does not repost.
 */
package com.drabetec.doelsumbangberkah;

final class Audio133172ProgressRunnable implements Runnable {
   final Audio133172 activity;

   Audio133172ProgressRunnable(Audio133172 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if(this.activity.audioService != null) {
         if(this.activity.seekBar != null) {
            int position = this.activity.audioService.getPosition();
            // A position of -1 is still passed to setProgress, but the time text is set to "0:00"
            // instead of formatting -1.
            if(position != -1) {
               this.activity.seekBar.setProgress(position);
               this.activity.setTimeText(Audio133172.formatTime(position));
            } else {
               this.activity.seekBar.setProgress(position);
               this.activity.setTimeText("0:00");
            }

            // keep updating once per second while playing
            if(this.activity.audioService.isPlaying()) {
               this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
            }
         }

      }
   }
}
