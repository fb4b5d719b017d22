/*
 * Clears Audio133175's showingTrackInfo flag when any button of the dialog it is set on is
 * clicked, whichever button index arrives.
 */
package com.drabetec.doelsumbangberkah;

import android.content.DialogInterface;

final class TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Audio133175 activity;

    TrackInfoOkListener(Audio133175 audio133175) {
        this.activity = audio133175;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button ends the track-info state.
        this.activity.showingTrackInfo = false;
    }
}
