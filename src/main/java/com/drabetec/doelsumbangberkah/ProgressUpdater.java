/*
 * Runnable that copies the player's position to the seek bar and time label. It reposts itself on
 * the seek bar only while playing, so the loop stops by itself once playback stops or the bar is
 * gone.
 */
package com.drabetec.doelsumbangberkah;

final class ProgressUpdater implements Runnable {
    final Audio133171 activity;

    ProgressUpdater(Audio133171 audio133171) {
        this.activity = audio133171;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int progressTime = this.activity.audioService.getPosition();
                // A position of -1 is still written to the bar, but the label shows 0:00 instead
                // of a formatted time.
                if (progressTime != -1) {
                    this.activity.seekBar.setProgress(progressTime);
                    this.activity.setCurrentTime(Audio133171.formatTime(progressTime));
                } else {
                    this.activity.seekBar.setProgress(progressTime);
                    this.activity.setCurrentTime("0:00");
                }
                // Keep refreshing once a second while playing
                if (this.activity.audioService.isPlaying()) {
                    // Posts the shared activity.progressUpdater instance rather than this object.
                    this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000);
                }
            }
        }
    }
}
