/*
 * Runnable that removes dialog 3 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.drabetec.doelsumbangberkah;

import android.widget.Toast;

final class ShowUnableToastRunnable implements Runnable {
    final Audio133171 activity;

    ShowUnableToastRunnable(Audio133171 audio133171) {
        this.activity = audio133171;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
