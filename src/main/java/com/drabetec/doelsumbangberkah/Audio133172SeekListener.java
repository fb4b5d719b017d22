/*
 * Forwards user drags on a seek bar to the playback service of an Audio133172 screen and updates
 * its time label; progress changes made by code, or made while no service is bound, are ignored.
 */
package com.drabetec.doelsumbangberkah;

import android.widget.SeekBar;

final class Audio133172SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio133172 activity;

    Audio133172SeekListener(Audio133172 audio133172) {
        this.activity = audio133172;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progressTime, boolean fromUser) {
        if (fromUser && this.activity.audioService != null) {
            // The service seeks only while this screen's playlist is the one playing, but the
            // label still follows the thumb.
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(progressTime);
            }

            this.activity.setTimeText(Audio133172.formatTime(progressTime));
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) { }
}
