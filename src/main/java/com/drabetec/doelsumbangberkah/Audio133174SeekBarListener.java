/*
 * Turns the user's drags on the seek bar into seeks on the audio service. It ignores progress
 * changes made by code, and all changes while no audio service is set.
 */
package com.drabetec.doelsumbangberkah;

import android.widget.SeekBar;

final class Audio133174SeekBarListener implements SeekBar.OnSeekBarChangeListener {
   final Audio133174 activity;

   Audio133174SeekBarListener(Audio133174 activity) {
      this.activity = activity;
   }

   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if(fromUser && this.activity.audioService != null) {
         // For a track that cannot seek, the time text still follows the thumb, but the playback
         // position stays where it was.
         if(this.activity.isSeekable()) {
            this.activity.audioService.seekTo(progress);
         }

         this.activity.setTimeText(Audio133174.formatTime(progress));
      }

   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {
   }
}
