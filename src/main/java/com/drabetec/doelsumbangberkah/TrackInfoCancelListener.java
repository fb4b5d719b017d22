/*
 * Clears Audio133175's showingTrackInfo flag when the dialog it is set on is cancelled, undoing
 * what TrackInfoCallback sets.
 */
package com.drabetec.doelsumbangberkah;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio133175 activity;

    TrackInfoCancelListener(Audio133175 audio133175) {
        this.activity = audio133175;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
